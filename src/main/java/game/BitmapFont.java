package game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font read from a .nfont file:
 * UTF string of the glyph chars, byte glyph height, byte line height,
 * one unsigned byte advance per char, then a PNG strip of the glyphs
 * (glyph i starts at the sum of the advances before it, full height).
 * Characters are ISO-8859-1; any other or missing char is drawn as a space.
 */
public final class BitmapFont {
	/** Line break in texts. */
	private static final char NEWLINE = '\u00ac';

	/** Glyph height in pixels. */
	public int height;
	/** Line advance in pixels. */
	public int lineHeight;

	private Image strip;
	// glyph index per char code 0-255, -1 when missing
	private short[] index = new short[256];
	private int[] offsets;
	private int[] widths;
	private int spaceWidth;

	public static BitmapFont load(byte[] data) {
		BitmapFont font = new BitmapFont();
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			String chars = in.readUTF();
			font.height = in.readUnsignedByte();
			font.lineHeight = in.readUnsignedByte();
			int n = chars.length();
			font.offsets = new int[n];
			font.widths = new int[n];
			for (int i = 0; i < 256; i++) {
				font.index[i] = -1;
			}
			int x = 0;
			for (int i = 0; i < n; i++) {
				font.offsets[i] = x;
				font.widths[i] = in.readUnsignedByte();
				x += font.widths[i];
				char c = chars.charAt(i);
				if (c < 256) {
					font.index[c] = (short) i;
				}
			}
			// the PNG is the rest of the data
			int start = data.length - in.available();
			font.strip = Image.createImage(data, start, data.length - start);
		}
		catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		int space = font.index[' '];
		font.spaceWidth = space >= 0 ? font.widths[space] : font.height / 3;
		return font;
	}

	private int glyph(char c) {
		return c < 256 ? this.index[c] : -1;
	}

	private int charWidth(char c) {
		int i = glyph(c);
		return i < 0 ? this.spaceWidth : this.widths[i];
	}

	/** Width in pixels of s on one line. */
	public int stringWidth(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	/** One line at (x, y) placed by anchor as Graphics.drawString does (VCENTER allowed). */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(s) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(s);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= this.height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= this.height;
		}
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			int i = glyph(c);
			if (i < 0) {
				x += this.spaceWidth;
				continue;
			}
			if (c != ' ') {
				g.drawRegion(this.strip, this.offsets[i], 0, this.widths[i], this.height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += this.widths[i];
		}
	}

	/** Lines broken at NEWLINE; the block is placed at (x, y) by anchor. */
	public void drawText(Graphics g, String s, int x, int y, int anchor) {
		drawLines(g, split(s, 0), x, y, anchor);
	}

	/** Text wrapped to width w and broken at NEWLINE, placed in the box (x, y, w, h) by anchor. */
	public void drawText(Graphics g, String s, int x, int y, int w, int h, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x += w >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x += w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y += h >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y += h;
		}
		drawLines(g, split(s, w), x, y, anchor);
	}

	private void drawLines(Graphics g, Vector lines, int x, int y, int anchor) {
		int n = lines.size();
		int blockHeight = (n - 1) * this.lineHeight + this.height;
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= blockHeight >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= blockHeight;
		}
		int h = anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT);
		for (int i = 0; i < n; i++) {
			drawString(g, (String) lines.elementAt(i), x, y + i * this.lineHeight, h | Graphics.TOP);
		}
	}

	/** Lines of s broken at NEWLINE and, when maxWidth > 0, wrapped at spaces to maxWidth. */
	private Vector split(String s, int maxWidth) {
		Vector lines = new Vector();
		int start = 0;
		while (true) {
			int end = s.indexOf(NEWLINE, start);
			String part = end < 0 ? s.substring(start) : s.substring(start, end);
			if (maxWidth > 0) {
				wrap(part, maxWidth, lines);
			} else {
				lines.addElement(part);
			}
			if (end < 0) {
				return lines;
			}
			start = end + 1;
		}
	}

	// greedy word wrap; a word wider than maxWidth stays whole on its own line
	private void wrap(String s, int maxWidth, Vector lines) {
		String line = "";
		int start = 0;
		while (start <= s.length()) {
			int end = s.indexOf(' ', start);
			if (end < 0) {
				end = s.length();
			}
			String word = s.substring(start, end);
			start = end + 1;
			if (word.length() == 0) {
				continue;
			}
			String joined = line.length() == 0 ? word : line + " " + word;
			if (line.length() == 0 || stringWidth(joined) <= maxWidth) {
				line = joined;
			} else {
				lines.addElement(line);
				line = word;
			}
		}
		lines.addElement(line);
	}
}
