// Plain stand-in for the JSR-184 (M3G) class VertexBuffer, written from the game's callers (holds no vertex data).
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
}
