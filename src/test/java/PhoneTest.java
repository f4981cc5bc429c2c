/*
 * Gives every test the one running MIDlet and a fresh GameCanvas that is never shown. Tests paint
 * it onto an off-screen 128 by 128 image and feed keys by hand, so frames advance only when a test
 * asks. Helpers jump to common points (the day menu, a day's slots, a contest) and run frames, or
 * frames and 5 presses, up to 2000 times until a condition holds, failing if it never does.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the game as the phone does, then drives a canvas of its own frame by frame.
 */
public abstract class PhoneTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, POUND = 35;
    static final int K0 = Canvas.KEY_NUM0, K2 = Canvas.KEY_NUM2, K4 = Canvas.KEY_NUM4, K5 = Canvas.KEY_NUM5,
            K6 = Canvas.KEY_NUM6, K8 = Canvas.KEY_NUM8;
    // keyEven 2..5 (up, down, left, right) on the phone's digit keys.
    static final int[] DIRECTION_KEYS = {K2, K8, K4, K6};
    static Angel angel;
    GameCanvas game;
    Image screen = Image.createImage(128, 128);

    @BeforeClass
    public static void startPhone() throws Exception {
        // The MIDlet is kept in a static field, so later classes in the same JVM reuse the one
        // already started.
        if (angel != null) return;
        // A daemon thread lets the JVM exit with the headless emulator still running; records are
        // kept in memory only.
        Thread phone = new Thread(() -> org.microemu.app.Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "Angel"}));
        phone.setDaemon(true);
        phone.start();
        // Polls every 50 ms, for ten seconds at most, until microemu reports the current MIDlet.
        for (int i = 0; i < 200 && angel == null; i++) {
            Thread.sleep(50);
            angel = (Angel) org.microemu.MIDletBridge.getCurrentMIDlet();
        }
        assertNotNull(angel);
    }

    @Before
    public void newCanvas() {
        game = new GameCanvas(angel);
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) game.paint(screen.getGraphics());
    }

    /**
     * The key is down for exactly one painted frame, and that frame reads keyEven and clears it.
     */
    void press(int code) {
        game.keyPressed(code);
        frames(1);
        game.keyReleased(code);
    }

    /** A frame, then 5, until the condition holds: text pages go on this way. */
    void fiveUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            frames(1);
            press(K5);
        }
        assertTrue(done.getAsBoolean());
    }

    void framesUntil(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) frames(1);
        assertTrue(done.getAsBoolean());
    }

    /** The day menu, as a loaded save shows it. */
    void toDayMenu() {
        game.resetGame();
        game.firstRun = false;
        game.playerNames[0] = "Wan";
        game.playerNames[1] = "Mei";
        game.trainScreen.setState(1);
        game.setState(3);
    }

    /** Today's slots (today is the week's seventh day at a new game's date), as the schedule hands on. */
    void toDay(int morning, int afternoon) {
        toDayMenu();
        game.trainScreen.schedule[6][0] = morning;
        game.trainScreen.schedule[6][1] = afternoon;
        game.trainScreen.setState(2);
        game.trainScreen.frame = 6;
    }

    /** Plays the running mini-game to its score, hitting the first hits beats. */
    void playMiniGame(int hits) {
        while (game.optionScreen.state == 2) {
            frames(1);
            // state is checked again because the frame may have ended the game; each beat gets one
            // press, and only while hit is false.
            if (hits > 0 && !game.optionScreen.hit && game.optionScreen.state == 2) {
                press(DIRECTION_KEYS[game.optionScreen.direction]);
                hits--;
            }
        }
    }

    /** A contest as DayScene starts it on a contest day. */
    void startContest(int contest) {
        toDayMenu();
        game.setState(4);
        game.contestScreen.selectMatch(contest);
        game.contestScreen.changeMode(0);
    }

    void setSkills(int value) {
        for (int i = 0; i < 6; i++) game.stats[i] = value;
    }
}
