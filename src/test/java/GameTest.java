import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    // keyEven 2..5 (up, down, left, right) on the phone's digit keys.
    static final int[] DIRECTION_KEYS = {Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM4, Canvas.KEY_NUM6};

    void toDayMenu() {
        game.resetGame();
        game.trainScreen.setState(1);
        game.setState(3);
    }

    /** Plays the running mini-game to its score, hitting the first hits beats. */
    void playMiniGame(int hits) {
        while (game.optionScreen.state == 2) {
            frames(1);
            if (hits > 0 && !game.optionScreen.hit && game.optionScreen.state == 2) {
                press(DIRECTION_KEYS[game.optionScreen.direction]);
                hits--;
            }
        }
    }

    @Test
    public void freePlayFromTheDayMenuScoresIntoOffsetX() {
        toDayMenu();
        press(Canvas.KEY_NUM5); // 玩小游戏
        frames(2);
        assertEquals(5, game.gameStatus);
        assertEquals(0, game.optionScreen.state);
        assertTrue(game.optionScreen.freePlay);
        press(Canvas.KEY_NUM6);
        press(Canvas.KEY_NUM5);
        assertEquals(1, game.optionScreen.gameIndex);
        assertEquals(1, game.optionScreen.state);
        press(Canvas.KEY_NUM5);
        assertEquals(2, game.optionScreen.state);
        frames(1);
        int right = game.optionScreen.direction;
        press(DIRECTION_KEYS[(right + 1) % 4]);
        assertEquals(0, game.optionScreen.score);
        press(DIRECTION_KEYS[right]);
        press(DIRECTION_KEYS[right]);
        assertEquals(100, game.optionScreen.score);
        playMiniGame(2);
        assertEquals(3, game.optionScreen.state);
        assertEquals(20, game.optionScreen.beats);
        assertEquals(300, game.optionScreen.score);
        press(Canvas.KEY_NUM5);
        assertEquals(300, game.offsetX);
        assertEquals(3, game.gameStatus);
        assertEquals(1, game.trainScreen.scene);
    }

    @Test
    public void returnFromTheChooserGoesBackToTheDayMenu() {
        toDayMenu();
        press(Canvas.KEY_NUM5);
        frames(2);
        press(-7);
        assertEquals(3, game.gameStatus);
        assertEquals(1, game.trainScreen.scene);
    }

    @Test
    public void trainingGameAddsScoreOver200ToTheGain() {
        game.resetGame();
        game.trainScreen.schedule[6][0] = 1; // 训练表演 on the week's seventh day
        game.setState(3);
        game.trainScreen.setState(2);
        game.trainScreen.frame = 6; // as the week's schedule hands on to the day
        frames(4);
        press(Canvas.KEY_NUM5);
        assertEquals(5, game.gameStatus);
        assertEquals(1, game.optionScreen.state);
        assertFalse(game.optionScreen.freePlay);
        press(Canvas.KEY_NUM5);
        playMiniGame(5);
        assertEquals(500, game.optionScreen.score);
        press(Canvas.KEY_NUM5);
        assertEquals(2, game.offsetX);
        assertEquals(3, game.gameStatus);
        assertEquals(2, game.trainScreen.scene);
        frames(1); // frame 254 settles the gain: 5, plus 0 at mood 50, plus the game's 2
        assertEquals(57, game.stats[0]);
        assertEquals(0, game.offsetX);
    }

    @Test
    public void endingGameGoesOnToTheReplayPrompt() {
        game.resetGame();
        game.trainScreen.setState(5);
        game.setState(3);
        game.trainScreen.frame = 84;
        frames(1);
        assertEquals(5, game.gameStatus);
        assertEquals(2, game.optionScreen.gameIndex);
        assertTrue(game.optionScreen.freePlay);
        press(Canvas.KEY_NUM5);
        playMiniGame(16);
        press(Canvas.KEY_NUM5);
        assertEquals(1600, game.offsetX);
        assertEquals(3, game.gameStatus);
        assertEquals(85, game.trainScreen.frame);
        frames(3);
        assertEquals(85, game.trainScreen.frame);
        assertEquals(1, game.trainScreen.endingFlag);
    }

    List<String> allTexts() {
        List<String> all = new ArrayList<>();
        all.add(game.planScreen.textKey);
        for (String[] row : game.planScreen.OPTION_TEXT) all.addAll(Arrays.asList(row));
        for (String[] row : game.planScreen.MENU_TEXT) all.addAll(Arrays.asList(row));
        all.addAll(Arrays.asList(game.contestScreen.end_bad));
        all.addAll(Arrays.asList(game.contestScreen.end_good));
        all.addAll(Arrays.asList(game.contestScreen.stage));
        for (String[] row : game.contestScreen.cid) all.addAll(Arrays.asList(row));
        return all;
    }

    void assertSplitsWhole(String text, int width) {
        String[] lines = game.splitText(text, game.planScreen.linesPerPage);
        assertEquals(text.substring(3), String.join("", lines));
        for (String line : lines) {
            assertTrue(text, line.length() <= width);
            int slash = line.lastIndexOf('/');
            assertTrue("name cut: " + text, slash < 0 || slash + 3 <= line.length());
            assertFalse("stat cut: " + text, line.endsWith("$"));
        }
    }

    @Test
    public void everyTextIsLoadedAndSplitsAtBothWidths() {
        List<String> all = allTexts();
        assertEquals(153, all.size());
        for (String text : all) {
            assertNotNull(text);
            assertTrue(text, text.matches("/\\d\\d.+"));
            game.gameStatus = 0; // typed text: 9 a line
            assertSplitsWhole(text, 9);
            game.gameStatus = 4; // contest text: 6 a line
            assertSplitsWhole(text, 6);
        }
    }

    @Test
    public void newGameAsksForBothNamesInTheOpeningStory() {
        frames(55);
        press(Canvas.KEY_NUM5); // 新的游戏
        assertSame(game.planScreen, game.curScreen);
        for (int i = 0; i < 200 && game.nameEven == -1; i++) {
            frames(1);
            if (!game.planScreen.pageBreak) press(Canvas.KEY_NUM5);
        }
        assertEquals(0, game.nameEven);
        int typed = game.planScreen.lineOffset;
        frames(5); // typing holds just before the name
        assertTrue(Math.abs(game.planScreen.lineOffset - typed) <= 1);
        game.playerNames[0] = "Wan"; // what the name box does on OK
        game.planScreen.waitingForPick = false;
        game.nameEven = -1;
        for (int i = 0; i < 200 && game.nameEven == -1; i++) {
            frames(1);
            if (!game.planScreen.pageBreak) press(Canvas.KEY_NUM5);
        }
        assertEquals(1, game.nameEven);
    }
}
