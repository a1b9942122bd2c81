// Plain stand-in for the JSR-184 (M3G) class Light, written from the game's callers.
package javax.microedition.m3g;

public class Light extends Node {

	public static final int AMBIENT = 128;

	private int mode = 129; // DIRECTIONAL, the JSR-184 default
	private float intensity = 1.0f;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
