/*
 * Loads resources from the jar's root: readBytes drains a resource stream into a byte array and
 * loadImage builds an image. Both print the exception and return null on failure, and the reader
 * is a lazily created shared instance.
 */
package game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Reads the jar's resources. */
public final class Assets {
	private static Assets instance;

	public static Assets getInstance() {
		if (instance == null)
			instance = new Assets();
		return instance;
	}

	/** Returns the bytes of a resource, or null when it is missing. */
	public byte[] readBytes(String name) {
		try {
			// The leading slash makes the name absolute, from the jar's root, not this class's
			// package.
			InputStream in = getClass().getResourceAsStream("/" + name);
			if (in == null)
				return null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Reads 1 KB at a time until read returns -1, whatever the stream's size.
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
