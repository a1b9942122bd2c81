// Plain stand-in for the JSR-184 (M3G) class Background, written from the game's callers.
package javax.microedition.m3g;

public class Background extends Object3D {

	private boolean colorClear = true, depthClear = true;
	private int color;

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public void setDepthClearEnable(boolean enable) {
		depthClear = enable;
	}

	public void setColor(int argb) {
		color = argb;
	}
}
