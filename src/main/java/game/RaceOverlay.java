/*
 * Turns held-key counters into pause-menu and result-box actions and draws both boxes; update and
 * paint share state and item, and race.leave ends the race.
 */
package game;

import javax.microedition.lcdui.Graphics;

/** The race's pause menu (state 5) and result box (state 6). */
public final class RaceOverlay {
	public int state;
	private int item;
	private int resumeState;
	private final Hud race;

	RaceOverlay(Hud race) {
		this.race = race;
	}

	/**
	 * Entering pause saves the state to return to; setting 5 while already paused keeps the
	 * earlier one.
	 */
	public void setState(int s) {
		if (s == 5 && state != 5)
			resumeState = state;
		state = s;
		item = 0;
	}

	public void update(long deltaMs) {
		byte[] k = GameMIDlet.keyHeldTicks;
		boolean ok = false;
		// Each call uses up one counted tick of fire or left soft key.
		if (k[4] > 0) {
			k[4]--;
			ok = true;
		}
		if (k[5] > 0) {
			k[5]--;
			ok = true;
		}
		if (state == 5) {
			if (k[0] > 0 || k[1] > 0) {
				k[0] = 0;
				k[1] = 0;
				// Up or down flips between entry 0 (resume) and 1 (quit); clearing both counters
				// makes one press flip once.
				item = 1 - item;
			}
			if (k[6] > 0) {
				// right soft key: resume
				k[6]--;
				ok = true;
				item = 0;
			}
			if (ok) {
				GameScreen.paused = false;
				state = resumeState;
				if (item == 1)
					race.leave(GameState.MAIN);
			}
		} else if (state == 6 && ok) {
			state = 0;
			// Championship mode 2 goes to the standings, others to the main menu.
			race.leave(GameSession.mode == 2 ? GameState.STANDINGS : GameState.MAIN);
		}
	}

	public void paint(Graphics g) {
		int w = GameScreen.screenWidth, h = GameScreen.screenHeight;
		String[] l = GameMIDlet.menuLabels;
		BitmapFont f = GameMIDlet.defaultFont;
		int lh = f.lineHeight;
		g.setClip(0, 0, w, h);
		g.setColor(0x202020);
		g.fillRect(10, h / 2 - 3 * lh, w - 20, 6 * lh);
		g.setColor(0xffffff);
		g.drawRect(10, h / 2 - 3 * lh, w - 21, 6 * lh - 1);
		int y = h / 2 - 5 * lh / 2;
		if (state == 5) {
			f.drawString(g, l[73], w / 2, y, 17);
			g.setColor(0x8f0000);
			// The bar sits item + 2 lines below the title, e.g. item 1 at y + 3 * lh - 1.
			g.fillRect(14, y + (item + 2) * lh - 1, w - 28, lh);
			f.drawString(g, l[74], w / 2, y + 2 * lh, 17);
			f.drawString(g, l[75], w / 2, y + 3 * lh, 17);
		} else if (state == 6) {
			f.drawString(g, race.busted ? l[77] : l[76], w / 2, y, 17);
			if (GameSession.mode != 1)
				f.drawString(g, l[84] + " " + race.position + "/8", w / 2, y + lh, 17);
			f.drawString(g, l[72] + " " + (race.busted ? "--:--.--" : Hud.formatTime(race.raceTime)), w / 2, y + 2 * lh, 17);
			if (race.bestTime >= 0)
				f.drawString(g, l[83] + " " + Hud.formatTime(race.bestTime), w / 2, y + 3 * lh, 17);
			f.drawString(g, l[80], w / 2, y + 4 * lh + lh / 2, 17);
		}
	}
}
