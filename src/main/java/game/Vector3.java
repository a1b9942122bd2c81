/*
 * Fills float vectors from fixed point (4096 gives 1.0F, 2048 gives 0.5F), normalizes them and
 * takes cross products.
 */
package game;

/** Float 3D vector for Matrix4.lookAt; set takes fixed point (4096 = 1.0). */
public final class Vector3 {
	public float x;
	public float y;
	public float z;

	public final void set(int x, int y, int z) {
		this.x = x / 4096F;
		this.y = y / 4096F;
		this.z = z / 4096F;
	}

	public final void normalize() {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		// A zero vector stays zero, not NaN.
		if (len != 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}

	public static void cross(Vector3 a, Vector3 b, Vector3 out) {
		// Results go to locals first, so out may be a or b.
		float x = a.y * b.z - a.z * b.y;
		float y = a.z * b.x - a.x * b.z;
		float z = a.x * b.y - a.y * b.x;
		out.x = x;
		out.y = y;
		out.z = z;
	}
}
