package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Test;

// The online menu against the game server stand-in (stubs/server) on the JAD's pg_url;
// with no championship ended there is no score to send.
public class OnlineTest {
	@Test
	public void messagesAndRankingWithoutAScore() throws Exception {
		startServer("Season two");
		toMainMenu();
		choose(5); // online
		// UP wraps to the last entry. Index 1 means only two entries, so no send score is offered.
		press(UP);
		assertEquals("messages and ranking only", 1, GameState.selectedItem);
		press(DOWN);
		choose(0); // messages
		waitFor("the message", 10000, () -> GameState.currentPage == GameState.MESSAGES && GameScreen.menuScreen.lines.length == 1);
		assertEquals("Season two", GameScreen.menuScreen.lines[0]);
		DataInputStream id = GameMIDlet.openRecord("idMensaje");
		assertEquals(2, id.readByte());

		press(SOFT_RIGHT);
		waitForPage(GameState.ONLINE);
		choose(1); // ranking
		waitFor("the ranking", 10000, () -> GameState.currentPage == GameState.RANKING && GameScreen.menuScreen.lines.length == 1
				&& GameScreen.menuScreen.lines[0].length() > 0);
		// "-" and 0: the player has no score yet.
		assertEquals("Player: - (0)", GameScreen.menuScreen.lines[0]);

		// a request closes its connection once the server has answered
		ServerTask task = new ServerTask();
		task.taskType = 3;
		task.requestBody = new ByteArrayOutputStream();
		new DataOutputStream(task.requestBody).writeUTF("Player");
		task.run();
		try {
			// getResponseCode throws IOException once the connection is closed.
			task.connection.getResponseCode();
			fail("the connection is still open");
		} catch (IOException closed) {
		}
	}
}
