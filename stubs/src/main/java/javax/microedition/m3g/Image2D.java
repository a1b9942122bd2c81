// Plain stand-in for the JSR-184 (M3G) class Image2D, written from the game's callers.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGBA = 100;

	private int format;
	private Object image;
	private int width, height;

	public Image2D(int format, Object image) {
		this.format = format;
		this.image = image;
		// Other objects keep size 0; M3G throws.
		if (image instanceof Image) {
			width = ((Image) image).getWidth();
			height = ((Image) image).getHeight();
		}
	}
}
