// Plain stand-in for the JSR-184 (M3G) class Loader, written from the game's callers.
// Reads only the placeholder model: the 12-byte JSR-184 file identifier.
package javax.microedition.m3g;

import java.io.IOException;

public class Loader {

	private static final byte[] IDENTIFIER = { (byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34,
			(byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	private Loader() {
	}

	// Returns { world } holding one Mesh whose Appearance has a CompositingMode,
	// a PolygonMode and a Material.
	public static Object3D[] load(byte[] data, int offset) throws IOException {
		if (data.length - offset < IDENTIFIER.length) {
			throw new IOException("not an M3G file");
		}
		for (int i = 0; i < IDENTIFIER.length; i++) {
			if (data[offset + i] != IDENTIFIER[i]) {
				throw new IOException("not an M3G file");
			}
		}
		Appearance appearance = new Appearance();
		appearance.compositingMode = new CompositingMode();
		appearance.polygonMode = new PolygonMode();
		appearance.material = new Material();
		World world = new World();
		world.addChild(new Mesh(new VertexBuffer(), new TriangleStripArray(0, new int[] { 3 }), appearance));
		return new Object3D[] { world };
	}
}
