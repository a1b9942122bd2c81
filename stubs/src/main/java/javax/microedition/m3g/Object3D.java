// Plain stand-in for the JSR-184 (M3G) class Object3D, written from the game's callers.
package javax.microedition.m3g;

public abstract class Object3D {

	// No animation tracks in the stand-in: nothing changes, no refresh needed.
	public final int animate(int worldTime) {
		return 0;
	}

	// Overridden by the classes the game duplicates (Appearance, Material).
	public Object3D duplicate() {
		// M3G duplicates any Object3D; this throws.
		throw new RuntimeException("duplicate: not in the stand-in for " + getClass().getName());
	}
}
