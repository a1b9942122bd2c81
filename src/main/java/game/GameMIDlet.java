/*
 * Runs the game as a MIDP application. The constructor restores saved high scores from RMS, loads
 * fonts and the menu music, and starts a thread. That thread's run loop loads the models and
 * images once, then drives a gameState machine. Each state points shared static scene fields at
 * the preloaded assets, resetting their transforms, then runs a GameScreen loop; when that loop
 * returns, the next state is read from gameState, and 0 ends the MIDlet. Static helpers save
 * profile, high-score and ghost data as single-record RMS stores, and collect key presses,
 * including multi-tap text entry, for screens to poll.
 */
package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps all game-wide state in static fields, so screens and helpers reach it without holding a
 * reference to this object.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	public static GameScreen currentScreen;
	public static Display display;
	/**
	 * Phase read by run(): 0 ends the loop, 1 starts up, 2 sets up a race, 3 the menu circuit, 4
	 * the podium, 5 the ending and 6 the logo splash.
	 */
	public static int gameState;
	public static String version = "";
	public static int slotCount = 8;

	// AnimatedModel assets loaded during startup
	public static AnimatedModel[] trackSegments;
	/**
	 * Indexed by GameState.carIndex; each of the four cars has its own texture.
	 */
	public static AnimatedModel[] cars;
	public static AnimatedModel wheel;
	public static AnimatedModel carSpotlight;
	public static AnimatedModel carShadow;
	public static AnimatedModel[] trafficVehicles;
	public static AnimatedModel skybox;
	public static AnimatedModel checkpoint;
	public static AnimatedModel finishLine;
	public static AnimatedModel policeCar;

	// Image assets loaded during startup
	public static Image goButton;
	public static Image displayIcon;
	public static Image gpsIcon;
	public static BitmapFont titleFont;
	public static BitmapFont normalFont;
	public static Image stripesImage;
	public static Image menuBackground;
	public static Image flagsImage;
	public static Image patternImage;
	public static Image coverImage;
	public static Image mapImage;

	// Map/camera intro data
	public static AnimatedModel[] mapSegments;
	public static AnimatedModel introCameraPosition;
	public static AnimatedModel introCameraTarget;
	public static AnimatedModel endCameraTarget;
	/**
	 * The only Track instance; the race, the menu and both end scenes alias it and swap its
	 * segments array before loading a circuit.
	 */
	public static Track trackLoader;

	public static Image trophyImage;
	public static BitmapFont defaultFont;
	public static String[] menuLabels;

	// Scene references used by the current game state
	public static Track activeTrack;
	public static AnimatedModel currentCar;
	public static AnimatedModel wheelActor;
	public static AnimatedModel[] trafficCars;
	public static AnimatedModel skyboxActor;
	public static AnimatedModel checkpointActor;
	public static AnimatedModel spotlightActor;
	public static AnimatedModel shadowActor;
	public static Image hudDisplayIcon;
	public static Image hudGpsIcon;
	public static BitmapFont hudFont;
	public static BitmapFont smallFont;
	public static Image hudGoButton;
	public static AnimatedModel finishActor;
	public static AnimatedModel policeActor;
	public static Image menuBg;
	public static Image coverArt;
	public static Image stripes;
	public static AnimatedModel[] raceCars;
	public static Image ticksImage;
	public static Track introTrack;
	public static Image flags;
	public static BitmapFont normalFontCurrent;
	public static Image pattern;
	public static Image map;
	public static AnimatedModel cameraPosition;
	public static AnimatedModel cameraTarget;
	public static Image trophy;

	/** Loads the startup assets required by every runtime phase. */
	public final void loadAssets() {
		// Display the loading screen while assets are loaded
		GameCanvas loadScreen = new GameCanvas();
		// Shown first so each setLoadingProgress call below finds a GameCanvas to update.
		display.setCurrent(loadScreen);

		// === Track Segments (21 model pieces) ===
		byte[] sharedTrackData = Assets.getInstance().readBytes(Hud.dataName("Circuit"));
		// One texture decoded from the Circuit data is shared by every track segment, and later by
		// the checkpoint and finish models.
		Texture[] trackTexArr = { new Texture(sharedTrackData) };
		// Twenty-one slots, of which loadTrackSegments leaves indices 0, 9 and 10 null.
		trackSegments = new AnimatedModel[21];
		loadTrackSegments(trackSegments, trackTexArr);
		trackLoader = new Track(trackSegments);
		setLoadingProgress(10);

		// === Player Cars ===
		cars = new AnimatedModel[4];
		Texture[][] carTextureSets = new Texture[4][];
		// Car i uses files numbered i+1, so index 0 loads model and texture 01.
		for (int i = 0; i < cars.length; i++) {
			carTextureSets[i] = new Texture[] {
					new Texture(Assets.getInstance().readBytes(Hud.dataName("Coche carreras 0" + (i + 1)))) };
			cars[i] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Coche carreras 0" + (i + 1))),
					carTextureSets[i]);
		}

		// === Wheel, Spotlight, Shadow ===
		wheel = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Rueda")), carTextureSets[0]);
		// Spotlight and shadow get a null texture array; the wheel above reuses car 0's texture
		// set.
		carSpotlight = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Foco_coche")), null);
		carShadow = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Sombra coches")), null);
		setLoadingProgress(20);

		// === Traffic Vehicles ===
		trafficVehicles = new AnimatedModel[3];
		// Traffic index 0 is the pick-up, 1 the van and 2 the car, each with its own texture.
		Texture[] truckTex = { new Texture(Assets.getInstance().readBytes(Hud.dataName("Trafico pick up 01"))) };
		Texture[] vanTex = { new Texture(Assets.getInstance().readBytes(Hud.dataName("Trafico furgoneta"))) };
		Texture[] trafficCarTex = { new Texture(Assets.getInstance().readBytes(Hud.dataName("Trafico coche 01"))) };
		trafficVehicles[0] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Trafico pick up")),
				truckTex);
		trafficVehicles[1] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Trafico furgoneta")),
				vanTex);
		trafficVehicles[2] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Trafico coche 01")),
				trafficCarTex);
		setLoadingProgress(30);

		// === Police Car ===
		Texture[] policeTex = { new Texture(Assets.getInstance().readBytes(Hud.dataName("Trafico policia"))) };
		policeCar = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Trafico policia")), policeTex);
		setLoadingProgress(40);

		// === Skybox ===
		byte[] skyboxTexData = Assets.getInstance().readBytes(Hud.dataName("BitmapSkybox"));
		Texture[] skyboxTexArr = { new Texture(skyboxTexData) };
		skybox = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Skybox")), skyboxTexArr);
		setLoadingProgress(50);

		// === Checkpoint & Finish Line ===
		checkpoint = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Checkpoint")), trackTexArr);
		setLoadingProgress(55);
		finishLine = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Meta")), trackTexArr);
		setLoadingProgress(60);

		// === UI Images ===
		goButton = Assets.loadImage("Go.png");
		setLoadingProgress(70);
		displayIcon = Assets.loadImage("Display.png");
		gpsIcon = Assets.loadImage("GPS.png");
		titleFont = BitmapFont.load(Assets.getInstance().readBytes("nmgrd.nfont"));
		setLoadingProgress(75);

		// === Map segments ===
		mapSegments = new AnimatedModel[21];
		// Map slots mirror the 21 track slots, but several slots point at one shared model, so a
		// change to one slot's transform is seen through all its aliases.
		mapSegments[0] = null;
		mapSegments[1] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCruce")), null);
		mapSegments[2] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCuesta")), null);
		mapSegments[3] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva")), null);
		mapSegments[4] = mapSegments[3]; // Reuse
		mapSegments[5] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva cerrada")), null);
		mapSegments[6] = mapSegments[5]; // Reuse
		mapSegments[7] = mapSegments[5]; // Reuse
		mapSegments[8] = mapSegments[3]; // Reuse
		mapSegments[9] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mRecta")), null);
		mapSegments[10] = mapSegments[9]; // Reuse
		mapSegments[11] = mapSegments[9]; // Reuse
		mapSegments[12] = mapSegments[9]; // Reuse
		mapSegments[13] = mapSegments[9]; // Reuse
		mapSegments[14] = mapSegments[9]; // Reuse
		mapSegments[15] = mapSegments[9]; // Reuse
		mapSegments[16] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva abierta_A")), null);
		mapSegments[17] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva abierta_B")), null);
		mapSegments[18] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva larga 01")), null);
		mapSegments[19] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva larga 02")), null);
		mapSegments[20] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("mCurva larga 03")), null);
		// Each distinct model is scaled once; the aliased slots 4, 6–8 and 10–15 share the
		// transform of the model they point at.
		mapSegments[1].cameraState.scale(400000, 400000, 400000);
		mapSegments[2].cameraState.scale(400000, 400000, 400000);
		mapSegments[3].cameraState.scale(400000, 400000, 400000);
		mapSegments[5].cameraState.scale(400000, 400000, 400000);
		mapSegments[9].cameraState.scale(400000, 400000, 400000);
		mapSegments[16].cameraState.scale(400000, 400000, 400000);
		mapSegments[17].cameraState.scale(400000, 400000, 400000);
		mapSegments[18].cameraState.scale(400000, 400000, 400000);
		mapSegments[19].cameraState.scale(400000, 400000, 400000);
		mapSegments[20].cameraState.scale(400000, 400000, 400000);
		setLoadingProgress(80);

		// === Striped pattern image ===
		stripesImage = Image.createImage(20, 20);
		// Builds a 20x20 tile in memory: a black fill, then grey diagonal lines every 2 px.
		Graphics g = stripesImage.getGraphics();
		g.setClip(0, 0, stripesImage.getWidth(), stripesImage.getHeight());
		// MIDP setColor ignores the high byte, so the leading FF has no effect.
		g.setColor(0xFF000000);
		g.fillRect(0, 0, stripesImage.getWidth(), stripesImage.getHeight());
		g.setColor(0xFF4A4A4A);
		int stripeSize = stripesImage.getHeight();
		// Starting at -20 lets lines that begin left of the tile still cross its lower-left part.
		// Each line runs from (i,0) to (i+21,21); for example, i=-20 ends at (1,21).
		for (int i = -stripeSize; i < stripesImage.getWidth() + 1; i += 2)
			g.drawLine(i, 0, i + stripeSize + 1, stripeSize + 1);
		setLoadingProgress(85);

		// === Menu assets ===
		menuBackground = Assets.loadImage("menuBackground.png");
		flagsImage = Assets.loadImage("flags.png");
		normalFont = BitmapFont.load(Assets.getInstance().readBytes("Fnormal.nfont"));
		patternImage = Assets.loadImage("trama.png");
		coverImage = Assets.loadImage("Portada.png");
		mapImage = Assets.loadImage("Map.png");
		setLoadingProgress(90);

		// Nothing is loaded between the 90 and 95 steps; the indicator just advances.
		setLoadingProgress(95);

		// === Trophy Image ===
		trophyImage = Assets.loadImage("Copa.png");

		setLoadingProgress(100);
	}

	/** Updates the loading progress indicator and flushes the screen. */
	private static void setLoadingProgress(int progress) {
		// Only a GameCanvas carries a progress field; on any other screen the call does nothing.
		if (display.getCurrent() instanceof GameCanvas) {
			GameCanvas canvas = (GameCanvas) display.getCurrent();
			canvas.progress = progress;
			canvas.repaint();
			// serviceRepaints waits for the pending paint, so each step is drawn before the next
			// slow load begins on this thread.
			canvas.serviceRepaints();
		}
	}

	/** Prepares the race scene globals before switching into gameplay. */
	public static void startRace() {
		Canvas loadScreen = new GameCanvas();
		display.setCurrent(loadScreen);

		// Configure gameplay globals for the selected race.
		Hud.phase = 0;
		// Puts the race segments back on the shared Track, since prepareCircuit leaves the map
		// segments in it.
		activeTrack = trackLoader;
		activeTrack.segments = trackSegments;
		int carIdx = GameState.carIndex;
		setLoadingProgress(20);
		// Transforms are reset on every entry, so repeated races don't stack translations or
		// scales on these shared models.
		currentCar = cars[carIdx];
		currentCar.cameraState.setIdentity();

		wheelActor = wheel;
		wheelActor.cameraState.setIdentity();

		spotlightActor = carSpotlight;
		spotlightActor.cameraState.setIdentity();

		shadowActor = carShadow;
		shadowActor.cameraState.setIdentity();

		trafficCars = trafficVehicles;
		setLoadingProgress(50);

		skyboxActor = skybox;
		skyboxActor.cameraState.setIdentity();
		skyboxActor.cameraState.translate(0, -200, 0);
		skyboxActor.cameraState.scale(30000, 30000, 30000);
		setLoadingProgress(70);

		checkpointActor = checkpoint;
		checkpointActor.cameraState.setIdentity();
		checkpointActor.cameraState.scale(400000, 400000, 400000);

		hudDisplayIcon = displayIcon;
		hudGpsIcon = gpsIcon;
		hudFont = titleFont;
		hudGoButton = goButton;
		setLoadingProgress(90);

		finishActor = finishLine;
		finishActor.cameraState.setIdentity();
		finishActor.cameraState.scale(400000, 400000, 400000);
		// Only policeMode 0 assigns policeActor; otherwise it keeps whatever it held before.
		if (GameState.policeMode == 0)
			policeActor = policeCar;
		// The circuit file is chosen by track index; for example, trackIndex 2 loads circ2.ci. It
		// is loaded after the segment array has been set.
		activeTrack.load(Assets.getInstance().readBytes("circ" + GameState.trackIndex + ".ci"));
		setLoadingProgress(100);
		try {
			// Holds the finished loading screen for one second before run() switches to the
			// GameScreen; an interrupt is printed and the wait ends early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/** Loads the 21-model race circuit used by gameplay and intro modes. */
	private static void loadTrackSegments(AnimatedModel[] segments, Texture[] textures) {
		// Each slot other than 0, 9 and 10 gets its own model, all sharing the given texture
		// array.
		segments[0] = null;
		segments[1] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Cruce")), textures);
		segments[2] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Cuesta")), textures);
		segments[3] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva 01")), textures);
		segments[4] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva 02")), textures);
		segments[5] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva cerrada 01")), textures);
		segments[6] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva cerrada 02")), textures);
		segments[7] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva cerrada tunel")), textures);
		segments[8] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva tunel")), textures);
		segments[9] = null;
		segments[10] = null;
		segments[11] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Entrada tunel")), textures);
		segments[12] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Recta_01")), textures);
		segments[13] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Recta_02")), textures);
		segments[14] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Recta_03")), textures);
		segments[15] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Recta tunel")), textures);
		segments[16] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva abierta_A")), textures);
		segments[17] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva abierta_B")), textures);
		segments[18] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva larga 01")), textures);
		segments[19] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva larga 02")), textures);
		segments[20] = new AnimatedModel(Assets.getInstance().readBytes(Hud.modelName("Curva larga 03")), textures);
		// Starts at 1 and skips null slots; no identity reset comes before this scale, so it is
		// applied once, when loadAssets builds the array.
		for (int i = 1; i < segments.length; i++)
			if (segments[i] != null)
				segments[i].cameraState.scale(400000, 400000, 400000);
	}

	/** Prepares the track and images used by the menu scene. */
	public static void prepareCircuit() {
		// Prepare models
		raceCars = cars;
		// All four cars are reset because the menu scene uses the whole array.
		for (int i = 0; i < raceCars.length; i++)
			raceCars[i].cameraState.setIdentity();
		wheelActor = wheel;
		wheelActor.cameraState.setIdentity();
		// Swaps the shared Track to the map models; startRace and the end scenes swap it back.
		trackLoader.segments = mapSegments;
		introTrack = trackLoader;
		// The menu always loads circuit 0.
		introTrack.load(Assets.getInstance().readBytes("circ0.ci"));

		// Prepare global references from loaded resources
		menuBg = menuBackground;
		stripes = stripesImage;
		flags = flagsImage;
		normalFontCurrent = normalFont;
		pattern = patternImage;
		coverArt = coverImage;
		map = mapImage;
	}

	/** Prepares the selected car on the end circuit together with the trophy. */
	public static void startPodiumScene() {
		// Place the selected car on the circuit
		int carIdx = GameState.carIndex;
		// The pose is rebuilt from identity each time, so repeated visits don't accumulate
		// transforms.
		currentCar = cars[carIdx];
		currentCar.cameraState.setIdentity();
		currentCar.cameraState.translate(9000, 0, -5300);
		currentCar.cameraState.scale(7000, 7000, 7000);
		currentCar.cameraState.rotate(0, 4096, 0, -1024);

		wheelActor = wheel;
		wheelActor.cameraState.setIdentity();
		cameraTarget = introCameraTarget;
		cameraPosition = introCameraPosition;
		activeTrack = trackLoader;
		activeTrack.segments = trackSegments;
		// Podium and ending both load circEnd.ci on the race segments.
		activeTrack.load(Assets.getInstance().readBytes("circEnd.ci"));

		// Set up skybox
		skyboxActor = skybox;
		skyboxActor.cameraState.setIdentity();
		skyboxActor.cameraState.translate(0, -200, 0);
		skyboxActor.cameraState.scale(30000, 30000, 30000);

		// Prepare UI assets
		trophy = trophyImage;
	}

	/** Prepares the selected car on the end circuit with the end camera target. */
	public static void startEndingScene() {
		// Place the selected car
		int carIdx = GameState.carIndex;
		// Unlike the podium, rotation is applied before scale here, and cameraPosition is left as
		// it was.
		currentCar = cars[carIdx];
		currentCar.cameraState.setIdentity();
		currentCar.cameraState.translate(997, 0, 30304);
		currentCar.cameraState.rotate(0, 4096, 0, -400);
		currentCar.cameraState.scale(6000, 6000, 6000);

		wheelActor = wheel;
		wheelActor.cameraState.setIdentity();
		cameraTarget = endCameraTarget;
		activeTrack = trackLoader;
		activeTrack.segments = trackSegments;
		activeTrack.load(Assets.getInstance().readBytes("circEnd.ci"));

		// Set up skybox
		skyboxActor = skybox;
		skyboxActor.cameraState.setIdentity();
		skyboxActor.cameraState.translate(0, -50, 0);
		skyboxActor.cameraState.scale(15000, 15000, 15000);
	}

	/** Loads the logo images used by the intro phase. */
	public static void loadLogoImages() {
		// The flag stops repeated calls from decoding the images twice.
		if (!logosLoaded) {
			logoZedImage = Assets.loadImage("Logo_zed.png");
			logoImage = Assets.loadImage("logo.png");
			logosLoaded = true;
		}
	}

	/** Frees intro logo images after the splash sequence ends. */
	public static void unloadLogoImages() {
		// Dropping the references lets the images be garbage collected, and the cleared flag makes
		// the next loadLogoImages call load them again.
		logoZedImage = null;
		logoImage = null;
		logosLoaded = false;
	}

	/**
	 * Save an arbitrary binary record into the named RMS store, replacing any
	 * existing records. The payload is the byte array from the caller's
	 * {@code ByteArrayOutputStream}.
	 */
	public static void saveRecord(String name, ByteArrayOutputStream data) {
		try {
			// Passing true creates the store if it does not exist.
			RecordStore store = RecordStore.openRecordStore(name, true);
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			// All existing records are deleted first, so a successful save leaves exactly one
			// record, which is the one openRecord reads.
			while (en.hasNextElement())
				store.deleteRecord(en.nextRecordId());
			byte[] bytes = data.toByteArray();
			store.addRecord(bytes, 0, bytes.length);
			store.closeRecordStore();
			data.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Open an existing RMS record as a DataInputStream for deserialization. Caller
	 * must read in the same order as the data was written.
	 */
	public static DataInputStream openRecord(String name) {
		try {
			// Passing false makes a missing store throw, and the catch turns that into null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			RecordEnumeration en = store.enumerateRecords(null, null, false);
			// Only the first record of the enumeration is read; an empty store throws and also
			// yields null.
			ByteArrayInputStream bytes = new ByteArrayInputStream(en.nextRecord());
			DataInputStream reader = new DataInputStream(bytes);
			// The store can be closed before reading, because nextRecord returned a copy of the
			// record bytes.
			store.closeRecordStore();
			return reader;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Restores player profile information from the {@code gameData} record.
	 */
	public static boolean loadGameData() {
		try {
			DataInputStream reader;
			if ((reader = openRecord("gameData")) == null) {
				return false;
			}
			// Read order must match saveGameData: 16 rank bytes, four single bytes, then an int,
			// 24 bytes in total.
			reader.read(rankTable);
			playerId = reader.readByte();
			raceIndex = reader.readByte();
			category = reader.readByte();
			cameraMode = reader.readByte();
			totalPoints = reader.readInt();
			reader.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Persists player profile information into the {@code gameData} record.
	 */
	public static void saveGameData() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(bytes);
			// Write order is the read order of loadGameData; changing one without the other
			// misreads saved profiles.
			writer.write(rankTable);
			writer.writeByte(playerId);
			writer.writeByte(raceIndex);
			writer.writeByte(category);
			writer.writeByte(cameraMode);
			writer.writeInt(totalPoints);
			saveRecord("gameData", bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restore the last championship's result and the language from the {@code HiScoresData} store.
	 */
	public static boolean loadHiScores() {
		try {
			DataInputStream reader;
			// When the store is missing, defaults are set and written at once, so the store exists
			// after the first launch.
			if ((reader = openRecord("HiScoresData")) != null) {
				lastPoints = reader.readByte();
				lastScore = reader.readInt();
				lastCategory = reader.readByte();
				categoriesWon = reader.readByte();
				language = reader.readByte();
				// The name is cleared and refilled in place, so the same StringBuffer object stays
				// in use.
				playerName.delete(0, playerName.length());
				playerName.insert(0, reader.readUTF());
				System.out.println(playerName);
				reader.close();
				return true;
			} else {
				lastPoints = -1;
				// Integer.MAX_VALUE and a language of -1 serve as the values meaning nothing has
				// been recorded yet.
				lastScore = Integer.MAX_VALUE;
				lastCategory = 0;
				categoriesWon = 0;
				language = -1;
				playerName.delete(0, playerName.length());
				saveHiScores();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception has been printed.
		return false;
	}

	/**
	 * Persist the last championship's result, the language and the player's name.
	 */
	public static void saveHiScores() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(bytes);
			// Layout: byte points, int score, byte category, byte count, byte language, then the
			// name as modified UTF-8; loadHiScores reads fields in this order.
			writer.writeByte(lastPoints);
			writer.writeInt(lastScore);
			writer.writeByte(lastCategory);
			writer.writeByte(categoriesWon);
			writer.writeByte(language);
			writer.writeUTF(playerName.toString());
			saveRecord("HiScoresData", bytes);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Loads a persisted ghost-car route for one track slot. */
	public static short[] loadGhost(int slot) {
		try {
			DataInputStream reader;
			if ((reader = openRecord("ghost" + slot)) == null) {
				return null;
			}

			// The first short is the count; for example, a stored 300 means 300 more shorts
			// follow.
			short[] positions = new short[reader.readShort()];
			for (int i = 0; i < positions.length; i++) {
				positions[i] = reader.readShort();
			}

			reader.close();
			return positions;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the stored ghost length for a track slot. Returns Short.MAX_VALUE if
	 * no ghost exists.
	 */
	public static short loadGhostTime(int slot) {
		try {
			DataInputStream reader;
			if ((reader = openRecord("ghost" + slot)) == null)
				return Short.MAX_VALUE;
			// Only the leading count is read, so the value returned is the number of recorded
			// positions.
			short time = reader.readShort();
			reader.close();
			return time;
		} catch (Exception e) {
			e.printStackTrace();
			return Short.MAX_VALUE;
		}
	}

	/**
	 * Save a ghost-car position array for a track slot. Only overwrites if the new
	 * recording is not longer than the stored one.
	 */
	public static void saveGhost(int slot, short[] positions) {
		try {
			// For example, with 1200 stored, a new 1100-entry recording is saved and a 1300-entry
			// one returns early. With no ghost, Short.MAX_VALUE lets any recording through.
			if (loadGhostTime(slot) < positions.length) {
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream writer = new DataOutputStream(bytes);
			writer.writeShort(positions.length);
			for (int i = 0; i < positions.length; i++)
				writer.writeShort(positions[i]);
			saveRecord("ghost" + slot, bytes);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/** Swap two (player-id, points) records in the rank table. */
	private static void swapRecords(int first, int second) {
		// Record k occupies byte 2k (player id) and byte 2k+1 (points).
		byte tempId = rankTable[first * 2];
		byte tempPts = rankTable[first * 2 + 1];
		rankTable[first * 2] = rankTable[second * 2];
		rankTable[first * 2 + 1] = rankTable[second * 2 + 1];
		rankTable[second * 2] = tempId;
		rankTable[second * 2 + 1] = tempPts;
	}

	/** Sort the rank table by points descending (selection sort). */
	public static void sortRecords() {
		// Fixed at 8 records, matching the 16-byte table.
		for (int i = 0; i < 8; i++) {
			byte maxPts = rankTable[i * 2 + 1];
			int maxIdx = i;
			for (int j = i; j < 8; j++) {
				// The strict comparison keeps the first maximum found; points compare as signed
				// bytes.
				if (rankTable[j * 2 + 1] > maxPts) {
					maxPts = rankTable[j * 2 + 1];
					maxIdx = j;
				}
			}
			// When the maximum is already at i, this swaps a record with itself and changes
			// nothing.
			swapRecords(maxIdx, i);
		}
	}

	/** Look up a player's points from the rank table. */
	public static byte getPlayerPoints() {
		int i = 0;
		// Scans the ids at even offsets and returns the points byte beside the first match.
		while (i < 8 && rankTable[i * 2] != playerId)
			i++;
		return rankTable[i * 2 + 1];
	}

	public static boolean logosLoaded = false;
	// splash logo image
	public static Image logoZedImage;
	// main logo
	public static Image logoImage;

	/**
	 * Eight (player id, points) pairs; sortRecords orders them, and the gameData record stores all
	 * 16 bytes.
	 */
	public static byte[] rankTable = new byte[16];
	public static byte playerId;
	public static byte raceIndex;
	public static byte category;
	public static byte cameraMode;
	public static int totalPoints;
	public static byte lastPoints;
	public static int lastScore;
	public static byte lastCategory;
	public static byte categoriesWon;
	// language chosen, -1 until one is
	public static byte language;

	// Player name
	public static StringBuffer playerName = new StringBuffer("");

	public static boolean musicEnabled = true;
	public static boolean soundEnabled = true;
	/**
	 * Forced to false in the constructor.
	 */
	public static boolean onlineEnabled;
	/**
	 * Copied from ServerTask.flagEnabled in the constructor.
	 */
	public static boolean platformFlag;

	// ===== INPUT STATE =====
	public static boolean[] keyDown = new boolean[8];
	/**
	 * keyDown shows whether each of the 8 input slots is held right now. keyHeldTicks is refilled
	 * by flushKeyCounts from the presses that onKey counts in keyPressCount.
	 */
	public static byte[] keyHeldTicks = new byte[8];
	private static byte[] keyPressCount = new byte[8];

	// ===== TEXT INPUT =====
	public static final StringBuffer typedText = new StringBuffer();
	/**
	 * onKey never lets typedText grow past this many characters.
	 */
	public static int maxTextLength = 8;
	public static boolean textEntryEnabled = false;
	/**
	 * Row n holds the letters for digit key n, followed by the digit itself; rows 0 and 1 hold
	 * only the digit. The two empty trailing rows are never reached, because keyToDigit yields
	 * only 0–9.
	 */
	public static char[][] keypadChars = { { '0' }, { '1' }, { 'A', 'B', 'C', '2' }, { 'D', 'E', 'F', '3' },
			{ 'G', 'H', 'I', '4' }, { 'J', 'K', 'L', '5' }, { 'M', 'N', 'O', '6' }, { 'P', 'Q', 'R', 'S', '7' },
			{ 'T', 'U', 'V', '8' }, { 'W', 'X', 'Y', 'Z', '9' }, {}, {} };
	/**
	 * These hold the time and key code of the last multi-tap press and which letter of that key is
	 * showing. A lastKeyCode of 0 means the next press starts a new letter.
	 */
	private static long lastKeyTime;
	private static int charCycleIndex;
	private static int lastKeyCode;

	// ===== SOUND =====
	public static int[] soundIds = new int[9];
	/**
	 * Set in the constructor, where every soundIds slot also starts at -1 and slot 0 then receives
	 * the menu music.
	 */
	public static MIDlet instance;

	public GameMIDlet() {
		for (int i = 0; i < soundIds.length; i++)
			soundIds[i] = -1;
		instance = this;

		// Read version from JAD
		version = getAppProperty("MIDlet-Version");

		// Load high scores from RMS
		loadHiScores();

		// Use the alias property when no player name is stored
		String alias;
		// A compareTo result of 0 means the stored name is empty; only then is the application
		// property used. It is saved at once, so later launches read it from RMS.
		if (playerName.toString().compareTo("") == 0 && (alias = getAppProperty("zedalias")) != null) {
			playerName.insert(0, alias);
			saveHiScores();
		}

		// Read server settings from the application properties
		ServerTask.readAppProperties(this);

		onlineEnabled = false;
		ServerTask.url = ServerTask.buildUrl(1);
		platformFlag = ServerTask.flagEnabled;
		display = Display.getDisplay(this);

		// Load fonts
		defaultFont = BitmapFont.load(Assets.getInstance().readBytes("font.nfont"));
		smallFont = BitmapFont.load(Assets.getInstance().readBytes("nmpqn.nfont"));

		// Load UI images
		ticksImage = Assets.loadImage("Ticks.png");

		// Record the main menu music slot before starting the session thread.
		soundIds[0] = SoundManager.getInstance().load("numetal.mid");

		// Start game session thread
		display = Display.getDisplay(this);
		// The session thread runs run(), which does all asset loading, so the constructor returns
		// without waiting for it.
		Thread sessionThread = new Thread(this);
		sessionThread.start();
	}

	/**
	 * Nothing to do here: the session thread is started by the constructor.
	 */
	public void startApp() {
	}

	public void pauseApp() {
		// Auto-pause during gameplay when the platform pauses the MIDlet.
		if (gameState == 2 && !GameScreen.paused) {
			GameScreen.paused = true;
			GameScreen.stage.overlay.setState(5);
		}
	}

	public void destroyApp(boolean unconditional) {
	}

	public void run() {
		// Blocks this thread until every startup asset is in memory; the states below only
		// reassign references to those assets.
		loadAssets();
		gameState = 1;

		// States 2, 4 and 5 break out to the shared setCurrent and gameLoop at the bottom of the
		// loop, while 3 and 6 run their own loop and continue. After each gameLoop returns,
		// gameState is read again to pick the next scene.
		while (gameState != 0) {
			switch (gameState) {
			case 1:
				gameState = 6; // show the logos first
				GameState.selectedItem = 0;
				continue;

			case 2:
				Hud.setFadeTicks(3);
				Hud.setAlpha(0);
				startRace();
				// A new GameScreen is created only for races; the podium and ending reuse the
				// existing one through setupState.
				currentScreen = new GameScreen();
				break;

			case 3:
				prepareCircuit();
				Hud.setAlpha(0);
				currentScreen = new GameScreen();
				display.setCurrent(currentScreen);
				Hud.startMusic(soundIds[0]);
				currentScreen.gameLoop();
				// Menu music plays only while the menu loop runs.
				SoundManager.getInstance().stopSlot(soundIds[0]);
				continue;

			case 4:
				startPodiumScene();
				Hud.setAlpha(0);
				// Uses the existing currentScreen, which is never null here, because state 6
				// always runs first and creates one.
				currentScreen.setupState();
				break;

			case 5:
				startEndingScene();
				Hud.setAlpha(0);
				currentScreen.setupState();
				break;

			case 6:
				loadLogoImages();
				currentScreen = new GameScreen();
				display.setCurrent(currentScreen);
				// Keep the intro timer anchored to the current splash session.
				currentScreen.startTime = System.currentTimeMillis();
				currentScreen.gameLoop();
				unloadLogoImages();
				gameState = 3; // continue to prepareCircuit
				continue;

			default:
				continue;
			}
			display.setCurrent(currentScreen);
			currentScreen.gameLoop();
		}
		// Reached once gameState becomes 0.
		quit();
	}

	public final void quit() {
		try {
			destroyApp(false);
			// On the notifyDestroyed path the platform does not call destroyApp, so it is called
			// just before.
			notifyDestroyed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Convert a raw keypad key code to a digit 0-9, or -1 if not a digit. */
	private static int keyToDigit(int keyCode) {
		switch (keyCode) {
		case Canvas.KEY_NUM0:
			return 0;
		case Canvas.KEY_NUM1:
			return 1;
		case Canvas.KEY_NUM2:
			return 2;
		case Canvas.KEY_NUM3:
			return 3;
		case Canvas.KEY_NUM4:
			return 4;
		case Canvas.KEY_NUM5:
			return 5;
		case Canvas.KEY_NUM6:
			return 6;
		case Canvas.KEY_NUM7:
			return 7;
		case Canvas.KEY_NUM8:
			return 8;
		case Canvas.KEY_NUM9:
			return 9;
		default:
			return -1;
		}
	}

	/**
	 * Takes the raw key code, the game action and whether the key went down; it updates slot state
	 * and, when text entry is on, edits typedText.
	 */
	public static void onKey(int keyCode, int gameAction, boolean pressed) {
		int idx = -1;

		// Map key actions to our key indices
		switch (gameAction) {
		// Slots are 0 up, 1 down, 2 right, 3 left and 4 fire; the raw values -7, -6 and 57 map to
		// slots 6, 5 and 7.
		case -7:
			idx = 6;
			break;
		case -6:
			idx = 5;
			break;
		case Canvas.UP: // 1
			idx = 0;
			break;
		case Canvas.LEFT: // 2
			idx = 3;
			break;
		case Canvas.RIGHT: // 5
			idx = 2;
			break;
		case Canvas.DOWN: // 6
			idx = 1;
			break;
		case Canvas.FIRE: // 8
			idx = 4;
			break;
		case 57:
			idx = 7;
			break;
		default:
			break;
		}

		// Releases only clear keyDown; the counter below counts presses, not releases.
		if (idx != -1)
			keyDown[idx] = pressed;

		// Handle key press events
		if (pressed) {
			if (idx != -1)
				keyPressCount[idx]++;

			// Text entry: 12-key multi-tap + backspace
			if (textEntryEnabled) {
				// Backspace
				if (keyCode == -8 && typedText.length() > 0) {
					// Key code -8 removes one character, and does nothing when the text is empty.
					typedText.deleteCharAt(typedText.length() - 1);
					lastKeyCode = 0; // the next digit starts a new letter
				}
				// Multi-tap digit entry
				int digit = keyToDigit(keyCode);
				// The backspace code is not a digit, so it never also types a letter.
				if (digit != -1) {
					long now = System.currentTimeMillis();
					char[] chars = keypadChars[digit];
					if (chars.length != 0) {
						// Cycling needs the same key within 500 ms and a lastKeyCode that this key
						// set, which guarantees the last character came from it. For example,
						// pressing 2 once types A; pressing 2 again inside 500 ms replaces it with
						// the next entry from Hud.wrap.
						if (now - lastKeyTime < 500L && lastKeyCode == keyCode) {
							// Same key pressed again - cycle to next character
							charCycleIndex = Hud.wrap(charCycleIndex + 1, chars.length);
							typedText.deleteCharAt(typedText.length() - 1);
						} else {
							charCycleIndex = 0;
						}
						// When the text is already full, a fresh letter is dropped. After a
						// cycling deletion the length is below the cap, so the replacement always
						// fits.
						if (typedText.length() < maxTextLength) {
							typedText.append(chars[charCycleIndex]);
							lastKeyCode = keyCode;
						} else {
							lastKeyCode = 0; // text full: no letter of this key to cycle
						}
						// The time is updated even when the text is full, so the 500 ms window
						// always runs from the latest press.
						lastKeyTime = now;
					}
				}
			}
		}
	}

	/** Move accumulated presses into the per-slot held tick counter. */
	public static void flushKeyCounts() {
		// Held ticks are cleared first. After the call they reflect only presses counted since the
		// previous flush, and every press counter ends at zero.
		for (int i = 0; i < 8; i++) {
			keyHeldTicks[i] = 0;
		}

		for (int i = 0; i < 8; i++) {
			while (keyPressCount[i] > 0) {
				keyHeldTicks[i] += keyPressCount[i]--;
			}
		}
	}

	/** Clears all pending input state. */
	public static void resetKeys() {
		// Clears all three arrays, so no press made before the reset is seen by the next flush or
		// keyDown poll.
		for (int i = 0; i < 8; i++) {
			keyPressCount[i] = 0;
			keyHeldTicks[i] = 0;
			keyDown[i] = false;
		}
	}

	/**
	 * Splits a resource into lines at byte 10, decodes each line as ISO-8859-1 and trims one
	 * trailing carriage return. Bytes after the last newline are not returned, so a file must end
	 * with a newline to keep its final line. Any failure returns null.
	 */
	public static final String[] readLines(String file) {
		String encoding = "ISO-8859-1";
		try {
			byte[] data = Assets.getInstance().readBytes(file);
			Vector entries = new Vector();
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int ch;
			// Rebinding buf to bis on each pass just reads bis byte by byte until it returns -1.
			for (ByteArrayInputStream buf = bis; (ch = buf.read()) != -1; buf = bis) {
				if (ch != 10)
					out.write(ch);
				if (ch == 10) {
					entries.addElement(new String(out.toByteArray(), encoding));
					out.reset();
				}
			}
			String[] strings = new String[entries.size()];
			for (int i = 0; i < entries.size(); i++) {
				strings[i] = (String) entries.elementAt(i);
				// Handles CRLF files; for example, a line read as "abc\r" becomes "abc".
				if (strings[i].endsWith("\r")) {
					strings[i] = strings[i].substring(0, strings[i].length() - 1);
				}
			}
			return strings;
		} catch (Exception e) {
			return null;
		}
	}
}
