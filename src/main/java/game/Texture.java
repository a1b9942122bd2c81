/*
 * Decodes encoded image bytes into an LCDUI Image and wraps it as an RGBA M3G Texture2D.
 */
package game;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class Texture
{

    public Texture(byte data[])
    {
        Image image = Image.createImage(data, 0, data.length);
        texture = new Texture2D(new Image2D(Image2D.RGBA, image));
    }

    public Texture2D texture;
}
