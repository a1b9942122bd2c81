package game;

/** A car's place as IntroCamera reads it (its `camera`). */
public final class Position {
	public int x;
	public int y;
	public int z;
	// ground height a little behind the car: y - baseZ tilts the chase camera on slopes
	public int baseZ;
	// degrees * 1024 (368640 = a full turn)
	public int heading;
	// pulls the chase camera back with speed
	public int distance;
	// the car's transform, for the in-car views
	public Matrix4 rotation = new Matrix4();
	// rolls the in-car camera with the steering
	public float zoom;
	// the side camera's angle (a heading that lags the car's)
	public int height;
}
