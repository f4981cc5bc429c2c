/*
 * Plays whole flows of the game through PhoneTest's press and frame helpers on a fresh canvas for
 * each test, checking which screen is current and the fields each step sets. Most flows start from
 * toDayMenu, toDay or startContest to skip the story, and text pages are passed with fiveUntil.
 * Keys are the phone's raw codes, which the canvas turns into keyEven, so each press acts during
 * the one frame that press paints.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** One test a job of the game, played as the player does. */
public class JobsTest extends PhoneTest {

    @Test
    public void splashThenMenuAfterItsFramesOrAKey() {
        assertSame(game.spTitle, game.curScreen);
        // The splash stays for 54 frames and gives way on the 55th.
        frames(54);
        assertSame(game.spTitle, game.curScreen);
        frames(1);
        assertSame(game.spMainMenu, game.curScreen);
        // From the splash (state 0), a key such as 5 also goes straight to the menu.
        game.setState(0);
        press(K5);
        assertSame(game.spMainMenu, game.curScreen);
    }

    @Test
    public void helpAndAboutScrollAndReturn() {
        game.setState(1);
        // Two steps down put the cursor on 2, which RIGHT_SOFT later returns to.
        press(K8);
        press(K8);
        press(K5); // 游戏帮助
        assertEquals(1, game.spMainMenu.state);
        frames(3);
        int y = game.endY;
        press(K8); // down speeds the page
        // The frame painted by the press moves endY up by 58 in all, as y - 1 - 57 reads: the
        // usual one plus 57 for the down key.
        assertEquals(y - 1 - 57, game.endY);
        press(RIGHT_SOFT);
        assertEquals(0, game.spMainMenu.state);
        assertEquals(2, game.spMainMenu.cursor);
        press(K8);
        press(K5); // 游戏关于
        assertEquals(2, game.spMainMenu.state);
        assertEquals(1, game.eType);
        frames(3);
        press(RIGHT_SOFT);
        assertEquals(0, game.spMainMenu.state);
    }

    /**
     * Reads a private Command field by name, so OK and cancel can be fired through commandAction
     * without a display.
     */
    Command command(NameInputBox box, String name) throws Exception {
        java.lang.reflect.Field f = NameInputBox.class.getDeclaredField(name);
        f.setAccessible(true);
        return (Command) f.get(box);
    }

    @Test
    public void newGameAsksBothNamesThenRevealsHerAndCountsDown() throws Exception {
        // A remark state left from earlier must not stop 新的游戏 from reaching the name prompt.
        game.planScreen.setState(2); // a remark earlier in the run
        game.setState(6);
        game.setState(1);
        press(K5); // 新的游戏
        assertSame(game.planScreen, game.curScreen);
        fiveUntil(() -> game.nameEven != -1);
        assertEquals(0, game.nameEven);
        // While a name is asked the typed text stops: over five frames lineOffset moves by at most
        // one.
        int typed = game.planScreen.lineOffset;
        frames(5); // typing holds at the name
        assertTrue(Math.abs(game.planScreen.lineOffset - typed) <= 1);

        // The box hands the phone back to its canvas, which the phone then paints itself: the
        // box's rules are checked on a canvas of their own.
        GameCanvas other = new GameCanvas(angel);
        other.resetGame();
        other.nameEven = 0;
        NameInputBox box = new NameInputBox(other, "请输入姓名：", null, 10, 0);
        box.commandAction(command(box, "okCommand"), box); // OK on an empty box keeps it open
        assertEquals(0, other.nameEven);
        box.setString("Wangwu");
        box.commandAction(command(box, "okCommand"), box);
        assertEquals("Wan", other.playerNames[0]); // cut to three
        assertEquals(-1, other.nameEven);
        box.setString("Li");
        box.commandAction(command(box, "cancelCommand"), box);
        assertEquals("Wan", other.playerNames[0]); // cancel keeps the slot

        game.playerNames[0] = "Wan"; // what OK does
        game.nameEven = -1;
        fiveUntil(() -> game.nameEven != -1);
        assertEquals(1, game.nameEven);
        game.playerNames[1] = "Mei";
        game.nameEven = -1;
        // done == 1 ends the naming pages, and the countdown follows once the canvas is back in
        // state 3.
        fiveUntil(() -> game.planScreen.done == 1);
        framesUntil(() -> game.gameStatus == 3); // she is revealed
        assertEquals(3, game.trainScreen.scene); // the countdown
        assertEquals(76, game.weekSeed);
        frames(32);
        assertEquals(0, game.trainScreen.scene); // the week's first day: its schedule
    }

    @Test
    public void weekScheduleTakesCardsAndStartsTheDay() {
        game.setState(1);
        press(K5);
        game.trainScreen.setState(3); // the opening story's end
        game.setState(3);
        framesUntil(() -> game.trainScreen.scene == 0);
        frames(6);
        fiveUntil(() -> !game.firstRun); // the tutorial pages
        press(K6);
        // Card 1 is written into the schedule as 2.
        press(K5); // card 1 (训练舞蹈)
        assertTrue(game.trainScreen.selecting);
        press(K5);
        assertEquals(2, game.trainScreen.schedule[0][0]);
        // Seven steps right stop at 5, because Sunday (index 6) holds the audition (101) and can't
        // be chosen.
        for (int i = 0; i < 7; i++) press(K6);
        assertEquals(5, game.trainScreen.cursor); // Sunday holds the audition
        assertEquals(101, game.trainScreen.schedule[6][0]);
        // 0 with empty days only sets incomplete instead of starting the day; after its 15 frames,
        // RIGHT_SOFT ends the choosing.
        press(K0);
        assertTrue(game.trainScreen.incomplete);
        frames(15);
        press(RIGHT_SOFT);
        assertFalse(game.trainScreen.selecting);
        // Filling Monday to Saturday with card 1 in the morning and 7 in the afternoon lets 0
        // start the day, scene 2.
        for (int i = 0; i < 6; i++) {
            game.trainScreen.schedule[i][0] = 1;
            game.trainScreen.schedule[i][1] = 7;
        }
        press(K0);
        frames(7);
        assertEquals(2, game.trainScreen.scene);
    }

    @Test
    public void dayAnimatesSkipsAndSettlesItsGain() {
        // Stamina (stats[6]) loses 10 for each slot here, and the sleep slot gives back 50 but
        // stops at 100, so 80 becomes 100.
        toDay(1, 7); // 训练表演, then sleep
        frames(2);
        assertEquals(90, game.stats[6]);
        press(K0);
        frames(1);
        assertEquals(55, game.stats[0]); // 5 at mood 50
        framesUntil(() -> !game.planScreen.pageBreak); // the result is typed out
        press(K5);
        frames(1);
        assertEquals(80, game.stats[6]);
        press(K0);
        frames(1);
        assertEquals(100, game.stats[6]); // +50, at most 100
        fiveUntil(() -> game.trainScreen.scene == 1);
    }

    @Test
    public void dayMenuTalksRearrangesAndRests() {
        toDayMenu();
        press(K6);
        press(K5); // 交谈
        assertEquals(6, game.gameStatus);
        assertEquals(2, game.planScreen.state);
        fiveUntil(() -> game.gameStatus == 3);
        assertEquals(1, game.trainScreen.scene);
        press(K8);
        press(K5); // 设定日程
        assertEquals(0, game.trainScreen.scene);
        assertFalse(game.trainScreen.restMode);
        toDayMenu();
        press(K8);
        press(K6);
        press(K5); // 休息
        assertEquals(3, game.trainScreen.scene);
        assertEquals(3, game.day);
    }

    @Test
    public void miniGameFromTheDayMenuAndItsConfirmBox() {
        toDayMenu();
        press(K5); // 玩小游戏
        // Opening the mini-game costs 10 stamina at once; its screen shows after two loading
        // frames.
        assertEquals(90, game.stats[6]);
        assertTrue(game.trainScreen.loading);
        frames(2);
        assertEquals(5, game.gameStatus);
        press(K5);
        press(K5);
        assertEquals(2, game.optionScreen.state);
        // LEFT_SOFT during play opens the confirm box, and timer stays still while the box is up.
        press(LEFT_SOFT);
        assertTrue(game.bConfirm);
        int timer = game.optionScreen.timer;
        frames(3);
        assertEquals(timer, game.optionScreen.timer); // the game waits
        press(K5); // 继续游戏
        assertFalse(game.bConfirm);
        press(LEFT_SOFT);
        press(K8);
        press(K5); // 退出小游戏
        assertEquals(3, game.gameStatus);
        assertEquals(1, game.trainScreen.scene);

        // With 5 stamina the cost takes it to -5; after four frames the sick page returns to the
        // day menu without loading the game.
        game.stats[6] = 5;
        press(K5);
        assertEquals(-5, game.stats[6]);
        frames(4); // 生病啦
        assertFalse(game.trainScreen.loading);
        assertEquals(3, game.gameStatus);
    }

    @Test
    public void contestDayPlaysItsRoundsAndAWonOneGoesOn() {
        toDayMenu();
        // Skills of 200 win the round, and Saturday at weekSeed 36 with 102 on Sunday makes the
        // new day a contest day.
        setSkills(200);
        game.month = 5;
        game.day = 13;
        game.weekSeed = 36; // Saturday; Sunday is 复选
        game.trainScreen.schedule[6][0] = 102;
        game.trainScreen.setState(3);
        framesUntil(() -> game.gameStatus == 4);
        assertEquals(1, game.contestScreen.match);
        fiveUntil(() -> game.contestScreen.mode == 1);
        assertEquals(0, game.contestScreen.timer); // the choice of performance
        press(K8);
        press(K5);
        assertEquals(1, game.contestScreen.stageIndex); // 飞翔的蚊子
        assertArrayEquals(new int[] {1, 3, 4, 5, 6, 0}, game.contestScreen.order);
        framesUntil(() -> game.contestScreen.mode == 2); // the performance and its cheers
        assertTrue(game.contestScreen.good_ending);
        fiveUntil(() -> game.contestScreen.match == 2);
        assertEquals(0, game.contestScreen.mode);
    }

    @Test
    public void lostContestShowsTheBadPagesThenGameOver() {
        startContest(1);
        // Skills of 0 lose the round, so the bad pages lead to game over (scene 4) and, 41 frames
        // later, to the main menu.
        setSkills(0);
        fiveUntil(() -> game.contestScreen.mode == 1);
        framesUntil(() -> game.contestScreen.mode == 2);
        assertFalse(game.contestScreen.good_ending);
        fiveUntil(() -> game.gameStatus == 3);
        assertEquals(4, game.trainScreen.scene); // 游戏结束
        frames(41);
        assertEquals(1, game.gameStatus);
        // A second contest start in the same run must leave cid[0][2] with its two quote marks, no
        // more.
        startContest(1); // the audition again in this run, as from a save
        assertEquals(2, game.contestScreen.cid[0][2].chars().filter(c -> c == '"').count());
    }

    @Test
    public void systemMenuSavesOnlyFromTheDayMenu() {
        toDay(1, 1);
        press(LEFT_SOFT);
        assertTrue(game.bMenuing);
        press(K8);
        // Outside the day menu the cursor skips item 1 (保存游戏) and lands on 2.
        assertEquals(2, game.menu); // 保存游戏 is skipped
        press(K5); // 游戏帮助
        assertEquals(2, game.eState);
        frames(5);
        press(RIGHT_SOFT);
        frames(1);
        assertEquals(0, game.eState);
        press(K2);
        assertEquals(0, game.menu);
        press(K5); // 继续游戏
        assertFalse(game.bMenuing);

        toDayMenu();
        press(LEFT_SOFT);
        press(K8);
        // From the day menu item 1 can be reached; inside the menu, LEFT_SOFT then selects as 5
        // does.
        assertEquals(1, game.menu);
        press(K8);
        press(K8);
        press(LEFT_SOFT); // 回主菜单
        assertEquals(1, game.gameStatus);
        assertFalse(game.bMenuing);
    }

    @Test
    public void attributePanelOpensAndClosesOnPound() {
        toDayMenu();
        press(POUND);
        assertTrue(game.bHelp);
        // While the panel is open, the training frame doesn't advance.
        int frame = game.trainScreen.frame;
        frames(2);
        assertEquals(frame, game.trainScreen.frame);
        press(POUND);
        assertFalse(game.bHelp);
    }

    @Test
    public void savedGameLoadsBackIntoTheDayMenu() throws Exception {
        // Deleting the store first makes this save the only record; a missing store throws, and
        // that is ignored.
        try {
            RecordStore.deleteRecordStore("Angel");
        } catch (Exception e) {
        }
        toDayMenu();
        // These values differ from a new game's, so the load below shows that each one is read
        // back.
        game.firstRun = false;
        game.day = 20;
        game.weekSeed = 59;
        game.stats[3] = 123;
        game.trainScreen.schedule[2][1] = 5;
        press(LEFT_SOFT);
        press(K8);
        press(K5); // 保存游戏
        // 25 frames let the save run; bSave clears when it is done.
        frames(25);
        assertFalse(game.bSave);

        // A fresh canvas on the same MIDlet holds only what the record store gives back.
        game = new GameCanvas(angel);
        game.setState(1);
        press(K8);
        press(K5); // 读取游戏
        assertEquals(3, game.gameStatus);
        assertEquals(1, game.trainScreen.scene);
        assertEquals(20, game.day);
        assertEquals(59, game.weekSeed);
        assertEquals(123, game.stats[3]);
        assertEquals(5, game.trainScreen.schedule[2][1]);
        assertEquals("Mei", game.playerNames[1]);
        assertFalse(game.firstRun);
    }

    @Test
    public void wonFinalPlaysTheEndingToTheMainMenu() {
        game.resetGame();
        game.playerNames[0] = "Wan";
        game.playerNames[1] = "Mei";
        game.trainScreen.setState(5); // as the final's last page hands on
        game.setState(3);
        boolean replayed = false;
        // Each step handles whichever screen is up, for at most 5000 steps, until the main menu
        // returns.
        for (int i = 0; i < 5000 && game.gameStatus != 1; i++) {
            if (game.gameStatus == 5) {
                if (game.optionScreen.state == 1) press(K5);
                // The first ending game scores 0 and the replay 2000 (20 hits); the ending game
                // keeps its raw score, and 1500 or more picks the happy ending checked at frame
                // 107.
                playMiniGame(replayed ? 20 : 0);
                press(K5);
            } else if (game.gameStatus == 3 && game.trainScreen.frame == 85) {
                frames(1);
                // endingFlag is 0 after the score of 0 and 1 after the replay; LEFT_SOFT answers 是
                // and replays, RIGHT_SOFT answers 否.
                assertEquals(replayed ? 1 : 0, game.trainScreen.endingFlag);
                press(replayed ? RIGHT_SOFT : LEFT_SOFT); // 是 plays it again, then 否
                replayed = true;
            } else if (game.gameStatus == 6 && game.trainScreen.frame == 107) {
                assertEquals(2, game.planScreen.menuIndex); // the happy ending
                press(K5);
            } else {
                frames(1);
                // Contest and text screens go on with 5; on other screens the frames just run.
                if (game.gameStatus == 4 || game.gameStatus == 6) press(K5);
            }
        }
        assertTrue(replayed);
        assertEquals(1, game.gameStatus);
        assertEquals(12, game.month);
    }

    @Test
    public void hiddenGamePausesUntilAKey() {
        toDayMenu();
        // hideNotify pauses the game; the first key only resumes it, so the day-menu cursor stays
        // at 0.
        game.hideNotify();
        assertTrue(game.bPause);
        frames(3);
        press(K8);
        assertFalse(game.bPause);
        assertEquals(0, game.trainScreen.cursor); // the key only resumed
    }
}
