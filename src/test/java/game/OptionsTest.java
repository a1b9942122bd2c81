package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// Options and the name kept across a restart; exit closes the MIDlet.
public class OptionsTest {
	@Test
	public void optionsAndNameSurviveARestartAndExitCloses() throws Exception {
		toMainMenu();
		choose(3); // options
		press(RIGHT); // camera view
		assertEquals(1, GameMIDlet.cameraMode);
		choose(3); // language
		choose(2); // French
		assertEquals("OPTIONS", GameMIDlet.menuLabels[4]);
		choose(4); // name
		for (int i = 0; i < 10; i++)
			press(-8);
		press(SOFT_LEFT);
		waitFor("the empty name refused", 2000, () -> GameMIDlet.currentScreen.messageBox != null);
		press(FIRE);
		digit(2);
		digit(3);
		// The backspace ends the multi-tap cycle, so the second 3 adds a new letter.
		press(-8); // after a backspace the same digit starts a new letter
		digit(3);
		// Each digit's first letter: 2 gives A and 3 gives D.
		assertEquals("AD", GameMIDlet.typedText.toString());
		for (int d = 4; d <= 9; d++)
			digit(d);
		// Eight letters fill the name, so further digits change nothing.
		digit(2); // the text is full: nothing to add, and no letter of 2 to cycle
		digit(2);
		assertEquals("ADGJMPTW", GameMIDlet.typedText.toString());
		for (int i = 0; i < 6; i++)
			press(-8);
		press(SOFT_LEFT);
		waitForPage(GameState.OPTIONS);
		assertEquals("AD", GameMIDlet.playerName.toString());

		press(SOFT_RIGHT);
		waitForPage(GameState.MAIN);
		choose(6); // exit
		waitFor("the MIDlet closed", 5000, () -> GameMIDlet.gameState == 0 && !GameScreen.running);

		startAgain();
		// The labels read through get() belong to the second start. They are null until loaded,
		// and "NOM" at index 19 shows French came back.
		waitFor("the second start", 30000, () -> "NOM".equals(((String[]) get("GameMIDlet", "menuLabels") == null ? ""
				: ((String[]) get("GameMIDlet", "menuLabels"))[19])));
		assertEquals((byte) 2, get("GameMIDlet", "language"));
		assertEquals("AD", get("GameMIDlet", "playerName").toString());
	}
}
