import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Angel extends MIDlet
{
    public GameCanvas canvas = new GameCanvas(this);
    public Thread canvas_thread = new Thread(canvas);
    public Display display = Display.getDisplay(this);

    public Angel ()
    {
        display.setCurrent(canvas);
        // The canvas thread starts in the constructor, so it is already running before the first
        // startApp call.
        canvas_thread.start();
    }

    public final void startApp() {}

    // The phone hides the game (MicroEmulator pauses it when its window is minimised): the canvas
    // pauses play as it does when it is hidden.
    public final void pauseApp() {
        canvas.hideNotify();
    }

    public final void destroyApp(boolean can_do) {}

}
