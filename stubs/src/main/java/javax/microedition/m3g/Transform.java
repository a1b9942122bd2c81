// Plain stand-in for the JSR-184 (M3G) class Transform, written from the game's callers.
// A real 4x4 float matrix, row-major as in JSR-184 (translation in elements 3, 7, 11).
package javax.microedition.m3g;

public class Transform {

	float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	void set(Transform t) {
		System.arraycopy(t.m, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	// this = this * t
	public void postMultiply(Transform t) {
		multiply(t.m);
	}

	public void postTranslate(float tx, float ty, float tz) {
		multiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		multiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	// Counter-clockwise rotation of angle degrees about the (normalised) axis.
	public void postRotate(float angle, float ax, float ay, float az) {
		if (angle == 0.0f) {
			return;
		}
		float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (len == 0.0f) {
			throw new IllegalArgumentException("rotation axis is zero");
		}
		float x = ax / len, y = ay / len, z = az / len;
		double rad = Math.toRadians(angle);
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1.0f - c;
		multiply(new float[] {
			t * x * x + c,     t * x * y - s * z, t * x * z + s * y, 0,
			t * x * y + s * z, t * y * y + c,     t * y * z - s * x, 0,
			t * x * z - s * y, t * y * z + s * x, t * z * z + c,     0,
			0, 0, 0, 1 });
	}

	private void multiply(float[] b) {
		float[] r = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0.0f;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * b[k * 4 + col];
				}
				r[row * 4 + col] = sum;
			}
		}
		m = r;
	}
}
