package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public GameCanvas()
    {
        progress = 0;
        ((Canvas)this).setFullScreenMode(true);
        DrawUtils.init(this);
    }

    public final void paint(Graphics graphics)
    {
        int x;
        graphics.setColor(0xff000000);
        graphics.setClip(0, 0, ((Displayable)this).getWidth(), ((Displayable)this).getHeight());
        graphics.fillRect(0, 0, ((Displayable)this).getWidth(), ((Displayable)this).getHeight());
        graphics.setClip(0, 0, ((Displayable)this).getWidth(), ((Displayable)this).getHeight());
        x = (((Displayable)this).getWidth() >> 2) - 1;
        int y = ((Displayable)this).getHeight() - 21;
        int h = 7;
        int w = (((Displayable)this).getWidth() >> 1) + 2;
    DrawUtils.drawBox(graphics, x, y, w, h, -3092272, 1);
        GameMIDlet.defaultFont.drawString(graphics, "" + progress, GameScreen.screenWidth >> 1, GameScreen.screenHeight - GameMIDlet.defaultFont.height - 24, 3);
        graphics.setColor(0xff8f0000);
        graphics.fillRect(((Displayable)this).getWidth() >> 2, ((Displayable)this).getHeight() - 20, (progress * (((Displayable)this).getWidth() >> 1)) / 100, 5);
            if(GameMIDlet.gameState == 2 && GameSession.mode == 2)
            {
                int i = GameMIDlet.raceIndex + 1;
                int k;
                switch(GameMIDlet.category)
                {
                case 0: // '\0'
                    k = 4;
                    break;

                case 1: // '\001'
                    k = 6;
                    break;

                default:
                    k = 8;
                    break;
                }
                int l;
                GameMIDlet.defaultFont.drawString(graphics, "" + GameMIDlet.menuLabels[18] + " " + i + "/" + (l = k), GameScreen.screenWidth >> 1, GameScreen.screenHeight >> 1, 3);
                GameMIDlet.defaultFont.drawString(graphics, GameMIDlet.menuLabels[0x33 + i], GameScreen.screenWidth >> 1, (GameScreen.screenHeight >> 1) + GameMIDlet.defaultFont.height + 2, 3);
                return;
            }
    }

    public int progress;

}
