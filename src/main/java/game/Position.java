package game;

/** A car's place as IntroCamera reads it (its `target`). */
public final class Position {
	/**
	 * World position; x and z lie on the track's ground plane and y is height, as groundY's use
	 * shows.
	 */
	public int x;
	public int y;
	public int z;
	// ground height a little behind the car: y - groundY tilts the chase camera on slopes
	public int groundY;
	// degrees * 1024 (368640 = a full turn)
	public int heading;
	// pulls the chase camera back with speed
	public int distance;
	// the car's transform, for the in-car views
	public Matrix4 transform = new Matrix4();
	// rolls the in-car camera with the steering
	public float roll;
	// the side camera's heading, which lags the car's
	public int sideHeading;
}
