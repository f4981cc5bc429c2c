/*
 * Draws the title menu and switches to the help or about page, both drawn by canvas.drawIntro. A
 * confirm press starts a new game, loads a saved one, opens a page, or sets canvas.bQuit. The back
 * key returns from a page with the cursor on the item that opened it. keyEven is cleared after
 * each paint, so a key acts once.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScene extends Scene
{
    public GameCanvas canvas;
    public String menuItems[] =
    {
        "新的游戏", "读取游戏", "游戏帮助", "游戏关于", "退出游戏"
    };
    /**
     * Index into menuItems, kept in 0-4.
     */
    public int cursor;
    public int imageTick;
    /**
     * 0 for the menu, 1 for help, 2 for about.
     */
    public int state;

    public MenuScene(GameCanvas canvas)
    {
        super(canvas);
        this.canvas = canvas;
        reset();
    }

    public final void reset()
    {
        cursor = 0;
        imageTick = 0;
        state = 0;
    }

    public final void paint(Graphics g)
    {
        switch (state)
        {
        case 0:
            g.drawImage(canvas.titleImgs[0], width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xffffff);
            for (int i = 0; i < menuItems.length; i++)
            {
                // Rows are 13 pixels apart from y 55: row 0 at 55, row 1 at 68.
                g.drawString(menuItems[i], width / 2, 55 + i * (1 + lineHeight), Graphics.HCENTER | Graphics.TOP);
            }



            // The image's bottom sits 4 pixels below the row after the cursor, framing
            // the selected item. The item name is redrawn over it in orange.
            g.drawImage(canvas.titleImgs[1], width / 2, 55 + (cursor + 1) * (1 + lineHeight) + 4, Graphics.HCENTER | Graphics.BOTTOM);

            g.setColor(0xff9900);
            g.drawString(menuItems[cursor], width / 2, 55 + (cursor + 1) * (1 + lineHeight) + 4 - canvas.titleImgs[1].getHeight() / 2 - 6, Graphics.HCENTER | Graphics.TOP);
            break;
        case 1:
        case 2:
            canvas.drawIntro(g, canvas.eType);
            break;
        default:
            break;
        }
        imageTick++;
        handleInput();
    }

    private void handleInput()
    {
        if (canvas.keyEven == 2 || canvas.keyEven == 4)
        {
            if (state != 1 && state != 2)
            {
                cursor--;
                if (cursor < 0)
                {
                    cursor = 0;
                }
            }
        }
        if (canvas.keyEven == 3 || canvas.keyEven == 5 )
        {
            // On the help and about pages, down scrolls through canvas.endY and eTimer instead of
            // moving the cursor.
            if (state == 1 || state == 2)
            {
                // On those pages, down cuts endY by 57 but never below 11. Once it reaches
                // 11, down adds 3 to eTimer instead.
                if (canvas.endY > 11)
                {
                    canvas.endY -= 57;
                    if (canvas.endY <= 11)
                    {
                        canvas.endY = 11;
                    }
                }
                else
                {
                    canvas.eTimer += 3;
                }
            }
            else
            {
                cursor++;
                if (cursor >= menuItems.length)
                {
                    cursor = menuItems.length - 1;
                }
            }
        }

        if (canvas.keyEven == 6)
        {
            if (state == 0)
            {
                switch (cursor)
                {
                case 0:
                    canvas.planScreen.setState(0);
                    canvas.setState(6);
                    // The first-run hint is set before resetGame, in the same order as in the load
                    // fallback below.
                    if (canvas.firstRun)
                    {
                        canvas.textLines = canvas.splitText("/01方向键选择行动项，按5键后进入日程安排模块，方向键选择日期，再次按5键，确定该日的行动", canvas.planScreen.linesPerPage);
                    }
                    canvas.resetGame();
                    break;

                case 1:
                    // The game is reset before loading. If loading fails, it is reset again and a
                    // new game starts.
                    canvas.resetGame();
                    if (!canvas.loadGame())
                    {
                        canvas.resetGame();
                        canvas.planScreen.setState(0);
                        canvas.setState(6);
                        if (canvas.firstRun)
                        {
                            canvas.textLines = canvas.splitText("/01方向键选择行动项，按5键后进入日程安排模块，方向键选择日期，再次按5键，确定该日的行动", canvas.planScreen.linesPerPage);
                        }
                    }
                    else
                    {
                        canvas.trainScreen.setState(1);
                        canvas.setState(3);
                    }
                    break;

                case 2:
                    state = 1;
                    imageTick = 0;
                    // Each page starts scrolled at endY 100 with eTimer 0, and eType picks help
                    // (0) or about (1).
                    canvas.endY = 100;
                    canvas.eType = 0;
                    canvas.eTimer = 0;
                    break;

                case 3:
                    state = 2;
                    imageTick = 0;
                    canvas.endY = 100;
                    canvas.eType = 1;
                    canvas.eTimer = 0;
                    break;

                case 4:
                    canvas.bQuit = true;
                    break;

                default:
                    break;
                }
            }
        }

        if (canvas.keyEven == 1)
        {
            imageTick = 0;
            if (state == 1)
            {
                cursor = 2;
            }
            if (state == 2)
            {
                cursor = 3;
            }
            state = 0;
        }
        canvas.keyEven = -1;
    }
}
