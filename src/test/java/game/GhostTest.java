package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// Time trial stores its run; the next one races its ghost; a slower run keeps the stored one.
public class GhostTest {
	static void timeTrial() throws Exception {
		choose(2); // time trial
		choose(0); // car
		choose(0); // circuit 0, no police page
		waitForRace(GameScreen.stage);
		assertNull(GameMIDlet.policeActor);
		assertFalse(GameScreen.stage.hasTraffic);
	}

	@Test
	public void ghostIsStoredAndRaced() throws Exception {
		toMainMenu();
		// 32767 stands for no stored ghost.
		assertEquals(32767, GameMIDlet.loadGhostTime(0));
		timeTrial();
		driveToFinish(100);
		press(FIRE);
		short stored = GameMIDlet.loadGhostTime(0);
		assertTrue(stored < 32767);
		waitForPage(GameState.MAIN);

		timeTrial();
		// The ghost's length equals the stored value.
		assertEquals(stored, GameScreen.stage.ghost.length);
		// cars[1] carries the ghost.
		Matrix4 ghostCar = GameMIDlet.cars[1].workTransform;
		waitFor("go", 15000, () -> Hud.phase == 1);
		int x = ghostCar.getElement(3), z = ghostCar.getElement(11);
		Thread.sleep(700);
		assertTrue("the ghost moves", x != ghostCar.getElement(3) || z != ghostCar.getElement(11));
		// 250 ms per cell, slower than the first run's 100 ms.
		driveToFinish(250);
		assertEquals("a slower run leaves the stored one", stored, GameMIDlet.loadGhostTime(0));
	}
}
