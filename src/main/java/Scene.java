import javax.microedition.lcdui.Graphics;

public class Scene
{
    public int width;
    public int height;
    public int lineHeight;

    public Scene(GameCanvas tetriscanvas)
    {
        width = tetriscanvas.screenWidth;
        height = tetriscanvas.screenHeight;
        // Text rows are a fixed 12 pixels high in every scene.
        lineHeight = 12;
    }

    public void paint(Graphics graphics)
    {
    }
}
