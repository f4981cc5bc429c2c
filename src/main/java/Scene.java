/*
 * Base for the game's screens: copies the canvas size, fixes lineHeight at 12 pixels, and leaves
 * paint and setState empty.
 */
import javax.microedition.lcdui.Graphics;

public class Scene
{
    public int width;
    public int height;
    public int lineHeight;

    public Scene(GameCanvas canvas)
    {
        width = canvas.SCR_WIDTH;
        height = canvas.SCR_HEIGHT;
        lineHeight = 12;
    }

    public void paint(Graphics graphics)
    {
    }

    public void setState(int state)
    {
    }
}
