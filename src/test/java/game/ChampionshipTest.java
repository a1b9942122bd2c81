package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

// A championship quit and continued from its record, won, then the podium, the unlocks
// and its score sent from the online menu to the server stand-in.
public class ChampionshipTest {
	@Test
	public void wonChampionshipEndsOnThePodium() throws Exception {
		startServer();
		toMainMenu();
		choose(0); // championship
		// The selection starting at 0 shows no "continue" entry is offered yet.
		assertEquals("no championship to continue yet", 0, GameState.selectedItem);
		choose(0); // new
		choose(0); // category 0
		choose(0); // the open car
		waitForRace(GameScreen.stage);
		assertEquals(2, GameSession.mode);
		assertEquals(0, GameState.trackIndex);
		waitFor("go", 15000, () -> Hud.phase == 1);
		// The left soft key pauses, DOWN moves to item 1 (quit) and FIRE leaves the race.
		press(SOFT_LEFT);
		press(DOWN);
		press(FIRE); // quit
		waitForPage(GameState.MAIN);

		// the championship is read back from its record
		GameMIDlet.raceIndex = 5;
		GameMIDlet.playerId = 7;
		choose(0);
		choose(1); // continue
		waitForRace(GameScreen.stage);
		assertEquals(0, GameMIDlet.raceIndex);
		assertEquals(0, GameMIDlet.playerId);
		assertEquals(0, GameState.carIndex);

		// Set once the race is running, so finishing ends the category.
		GameMIDlet.raceIndex = 3; // make this the category's last race
		Hud race = driveToFinish();
		assertEquals(1, race.position);
		press(FIRE);
		waitForPage(GameState.STANDINGS);
		assertEquals(GameMIDlet.playerId, GameMIDlet.rankTable[0]);
		// rankTable holds (id, points) pairs; a win is worth 10 points.
		assertEquals(10, GameMIDlet.rankTable[1]);
		press(FIRE);
		waitFor("the podium", 10000, () -> GameMIDlet.gameState == 4);
		for (int i = 0; i < 3; i++) { // points, new category, new car
			waitFor("a message", 40000, () -> GameMIDlet.currentScreen.messageBox != null);
			press(FIRE);
		}
		waitFor("the send question", 5000, () -> GameMIDlet.currentScreen.messageBox != null);
		// The right soft key declines sending now; the score is sent later from the online menu.
		press(SOFT_RIGHT);
		waitForPage(GameState.MAIN);
		assertEquals(1, GameMIDlet.categoriesWon);
		assertEquals(10, GameMIDlet.lastPoints);
		// The ended championship's record is gone, so "continue" is no longer offered.
		assertFalse("gameData deleted", GameMIDlet.loadGameData());
		choose(0);
		assertEquals("only new", GameState.CHAMPIONSHIP, GameState.currentPage);
		choose(0);
		press(DOWN);
		assertEquals("the next category is open", 1, GameState.selectedItem);
		press(SOFT_RIGHT);
		waitForPage(GameState.CHAMPIONSHIP);
		press(SOFT_RIGHT);
		waitForPage(GameState.MAIN);

		choose(5); // online
		press(UP);
		// UP from the first entry wraps to the last. Index 2 means a third entry, the send score,
		// is present.
		assertEquals("send score offered", 2, GameState.selectedItem);
		press(FIRE);
		waitFor("sent", 10000, () -> GameMIDlet.currentScreen.messageBox != null);
		press(FIRE);
		waitForPage(GameState.MAIN);
		choose(5);
		choose(1); // ranking
		waitFor("the ranking", 10000, () -> GameState.currentPage == GameState.RANKING && GameScreen.menuScreen.lines.length == 2
				&& GameScreen.menuScreen.lines[1] != null && GameScreen.menuScreen.lines[1].length() > 0);
		assertEquals("1. Player 10", GameScreen.menuScreen.lines[0]);
		assertEquals("Player: 1 (10)", GameScreen.menuScreen.lines[1]);
	}
}
