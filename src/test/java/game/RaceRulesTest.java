package game;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

// The rules the race rests on, through the race's own code (Hud, Track).
public class RaceRulesTest {
	// a 3 x 2 ring, 2 laps, gates at route indices 2 and 4, a slope at (1, 1)
	static final String RING = "# test ring\n3 2\n2 6000\n6\n0 0 12 1 0\n1 0 12 1 0\n2 0 3 3 0\n2 1 3 0 0\n"
			+ "1 1 2 3 0\n0 1 3 1 0\n2\n2 4\n";
	Track track;
	Hud race;

	@Before
	public void setUp() {
		// No models are needed; the rules never draw.
		track = new Track(null);
		track.load(RING.getBytes());
		GameSession.mode = 0;
		GameState.carIndex = 0;
		GameState.trackIndex = 0;
		Hud.introCamera = new IntroCamera(null, 10, 30096, 512, 512);
		race = new Hud(track);
		Hud.phase = 1;
	}

	// puts the car in route cell r's centre, as driving there would
	void goTo(int r) {
		int g = track.cells[r % track.cells.length];
		race.player.x = g % track.columns * Track.CELL;
		race.player.z = g / track.columns * Track.CELL;
		// This calls enterCell as the race would on crossing into the cell.
		race.enterCell(track.cellIndex(race.player.x, race.player.z));
	}

	void drive(int from, int to) {
		for (int r = from; r <= to; r++)
			goTo(r);
	}

	@Test
	public void circuitQueries() {
		assertEquals(6, track.cells.length);
		// (24700, 24700) is cell (1, 1), fifth in the route.
		assertEquals(4, track.cellAt(track.cellIndex(24700, 24700)));
		// -20000 lies beyond the grid's -HALF edge.
		assertEquals(-1, track.cellIndex(-20000, 0));
		// the slope at (1, 1) rises toward -x (turn 3): 0 at its +x edge, RISE at its -x edge
		assertEquals(0, track.heightAt(24700 + 12349, 24700));
		// At the centre: 12350 * 3000 / 24700 = 1500.
		assertEquals(Track.RISE / 2, track.heightAt(24700, 24700));
		assertEquals(0, Track.angleOf(0, 100));
		assertEquals(92160, Track.angleOf(100, 0));
		assertEquals(184320 + 46080, Track.angleOf(-100, -100));
	}

	@Test
	public void lapsNeedTheGatesInOrder() {
		// Route index 6 wraps to 0, the finish line.
		drive(1, 6); // a whole lap back to the finish line
		assertEquals(1, race.lap);
		assertEquals(0, race.nextGate);
		// back over the finish line and forward again: no lap
		goTo(5);
		goTo(0);
		assertEquals(1, race.lap);
		// off the route, or a cell far ahead: the place on the route stays
		race.enterCell(-1);
		goTo(3);
		assertEquals(0, race.routeIndex);
		assertEquals(0, race.nextGate);
		drive(1, 6);
		assertEquals(2, race.lap);
		assertEquals(2, Hud.phase); // the last lap ends the race
		assertEquals(6, race.overlay.state);
	}

	@Test
	public void cuttingACornerStillPassesTheGate() {
		goTo(2); // from 0 straight into 2 (a gate)
		assertEquals(2, race.routeIndex);
		assertEquals(1, race.nextGate);
	}

	@Test
	public void rankingAmongTheEight() {
		// This sorts by time ascending, with ties kept in input order: 10, 20, 50, 50.
		int[] order = Hud.rank(new int[] { 0, 1, 2, 3 }, new int[] { 50, 20, 50, 10 });
		assertArrayEquals(new int[] { 3, 1, 0, 2 }, order);
		race.raceTime = 1;
		race.recordResult(false);
		assertEquals(1, race.position);
		// Ten times par for every lap is slower than any rival.
		race.raceTime = 10 * track.parTime * track.laps;
		race.recordResult(false);
		assertEquals(8, race.position);
		// Just under rival 5's time; the position must equal the number of faster rivals plus one.
		race.raceTime = race.rivalTime(5) - 1;
		race.recordResult(false);
		int faster = 0;
		for (int id = 1; id < 8; id++)
			if (race.rivalTime(id) < race.raceTime)
				faster++;
		assertEquals(faster + 1, race.position);
	}

	@Test
	public void policeCatchesAStoppedCar() {
		int ticks = 0;
		// The car never moves, so the police must reach it within 400 ticks of 50 ms.
		while (!race.movePolice(50) && ticks < 400)
			ticks++;
		assertTrue(ticks < 400);
		assertTrue(race.policeDist <= race.routeDistance());
	}

	@Test
	public void policeDoesNotCatchACarFarAhead() {
		// Three cells ahead, the car must not be caught within 20 ticks, one second.
		drive(1, 3);
		for (int i = 0; i < 20; i++)
			assertFalse(race.movePolice(50));
	}

	@Test
	public void trafficAndLeavingTheRouteSlowTheCar() {
		race.hasTraffic = true;
		int[] p = new int[4];
		track.routePoint(race.trafficDist[0], Hud.LANE, p);
		int[] middle = new int[4];
		track.routePoint(race.trafficDist[0], 0, middle);
		// A 2-unit tolerance allows for integer rounding.
		assertEquals("traffic drives LANE beside the middle of the road", Hud.LANE,
				Math.hypot(p[0] - middle[0], p[2] - middle[2]), 2);
		race.player.x = p[0];
		race.player.z = p[2];
		race.speed = 15000;
		race.moveTraffic(50);
		assertEquals(5000, race.speed);
		race.player.x = -30000; // off the grid
		race.player.z = -30000;
		race.speed = Hud.MAX_SPEED;
		boolean[] up = { true, false, false, false };
		for (int i = 0; i < 20; i++)
			race.drive(50, up);
		assertEquals(Hud.OFF_ROAD_SPEED, race.speed);
	}

	@Test
	public void championshipPointsAndStandings() {
		GameSession.mode = 2;
		for (int i = 0; i < 8; i++) {
			// rankTable holds (id, points) pairs: ids 7 down to 0, all on zero points, with the
			// player as id 3.
			GameMIDlet.rankTable[i * 2] = (byte) (7 - i);
			GameMIDlet.rankTable[i * 2 + 1] = 0;
		}
		GameMIDlet.playerId = 3;
		GameMIDlet.raceIndex = 0;
		GameMIDlet.totalPoints = 0;
		race.raceTime = 1; // first
		race.recordResult(false);
		assertEquals(1, race.position);
		assertEquals(1, GameMIDlet.raceIndex);
		assertTrue(GameMIDlet.totalPoints >= 1000);
		// the table is sorted by points: the player first, then the fastest rival (id 0)
		assertEquals(3, GameMIDlet.rankTable[0]);
		assertEquals(10, GameMIDlet.rankTable[1]);
		assertEquals(0, GameMIDlet.rankTable[2]);
		// Rival 0 is second on 8 points.
		assertEquals(8, GameMIDlet.rankTable[3]);
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			sum += GameMIDlet.rankTable[i * 2 + 1];
			if (i > 0)
				assertTrue(GameMIDlet.rankTable[i * 2 - 1] >= GameMIDlet.rankTable[i * 2 + 1]);
		}
		// The eight places' points sum to 39.
		assertEquals(39, sum);
		// caught by the police: last, no points, no score
		int total = GameMIDlet.totalPoints;
		race.recordResult(true);
		assertEquals(8, race.position);
		assertEquals(total, GameMIDlet.totalPoints);
		// Being caught keeps the 10 points already won.
		assertEquals(10, GameMIDlet.getPlayerPoints());
	}

	@Test
	public void timeTrialSamplesTheGhostEveryStep() {
		GameSession.mode = 1;
		Hud.introCamera.target = race.player;
		for (int i = 0; i < 100; i++)
			race.updateGame(30); // frames that do not divide GHOST_STEP, to 2970 ms
		assertEquals("samples at 0, 500, ... 2500 ms", 2 * 6, race.sampleCount);
	}
}
