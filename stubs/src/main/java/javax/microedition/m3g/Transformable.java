// Plain stand-in for the JSR-184 (M3G) class Transformable, written from the game's callers.
// Only the generic matrix component is kept (no separate translation/orientation/scale).
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

	Transform transform = new Transform();

	public void getTransform(Transform out) {
		out.set(transform);
	}

	public void setTransform(Transform t) {
		if (t == null) {
			transform.setIdentity();
		} else {
			transform.set(t);
		}
	}
}
