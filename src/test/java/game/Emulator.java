package game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// Test harness: runs the game in MicroEmulator's Headless mode inside the test JVM, with the
// JAD's properties and record stores in files under a fresh folder (one start per JVM).
// --usesystemclassloader: the first start shares the tests' classes, so tests read its statics.
public final class Emulator {
	// Key codes of MicroEmulator's default device
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * The system class loader lets tests read the game's statics directly, and "file" keeps record
	 * stores on disk.
	 */
	static final String[] ARGS = { "--rms", "file", "--usesystemclassloader",
			"--propertiesjad", "src/main/jad/racing.jad", "game.GameMIDlet" };
	static ClassLoader run; // the latest start's classes

	private Emulator() {
	}

	// Starts the game once per JVM with an empty record store.
	public static synchronized void start() throws Exception {
		if (run != null)
			return;
		// A fresh folder per JVM, so every run starts with an empty record store.
		File home = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "emulator").toFile();
		// This must be set before launch, because MicroEmulator places its stores under user.home.
		System.setProperty("user.home", home.getPath()); // stores: <home>/.microemulator/suite-null/*.rs
		// The tests' own loader, so get() and direct static reads see the same classes here.
		run = Emulator.class.getClassLoader();
		launch();
	}

	// Starts the game server stand-in (stubs/server, default package) on the JAD's pg_url port.
	public static void startServer(String... messages) throws Exception {
		// Port 18080 must match pg_url in the JAD. The class sits in the default package, hence
		// Class.forName.
		Class.forName("GameServer").getMethod("start", int.class, String[].class).invoke(null, 18080, messages);
	}

	// Starts the game again with the same record store: a fresh copy of every class in a class loader
	// of its own (the first start keeps running); read its statics with get(), keys go to it.
	public static synchronized void startAgain() throws Exception {
		if (run == null)
			throw new IllegalStateException("start() first");
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = new File(path[i]).toURI().toURL();
		// The parent skips the system loader, so every class path class loads afresh with statics
		// of its own.
		run = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
		launch();
	}

	private static void launch() throws Exception {
		// The (Object) cast passes ARGS as one argument rather than spreading it as varargs. The
		// clone keeps the shared array unchanged.
		run.loadClass("org.microemu.app.Headless").getMethod("main", String[].class).invoke(null, (Object) ARGS.clone());
	}

	// First start to the main menu: English, sound on.
	public static void toMainMenu() throws Exception {
		start();
		// DOWN then FIRE picks the second language, English.
		waitFor("the language menu", 40000, () -> GameState.currentPage == GameState.LANGUAGE);
		press(DOWN);
		press(FIRE);
		// The prompt shows with no menu screen; the left soft key answers sound on.
		waitFor("the sound prompt", 5000, () -> GameScreen.menuScreen == null);
		press(SOFT_LEFT);
		waitForPage(GameState.MAIN);
	}

	// Waits for the menu to show a page, faded in.
	public static void waitForPage(int page) throws Exception {
		waitFor("menu page " + page, 10000,
				() -> GameMIDlet.gameState == 3 && GameState.currentPage == page && Hud.fadeDirection == 0 && Hud.fadeFinished());
	}

	// Moves down n entries and selects, then waits for the page to fade back in.
	public static void choose(int n) throws Exception {
		for (int i = 0; i < n; i++)
			press(DOWN);
		press(FIRE);
		// This also returns once a choice leaves the menu, such as when a race starts.
		waitFor("the next page", 5000, () -> Hud.fadeDirection == 0 && Hud.fadeFinished() || GameMIDlet.gameState != 3);
	}

	// Waits for a new race (gameState 2) to be set up.
	public static Hud waitForRace(Hud previous) throws Exception {
		// Comparing with previous keeps the last race's stage from matching.
		waitFor("the race", 15000, () -> GameMIDlet.gameState == 2 && GameScreen.stage != null && GameScreen.stage != previous);
		return GameScreen.stage;
	}

	// Drives the running race round the circuit cell by cell (the race's own code passes the gates and
	// laps) until its result shows; stepMs between cells.
	public static Hud driveToFinish() throws Exception {
		return driveToFinish(100);
	}

	public static Hud driveToFinish(int stepMs) throws Exception {
		waitFor("go", 15000, () -> GameScreen.stage != null && Hud.phase == 1);
		Hud race = GameScreen.stage;
		int n = Hud.track.cells.length;
		// One step per route cell per lap, plus one to cross the finish. The loop stops as soon as
		// the race ends.
		for (int i = 0; i < n * Hud.track.laps + 1 && Hud.phase == 1; i++) {
			// Always the next route cell. The race ignores a cell far ahead, so skipping would
			// stall it.
			int g = Hud.track.cells[(race.routeIndex + 1) % n];
			race.player.x = g % Hud.track.columns * Track.CELL;
			race.player.z = g / Hud.track.columns * Track.CELL;
			Thread.sleep(stepMs);
		}
		waitFor("the result", 3000, () -> Hud.phase == 2 && race.overlay.state == 6);
		return race;
	}

	// A static field of the latest start, e.g. (Integer) get("GameMIDlet", "gameState").
	public static Object get(String className, String field) {
		try {
			Field f = run.loadClass("game." + className).getDeclaredField(field);
			f.setAccessible(true);
			return f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	// Polls cond every 10 ms; fails after ms milliseconds.
	public static void waitFor(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + ms + " ms waiting for " + what + " DBG page=" + GameState.currentPage + " hud=" + Hud.fadeDirection + "/" + Hud.alpha + " gs=" + GameMIDlet.gameState + " sel=" + GameState.selectedItem + " run=" + GameScreen.running);
			Thread.sleep(10);
		}
	}

	// Press, hold 100 ms (two 50 ms ticks see it held), release, then 100 ms for the game to act.
	public static void press(int keyCode) throws Exception {
		key("keyPressed", keyCode);
		Thread.sleep(100);
		key("keyReleased", keyCode);
		Thread.sleep(100);
	}

	// Digit key 0-9 (key codes 48-57). The same digit again within 500 ms cycles a letter in text entry.
	public static void digit(int d) throws Exception {
		press('0' + d);
	}

	private static void key(String method, int keyCode) throws Exception {
		// Keys go to the latest start's screen, which may be in another class loader.
		Object screen = get("GameMIDlet", "currentScreen");
		if (screen == null)
			throw new AssertionError("no GameMIDlet.currentScreen yet");
		Method m = screen.getClass().getMethod(method, int.class);
		// The screen's class may not be public.
		m.setAccessible(true);
		m.invoke(screen, keyCode);
	}
}
