/*
 * Drives a single race with police on through the emulator. UP is held through the countdown with
 * speed staying 0, key 9 switches the camera, the left soft key pauses and freezes raceTime, and
 * driveToFinish finishes every lap without arrest.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// A single race from the menu: countdown, driving, view, pause, checkpoints and laps, result.
public class RaceTest {
	@Test
	public void singleRaceToItsFinish() throws Exception {
		toMainMenu();
		choose(1); // single race
		choose(0); // car
		choose(0); // circuit 0
		choose(0); // police on
		waitForRace(GameScreen.stage);
		Hud race = GameScreen.stage;
		assertNotNull(GameMIDlet.policeActor);
		// The key is pressed here and released only after the speed check, so the same held key
		// drives the car once phase turns 1.
		GameMIDlet.currentScreen.keyPressed(UP);
		Thread.sleep(1000);
		assertEquals("no move in the countdown", 0, race.speed);
		waitFor("go", 10000, () -> Hud.phase == 1);
		waitFor("speed", 3000, () -> race.speed > 5000);
		GameMIDlet.currentScreen.keyReleased(UP);
		int mode = Hud.introCamera.mode;
		press('9');
		assertNotEquals("key 9 changes the view", mode, Hud.introCamera.mode);

		press(SOFT_LEFT);
		assertTrue(GameScreen.paused);
		assertEquals(5, race.overlay.state);
		int time = race.raceTime;
		Thread.sleep(300);
		assertEquals("the clock stops in the pause", time, race.raceTime);
		press(FIRE);
		assertFalse(GameScreen.paused);

		driveToFinish();
		assertFalse(race.busted);
		assertEquals(Hud.track.laps, race.lap);
		assertTrue(race.position >= 1 && race.position <= 8);
		press(FIRE);
		waitForPage(GameState.MAIN);
	}
}
