package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static part: the screen fade and small utilities. Instance part: the race
 * (GameMIDlet.gameState 2), run by GameScreen from the globals that
 * GameMIDlet.startRace sets.
 */
public class Hud {
	// ===== fade: alpha 0 = black, 255 = shown; fadeDirection 0 fading in, 1 fading out =====
	public static int alpha = 255;
	public static int fadeDirection;
	public static int level;
	private static int fadeTicks = 5;
	private static int[] shade;
	static GameScreen screen;

	// the race's phase: 0 countdown, 1 racing, 2 finished, 3 leaving
	public static int phase;
	public static Track track;
	public static IntroCamera introCamera;

	public static void setFadeTicks(int ticks) {
		fadeTicks = ticks;
	}

	public static void setAlpha(int a) {
		alpha = a;
		// Either end counts as a finished fade: alpha 0 as a finished fade-out, any other alpha as
		// a fade-in.
		fadeDirection = a == 0 ? 1 : 0;
	}

	public static void startFade(int direction, int lvl) {
		fadeDirection = direction;
		level = lvl;
	}

	public static boolean fadeFinished() {
		return fadeDirection == 0 ? alpha >= 255 : alpha <= 0;
	}

	public static void updateFade(long deltaMs) {
		// The fade is counted in calls, not ms: 5 ticks give a step of 255 / 5 + 1 = 52, reaching
		// either end in 5 calls.
		int step = fadeTicks > 0 ? 255 / fadeTicks + 1 : 255;
		alpha = fadeDirection == 0 ? Math.min(255, alpha + step) : Math.max(0, alpha - step);
	}

	/** Darkens the screen by 255 - alpha. */
	public static void drawFade(Graphics g) {
		if (alpha >= 255)
			return;
		int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
		g.setClip(0, 0, w, h);
		if (alpha <= 0) {
			g.setColor(0);
			g.fillRect(0, 0, w, h);
			return;
		}
		if (shade == null || shade.length != w)
			shade = new int[w];
		// One row of black with alpha 255 - alpha in the top byte, drawn once per screen line.
		for (int i = 0; i < w; i++)
			shade[i] = (255 - alpha) << 24;
		for (int y = 0; y < h; y++)
			g.drawRGB(shade, 0, w, 0, y, w, 1, true);
	}

	public static void attach(GameScreen s) {
		screen = s;
		startFade(0, 0);
	}

	public static void startMusic(int id) {
		if (GameMIDlet.musicEnabled)
			SoundManager.getInstance().play(id);
	}

	public static void playSound(int id) {
		if (GameMIDlet.soundEnabled)
			SoundManager.getInstance().play(id);
	}

	public static int lerp(int a, int b, int t) {
		// t is in 1024ths: lerp(0, 100, 512) = 50.
		return a + (b - a) * t / 1024;
	}

	public static int clamp(long v, long n) {
		// No lower bound: v below n comes back as is, anything else as n - 1, so clamp(12, 10) =
		// 9.
		return (int) (v < n ? v : n - 1);
	}

	public static int wrap(int v, int n) {
		// Java's % keeps the sign, so adding n makes wrap(-1, 5) = 4.
		return (v % n + n) % n;
	}

	public static int toAngle(int v) {
		return v / 4;
	}

	public static int overshoot(int t) {
		return -t;
	}

	public static String formatNumber(int n, int digits) {
		String s = "" + n;
		// Pads only; a number longer than digits stays whole.
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	public static String dataName(String name) {
		return name + ".png";
	}

	public static String modelName(String name) {
		return name + ".m3g";
	}

	// ===== the race =====
	static final int CELL = Track.CELL;
	/**
	 * Heading units in a turn; half of it, 184320, is pi radians.
	 */
	static final int FULL_TURN = 368640;
	static final int MAX_SPEED = 20000; // units per second
	static final int OFF_ROAD_SPEED = 7000;
	static final int REVERSE_SPEED = 5000;
	static final int ACCEL = 9000;
	static final int BRAKE = 25000;
	static final int DRAG = 4000;
	static final int TURN_RATE = 110 * 1024; // heading units per second at speed
	static final int TRAFFIC_SPEED = 8000;
	static final int LANE = 2000; // traffic drives this far off the middle of the road
	static final int TOUCH = 1800; // distance at which cars touch
	static final int CATCH = 2500; // the police catches the player within this
	static final int GHOST_STEP = 500; // ms between ghost samples
	/**
	 * Championship points for places 1 to 8.
	 */
	static final int[] POINTS = { 10, 8, 6, 5, 4, 3, 2, 1 };
	// IntroCamera modes that key 9 cycles
	static final int[] CAMERAS = { 0, 8, 9, 3, 4, 1 };

	public RaceOverlay overlay;
	Position player;
	int speed;
	int steer; // -1024 (right) .. 1024 (left)
	int spin;
	// route progress: route index, steps along the route since the start, laps
	// done, the next checkpoint gate
	int routeIndex;
	int progress;
	int lap;
	int nextGate;
	int raceTime;
	int goTimer;
	int gateTimer;
	int touchTimer;
	boolean busted;
	// the result
	int position;
	int score;
	int camIndex;
	boolean hasTraffic;
	boolean hasPolice;
	int[] trafficDist = new int[3];
	int policeDist;
	int[] policeAt = new int[4];
	// ghost: samples of this run, and the stored run it races against
	short[] samples = new short[64];
	int sampleCount;
	short[] ghost;
	int ghostHeading;
	int bestTime = -1;
	private int[] pt = new int[4];
	private static final boolean[] NO_KEYS = new boolean[8];
	private static boolean soundsLoaded;

	/** The race on GameMIDlet.activeTrack, from startRace's globals. */
	public Hud() {
		this(GameMIDlet.activeTrack);
		introCamera = new IntroCamera(null, 10, 30096, 512, 512);
		GameEngine.setCamera(introCamera);
		GameEngine.setModel(GameMIDlet.skyboxActor);
		introCamera.target = player;
		// Loaded once per run; ids 1..3 share the same beep.
		if (!soundsLoaded) {
			soundsLoaded = true;
			GameMIDlet.soundIds[4] = SoundManager.load("ready.ott");
			int beep = SoundManager.load("beep.ott");
			GameMIDlet.soundIds[3] = beep;
			GameMIDlet.soundIds[2] = beep;
			GameMIDlet.soundIds[1] = beep;
		}
		hasTraffic = GameSession.mode != 1;
		// Police only outside time trial, with policeMode 0, and when its model exists.
		hasPolice = GameSession.mode != 1 && GameState.policeMode == 0 && GameMIDlet.policeActor != null;
		if (GameSession.mode == 1) {
			ghost = GameMIDlet.loadGhost(GameState.trackIndex);
			if (ghost != null)
				bestTime = ghostTime(ghost.length);
		}
		camIndex = GameMIDlet.cameraMode;
		// A saved view outside CAMERAS falls back to the first.
		if (camIndex < 0 || camIndex >= CAMERAS.length)
			camIndex = 0;
		introCamera.mode = 5;
		introCamera.captureBase();
		startFade(0, 0);
	}

	/** A race's rules on a track: the player at the start, nothing drawn. */
	Hud(Track t) {
		track = t;
		phase = 0;
		overlay = new RaceOverlay(this);
		player = new Position();
		// The player starts a quarter cell along the route.
		t.routePoint(CELL / 4, 0, pt);
		player.x = pt[0];
		player.y = pt[1];
		player.z = pt[2];
		player.heading = pt[3];
		player.sideHeading = pt[3];
		placeCar();
		// The police starts two cells behind the player.
		policeDist = CELL / 4 - 2 * CELL;
		// Traffic is spread at quarters of a lap: with 20 route cells they start 5, 10 and 15
		// cells past the player.
		for (int i = 0; i < 3; i++)
			trafficDist[i] = CELL / 4 + t.cells.length * CELL * (i + 1) / 4;
	}

	public void updateGame(long deltaMs) {
		int dt = (int) deltaMs;
		switch (phase) {
		case 0:
			// IntroCamera's countdown; its last step (timer 0) plays the music: go
			boolean go = introCamera.timer == 0;
			introCamera.dispatch(deltaMs);
			if (go) {
				phase = 1;
				goTimer = 1000;
				setCamera(camIndex);
			}
			return;
		case 1:
			// a sample each GHOST_STEP of race time, whatever the frame's length
			while (GameSession.mode == 1 && raceTime >= sampleCount / 2 * GHOST_STEP)
				sample();
			// Added after sampling, so sample k is taken at k * 500 ms from 0, and a long frame
			// takes several samples.
			raceTime += dt;
			// Key 7 cycles through the camera views.
			if (GameMIDlet.keyHeldTicks[7] > 0) {
				GameMIDlet.keyHeldTicks[7]--;
				setCamera((camIndex + 1) % CAMERAS.length);
			}
			drive(dt, GameMIDlet.keyDown);
			moveTraffic(dt);
			// The police holds off for the first 3 s.
			if (hasPolice && raceTime > 3000 && movePolice(dt))
				finish(true);
			break;
		case 2:
			// After the finish the car coasts with no keys.
			drive(dt, NO_KEYS);
			moveTraffic(dt);
			overlay.update(deltaMs);
			break;
		case 3:
			if (fadeFinished()) {
				GameMIDlet.gameState = 3;
				GameScreen.running = false;
			}
			break;
		}
		if (goTimer > 0)
			goTimer -= dt;
		if (gateTimer > 0)
			gateTimer -= dt;
		if (introCamera.mode == 1 && introCamera.isFinished())
			introCamera.update();
		introCamera.dispatch(deltaMs);
	}

	private void setCamera(int i) {
		camIndex = i;
		GameMIDlet.cameraMode = (byte) i;
		introCamera.mode = CAMERAS[i];
		if (introCamera.mode == 1)
			introCamera.update();
	}

	/** Speed, steering and the car's move over the circuit; keys as keyDown. */
	void drive(int dt, boolean[] keys) {
		// Key 1 brakes at BRAKE while moving forward; at zero or below it accelerates in reverse.
		if (keys[0])
			speed += ACCEL * dt / 1000;
		else if (keys[1])
			speed -= (speed > 0 ? BRAKE : ACCEL) * dt / 1000;
		else if (speed > 0)
			speed = Math.max(0, speed - DRAG * dt / 1000);
		else
			speed = Math.min(0, speed + DRAG * dt / 1000);
		int max = onRoute() ? MAX_SPEED : OFF_ROAD_SPEED;
		// Above the limit (off road) the car slows at the braking rate instead of snapping down.
		if (speed > max)
			speed = Math.max(max, speed - BRAKE * dt / 1000);
		if (speed < -REVERSE_SPEED)
			speed = -REVERSE_SPEED;
		int want = (keys[3] ? 1024 : 0) - (keys[2] ? 1024 : 0);
		// Steering moves halfway to the keys' target each frame.
		steer += (want - steer) / 2;
		// Turning grows with speed up to 8000 and is reversed when driving backwards.
		int grip = Math.min(Math.abs(speed), 8000) * (speed < 0 ? -1 : 1);
		// Full steer at 8000 or more for 1000 ms turns TURN_RATE = 112640 units, about 110
		// degrees.
		player.heading = wrap(player.heading + (int) ((long) steer * TURN_RATE / 1024 * dt / 1000 * grip / 8000),
				FULL_TURN);
		// Radians: 184320 units is pi.
		double a = player.heading * Math.PI / 184320;
		int step = speed * dt / 1000;
		player.x += (int) (Math.sin(a) * step);
		player.z += (int) (Math.cos(a) * step);
		// Wheel spin stays in 0..4095.
		spin = (spin + step * 6) & 4095;
		enterCell(track.cellIndex(player.x, player.z));
		placeCar();
	}

	/** Player's Position fields and transform from x, z and heading. */
	private void placeCar() {
		Position p = player;
		double a = p.heading * Math.PI / 184320;
		int sx = (int) (Math.sin(a) * 1500), sz = (int) (Math.cos(a) * 1500);
		int front = track.heightAt(p.x + sx, p.z + sz);
		int back = track.heightAt(p.x - sx, p.z - sz);
		p.y = track.heightAt(p.x, p.z);
		p.groundY = track.heightAt(p.x - 2 * sx, p.z - 2 * sz);
		p.distance = Math.abs(speed) / 2;
		p.roll = -(float) steer / 1024 * Math.abs(speed) / MAX_SPEED;
		// sideHeading eases toward heading by a quarter of the shortest signed difference, which
		// runs from -184320 to 184319.
		p.sideHeading = wrap(p.sideHeading + (wrap(p.heading - p.sideHeading + 184320, FULL_TURN) - 184320) / 4, FULL_TURN);
		p.transform.setIdentity();
		p.transform.translate(p.x, p.y, p.z);
		p.transform.rotate(0, 4096, 0, p.heading * 4096 / FULL_TURN);
		p.transform.rotate(4096, 0, 0, (back - front) * 4096 / 18850);
		p.transform.scale(7000, 7000, 7000);
	}

	/**
	 * Follows the car onto grid cell g: a step to the next route cells (or one
	 * back) moves routeIndex and passes gates and laps in order.
	 */
	void enterCell(int g) {
		int n = track.cells.length;
		// Off the grid (negative) or in the same route cell: nothing moves.
		if (g < 0 || g == track.cells[routeIndex])
			return;
		// A jump of up to two route cells passes each one, so no gate is missed; farther cells are
		// ignored.
		for (int k = 1; k <= 2; k++) {
			if (track.cells[(routeIndex + k) % n] == g) {
				// Each pass advances routeIndex, so (routeIndex + 1) is the next cell every time.
				for (int j = 0; j < k; j++)
					pass((routeIndex + 1) % n);
				return;
			}
		}
		// One step back lowers progress but undoes no gate or lap.
		if (track.cells[(routeIndex + n - 1) % n] == g) {
			routeIndex = (routeIndex + n - 1) % n;
			progress--;
		}
	}

	// the car enters route index r going forward
	private void pass(int r) {
		routeIndex = r;
		progress++;
		int[] gates = track.checkpoints;
		// Gates count only in order, and a lap only at index 0 after every gate.
		if (nextGate < gates.length && r == gates[nextGate]) {
			nextGate++;
			gateTimer = 1000;
		} else if (r == 0 && nextGate == gates.length) {
			lap++;
			nextGate = 0;
			// The last lap shows its message for 2000 ms; after the finish, laps still count but
			// end nothing.
			if (lap >= track.laps && phase == 1)
				finish(false);
			else
				gateTimer = lap == track.laps - 1 ? 2000 : 0;
		}
	}

	/** The player's distance along the route since the start. */
	int routeDistance() {
		return progress * CELL + track.along(routeIndex, player.x, player.z);
	}

	void moveTraffic(int dt) {
		if (!hasTraffic)
			return;
		if (touchTimer > 0)
			touchTimer -= dt;
		for (int i = 0; i < 3; i++) {
			trafficDist[i] += TRAFFIC_SPEED * dt / 1000;
			track.routePoint(trafficDist[i], LANE, pt);
			if (touchTimer <= 0 && near(pt[0], pt[2], TOUCH)) {
				speed /= 3;
				touchTimer = 1000;
			}
		}
	}

	private boolean onRoute() {
		return track.cellAt(track.cellIndex(player.x, player.z)) != -1;
	}

	private boolean near(int x, int z, int d) {
		return Math.abs(x - player.x) < d && Math.abs(z - player.z) < d;
	}

	/**
	 * Moves the police along the route behind the player (faster the farther
	 * behind); true when it catches the player.
	 */
	boolean movePolice(int dt) {
		int target = routeDistance();
		int gap = target - policeDist;
		// Speed rises with the gap: a gap of 40000 gives 13000 + 8000 = 21000, capped at 26000.
		int v = Math.min(26000, 13000 + Math.max(0, gap) / 5);
		// The police never passes the player's distance.
		policeDist = Math.min(target, policeDist + v * dt / 1000);
		track.routePoint(policeDist, 0, policeAt);
		// Caught within two cells and CATCH distance, or when the police reaches the player's
		// distance on the road.
		return gap < 2 * CELL && near(policeAt[0], policeAt[2], CATCH) || (onRoute() && policeDist >= target);
	}

	// ===== ghost =====
	private void sample() {
		// Doubles the array when two more shorts don't fit.
		if (sampleCount + 2 > samples.length) {
			short[] s = new short[samples.length * 2];
			System.arraycopy(samples, 0, s, 0, sampleCount);
			samples = s;
		}
		// Positions are stored / 16 so they fit a short.
		samples[sampleCount++] = (short) (player.x / 16);
		samples[sampleCount++] = (short) (player.z / 16);
	}

	/** The stored run's place at raceTime into pt (x, z) and ghostHeading. */
	private void ghostPlace() {
		int n = ghost.length / 2;
		int i = raceTime / GHOST_STEP;
		// Past the stored run's end, the ghost stays on its last sample.
		if (i >= n - 1) {
			pt[0] = ghost[2 * n - 2] * 16;
			pt[2] = ghost[2 * n - 1] * 16;
			return;
		}
		// f is in 1024ths: raceTime 1250 gives i = 2, f = 250 * 1024 / 500 = 512, halfway.
		int f = raceTime % GHOST_STEP * 1024 / GHOST_STEP;
		int dx = (ghost[2 * i + 2] - ghost[2 * i]) * 16, dz = (ghost[2 * i + 3] - ghost[2 * i + 1]) * 16;
		pt[0] = lerp(ghost[2 * i] * 16, ghost[2 * i + 2] * 16, f);
		pt[2] = lerp(ghost[2 * i + 1] * 16, ghost[2 * i + 3] * 16, f);
		// The heading is kept while the ghost stands still.
		if (dx != 0 || dz != 0)
			ghostHeading = Track.angleOf(dx, dz);
	}

	// ===== the finish =====
	void finish(boolean caught) {
		busted = caught;
		phase = 2;
		recordResult(caught);
		introCamera.mode = 2;
		overlay.setState(6);
	}

	/** A rival's race time: the circuit's par time, spread per driver id. */
	int rivalTime(int id) {
		// (id * 5 + track * 3) % 8 is 0..7, so spread is -90..120 per mille: 0.91 to 1.12 times
		// par.
		int spread = (id * 5 + GameState.trackIndex * 3) % 8 * 30 - 90;
		return (int) ((long) track.parTime * track.laps * (1000 + spread) / 1000);
	}

	/** Driver ids ordered by time (stable). */
	static int[] rank(int[] ids, int[] times) {
		int[] order = new int[ids.length];
		int[] t = new int[ids.length];
		for (int i = 0; i < ids.length; i++) {
			int j = i;
			// Insertion sort; the strict > keeps equal times in input order.
			while (j > 0 && t[j - 1] > times[i]) {
				order[j] = order[j - 1];
				t[j] = t[j - 1];
				j--;
			}
			order[j] = ids[i];
			t[j] = times[i];
		}
		return order;
	}

	/** Adds the points of finishing order `order` to rankTable (id, points pairs); `none` scores nothing. */
	static void award(byte[] rankTable, int[] order, int none) {
		for (int k = 0; k < order.length; k++) {
			// The busted player scores nothing but keeps a place in the order.
			if (order[k] == none)
				continue;
			for (int j = 0; j < 8; j++)
				if (rankTable[j * 2] == order[k])
					rankTable[j * 2 + 1] += POINTS[k];
		}
	}

	/**
	 * Ranks the player's time among the eight drivers (busted: last, no
	 * points) and records it: championship points, score and the next race
	 * (mode 2), the ghost (time trial).
	 */
	void recordResult(boolean caught) {
		boolean championship = GameSession.mode == 2;
		int me = championship ? GameMIDlet.playerId : GameState.carIndex;
		int[] ids = new int[8];
		int[] times = new int[8];
		for (int i = 0; i < 8; i++) {
			ids[i] = championship ? GameMIDlet.rankTable[i * 2] : i;
			// Caught gives Integer.MAX_VALUE, ranking the player last.
			times[i] = ids[i] == me ? (caught ? Integer.MAX_VALUE : raceTime) : rivalTime(ids[i]);
		}
		int[] order = rank(ids, times);
		position = 1;
		// Stops at 8 if the player is not found.
		while (position < 8 && order[position - 1] != me)
			position++;
		// Place points * 100 plus each 100 ms under 1.5 par: 1st with a par of 60000 and a time of
		// 60000 scores 1000 + 300.
		score = caught ? 0 : POINTS[position - 1] * 100 + Math.max(0, track.parTime * track.laps * 3 / 2 - raceTime) / 100;
		if (championship) {
			award(GameMIDlet.rankTable, order, caught ? me : -1);
			GameMIDlet.totalPoints += score;
			GameMIDlet.raceIndex++;
			GameMIDlet.sortRecords();
			GameMIDlet.saveGameData();
		} else if (GameSession.mode == 1 && !caught) {
			// A finished time trial always saves its run; no comparison with the stored best here.
			short[] run = new short[sampleCount];
			System.arraycopy(samples, 0, run, 0, sampleCount);
			GameMIDlet.saveGhost(GameState.trackIndex, run);
		}
	}

	/** The live place among the eight: rivals run at their race pace. */
	int livePosition() {
		// raceTime / rivalTime is compared with mine / total by cross-multiplying in long,
		// avoiding division and overflow.
		long mine = (long) routeDistance();
		long total = (long) track.cells.length * CELL * track.laps;
		int p = 1;
		for (int id = 0; id < 8; id++)
			if (id != GameState.carIndex && (long) raceTime * total > mine * rivalTime(id))
				p++;
		return p;
	}

	/** Leaves the race for the menu page (after the result, or quit from the pause). */
	void leave(int page) {
		SoundManager.stopSlot(GameMIDlet.soundIds[0]);
		GameState.currentPage = page;
		phase = 3;
		startFade(1, page);
	}

	// ===== drawing =====
	public void draw(Graphics g) {
		int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
		g.setClip(0, 0, w, h);
		g.setColor(0x6890c0);
		g.fillRect(0, 0, w, h);
		GameEngine.resetWorld();
		track.animate();
		AnimatedModel car = GameMIDlet.currentCar;
		car.workTransform.copyFrom(player.transform);
		car.update();
		Backdrop.draw(car.workTransform, steer * 300 / 1024, GameMIDlet.wheelActor, spin, GameState.viewDistance);
		put(GameMIDlet.shadowActor, player.x, player.y + 20, player.z, player.heading);
		GameMIDlet.spotlightActor.workTransform.copyFrom(player.transform);
		GameMIDlet.spotlightActor.update();
		if (hasTraffic)
			for (int i = 0; i < 3; i++) {
				track.routePoint(trafficDist[i], LANE, pt);
				put(GameMIDlet.trafficCars[i], pt[0], pt[1], pt[2], pt[3]);
			}
		if (hasPolice)
			put(GameMIDlet.policeActor, policeAt[0], policeAt[1], policeAt[2], policeAt[3]);
		if (ghost != null && ghost.length >= 2) {
			ghostPlace();
			// The ghost uses the next car's model, so it looks unlike the player's car.
			put(GameMIDlet.cars[(GameState.carIndex + 1) % 4], pt[0], track.heightAt(pt[0], pt[2]), pt[2], ghostHeading);
		}
		// Only the next gate is drawn, and only until the finish.
		if (phase < 2 && nextGate < track.checkpoints.length)
			gate(GameMIDlet.checkpointActor, track.checkpoints[nextGate]);
		gate(GameMIDlet.finishActor, 0);
		GameEngine.paint(g);
		drawPanel(g, w, h);
		if (overlay.state == 6 && !GameScreen.paused)
			overlay.paint(g);
	}

	private static void put(AnimatedModel m, int x, int y, int z, int heading) {
		m.workTransform.setIdentity();
		m.workTransform.translate(x, y, z);
		m.workTransform.rotate(0, 4096, 0, heading * 4096 / FULL_TURN);
		m.workTransform.scale(7000, 7000, 7000);
		m.update();
	}

	// a gate model at route index r's entry edge (its own transform holds its scale)
	private void gate(AnimatedModel m, int r) {
		track.routePoint(r * CELL, 0, pt);
		GameEngine.pushMatrix();
		GameEngine.renderContext.translate(pt[0], pt[1], pt[2]);
		GameEngine.renderContext.rotate(0, 4096, 0, pt[3] * 4096 / FULL_TURN);
		m.update();
		GameEngine.popMatrix();
	}

	/** A ghost run's time in ms from its number of shorts (loadGhostTime). */
	public static int ghostTime(int length) {
		return (length / 2 - 1) * GHOST_STEP;
	}

	/** mm:ss.cc */
	public static String formatTime(int ms) {
		// formatTime(83456) gives "01:23.45".
		return formatNumber(ms / 60000, 2) + ":" + formatNumber(ms / 1000 % 60, 2) + "." + formatNumber(ms / 10 % 100, 2);
	}

	private void drawPanel(Graphics g, int w, int h) {
		String[] l = GameMIDlet.menuLabels;
		BitmapFont big = GameMIDlet.hudFont, small = GameMIDlet.smallFont;
		g.setClip(0, 0, w, h);
		// lap and position
		g.drawImage(GameMIDlet.hudDisplayIcon, 2, 2, 20);
		small.drawString(g, l[70] + " " + Math.min(lap + 1, track.laps) + "/" + track.laps, 6, 5, 20);
		if (GameSession.mode != 1)
			small.drawString(g, l[71] + " " + (phase >= 2 ? position : livePosition()) + "/8", 6, 5 + small.lineHeight, 20);
		// time, and the best in time trial
		big.drawString(g, formatTime(raceTime), w - 3, 3, 24);
		small.drawString(g, l[72], w - 3, 3 + big.lineHeight, 24);
		if (bestTime >= 0)
			small.drawString(g, l[83] + " " + formatTime(bestTime), w - 3, 3 + big.lineHeight + small.lineHeight, 24);
		// speed
		big.drawString(g, "" + Math.abs(speed) / 100, w - 3, h - 3 - small.lineHeight, 40);
		small.drawString(g, l[79], w - 3, h - 3, 40);
		drawGps(g, h);
		// countdown, go, gates
		if (phase == 0) {
			int t = introCamera.timer;
			// Above 3000 ms label 78 shows, then whole seconds rounded up: 2001..3000 shows 3.
			big.drawString(g, t > 3000 ? l[78] : "" + (t + 999) / 1000, w / 2, h / 3, 17);
		} else if (goTimer > 0) {
			g.drawImage(GameMIDlet.hudGoButton, w / 2, h / 3, 3);
		} else if (phase == 1 && gateTimer > 0) {
			small.drawString(g, lap == track.laps - 1 && nextGate == 0 ? l[82] : l[81], w / 2, h / 3, 17);
		}
	}

	// the GPS: the route, the police and the car on the circuit
	private void drawGps(Graphics g, int h) {
		Image gps = GameMIDlet.hudGpsIcon;
		int gx = 2, gy = h - 2 - gps.getHeight();
		g.drawImage(gps, gx, gy, 20);
		// Cell size fits the grid inside the icon's 4-pixel border, and is at least 1.
		int cs = Math.max(1, Math.min((gps.getWidth() - 8) / track.columns, (gps.getHeight() - 8) / track.rows));
		gx += 4;
		gy += 4;
		g.setColor(0x909090);
		for (int i = 0; i < track.cells.length; i++)
			g.fillRect(gx + track.cells[i] % track.columns * cs, gy + track.cells[i] / track.columns * cs, cs, cs);
		if (hasPolice) {
			g.setColor(0x2040ff);
			// World position offset by Track.HALF, scaled to cs pixels per CELL; -1 centres the
			// 3-pixel dot.
			g.fillRect(gx + (policeAt[0] + Track.HALF) * cs / CELL - 1, gy + (policeAt[2] + Track.HALF) * cs / CELL - 1, 3, 3);
		}
		g.setColor(0xff2020);
		g.fillRect(gx + (player.x + Track.HALF) * cs / CELL - 1, gy + (player.z + Track.HALF) * cs / CELL - 1, 3, 3);
	}
}
