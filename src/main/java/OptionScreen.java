/*
 * Runs a timed dance-step mini-game inside the caller's frame loop: paint draws the current state
 * and also reads the one key code in game.keyEven, so input and drawing happen together once a
 * frame. The chooser (state 0), or the caller's mode 1, leads to a wait for 5. Then come 20 beats,
 * in each of which the shown direction can score 100 once, and then a score page. Leaving stores
 * the result in game.miniGameScore and hands control back to the training screen through leave.
 * reset must run before each use, because it sets the starting state from mode.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The mini-game screen: a dance-step game. Mode 0 lets the player pick one of three games, mode
 * 1 plays the gameIndex the caller set. State 0 picks, 1 waits for 5, 2 runs the game and 3 shows
 * the score.
 */
public final class OptionScreen extends Scene {
    public GameCanvas game;
    public int mode;
    public int gameIndex;
    public boolean freePlay;
    public int state;
    public int cursor;
    public int timer;
    public int beats;
    public int direction;
    /**
     * Set once the shown step has scored and cleared by each new step, so a held or repeated press
     * scores only once a beat.
     */
    public boolean hit;
    public int score;
    public String[] options = {"初级舞步", "中级舞步", "高级舞步", "返回"};
    // Up, down, left and right, in the order of keyEven 2, 3, 4 and 5.
    public String directions = "上下左右";

    public OptionScreen(GameCanvas g) {
        super(g);
        game = g;
    }

    /**
     * Keeps mode, gameIndex and freePlay, which the caller sets.
     */
    public final void reset() {
        state = mode == 0 ? 0 : 1;
        cursor = 0;
        timer = 0;
        beats = 0;
        score = 0;
    }

    public final void paint(Graphics g) {
        game.drawCheckerBox(g, 0, 0, width, height, 0);
        int key = game.keyEven;
        switch (state) {
            case 0:
                GameCanvas.drawShadowText(g, "小游戏", width / 2, 30, 0xffffff, Graphics.HCENTER | Graphics.TOP);
                GameCanvas.drawPanel(g, width / 2 - game.buttonWidth / 2, height - game.barHeight, game.buttonWidth, game.barHeight);
                game.drawOptions(g, options, cursor, timer);
                // A two-column grid: left and right step 1, up and down step 2.
                int old = cursor;
                if (key == 4 || key == 5) cursor += key == 4 ? -1 : 1;
                if (key == 2 || key == 3) cursor += key == 2 ? -2 : 2;
                // Only the range is checked, so right from 1 lands on 2, and down from 2 is
                // refused because 2 + 2 = 4 is past the four options.
                if (cursor < 0 || cursor >= options.length) cursor = old;
                // 5 on a game (cursor 0 to 2) opens its wait page; 5 on 返回 (cursor 3), or the key
                // coded 1, leaves.
                if (key == 6 && cursor < 3) {
                    gameIndex = cursor;
                    state = 1;
                } else if (key == 6 || key == 1) {
                    leave();
                }
                break;
            case 1:
                GameCanvas.drawShadowText(g, options[gameIndex], width / 2, 40, 0xffffff, Graphics.HCENTER | Graphics.TOP);
                GameCanvas.drawShadowText(g, "按5键开始", width / 2, 70, 0xffff00, Graphics.HCENTER | Graphics.TOP);
                if (key == 6) {
                    state = 2;
                    timer = 0;
                }
                break;
            case 2:
                // A new step every beat: 12, 9 or 6 frames for games 0, 1 and 2.
                if (timer > beats * (12 - 3 * gameIndex)) {
                    // Worked at game 1: the first frame here has timer 1 > 0 and shows step 1,
                    // step 2 waits for timer 10 (> 9), and after step 20 the check at timer 181 (>
                    // 180) ends the game without a new step.
                    if (beats == 20) {
                        state = 3;
                        break;
                    }
                    beats++;
                    direction = Math.abs(game.random.nextInt()) % 4;
                    hit = false;
                }
                game.drawFrameImage(g, width / 4, 81, gameIndex + 1, timer, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawImage(game.subgameImgs[direction], width * 3 / 4, 56, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawShadowText(g, directions.substring(direction, direction + 1), width * 3 / 4, 50, 0xff0000, Graphics.HCENTER | Graphics.TOP);
                GameCanvas.drawShadowText(g, "得分 " + score, width / 2, 4, 0xffffff, Graphics.HCENTER | Graphics.TOP);
                // One hit a beat, for the direction shown.
                if (!hit && key == direction + 2) {
                    hit = true;
                    score += 100;
                }
                break;
            case 3:
                GameCanvas.drawShadowText(g, "得分 " + score, width / 2, 40, 0xffffff, Graphics.HCENTER | Graphics.TOP);
                GameCanvas.drawShadowText(g, "按5键结束", width / 2, 70, 0xffff00, Graphics.HCENTER | Graphics.TOP);
                if (key == 6) {
                    // Free play keeps the raw score; otherwise every 200 points count as one, so 5
                    // hits (500) give 2.
                    game.miniGameScore = freePlay ? score : score / 200;
                    leave();
                }
                break;
        }
        // keyEven is cleared after every frame, so a press acts on one paint only; timer counts
        // frames in every state.
        timer++;
        game.keyEven = -1;
    }

    /**
     * Back to the day menu after free play, to the next frame of the ending, or to the training
     * day, whose gain takes miniGameScore.
     */
    public final void leave() {
        // The ending (scene 5) is handled whatever freePlay says: its frame is advanced so the
        // ending moves on past the mini-game.
        if (freePlay && game.trainScreen.scene != 5) {
            game.trainScreen.setState(1);
            game.setState(3);
        } else if (game.trainScreen.scene == 5) {
            game.trainScreen.frame++;
            game.setState(3);
        } else {
            game.setState(3);
            game.trainScreen.setState(2);
        }
    }
}
