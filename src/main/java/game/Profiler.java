package game;

/** Measures the time of a frame's updates; prints it when a frame runs long. */
public final class Profiler {
	private static long start;

	public static void begin() {
		start = System.currentTimeMillis();
	}

	public static void end(String tag) {
		long spent = System.currentTimeMillis() - start;
		if (spent > 200)
			System.out.println(tag + " " + spent + " ms");
	}
}
