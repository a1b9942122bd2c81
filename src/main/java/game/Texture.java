package game;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class Texture
{

    public Texture(byte abyte0[])
    {
        Image image;
        image = Image.createImage(abyte0, 0, abyte0.length);
        texture = new Texture2D(new Image2D(100, image));
    }

    public Texture2D texture;
}
