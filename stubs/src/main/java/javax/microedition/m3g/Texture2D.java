// Plain stand-in for the JSR-184 (M3G) class Texture2D, written from the game's callers.
package javax.microedition.m3g;

public class Texture2D extends Transformable {

	private Image2D image;

	/**
	 * M3G also rejects null and non-power-of-two images.
	 */
	public Texture2D(Image2D image) {
		this.image = image;
	}
}
