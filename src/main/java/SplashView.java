/*
 * Splash screen: on white, draws one logo for frames 0 to 44 and another for frames 45 to 54, then
 * moves the game to state 1 at frame 55 or on any key press.
 */
import javax.microedition.lcdui.Graphics;

final public class SplashView extends Scene {
    public GameCanvas game;
    public int step;



    public SplashView(GameCanvas g) {
        super(g);
        game = g;

        reset();
    }

    public final void reset() {
        step = 0;
    }

    public final void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        if (step >= 0 && step <= 44) {
            g.drawImage(
                game.logoImgs[0], width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        } else if (step >= 45 && step <= 54) {
            g.drawImage(
                game.logoImgs[1], width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        step++;

        if(step >= 55) {
            game.setState(1);
        }

        advance();
    }

    private void advance() {
        // keyEven of -1 means no key is pending.
        if (game.keyEven == -1) {
            return;
        }

        game.setState(1);

        game.keyEven = -1;
    }
}
