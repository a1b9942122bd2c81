package game;

/**
 * A circuit: a grid of 24700-unit square cells, cell (c, r) centred at
 * (c * 24700, r * 24700), and the route through them.
 * The .ci file is plain text, numbers separated by blanks, '#' comments:
 *   columns rows
 *   laps parLapTime(ms)
 *   n, then n route cells in driving order: column row piece turn level
 *   k, then k checkpoint gates (route indices, in order)
 * Route index 0 holds the start and the finish line (at its entry edge).
 * turn: quarter turns about y (+z toward +x). At turn 0 a straight runs along
 * z, a curve joins the -z and +x sides and a slope (piece 2) rises toward +z.
 * level: the cell's ground height in slopes (a slope climbs one level).
 */
public final class Track {
	static final int CELL = 24700;
	/**
	 * With HALF, cellIndex maps a point to the nearest cell centre.
	 */
	static final int HALF = CELL / 2;
	/**
	 * Height of one level. A slope climbs exactly this across one cell.
	 */
	static final int RISE = 3000;

	public AnimatedModel[] segments;
	public int[] cells;
	public int columns;
	int rows;
	int laps;
	int parTime;
	int[] checkpoints;
	// per grid cell
	byte[] piece;
	byte[] turn;
	byte[] level;
	int[] routeOf;

	// atan(i / 16) in degrees * 1024
	private static final int[] ATAN = { 0, 3662, 7296, 10875, 14373, 17771, 21049, 24196, 27203, 30062, 32774,
			35337, 37755, 40032, 42174, 44188, 46080 };

	public Track(AnimatedModel[] segments) {
		this.segments = segments;
	}

	public void load(byte[] data) {
		int[] v = numbers(data);
		int p = 0;
		columns = v[p++];
		rows = v[p++];
		laps = v[p++];
		parTime = v[p++];
		int size = columns * rows;
		piece = new byte[size];
		turn = new byte[size];
		level = new byte[size];
		routeOf = new int[size];
		for (int i = 0; i < size; i++)
			routeOf[i] = -1;
		cells = new int[v[p++]];
		for (int i = 0; i < cells.length; i++) {
			// The file gives column then row. The grid index is row * columns + column.
			int g = v[p + 1] * columns + v[p];
			cells[i] = g;
			piece[g] = (byte) v[p + 2];
			turn[g] = (byte) v[p + 3];
			level[g] = (byte) v[p + 4];
			// A cell listed twice in the route keeps its first route index.
			if (routeOf[g] == -1)
				routeOf[g] = i;
			p += 5;
		}
		checkpoints = new int[v[p++]];
		for (int i = 0; i < checkpoints.length; i++)
			checkpoints[i] = v[p++];
	}

	// the integers of a text, '#' to the end of a line ignored
	private static int[] numbers(byte[] data) {
		// Numbers need a separator between them, so n numbers take at least 2n - 1 bytes. That
		// makes length / 2 + 1 enough slots.
		int[] v = new int[data.length / 2 + 1];
		int n = 0;
		for (int i = 0; i < data.length; i++) {
			int c = data[i];
			if (c == '#') {
				while (i < data.length && data[i] != '\n')
					i++;
			} else if (c == '-' || (c >= '0' && c <= '9')) {
				boolean neg = c == '-';
				// A lone '-' with no digits yields 0.
				if (neg)
					i++;
				int x = 0;
				while (i < data.length && data[i] >= '0' && data[i] <= '9')
					x = x * 10 + data[i++] - '0';
				v[n++] = neg ? -x : x;
			}
		}
		return v;
	}

	/** Draws the pieces within GameState.viewDistance of the camera. */
	public void animate() {
		for (int g = 0; g < piece.length; g++) {
			// Piece 0 is an empty cell.
			if (piece[g] == 0 || segments[piece[g]] == null)
				continue;
			int x = g % columns * CELL;
			int z = g / columns * CELL;
			if (outOfView(x, z, GameState.viewDistance, HALF))
				continue;
			GameEngine.pushMatrix();
			GameEngine.renderContext.translate(x, level[g] * RISE, z);
			GameEngine.renderContext.rotate(0, 4096, 0, turn[g] * 1024);
			segments[piece[g]].update();
			GameEngine.popMatrix();
		}
	}

	/** True when (x, z) is farther than viewDistance + margin from the camera along x or z; viewDistance 0 = never. */
	static boolean outOfView(int x, int z, int viewDistance, int margin) {
		Camera2 cam = GameEngine.getCamera();
		int far = viewDistance + margin;
		return cam != null && viewDistance > 0
				&& (Math.abs(x - cam.transform.getElement(3)) > far || Math.abs(z - cam.transform.getElement(11)) > far);
	}

	/** Grid index of a world position, -1 outside the grid. */
	public int cellIndex(int x, int z) {
		// This check must come before dividing. Integer division truncates toward zero, so x =
		// -20000 would give (x + HALF) / CELL = 0 and land in column 0.
		if (x < -HALF || z < -HALF)
			return -1;
		// For example, x = 12349 is column 0 and x = 12350 is column 1.
		int c = (x + HALF) / CELL;
		int r = (z + HALF) / CELL;
		if (c >= columns || r >= rows)
			return -1;
		return r * columns + c;
	}

	/** Route index of a grid cell, -1 off the route. */
	public int cellAt(int g) {
		if (g < 0 || g >= routeOf.length)
			return -1;
		return routeOf[g];
	}

	/** Ground height: the cell's level, rising across slope pieces. */
	public int heightAt(int x, int z) {
		int g = cellIndex(x, z);
		if (g < 0)
			return 0;
		int h = level[g] * RISE;
		if (piece[g] == 2) {
			int along = dirX(turn[g]) * (x - g % columns * CELL) + dirZ(turn[g]) * (z - g / columns * CELL);
			// along runs from -HALF to HALF across the cell, so the slope adds 0 to RISE. At the
			// centre it adds 1500.
			h += (along + HALF) * RISE / CELL;
		}
		return h;
	}

	static int dirX(int t) {
		return t == 1 ? 1 : t == 3 ? -1 : 0;
	}

	static int dirZ(int t) {
		return t == 0 ? 1 : t == 2 ? -1 : 0;
	}

	/**
	 * A place on the route, dist units from route index 0's entry edge, lane
	 * units to the side: out = x, y, z, heading (degrees * 1024). Each cell's
	 * path is a quadratic curve from its entry edge through its centre to its
	 * exit edge.
	 */
	void routePoint(int dist, int lane, int[] out) {
		int n = cells.length;
		dist = Hud.wrap(dist, n * CELL);
		int r = dist / CELL;
		// s is the fraction through the cell in 1/1024ths, and t = 1024 - s.
		int s = (dist % CELL) * 1024 / CELL;
		int t = 1024 - s;
		int c = cells[r];
		int a = cells[(r + n - 1) % n];
		int b = cells[(r + 1) % n];
		int cx = c % columns * CELL, cz = c / columns * CELL;
		// The entry and exit edges are the midpoints between this cell's centre and the previous
		// and next route cells' centres.
		int ax = (a % columns * CELL + cx) / 2, az = (a / columns * CELL + cz) / 2;
		int bx = (b % columns * CELL + cx) / 2, bz = (b / columns * CELL + cz) / 2;
		// The weights t*t, 2*s*t and s*s sum to 1024^2 = 2^20, hence the shift. long keeps 2^20
		// times a coordinate from overflowing int.
		int x = (int) (((long) t * t * ax + 2L * s * t * cx + (long) s * s * bx) >> 20);
		int z = (int) (((long) t * t * az + 2L * s * t * cz + (long) s * s * bz) >> 20);
		// This is the curve's tangent, scaled. Only its direction is used.
		int dx = t * (cx - ax) + s * (bx - cx);
		int dz = t * (cz - az) + s * (bz - cz);
		if (lane != 0) {
			double len = Math.sqrt((double) dx * dx + (double) dz * dz);
			// The offset runs along (dz, -dx). Facing +z, a positive lane lies toward +x.
			x += (int) ((double) dz * lane / len);
			z -= (int) ((double) dx * lane / len);
		}
		out[0] = x;
		out[1] = heightAt(x, z);
		out[2] = z;
		out[3] = angleOf(dx, dz);
	}

	/** How far (0 - CELL) along route cell r's path the point nearest (x, z) is. */
	int along(int r, int x, int z) {
		int[] p = new int[4];
		int best = 0;
		long bestD = Long.MAX_VALUE;
		for (int k = 0; k <= 8; k++) {
			// The 9 samples step by (CELL - 1) / 8 so the last one, 24699, stays in cell r rather
			// than starting cell r + 1.
			routePoint(r * CELL + k * (CELL - 1) / 8, 0, p);
			long d = (long) (p[0] - x) * (p[0] - x) + (long) (p[2] - z) * (p[2] - z);
			if (d < bestD) {
				bestD = d;
				best = k * (CELL - 1) / 8;
			}
		}
		return best;
	}

	/** Heading (degrees * 1024, forward = (sin, cos)) of the direction (dx, dz). */
	static int angleOf(int dx, int dz) {
		long ax = Math.abs((long) dx), az = Math.abs((long) dz);
		if (ax == 0 && az == 0)
			return 0;
		int a;
		// Below 45 degrees this uses atan(ax / az); above, 90 degrees (92160) minus atan(az / ax).
		// Signs then mirror it into the right quadrant.
		if (ax <= az)
			a = atan(ax, az);
		else
			a = 92160 - atan(az, ax);
		if (dz < 0)
			a = 184320 - a;
		if (dx < 0)
			a = -a;
		// Example: (-100, -100) gives 46080, then 184320 - 46080 = 138240, negated and wrapped to
		// 230400.
		return Hud.wrap(a, 368640);
	}

	// atan(p / q) for 0 <= p <= q, from the table
	private static int atan(long p, long q) {
		// f is p / q in 1/16384ths. Its top bits index the table (p / q * 16) and the low 10 bits
		// interpolate. i reaches 16 only when p == q.
		int f = (int) ((p << 14) / q);
		int i = f >> 10;
		if (i >= 16)
			return ATAN[16];
		return ATAN[i] + ((ATAN[i + 1] - ATAN[i]) * (f & 1023) >> 10);
	}
}
