/*
 * Runs the menu as a page machine driven once per tick by update and drawn by paint. goTo only
 * records the wanted page in currentPage and starts a fade out; while the fade goes out, update
 * ignores input, and afterwards it opens the page, because shown no longer matches. Key presses
 * are taken from GameMIDlet.keyHeldTicks, and select and back move between pages while setting
 * GameSession.mode, carIndex, trackIndex and policeMode. leave hands over to another game state
 * through the LEAVING page. The online pages run a ServerTask on its own thread, and updateTask
 * polls it until it ends.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/** The game's menu: one page at a time, the page id is currentPage. */
public final class GameState {
	// page ids
	public static final int MAIN = 0, CHAMPIONSHIP = 1, CATEGORY = 2, CAR = 3, CIRCUIT = 4, POLICE = 5, OPTIONS = 6,
			LEAVING = 7, RECORDS = 8, ONLINE = 9, NAME = 10, STANDINGS = 11, MESSAGES = 13, RANKING = 14,
			LANGUAGE = 16, SENDING = 17;

	/**
	 * The page asked for; shown lags behind it until open runs, so paint keeps drawing the old
	 * page during the fade out.
	 */
	public static int currentPage;
	public static int selectedItem;
	public static int carIndex;
	public static int trackIndex;
	public static int policeMode;
	// [0] top of the lists, [1] line height, [2] message box height, [3] message box width
	public static int[] layout = new int[4];
	// how far the circuit is drawn around the camera, in world units
	public static int viewDistance = 3 * Track.CELL;

	/**
	 * Indexed by the item chosen on the LANGUAGE page to name the label file, e.g. item 2 reads
	 * langFR.data.
	 */
	private static final String[] suffixes = { "ES", "EN", "FR", "DE", "IT" };
	// races of each category
	private static final int[] raceCounts = { 4, 6, 8 };

	/**
	 * The page whose entries are loaded and which paint draws.
	 */
	private int shown;
	// the game state that follows the menu's fade out
	private int nextState;
	/**
	 * Label ids of the page's items; when it is empty, the selection keys do nothing.
	 */
	private int[] entries = new int[0];
	private Camera2 mapCamera;
	private int spin;
	// online request under way
	private ServerTask task;
	private Thread taskThread;
	/**
	 * Text rows of the online pages, filled by updateTask.
	 */
	String[] lines = new String[0];

	public GameState() {
		// The layout scales with the screen: 240x320 gives a list top of 106, a line height of 20,
		// and a box 160 high and 224 wide.
		layout[0] = GameScreen.screenHeight / 3;
		layout[1] = GameScreen.screenHeight / 16;
		layout[2] = GameScreen.screenHeight / 2;
		layout[3] = GameScreen.screenWidth - 16;
		// Online is offered only when both the ServerTask id and url are set.
		GameMIDlet.onlineEnabled = ServerTask.zedId != null && ServerTask.baseUrl != null;
		// the camera option is kept in gameData
		GameMIDlet.loadGameData();
		// A LEAVING page left over from the last visit has nothing to show, so the menu restarts
		// at MAIN.
		if (currentPage == LEAVING)
			currentPage = MAIN;
		mapCamera = new Camera2(10, 30096, 512, 512);
		// Opening here sets shown, so the first update does not open the page again.
		open(currentPage);
	}

	public static int raceCount() {
		// Categories 0, 1 and 2 have 4, 6 and 8 races.
		return raceCounts[GameMIDlet.category];
	}

	/** Shows a page at once (the fade is GameScreen's). */
	private void open(int page) {
		currentPage = page;
		shown = page;
		selectedItem = 0;
		switch (page) {
		case MAIN:
			// Entries hold label ids and select switches on the id, so dropping the online item
			// (6) does not change what the other items do.
			entries = GameMIDlet.onlineEnabled ? new int[] { 1, 2, 3, 4, 5, 6, 7 } : new int[] { 1, 2, 3, 4, 5, 7 };
			break;
		case CHAMPIONSHIP:
			// Continue (9) is offered only while a saved championship still has races left.
			entries = hasChampionship() ? new int[] { 8, 9 } : new int[] { 8 };
			break;
		case CATEGORY:
			// categoriesWon unlocks categories: 0 won gives one, capped at three; cars below are
			// capped at four.
			entries = labels(14, Math.min(GameMIDlet.categoriesWon, 2) + 1);
			break;
		case CAR:
			entries = labels(35, Math.min(GameMIDlet.categoriesWon, 3) + 1);
			break;
		case CIRCUIT:
			entries = labels(52, 8);
			break;
		case POLICE:
			entries = new int[] { 67, 68 };
			break;
		case OPTIONS:
			entries = new int[] { 10, 11, 12, 13, 19 };
			break;
		case ONLINE:
			// Sending (25) needs a result: a negative lastPoints means no championship has been
			// finished.
			entries = GameMIDlet.lastPoints < 0 ? new int[] { 23, 24 } : new int[] { 23, 24, 25 };
			break;
		case NAME:
			// The name is edited in a copy with text entry on; goTo turns text entry off again.
			GameMIDlet.typedText.delete(0, GameMIDlet.typedText.length());
			GameMIDlet.typedText.append(GameMIDlet.playerName.toString());
			GameMIDlet.textEntryEnabled = true;
			break;
		case LANGUAGE:
			// Only the length matters, for wrapping the selection; paint draws the names from
			// languageNames.
			entries = new int[5];
			break;
		case MESSAGES:
			startTask(0);
			break;
		case RANKING:
			// Cleared before the request, so rows from a former visit are not kept.
			lines = new String[0];
			startTask(1);
			break;
		case SENDING:
			startTask(2);
			break;
		default:
			entries = new int[0];
		}
	}

	/** count label ids from first on */
	private static int[] labels(int first, int count) {
		// e.g. labels(14, 3) gives {14, 15, 16}.
		int[] ids = new int[count];
		for (int i = 0; i < count; i++)
			ids[i] = first + i;
		return ids;
	}

	/** Fades out and opens the page when the fade comes back in. */
	private void goTo(int page) {
		currentPage = page;
		GameMIDlet.textEntryEnabled = false;
		// open runs later from update, once the fade no longer goes out.
		Hud.startFade(1, page);
	}

	/** Leaves the menu for another game state. */
	private void leave(int state) {
		currentPage = LEAVING;
		nextState = state;
		// update waits on the LEAVING page until the fade out ends, then sets GameMIDlet.gameState
		// to nextState and stops GameScreen.
		Hud.startFade(1, MAIN);
	}

	/** True when the gameData record holds a championship under way. */
	private static boolean hasChampionship() {
		// A table whose first two driver ids are equal counts as no championship; the raceIndex
		// test requires that races remain.
		return GameMIDlet.loadGameData() && GameMIDlet.rankTable[0] != GameMIDlet.rankTable[2]
				&& GameMIDlet.raceIndex < raceCount();
	}

	private static boolean pressed(int key) {
		// Each call uses up one counted press, so a press fires once.
		if (GameMIDlet.keyHeldTicks[key] > 0) {
			GameMIDlet.keyHeldTicks[key]--;
			return true;
		}
		return false;
	}

	public final void update(long deltaMs) {
		// Grows by 40 per update whatever deltaMs is: the CAR page's car turns once in about 102
		// updates (4096 / 40).
		spin += 40;
		if (Hud.fadeDirection == 1) {
			if (currentPage == LEAVING && Hud.fadeFinished()) {
				GameMIDlet.gameState = nextState;
				GameScreen.running = false;
			}
			return;
		}
		if (shown != currentPage)
			open(currentPage);
		// A running request blocks all input.
		if (task != null) {
			updateTask();
			return;
		}
		if (currentPage == NAME) {
			updateName();
			return;
		}
		if (entries.length > 0) {
			if (pressed(0))
				selectedItem = Hud.wrap(selectedItem - 1, entries.length);
			if (pressed(1))
				selectedItem = Hud.wrap(selectedItem + 1, entries.length);
		}
		// The single bar evaluates both calls, so the presses of both keys are used up in the same
		// update.
		if (currentPage == OPTIONS && (pressed(3) | pressed(2)))
			changeOption();
		// Keys 4 and 5 both select; back is checked only when neither was pressed.
		if (pressed(4) | pressed(5))
			select();
		else if (pressed(6))
			back();
	}

	private void select() {
		int item = selectedItem;
		switch (currentPage) {
		case MAIN:
			switch (entries[item]) {
			case 1:
				goTo(CHAMPIONSHIP);
				break;
			case 2:
			case 3:
				// Label 2 starts a single race (mode 0) and label 3 a time trial (mode 1); the
				// default case, label 7, leaves for state 0.
				GameSession.mode = entries[item] == 2 ? 0 : 1;
				goTo(CAR);
				break;
			case 4:
				goTo(OPTIONS);
				break;
			case 5:
				goTo(RECORDS);
				break;
			case 6:
				goTo(ONLINE);
				break;
			default:
				leave(0);
			}
			break;
		case CHAMPIONSHIP:
			GameSession.mode = 2;
			// Item 0 starts a new championship; item 1 reloads the saved one and runs its next
			// race.
			if (item == 0) {
				goTo(CATEGORY);
			} else {
				GameMIDlet.loadGameData();
				startChampionshipRace();
			}
			break;
		case CATEGORY:
			// The entries start at the first category, so the item is the category number.
			GameMIDlet.category = (byte) item;
			goTo(CAR);
			break;
		case CAR:
			carIndex = item;
			// In a championship the car is the last choice; other modes go on to pick a circuit.
			if (GameSession.mode == 2)
				newChampionship();
			else
				goTo(CIRCUIT);
			break;
		case CIRCUIT:
			trackIndex = item;
			if (GameSession.mode == 1) {
				// A time trial skips the police page: Hud adds police only for policeMode 0
				// outside time trials.
				policeMode = 1;
				leave(2);
			} else {
				goTo(POLICE);
			}
			break;
		case POLICE:
			// Item 0 (label 67, "on" as onOff shows) gives policeMode 0, which turns the police
			// on.
			policeMode = item;
			leave(2);
			break;
		case OPTIONS:
			// Items 3 and 4 open pages; items 0 to 2 are changed in place.
			if (item == 3)
				goTo(LANGUAGE);
			else if (item == 4)
				goTo(NAME);
			else
				changeOption();
			break;
		case LANGUAGE:
			GameMIDlet.language = (byte) item;
			GameMIDlet.saveHiScores();
			GameMIDlet.menuLabels = GameMIDlet.readLines("lang" + suffixes[item] + ".data");
			// In game state 6, the page goes straight to MAIN without a fade, and back does
			// nothing there, so a language must be chosen.
			if (GameMIDlet.gameState == 6)
				currentPage = MAIN;
			else
				goTo(OPTIONS);
			break;
		case ONLINE:
			goTo(item == 0 ? MESSAGES : item == 1 ? RANKING : SENDING);
			break;
		case STANDINGS:
			// After the last race, the game goes to state 4 when the player leads rankTable,
			// otherwise to state 5.
			if (GameMIDlet.raceIndex < raceCount())
				startChampionshipRace();
			else
				leave(GameMIDlet.playerId == GameMIDlet.rankTable[0] ? 4 : 5);
			break;
		default:
			// Pages with nothing to choose, such as RECORDS or the online results, treat select as
			// back.
			back();
		}
	}

	private void back() {
		switch (currentPage) {
		case MAIN:
		// Back is ignored here, so the championship cannot be left between races this way.
		case STANDINGS:
			break;
		case CATEGORY:
			goTo(CHAMPIONSHIP);
			break;
		case CAR:
			goTo(GameSession.mode == 2 ? CATEGORY : MAIN);
			break;
		case CIRCUIT:
			goTo(CAR);
			break;
		case POLICE:
			goTo(CIRCUIT);
			break;
		case LANGUAGE:
		case NAME:
			if (GameMIDlet.gameState != 6)
				goTo(OPTIONS);
			break;
		case MESSAGES:
		case RANKING:
			goTo(ONLINE);
			break;
		default:
			// CHAMPIONSHIP, OPTIONS, RECORDS, ONLINE and SENDING return to MAIN.
			goTo(MAIN);
		}
	}

	/** Options: camera view, music, sound effects. */
	private void changeOption() {
		switch (selectedItem) {
		case 0:
			// Cycles through 0 to 5, one for each of Hud.CAMERAS' six modes, and is saved at once.
			GameMIDlet.cameraMode = (byte) Hud.wrap(GameMIDlet.cameraMode + 1, 6);
			GameMIDlet.saveGameData();
			break;
		case 1:
			GameMIDlet.musicEnabled = !GameMIDlet.musicEnabled;
			// Music starts or stops at once; sound effects only change the flag Hud.playSound
			// checks.
			if (GameMIDlet.musicEnabled)
				Hud.startMusic(GameMIDlet.soundIds[0]);
			else
				SoundManager.stopSlot(GameMIDlet.soundIds[0]);
			break;
		case 2:
			GameMIDlet.soundEnabled = !GameMIDlet.soundEnabled;
			break;
		}
	}

	/** The player's name, typed with the keypad; the left soft key keeps it. */
	private void updateName() {
		if (pressed(5)) {
			// An empty name is refused with label 20, and the page stays open.
			if (GameMIDlet.typedText.length() == 0) {
				MessageBox.show(GameMIDlet.menuLabels[20], GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage,
						layout[3], layout[2], GameMIDlet.currentScreen);
				return;
			}
			GameMIDlet.playerName.delete(0, GameMIDlet.playerName.length());
			GameMIDlet.playerName.append(GameMIDlet.typedText.toString());
			GameMIDlet.saveHiScores();
			goTo(OPTIONS);
		} else if (pressed(6)) {
			goTo(OPTIONS);
		}
	}

	private void newChampionship() {
		// rankTable holds pairs of driver id and points: ids 0 to 7 in order with 0 points, so the
		// first two ids differ as hasChampionship expects.
		for (int i = 0; i < 8; i++) {
			GameMIDlet.rankTable[i * 2] = (byte) i;
			GameMIDlet.rankTable[i * 2 + 1] = 0;
		}
		GameMIDlet.playerId = (byte) carIndex;
		GameMIDlet.raceIndex = 0;
		GameMIDlet.totalPoints = 0;
		// Saved before the first race so that Continue finds it.
		GameMIDlet.saveGameData();
		startChampionshipRace();
	}

	/** The championship's next race: circuit of the race index with the player's car. */
	private void startChampionshipRace() {
		GameSession.mode = 2;
		carIndex = GameMIDlet.playerId;
		// The circuit is the race index, so a championship runs circuits 0 to raceCount() - 1 in
		// order, always without police.
		trackIndex = GameMIDlet.raceIndex;
		policeMode = 1;
		leave(2);
	}

	/** Runs a ServerTask in its own thread; its body as the server reads it. */
	private void startTask(int type) {
		try {
			task = new ServerTask();
			task.taskType = type;
			task.requestBody = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(task.requestBody);
			// Type 2 sends the name, last points and category, type 3 sends the name to ask for
			// the player's place, and types 0 and 1 send an empty body.
			if (type == 2) {
				out.writeUTF(GameMIDlet.playerName.toString());
				out.writeInt(GameMIDlet.lastPoints);
				out.writeByte(GameMIDlet.lastCategory);
			} else if (type == 3) {
				out.writeUTF(GameMIDlet.playerName.toString());
			}
			taskThread = new Thread(task);
			taskThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Waits for the request, then shows its answer or its error. */
	private void updateTask() {
		// The answer is handled only after the thread ends and the fade in is done.
		if (taskThread.isAlive() || !Hud.fadeFinished())
			return;
		byte[] data = new byte[0];
		if (task.result != null) {
			// The whole answer is read at once; task is cleared before parsing so that type 1 can
			// start its type 3 follow-up.
			data = new byte[task.result.available()];
			task.result.read(data, 0, data.length);
		}
		int type = task.taskType;
		task = null;
		// A single negative byte is an error code, shown after label 61; SENDING then returns to
		// MAIN, the other pages to ONLINE.
		if (data.length == 1 && data[0] < 0) {
			MessageBox.show(GameMIDlet.menuLabels[61] + " (" + data[0] + ")", GameMIDlet.defaultFont, -9408400, 0,
					GameMIDlet.ticksImage, layout[3], layout[2], GameMIDlet.currentScreen);
			goTo(currentPage == SENDING ? MAIN : ONLINE);
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			if (type == 0) {
				// The messages are one ISO-8859-1 string, wrapped by the font's drawText when
				// drawn.
				lines = new String[] { new String(data, "ISO-8859-1") };
			} else if (type == 1) {
				// Ranking: a count byte, then count pairs of name and int points, each as "1. name
				// 1234"; the empty last row is kept for the player's own line.
				int count = in.readByte();
				lines = new String[count + 1];
				for (int i = 0; i < count; i++)
					lines[i] = (i + 1) + ". " + in.readUTF() + " " + in.readInt();
				lines[count] = "";
				startTask(3);
			} else if (type == 3) {
				int place = in.readShort();
				// Place 12 with 340 points reads "name: 12 (340)"; place 0 shows "-".
				lines[lines.length - 1] = GameMIDlet.playerName + ": " + (place == 0 ? "-" : "" + place) + " ("
						+ in.readInt() + ")";
			} else {
				// Type 2: the score was sent, so label 26 is shown and the menu returns to MAIN.
				MessageBox.show(GameMIDlet.menuLabels[26], GameMIDlet.defaultFont, -9408400, 0, GameMIDlet.ticksImage,
						layout[3], layout[2], GameMIDlet.currentScreen);
				goTo(MAIN);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String label(int i) {
		return GameMIDlet.menuLabels[i];
	}

	private static String onOff(boolean on) {
		return label(on ? 67 : 68);
	}

	public final void paint(Graphics g) {
		int w = GameScreen.screenWidth;
		int h = GameScreen.screenHeight;
		g.setClip(0, 0, w, h);
		g.setColor(0xFF000000);
		g.fillRect(0, 0, w, h);
		BitmapFont font = GameMIDlet.normalFontCurrent;
		// The flags image is five equal columns, one per language, with items two line heights
		// apart.
		if (shown == LANGUAGE) {
			// the labels are not loaded yet: the prompts stand in every language
			font.drawText(g, GameScreen.languagePrompts[selectedItem], 0, 8, w, h, 17);
			for (int i = 0; i < 5; i++) {
				int y = layout[0] + i * 2 * layout[1];
				if (i == selectedItem)
					drawHighlight(g, y - 2, layout[1] + 4);
				g.drawRegion(GameMIDlet.flags, i * GameMIDlet.flags.getWidth() / 5, 0,
						GameMIDlet.flags.getWidth() / 5, GameMIDlet.flags.getHeight(), 0, 10, y, 20);
				font.drawString(g, GameScreen.languageNames[i], 40, y, 20);
			}
			return;
		}
		// Anchors are Graphics flags: 20 TOP|LEFT, 17 TOP|HCENTER, 33 BOTTOM|HCENTER, 24
		// TOP|RIGHT, 36 BOTTOM|LEFT, 40 BOTTOM|RIGHT.
		g.drawImage(GameMIDlet.menuBg, 0, 0, 20);
		// Pages with their own layout return here; MAIN, CAR, POLICE, CIRCUIT and the rest fall
		// through to the entry list.
		switch (shown) {
		case MAIN:
			g.drawImage(GameMIDlet.coverArt, w >> 1, 0, 17);
			break;
		case CAR:
			drawScene(g);
			break;
		case POLICE:
			font.drawText(g, label(66), 0, 4, w, h, 17);
			break;
		case CIRCUIT:
			g.drawImage(GameMIDlet.map, w >> 1, layout[0] - 4, 33);
			if (GameSession.mode == 1) {
				int samples = GameMIDlet.loadGhostTime(selectedItem);
				// 32767 means no stored run; otherwise 40 shorts give (20 - 1) * 500 = 9500 ms.
				font.drawString(g, label(27) + " " + (samples == 32767 ? "-" : Hud.formatTime(Hud.ghostTime(samples))),
						w >> 1, h - 2 * layout[1] - 4, 33);
			}
			break;
		case OPTIONS:
			// Values follow the OPTIONS entries by index; the camera name is label 29 plus the
			// mode.
			String[] values = { label(29 + GameMIDlet.cameraMode), onOff(GameMIDlet.musicEnabled),
					onOff(GameMIDlet.soundEnabled), GameScreen.languageNames[GameMIDlet.language],
					GameMIDlet.playerName.toString() };
			drawList(g, font, values);
			drawSoftKeys(g);
			return;
		case RECORDS:
			// no championship finished yet
			boolean none = GameMIDlet.lastPoints < 0;
			// The category label 14 + lastCategory matches the CATEGORY page's ids.
			drawLines(g, font, new String[] { label(19) + ": " + GameMIDlet.playerName,
					label(46) + ": " + (none ? "-" : "" + GameMIDlet.lastPoints),
					label(47) + ": " + (none ? "-" : "" + GameMIDlet.lastScore),
					label(28) + ": " + label(14 + GameMIDlet.lastCategory), label(39) + ": " + GameMIDlet.categoriesWon });
			drawSoftKeys(g);
			return;
		case NAME:
			font.drawText(g, label(19), 0, layout[0], w, h, 17);
			font.drawText(g, GameMIDlet.typedText.toString() + "_", 0, layout[0] + 2 * layout[1], w, h, 17);
			drawSoftKeys(g);
			return;
		case STANDINGS:
			String[] rows = new String[8];
			for (int i = 0; i < 8; i++) {
				int id = GameMIDlet.rankTable[i * 2];
				// Rows follow rankTable's current order; the player's row shows the typed name and
				// rivals show label 85 + id.
				rows[i] = (i + 1) + ". " + (id == GameMIDlet.playerId ? GameMIDlet.playerName.toString() : label(85 + id))
						+ " " + GameMIDlet.rankTable[i * 2 + 1];
			}
			font.drawText(g, label(18) + " " + GameMIDlet.raceIndex + "/" + raceCount(), 0, 4, w, h, 17);
			drawLines(g, font, rows);
			drawSoftKeys(g);
			return;
		case MESSAGES:
		case RANKING:
		case SENDING:
			// While the request runs, only the waiting label 64 is shown.
			drawLines(g, font, task != null ? new String[] { label(64) } : lines);
			drawSoftKeys(g);
			return;
		}
		String[] names = new String[entries.length];
		for (int i = 0; i < names.length; i++)
			names[i] = label(entries[i]);
		drawList(g, font, names);
		drawSoftKeys(g);
	}

	private void drawHighlight(Graphics g, int y, int height) {
		// Tiles the stripes image across the screen width, cut to the given height.
		for (int x = 0; x < GameScreen.screenWidth; x += GameMIDlet.stripes.getWidth())
			g.drawRegion(GameMIDlet.stripes, 0, 0, GameMIDlet.stripes.getWidth(),
					Math.min(height, GameMIDlet.stripes.getHeight()), 0, x, y, 20);
	}

	/** The page's entries with the selected one highlighted; values beside them on the options page. */
	private void drawList(Graphics g, BitmapFont font, String[] values) {
		int w = GameScreen.screenWidth;
		for (int i = 0; i < entries.length; i++) {
			// Rows are spaced a line height plus 4 apart.
			int y = layout[0] + i * (layout[1] + 4);
			if (i == selectedItem)
				drawHighlight(g, y - 2, layout[1] + 2);
			if (shown == OPTIONS) {
				font.drawString(g, label(entries[i]), 6, y, 20);
				font.drawString(g, values[i], w - 6, y, 24);
			} else {
				font.drawString(g, values[i], w >> 1, y, 17);
			}
		}
	}

	private void drawLines(Graphics g, BitmapFont font, String[] rows) {
		for (int i = 0; i < rows.length; i++)
			font.drawText(g, rows[i], 4, 24 + i * (font.lineHeight + 2), GameScreen.screenWidth - 8,
					GameScreen.screenHeight, 20);
	}

	private void drawSoftKeys(Graphics g) {
		// Soft key labels 40 and 41 go in the bottom corners in the small font.
		GameMIDlet.smallFont.drawString(g, label(40), 2, GameScreen.screenHeight - 2, 36);
		GameMIDlet.smallFont.drawString(g, label(41), GameScreen.screenWidth - 2, GameScreen.screenHeight - 2, 40);
	}

	/** The selected car turning on the menu's map, drawn through GameEngine as the race draws. */
	private void drawScene(Graphics g) {
		GameEngine.setCamera(mapCamera);
		GameEngine.setModel(null);
		mapCamera.transform.setIdentity();
		// The camera sits 1500 up and 4000 back from the origin, where the car turns by spin about
		// the vertical axis; its wheels roll by the same spin.
		mapCamera.transform.translate(0, 1500, 4000);
		GameEngine.resetWorld();
		GameMIDlet.introTrack.animate();
		AnimatedModel car = GameMIDlet.raceCars[selectedItem];
		car.workTransform.setIdentity();
		car.workTransform.rotate(0, 4096, 0, spin);
		car.update();
		Backdrop.draw(car.workTransform, 0, GameMIDlet.wheelActor, spin, viewDistance);
		GameEngine.paint(g);
	}
}
