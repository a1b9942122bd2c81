package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Modal box over the game screen: type 0 a message (ok), type 1 a yes/no question.
 * Ticks holds two square icons side by side: tick (yes / ok) and cross (no).
 */
public final class MessageBox {
	private String text;
	private BitmapFont font;
	private int colour;
	private int type;
	private Image ticks;
	private int width;
	private int height;

	private MessageBox(String text, BitmapFont font, int colour, int type, Image ticks, int width, int height) {
		this.text = text;
		this.font = font;
		this.colour = colour;
		this.type = type;
		this.ticks = ticks;
		this.width = width;
		this.height = height;
	}

	/**
	 * Shows the box on screen and blocks the calling (game loop) thread until answered.
	 * Returns 1 for fire / left soft key (yes, ok), 0 for right soft key (no).
	 */
	public static int show(String text, BitmapFont font, int colour, int type, Image ticks, int width, int height, GameScreen screen) {
		screen.messageBox = new MessageBox(text, font, colour, type, ticks, width, height);
		int answer = -1;
		while (answer < 0) {
			GameMIDlet.flushKeyCounts();
			if (GameMIDlet.keyHeldTicks[4] > 0 || GameMIDlet.keyHeldTicks[5] > 0) {
				answer = 1;
			} else if (GameMIDlet.keyHeldTicks[6] > 0) {
				answer = 0;
			}
			screen.repaint();
			screen.serviceRepaints();
			try {
				Thread.sleep(50);
			}
			catch (InterruptedException e) {
			}
		}
		screen.messageBox = null;
		GameMIDlet.resetKeys();
		return answer;
	}

	public void paint(Graphics g) {
		int x = (GameScreen.screenWidth - this.width) >> 1;
		int y = (GameScreen.screenHeight - this.height) >> 1;
		g.setColor(this.colour);
		g.fillRect(x, y, this.width, this.height);
		g.setColor(0x000000);
		g.drawRect(x, y, this.width - 1, this.height - 1);
		g.setColor(0xFFFFFF);
		g.drawRect(x + 1, y + 1, this.width - 3, this.height - 3);
		// text above the icon row
		int s = this.ticks.getHeight();
		this.font.drawText(g, this.text, x + 4, y + 4, this.width - 8, this.height - 10 - s, Graphics.HCENTER | Graphics.VCENTER);
		int bottom = y + this.height - 3;
		g.drawRegion(this.ticks, 0, 0, s, s, Sprite.TRANS_NONE, x + 3, bottom, Graphics.LEFT | Graphics.BOTTOM);
		if (this.type == 1) {
			g.drawRegion(this.ticks, s, 0, s, s, Sprite.TRANS_NONE, x + this.width - 3, bottom, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}
}
