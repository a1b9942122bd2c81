// Plain stand-in for the JSR-184 (M3G) class TriangleStripArray, written from the game's callers (used by Loader).
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {

	private int firstIndex;
	private int[] stripLengths;

	/**
	 * Unchecked here; M3G rejects strips shorter than three.
	 */
	public TriangleStripArray(int firstIndex, int[] stripLengths) {
		this.firstIndex = firstIndex;
		this.stripLengths = stripLengths;
	}
}
