import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text entry for one player-name slot, at most maxLen characters long.
 */
public final class NameInputBox extends TextBox implements CommandListener {

    public GameCanvas game;
    public int slot;
    private Command cancelCommand;
    private Command okCommand;

    public NameInputBox(GameCanvas g, String label, String txt, int maxLen, int index) {
        super(label, txt, maxLen, TextField.ANY);

        game = g;
        slot = index;
        cancelCommand = new Command("取消", Command.CANCEL, 1);
        okCommand = new Command("确定", Command.OK, 1);

        addCommand(cancelCommand);
        addCommand(okCommand);

        setCommandListener(this);
    }

    /**
     * Receives events from the commands. There are two commands, the cancel
     * button and the OK button.
     *
     * @param c
     *            Reference to the incoming command.
     * @param d
     *            Reference to the current displayable menu.
     */
    @Override
    public final void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // OK on empty text keeps the box open and the slot unchanged.
            if (getString().length() == 0) {
                return;
            } else {

                // Names are cut to three characters to fill the three-character placeholder.
                if (getString().length() > 3) {
                    game.playerNames[slot] = getString().substring(0, 3);
                } else {
                    game.playerNames[slot] = getString();
                }
            }
        }

        // Cancel and OK both unlock the plan screen, clear nameEven and return to the canvas.
        // After cancel the slot keeps its previous value.
        game.planScreen.waitingForPick = false;
        game.nameEven = -1;
        game.midlet.display.setCurrent(game);
    }
}
