/*
 * Starts the game twice. The first start must load assets before the splash (gameState 6) and ask
 * for the language, where DOWN picks index 1. Choosing the sound option with the left soft key
 * then turns music on. The second start must reach the sound prompt with the stored language.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// Loading, splash, language menu, sound prompt, main menu; a second start skips the language.
public class StartTest {
	@Test
	public void firstStartReachesTheMenuAndSecondSkipsTheLanguage() throws Exception {
		start();
		waitFor("the splash", 30000, () -> GameMIDlet.gameState == 6);
		assertNotNull("assets loaded before the splash", GameMIDlet.trophyImage);
		waitFor("the language menu", 10000, () -> GameState.currentPage == GameState.LANGUAGE);
		press(DOWN);
		press(FIRE);
		waitFor("the sound prompt", 5000, () -> GameState.currentPage == 0 && GameScreen.menuScreen == null);
		assertEquals(1, GameMIDlet.language);
		assertEquals("ENABLE SOUND?", GameMIDlet.menuLabels[65]);
		press(SOFT_LEFT);
		waitFor("the main menu", 10000, () -> GameMIDlet.gameState == 3 && GameScreen.menuScreen != null);
		assertTrue(GameMIDlet.musicEnabled);
		waitFor("the music", 5000, () -> SoundManager.lastPlayTime > 0);

		startAgain();
		waitFor("the second start's sound prompt", 30000, () -> {
			Object screen = get("GameMIDlet", "currentScreen");
			return screen != null && (Byte) field(screen, "transitionState") == 2;
		});
		assertEquals("the language was not asked again", 0, get("GameState", "currentPage"));
		assertEquals("CHAMPIONSHIP", ((String[]) get("GameMIDlet", "menuLabels"))[1]);
	}

	/**
	 * Uses getField, which finds only public fields. Lookup or access failures are wrapped
	 * unchecked so the helper can run inside a waitFor lambda.
	 */
	static Object field(Object o, String name) {
		try {
			return o.getClass().getField(name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
