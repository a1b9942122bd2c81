package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// The menu's walk to a single race.
public class MenuTest {
	@Test
	public void singleRaceWalkStartsTheRace() throws Exception {
		toMainMenu();
		choose(1); // single race
		assertEquals(GameState.CAR, GameState.currentPage);
		choose(0); // the first car
		choose(2); // circuit 2
		// The second entry turns police off, which is policeMode 1.
		choose(1); // police off
		waitForRace(GameScreen.stage);
		assertEquals(0, GameSession.mode);
		assertEquals(2, GameState.trackIndex);
		assertEquals(1, GameState.policeMode);
		assertNull("no police", GameMIDlet.policeActor);
	}
}
