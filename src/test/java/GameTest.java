import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {
    static Angel angel;
    GameCanvas game;
    Image screen;

    @BeforeClass
    public static void startPhone() throws Exception {
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "Angel"}));
        phone.setDaemon(true);
        phone.start();
        for (int i = 0; i < 200 && angel == null; i++) {
            Thread.sleep(50);
            angel = (Angel) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        assertNotNull(angel);
    }

    @Before
    public void newCanvas() {
        game = new GameCanvas(angel);
        screen = Image.createImage(128, 128);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) game.paint(screen.getGraphics());
    }

    void press(int code) {
        game.keyPressed(code);
        frames(1);
        game.keyReleased(code);
    }

    @Test
    public void splashThenMenu() {
        assertSame(game.spTitle, game.curScreen);
        frames(54);
        assertSame(game.spTitle, game.curScreen);
        frames(1);
        assertEquals(1, game.gameStatus);
        assertSame(game.spMainMenu, game.curScreen);
        game.setState(0);
        press(Canvas.KEY_NUM5);
        assertSame(game.spMainMenu, game.curScreen);
    }
}
