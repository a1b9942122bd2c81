/*
 * Draws the loading screen. paint clears the canvas to black, draws a bordered bar with the
 * numeric progress above it, and fills the bar in red in proportion to progress. When gameState is
 * 2 and GameSession.mode is 2, it also shows the race number out of the category's race count and
 * a per-race label.
 */
package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        progress = 0;
        setFullScreenMode(true);
        DrawUtils.init(this);
    }

    public final void paint(Graphics graphics)
    {
        int x;
        graphics.setColor(0xff000000);
        graphics.setClip(0, 0, getWidth(), getHeight());
        graphics.fillRect(0, 0, getWidth(), getHeight());
        graphics.setClip(0, 0, getWidth(), getHeight());
        x = (getWidth() >> 2) - 1;
        int y = getHeight() - 21;
        int h = 7;
        int w = (getWidth() >> 1) + 2;
    DrawUtils.drawBox(graphics, x, y, w, h, -3092272, 1);
        GameMIDlet.defaultFont.drawString(graphics, "" + progress, GameScreen.screenWidth >> 1, GameScreen.screenHeight - GameMIDlet.defaultFont.height - 24, 3);
        graphics.setColor(0xff8f0000);
        // The fill width treats progress as a percentage of half the canvas width; for example,
        // width 240 and progress 50 give 50*120/100 = 60 pixels.
        graphics.fillRect(getWidth() >> 2, getHeight() - 20, (progress * (getWidth() >> 1)) / 100, 5);
            if(GameMIDlet.gameState == 2 && GameSession.mode == 2)
            {
                int race = GameMIDlet.raceIndex + 1;
                int raceCount;
                // Category 0 gives 4, category 1 gives 6, and any other value gives 8.
                switch(GameMIDlet.category)
                {
                case 0:
                    raceCount = 4;
                    break;

                case 1:
                    raceCount = 6;
                    break;

                default:
                    raceCount = 8;
                    break;
                }
                GameMIDlet.defaultFont.drawString(graphics, "" + GameMIDlet.menuLabels[18] + " " + race + "/" + raceCount, GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 3);
                // Race labels start at index 0x34 because race is 1-based, so the first race uses
                // menuLabels[52].
                GameMIDlet.defaultFont.drawString(graphics, GameMIDlet.menuLabels[0x33 + race], GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) + GameMIDlet.defaultFont.height + 2, 3);
                return;
            }
    }

    public int progress;

}
