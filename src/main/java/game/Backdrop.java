package game;

/** Draws a car's four wheels. */
public final class Backdrop {
	// wheel offsets in the car's model space: x, y, z
	private static final int[][] WHEELS = { { 90, 40, 140 }, { -90, 40, 140 }, { 90, 40, -130 }, { -90, 40, -130 } };

	/**
	 * carTransform: the car's transform; steer: the front wheels' angle and
	 * spin: the roll about the axle (4096 = a full turn); cars farther than
	 * viewDistance from the camera get no wheels (0 = always).
	 */
	static void draw(Matrix4 carTransform, int steer, AnimatedModel wheel, int spin, int viewDistance) {
		if (Track.outOfView(carTransform.getElement(3), carTransform.getElement(11), viewDistance, 0))
			return;
		for (int i = 0; i < 4; i++) {
			Matrix4 m = wheel.workTransform;
			m.copyFrom(carTransform);
			m.translate(WHEELS[i][0], WHEELS[i][1], WHEELS[i][2]);
			if (i < 2)
				m.rotate(0, 4096, 0, steer);
			// the right side's wheels face outward
			if ((i & 1) == 1)
				m.rotate(0, 4096, 0, 2048);
			m.rotate(4096, 0, 0, (i & 1) == 1 ? -spin : spin);
			wheel.update();
		}
	}
}
