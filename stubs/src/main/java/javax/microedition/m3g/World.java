// Plain stand-in for the JSR-184 (M3G) class World, written from the game's callers.
package javax.microedition.m3g;

public class World extends Group {
}
