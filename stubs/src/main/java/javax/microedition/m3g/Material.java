// Plain stand-in for the JSR-184 (M3G) class Material, written from the game's callers.
package javax.microedition.m3g;

public class Material extends Object3D {

	public Object3D duplicate() {
		return new Material();
	}
}
