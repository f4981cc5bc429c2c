/*
 * Checks single rules of the game directly on the canvas and its screens: text splitting, sorting,
 * picture loading, key mapping, the schedule grid, daily gains, new days, remarks, contest scores,
 * match chaining and the mini-game. Many tests fix game.random with always so that rolls are
 * known, set stats directly, and then run one frame or one state change to read the result.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on, related cases together. */
public class RulesTest extends PhoneTest {

    /** A random source that always answers value. */
    static Random always(int value) {
        // Only nextInt() is overridden; any other Random method still draws real numbers.
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    List<String> allTexts() {
        List<String> all = new ArrayList<>();
        all.add(game.planScreen.textKey);
        // The OPTION_TEXT and MENU_TEXT rows and the contest texts are flattened into one list.
        for (String[] row : game.planScreen.OPTION_TEXT) all.addAll(Arrays.asList(row));
        for (String[] row : game.planScreen.MENU_TEXT) all.addAll(Arrays.asList(row));
        all.addAll(Arrays.asList(game.contestScreen.end_bad));
        all.addAll(Arrays.asList(game.contestScreen.end_good));
        all.addAll(Arrays.asList(game.contestScreen.stage));
        for (String[] row : game.contestScreen.cid) all.addAll(Arrays.asList(row));
        return all;
    }

    void assertSplitsWhole(String text, int width) {
        // splitText drops the three-character prefix, so the joined lines must equal the rest
        // exactly, with nothing lost or added.
        String[] lines = game.splitText(text, game.planScreen.linesPerPage);
        assertEquals(text.substring(3), String.join("", lines));
        for (String line : lines) {
            assertTrue(text, line.length() <= width);
            // A slash needs two characters after it on the same line, so a /dd code is never split
            // across lines, and no line may end on $.
            int slash = line.lastIndexOf('/');
            assertTrue("name cut: " + text, slash < 0 || slash + 3 <= line.length());
            assertFalse("stat cut: " + text, line.endsWith("$"));
        }
    }

    @Test
    public void everyTextIsLoadedAndSplitsAtBothWidths() {
        List<String> all = allTexts();
        // There are 153 texts in all, and each must start with a slash and two digits.
        assertEquals(153, all.size());
        for (String text : all) {
            assertNotNull(text);
            assertTrue(text, text.matches("/\\d\\d.+"));
            // gameStatus picks the width that splitText uses: 9 characters while typing and 6 in a
            // contest.
            game.gameStatus = 0; // typed text: 9 a line
            assertSplitsWhole(text, 9);
            game.gameStatus = 4; // contest text: 6 a line
            assertSplitsWhole(text, 6);
        }
    }

    @Test
    public void sortPutsZerosLast() {
        int[] order = {3, 0, 1, 6, 0, 2};
        GameCanvas.sort(order);
        // Non-zero values ascend and zeros move to the end, so {3,0,1,6,0,2} becomes
        // {1,2,3,6,0,0}.
        assertArrayEquals(new int[] {1, 2, 3, 6, 0, 0}, order);
    }

    /**
     * The 20-second limit covers loading the shipped file and writing the new one.
     */
    @Test(timeout = 20000)
    public void loadPngsReadsAShippedFileAndNullsAMissingOne() throws Exception {
        Image[] ui = game.loadPngs("/ui.bin");
        assertEquals(4, ui.length);
        assertEquals(10, ui[2].getWidth());
        assertEquals(12, ui[2].getHeight());
        // A missing resource gives null rather than an exception.
        assertNull(game.loadPngs("/missing.bin"));

        // A one-pixel picture of 200 colours whose transparent one, the 151st, it shows.
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bin);
        out.writeByte(1);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(1);
        out.writeByte(8);
        out.writeShort(200);
        for (int i = 0; i < 200; i++) out.writeShort(0xF800);
        out.writeBytes("tRNS");
        out.writeByte(150);
        Deflater zip = new Deflater();
        zip.setInput(new byte[] {0, (byte) 150});
        zip.finish();
        byte[] data = new byte[64];
        data = Arrays.copyOf(data, zip.deflate(data));
        // The CRC32 covers the chunk name and then its data, in that order, as PNG chunks require.
        CRC32 crc = new CRC32();
        crc.update("IDAT".getBytes());
        crc.update(data);
        out.writeBytes("IDAT");
        out.writeShort(data.length);
        out.write(data);
        out.writeInt((int) crc.getValue());
        out.writeBytes("IEND");
        // The file is written beside the compiled test classes, so loadPngs finds it as
        // /palette.bin on the class path.
        Files.write(Paths.get(RulesTest.class.getResource("/").toURI()).resolve("palette.bin"), bin.toByteArray());
        int[] argb = new int[1];
        game.loadPngs("/palette.bin")[0].getRGB(argb, 0, 1, 0, 0, 1, 1);
        // Alpha 0 in the top byte means the pixel came out transparent.
        assertEquals(0, argb[0] >>> 24);
    }

    @Test
    public void statTotalAddsTheDressBonus() {
        game.dressed[0] = 1;
        game.dressed[1] = 5;
        assertEquals(70, game.getStatTotal(3));
        assertEquals(60, game.getStatTotal(5));
        game.dressed[1] = 3; // the second slot counts from dress 4 on
        assertEquals(55, game.getStatTotal(5));
    }

    @Test
    public void keysMapToKeyEven() {
        int[][] map = {{-7, 1}, {Canvas.KEY_NUM2, 2}, {Canvas.KEY_NUM8, 3}, {Canvas.KEY_NUM4, 4},
            {Canvas.KEY_NUM6, 5}, {Canvas.KEY_NUM5, 6}, {Canvas.KEY_NUM0, 16}, {Canvas.KEY_STAR, 18},
            {game.getKeyCode(Canvas.UP), 2}, {game.getKeyCode(Canvas.DOWN), 3},
            {game.getKeyCode(Canvas.LEFT), 4}, {game.getKeyCode(Canvas.RIGHT), 5},
            {game.getKeyCode(Canvas.FIRE), 6}};
        // Each raw code, and each game action's code, sets keyEven on press.
        for (int[] m : map) {
            game.keyPressed(m[0]);
            assertEquals("key " + m[0], m[1], game.keyEven);
        }
        game.setState(1);
        // On the main menu LEFT_SOFT becomes keyEven 0 and opens nothing.
        game.keyPressed(LEFT_SOFT);
        assertEquals(0, game.keyEven);
        game.keyPressed(POUND); // no panel outside play
        assertFalse(game.bHelp);
        toDayMenu();
        game.keyPressed(LEFT_SOFT);
        assertTrue(game.bMenuing);
        // With the system menu open, LEFT_SOFT selects, giving keyEven 6 as 5 does.
        game.keyPressed(LEFT_SOFT);
        assertEquals(6, game.keyEven);
        game.bMenuing = false;
        game.keyPressed(POUND);
        assertTrue(game.bHelp);
        // Opening the panel swallows the key, leaving keyEven at -1.
        assertEquals(-1, game.keyEven);
        game.trainScreen.setState(2);
        game.trainScreen.frame = 6;
        game.keyPressed(POUND);
        game.keyPressed(POUND); // not during the day's animation
        assertFalse(game.bHelp);
    }

    @Test
    public void loadWithNoSaveStartsANewGame() throws Exception {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore("Angel");
        } catch (Exception e) {
        }
        // loadGame gives false when there is no store, and 读取游戏 then starts a new game at
        // planScreen state 0.
        assertFalse(game.loadGame());
        game.setState(1);
        press(K8);
        press(K5); // 读取游戏
        assertEquals(6, game.gameStatus);
        assertEquals(0, game.planScreen.state);
    }

    @Test
    public void scheduleKeepsTodayEarlierDaysAndContestsLocked() {
        toDayMenu();
        game.day = 4;
        game.weekSeed = 74; // Wednesday
        // Both Saturday slots hold a contest (101), so they are locked.
        game.trainScreen.schedule[5][0] = game.trainScreen.schedule[5][1] = 101;
        press(K8);
        press(K5); // 设定日程
        frames(6);
        press(K5);
        // The chooser starts on the day after today, index 3, and left can't reach today or any
        // earlier day.
        assertEquals(3, game.trainScreen.cursor); // the day after today
        press(K4);
        assertEquals(3, game.trainScreen.cursor);
        press(K6);
        press(K6);
        assertEquals(4, game.trainScreen.cursor); // Saturday holds a contest
        press(K8);
        // Down adds 7, so index 4's morning becomes 11, its afternoon; down again stays, as there
        // are only two rows.
        assertEquals(11, game.trainScreen.cursor);
        press(K5);
        // 5 on the afternoon slot writes card 1 into schedule[4][1].
        assertEquals(1, game.trainScreen.schedule[4][1]);
        press(K8);
        assertEquals(11, game.trainScreen.cursor);

        // With restMode every day is open: left from 7 wraps to 13 and right goes back to 7, and
        // up from 0 stays at 0.
        game.trainScreen.restMode = true; // the week's first arranging: every day is open
        game.trainScreen.cursor = 7;
        press(K4);
        assertEquals(13, game.trainScreen.cursor); // left wraps within its row
        press(K6);
        assertEquals(7, game.trainScreen.cursor);
        press(K2);
        assertEquals(0, game.trainScreen.cursor);
        press(K2);
        assertEquals(0, game.trainScreen.cursor);
    }

    @Test
    public void dayGainTakesMoodAndTheMiniGameOnlyOfItsOwnDay() {
        toDay(3, 8); // 训练声乐, then an outing
        // always(1) fixes the rolls; mood 100 and a miniGameScore of 4, both set on this day,
        // count in the gain below.
        game.random = always(1);
        game.stats[7] = 100;
        frames(2);
        game.miniGameScore = 4;
        press(K0);
        frames(1);
        assertEquals(50 + 2 + 5 + 4, game.stats[2]);
        framesUntil(() -> !game.planScreen.pageBreak);
        press(K5);
        press(K0);
        frames(1);
        // The outing leaves mood at 100 today and banks 20 bonusPoints for the next day.
        assertEquals(100, game.stats[7]); // an outing's mood comes the next day
        assertEquals(20, game.trainScreen.bonusPoints);

        toDayMenu(); // a free mini-game's score stays out of the next day
        game.day = 4;
        game.weekSeed = 75;
        game.trainScreen.schedule[2][0] = 1;
        // 300 from a free mini-game must not reach this day's gain, which stays 50 + 5 = 55.
        game.miniGameScore = 300;
        game.random = always(15); // mood stays 50
        press(K8);
        press(K6);
        press(K5); // 休息
        framesUntil(() -> game.trainScreen.scene == 2);
        frames(2);
        assertEquals(90, game.stats[6]);
        press(K0);
        frames(1);
        assertEquals(55, game.stats[0]);
    }

    @Test
    public void dayEndingWithoutStaminaMakesHerSick() {
        toDay(1, 1);
        game.stats[6] = 10;
        game.stats[7] = 30;
        game.trainScreen.frame = 256;
        // The day ends with stamina at 0, and that sets mood (stats[7]) to 0.
        frames(2);
        assertEquals(0, game.stats[6]);
        press(K0);
        frames(1);
        assertEquals(0, game.stats[7]);
    }

    @Test
    public void newDayRestoresStaminaMovesMoodAndTurnsTheMonth() {
        toDayMenu();
        game.random = always(15); // the mood's roll: 0
        game.stats[6] = 95;
        game.stats[7] = 90;
        game.trainScreen.bonusPoints = 20;
        game.trainScreen.setState(3);
        // A new day tops stamina up to 100 and clears bonusPoints.
        assertEquals(100, game.stats[6]);
        assertEquals(100, game.stats[7]);
        assertEquals(0, game.trainScreen.bonusPoints);
        game.stats[6] = 0; // exhausted
        game.stats[1] = 3;
        game.random = always(0);
        game.stats[7] = 10;
        game.month = 4;
        game.day = 30;
        game.trainScreen.setState(3);
        // Starting the day exhausted gives only 30 stamina and lowers stats[0] from 50 to 45 and
        // stats[1] from 3 to 0.
        assertEquals(30, game.stats[6]);
        assertEquals(45, game.stats[0]);
        assertEquals(0, game.stats[1]);
        assertEquals(0, game.stats[7]);
        // April ends after the 30th and May after the 31st, each turning to the next month's 1st.
        assertEquals(5, game.month);
        assertEquals(1, game.day);
        game.day = 31;
        game.trainScreen.setState(3);
        assertEquals(6, game.month);
        assertEquals(1, game.day);
    }

    @Test
    public void weekStartWritesItsContestDaysEvenAcrossAMonth() {
        toDayMenu();
        game.trainScreen.schedule[6][0] = game.trainScreen.schedule[6][1] = 103; // last week's
        game.trainScreen.schedule[2][0] = 4;
        game.month = 5;
        game.day = 28;
        game.weekSeed = 21;
        game.trainScreen.setState(3); // Monday May 29
        // (77 - weekSeed) % 7 is 1 on the week's first day.
        assertEquals(1, (77 - game.weekSeed) % 7);
        // The new week writes its contest (104) into both Sunday slots even though that day falls
        // in the next month; Wednesday's card stays as it was.
        assertEquals(104, game.trainScreen.schedule[6][0]); // June 4
        assertEquals(104, game.trainScreen.schedule[6][1]);
        assertEquals(4, game.trainScreen.schedule[2][0]);
        assertEquals(0, game.trainScreen.schedule[5][0]);
    }

    String remark() {
        game.planScreen.setState(2);
        game.setState(6);
        // The remark is what state 2 types, with its lines joined.
        return String.join("", game.planScreen.lines);
    }

    @Test
    public void talkPicksTheRemarkFromHerStats() {
        toDayMenu();
        game.random = always(0);
        game.stats[6] = 0;
        // Zero stamina picks row 16 before any stat is looked at.
        assertEquals(game.planScreen.OPTION_TEXT[16][0].substring(3), remark());
        game.stats[6] = 50;
        setSkills(80);
        game.stats[4] = 20; // 文化 lacks 50 of the average 70
        String[] row = game.planScreen.OPTION_TEXT[12];
        // A stat 50 below the average takes row 12, whose two parts go around the stat's name; /01
        // is replaced on both sides, so the player's name doesn't matter.
        assertEquals((row[0] + "文化" + row[1]).substring(3).replace("/01", "Mei"), remark().replace("/01", "Mei"));
        game.stats[4] = -60; // a lack of 100 or more; the one-part remark takes the name last
        game.random = always(1);
        // With always(1) and a lack of 100 or more, row 9 is used and the stat's name follows it.
        assertEquals(game.planScreen.OPTION_TEXT[9][0].substring(3) + "文化", remark());
        game.stats[7] = 90; // happy: her mood's two remarks come first
        game.random = always(0);
        assertEquals(game.planScreen.OPTION_TEXT[0][0].substring(3), remark());
    }

    /** Scores the match as entering its results does. */
    boolean scores(int match, int stage) {
        game.contestScreen.match = match;
        game.contestScreen.stageIndex = stage;
        // status 0 marks no failed performance earlier in the match, and changeMode(2) then scores
        // the round.
        game.contestScreen.status = 0;
        game.contestScreen.changeMode(2);
        return game.contestScreen.good_ending;
    }

    @Test
    public void contestScoreWeighsTheStageAgainstTheLevel() {
        startContest(1);
        setSkills(56);
        assertTrue(scores(0, 0)); // 9 * 56 / 10 = 50
        // 9 * 55 / 10 = 49 in integer arithmetic, one short of 50, so 55 fails.
        setSkills(55);
        assertFalse(scores(0, 0));
        // At mood 100 the bonus is 100 / 5 - 10 = 10, which lifts 49 to 59.
        game.stats[7] = 100; // mood adds stats[7] / 5 - 10
        assertTrue(scores(0, 0));
        game.stats[7] = 50;
        setSkills(50);
        // For match 1 with stage 5, 133 fails and 134 passes, so 134 is exactly the limit there;
        // stage 0 with the same stats fails.
        game.stats[3] = 134; // the stage's weight 3 on 魅力
        assertTrue(scores(1, 5));
        game.stats[3] = 133;
        assertFalse(scores(1, 5));
        assertFalse(scores(1, 0));
        setSkills(145); // 9 * 145 / 10 = 130
        assertTrue(scores(4, 0));
        assertTrue(scores(8, 0));
        setSkills(100);
        game.stats[5] = 200; // passes match 5's first row and fails its second
        assertFalse(scores(5, 0));
        game.stats[5] = 300;
        assertTrue(scores(5, 0));
        setSkills(100);
        game.stats[2] = 250; // 声乐 and 魅力, stages 2 and 3, pass match 6
        assertTrue(scores(6, 0));
        setSkills(100);
        game.stats[0] = game.stats[3] = 200; // 知性 and 形体, stages 4 and 5, pass match 7
        assertTrue(scores(7, 0));
        game.contestScreen.match = 5;
        // status 2 fails the round whatever the stats are.
        game.contestScreen.status = 2; // the first performance failed
        game.contestScreen.changeMode(2);
        assertFalse(game.contestScreen.good_ending);
    }

    @Test
    public void selectMatchMapsContestsAndWonRoundsChain() {
        int[] matches = {0, 1, 5, 6, 7, 8};
        for (int i = 0; i < 6; i++) {
            // Contests 1 to 6 name matches 0, 1, 5, 6, 7 and 8.
            game.contestScreen.selectMatch(i + 1);
            assertEquals(matches[i], game.contestScreen.match);
        }
        startContest(2);
        game.contestScreen.match = 3;
        game.contestScreen.good_ending = true;
        // A won match 3 goes on to match 4, and a won match 4 ends the contest day back at the day
        // menu.
        game.contestScreen.changeMode(3);
        fiveUntil(() -> game.contestScreen.mode == 0);
        assertEquals(4, game.contestScreen.match);
        game.contestScreen.good_ending = true;
        game.contestScreen.changeMode(3);
        fiveUntil(() -> game.gameStatus == 3);
        assertEquals(1, game.trainScreen.scene); // the contest day is over
        startContest(6);
        game.contestScreen.good_ending = true;
        // Winning the final (contest 6) shows stage[0] and then the ending, scene 5.
        game.contestScreen.changeMode(4);
        assertEquals(game.contestScreen.stage[0].substring(3).replace("/01", "Mei"),
                String.join("", game.contestScreen.text).replace("/01", "Mei"));
        fiveUntil(() -> game.gameStatus == 3);
        assertEquals(5, game.trainScreen.scene); // the final: the ending
    }

    @Test
    public void endingChoosesByTheMiniGameScore() {
        // 1500 is the boundary: 1499 gives menuIndex 3, and 1500 gives the happy ending, 2.
        for (int score : new int[] {1499, 1500}) {
            toDayMenu();
            game.trainScreen.setState(5);
            game.trainScreen.frame = 107;
            game.miniGameScore = score;
            frames(1);
            assertEquals(6, game.gameStatus);
            assertEquals(score >= 1500 ? 2 : 3, game.planScreen.menuIndex);
        }
    }

    @Test
    public void miniGameScoresOnceABeatForTheShownDirection() {
        toDayMenu();
        press(K5); // 玩小游戏
        frames(2);
        // Right and then 5 picks the middle game, index 1; the next 5 leaves the wait page.
        press(K6);
        press(K5);
        assertEquals(1, game.optionScreen.gameIndex);
        press(K5);
        assertEquals(2, game.optionScreen.state);
        frames(1);
        int right = game.optionScreen.direction;
        // A wrong direction scores nothing, and the right one pressed twice in one beat scores
        // only once.
        press(DIRECTION_KEYS[(right + 1) % 4]);
        assertEquals(0, game.optionScreen.score);
        press(DIRECTION_KEYS[right]);
        press(DIRECTION_KEYS[right]);
        assertEquals(100, game.optionScreen.score);
        // Two more hits on later beats give 300 when the 20th beat is over.
        playMiniGame(2);
        assertEquals(20, game.optionScreen.beats);
        assertEquals(300, game.optionScreen.score);
        press(K5);
        assertEquals(300, game.miniGameScore); // free play: the score itself
        assertEquals(1, game.trainScreen.scene);
        press(K5);
        frames(2);
        // RIGHT_SOFT on the chooser leaves as 返回 does, back to the day menu.
        press(RIGHT_SOFT); // 返回 from the chooser
        assertEquals(3, game.gameStatus);
        assertEquals(1, game.trainScreen.scene);
    }

    @Test
    public void trainingGameAddsItsScoreOver200ToTheGain() {
        toDay(1, 1);
        // Four frames bring the day to its mini-game, which runs as training rather than free
        // play.
        frames(4);
        press(K5);
        assertEquals(5, game.gameStatus);
        assertFalse(game.optionScreen.freePlay);
        press(K5);
        playMiniGame(5);
        press(K5);
        // 500 points over 200 give 2, which is added to the 5 of card 1 at mood 50, giving 57.
        assertEquals(2, game.miniGameScore);
        assertEquals(2, game.trainScreen.scene);
        frames(1); // the gain: 5, plus 0 at mood 50, plus the game's 2
        assertEquals(57, game.stats[0]);
    }

    @Test
    public void endingGameGoesOnToTheReplayPrompt() {
        toDayMenu();
        game.trainScreen.setState(5);
        // Frame 84 of the ending opens the third game, index 2.
        game.trainScreen.frame = 84;
        frames(1);
        assertEquals(2, game.optionScreen.gameIndex);
        press(K5);
        playMiniGame(16);
        press(K5);
        // The ending game keeps its raw 1600; leave moves the frame to 85, where it waits for the
        // replay answer.
        assertEquals(1600, game.miniGameScore);
        assertEquals(85, game.trainScreen.frame);
        frames(3);
        assertEquals(85, game.trainScreen.frame);
        assertEquals(1, game.trainScreen.endingFlag);
    }
}
