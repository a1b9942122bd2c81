package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

// Issue 7: the online menu against the game server stand-in (stubs/server) on the JAD's pg_url.
public class OnlineTest {
	@Test
	public void messageScoreAndRanking() throws Exception {
		Class.forName("GameServer").getMethod("start", int.class, String[].class).invoke(null, 18080,
				new String[] { "Season two" });
		toMainMenu();
		choose(5); // online
		choose(0); // messages
		waitFor("the message", 10000, () -> GameState.result == GameState.MESSAGES && GameScreen.menuScreen.lines.length == 1);
		assertEquals("Season two", GameScreen.menuScreen.lines[0]);
		DataInputStream id = GameMIDlet.openRecord("idMensaje");
		assertEquals(2, id.readByte());

		press(SOFT_RIGHT);
		waitForPage(GameState.ONLINE);
		GameMIDlet.hiScorePlayerIndex = 42;
		choose(2); // send the score
		waitFor("sent", 10000, () -> GameMIDlet.currentScreen.messageBox != null);
		press(FIRE);
		waitForPage(GameState.MAIN);

		choose(5);
		choose(1); // ranking
		waitFor("the ranking", 10000, () -> GameState.result == GameState.RANKING && GameScreen.menuScreen.lines.length == 2
				&& GameScreen.menuScreen.lines[1] != null && GameScreen.menuScreen.lines[1].length() > 0);
		assertEquals("1. Player 42", GameScreen.menuScreen.lines[0]);
		assertEquals("Player: 1 (42)", GameScreen.menuScreen.lines[1]);
	}
}
