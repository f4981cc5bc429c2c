/*
 * Checks that both quit routes set bQuit, and that the canvas's run loop then ends within five
 * seconds, which ends the MIDlet for the rest of that JVM.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Quits the MIDlet, so it runs in a JVM of its own. */
public class QuitTest extends PhoneTest {

    @Test
    public void quitFromTheMainMenuEndsTheMidlet() throws Exception {
        game.setState(1);
        for (int i = 0; i < 4; i++) press(K8);
        press(K5); // 退出游戏
        assertTrue(game.bQuit);
        // Running the canvas as a thread shows its loop returns once bQuit is set.
        Thread canvasThread = new Thread(game);
        canvasThread.start();
        canvasThread.join(5000);
        assertFalse(canvasThread.isAlive());
    }

    @Test
    public void systemMenuQuits() {
        toDayMenu();
        press(LEFT_SOFT);
        for (int i = 0; i < 4; i++) press(K8);
        press(K5);
        assertTrue(game.bQuit);
    }
}
