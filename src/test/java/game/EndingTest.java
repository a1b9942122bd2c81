package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// A championship lost ends on the ending; sending the score with no server shows the error.
public class EndingTest {
	@Test
	public void lostChampionshipEndsOnTheEnding() throws Exception {
		toMainMenu();
		choose(0); // championship
		choose(0); // new
		choose(0); // category 0
		choose(0); // car
		waitForRace(GameScreen.stage);
		GameMIDlet.raceIndex = 3; // the last race
		// rankTable[3] holds the second entry's points. At 100, one win's 10 points cannot catch
		// it.
		GameMIDlet.rankTable[3] = 100; // a rival far ahead
		driveToFinish();
		press(FIRE);
		waitForPage(GameState.STANDINGS);
		assertTrue(GameMIDlet.playerId != GameMIDlet.rankTable[0]);
		press(FIRE);
		// gameState 5 is the ending; a won championship reaches the podium, 4, instead.
		waitFor("the ending", 10000, () -> GameMIDlet.gameState == 5);
		waitFor("the send question", 20000, () -> GameMIDlet.currentScreen.messageBox != null);
		assertEquals(0, GameMIDlet.categoriesWon);
		assertFalse("gameData deleted", GameMIDlet.loadGameData());
		// This test starts no server, so sending fails with a connection error.
		press(FIRE); // yes: send the score
		waitFor("the sending page", 10000, () -> GameMIDlet.gameState == 3 && GameState.currentPage == GameState.SENDING);
		waitFor("the connection error", 10000, () -> GameMIDlet.currentScreen.messageBox != null);
		press(FIRE);
		waitForPage(GameState.MAIN);
	}
}
