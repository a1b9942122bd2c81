// Plain stand-in for the JSR-184 (M3G) class PolygonMode, written from the game's callers.
package javax.microedition.m3g;

public class PolygonMode extends Object3D {
	public static final int SHADE_FLAT = 164;

	/**
	 * Starts at 0, not SHADE_SMOOTH.
	 */
	private int shading;
	private boolean localCameraLighting;

	public void setShading(int mode) {
		shading = mode;
	}

	public void setLocalCameraLightingEnable(boolean enable) {
		localCameraLighting = enable;
	}
}
