package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class DrawUtils {
	/** Takes the screen size from the first canvas and starts the 3D engine once. */
	public static void init(Canvas canvas) {
		if (GameEngine.initialized)
			return;
		GameScreen.screenWidth = canvas.getWidth();
		GameScreen.screenHeight = canvas.getHeight();
		GameEngine.initialize(GameScreen.screenWidth, GameScreen.screenHeight);
	}

	/** Draws a rectangle frame of the given line width. */
	public static void drawBox(Graphics g, int x, int y, int w, int h, int colour, int line) {
		g.setColor(colour);
		for (int i = 0; i < line; i++)
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
	}
}
