// Plain stand-in for the JSR-184 (M3G) class CompositingMode, written from the game's callers.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int REPLACE = 68;

	private float alphaThreshold;
	private boolean alphaWrite = true, colorWrite = true, depthTest = true, depthWrite = true;
	/**
	 * Starts at 0 rather than JSR-184's REPLACE, and setBlending stores any mode where JSR-184
	 * rejects unknown ones.
	 */
	private int blending;
	private float depthOffsetFactor, depthOffsetUnits;

	public void setAlphaThreshold(float threshold) {
		alphaThreshold = threshold;
	}

	public void setAlphaWriteEnable(boolean enable) {
		alphaWrite = enable;
	}

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setColorWriteEnable(boolean enable) {
		colorWrite = enable;
	}

	public void setDepthOffset(float factor, float units) {
		depthOffsetFactor = factor;
		depthOffsetUnits = units;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTest = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWrite = enable;
	}
}
