// Plain stand-in for the JSR-184 (M3G) class IndexBuffer, written from the game's callers.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
