// Plain stand-in for the JSR-184 (M3G) class Camera, written from the game's callers.
package javax.microedition.m3g;

public class Camera extends Node {

	private float fovy, aspectRatio, near, far;

	/**
	 * No range checks; M3G throws IllegalArgumentException for non-positive values or fovy >= 180.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
		this.fovy = fovy;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}
}
