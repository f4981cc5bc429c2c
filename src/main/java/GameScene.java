/*
 * Runs the story and performance flow of a match. paint draws the current mode and then calls
 * handleInput, which acts on the pending key. changeMode switches mode and loads that mode's first
 * text node from cid[match]. Mode 1 either shows a topic menu (matches 1-4) or plays a 251-tick
 * performance. After that, selectStatus scores the stats against level[match] and sets
 * good_ending. All of this shares state on canvas, including keyEven, the image sets and
 * planScreen.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScene extends Scene
{
    public GameCanvas canvas;
    /**
     * Counts paint ticks in the current mode. changeMode and the text-paging branches set it back
     * to 0.
     */
    public int timer;

    public int mode;
    /*
      0 stage pre
      1 match
      2 stage after
      3 stage info
      4 end
     */
    public int stage_nodes[][] =
    {
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {4, 2, 1, 2, 1, 4, 3, 3, 3, 2, 4},
        {4, 2, 1, 2, 1, 5, 4, 4, 3, 2, 4},
        {5, 3, 2, 3, 2, 6, 5, 6, 4, 12, 11},
        {6, 5, 4, 5, 5, 7, 6, 7, 6, 0, 0}
    };
    /**
     * Column into stage_nodes, mNodes and cid, and index into level. Row r of stage_nodes gives,
     * per match, the cid node where mode r's run of text starts; row 4 is where the bad-result
     * stage info starts.
     */
    public int match;
    /**
     * In the topic menu smenu is the chosen item and displayIndex the first row shown. In text
     * modes displayIndex is the first line of the current node on screen.
     */
    public int smenu;
    public int displayIndex;
    public String text[];
    /**
     * Offset of the current node from the start of the mode's run in stage_nodes.
     */
    public int lineIndex;
    /**
     * Picks the stageWeights row that selectStatus scores and, plus one, the frame set played in
     * mode 1.
     */
    public int stageIndex;
    public boolean good_ending;

    /**
     * 0 before scoring, otherwise selectStatus's result: 1 for a pass, 2 for a fail. Matches 5-7
     * carry it from their first performance to their second.
     */
    public int status;

    //select over
    public String end_bad[] = new String[3];
    public String end_good[] = new String[4];
    //stage infomation
    public String stage[] = new String[7];

    /**
     * Node count of cid for each of the matches 0-10.
     */
    public int mNodes[] = {7, 7, 6, 7, 6, 8, 7, 8, 8, 12, 11};

    //Pre
    public String cid[][];
    //select
    public String topics[][] =
    {
        {
            "初恋",
            "中了五百万",
            "假如自己是周杰伦",
            "放电",
            "明天就要高考",
            "过独木板桥"
        },
        {
            "绝症的少女",
            "飞翔的蚊子",
            "音乐喷泉",
            "闪耀的明星",
            "少女居里夫人",
            "罗拉快跑"
        }
    };
    //Cheer
    public String cheers[] =
    {
        "，我们支持你!", "，我们爱你!", "，真是太棒啦!"
    };
    //Select Menu
    public int order[] = new int[]
    {
        1, 2, 3, 4, 5, 6
    };
    /**
     * Number of topics not yet chosen. The menu shows and scrolls only over the first orderCount
     * entries of order.
     */
    public int orderCount = 6;
    /**
     * One row per stageIndex and one column per stat index passed to getStatTotal.
     */
    public int stageWeights[][] =
    {
        {
            2, 1, 1, 1, 1, 3
        }
        , {
            1, 3, 1, 2, 1, 1
        }
        , {
            1, 2, 3, 1, 1, 1
        }
        , {
            1, 1, 2, 1, 3, 1
        }
        , {
            3, 1, 1, 1, 2, 1
        }
        , {
            1, 1, 1, 3, 1, 2
        }
    };
    /**
     * Pass mark per match, for matches 0-8 only. changeMode does not score matches 9 and 10, so
     * level[9] is never read.
     */
    public int level[] =
    {
        50, 70, 80, 90, 100, 110, 115, 120, 125
    };

    /**
     * Ten drops as {x, y}. This class only moves them.
     */
    public int rain[][] = new int[10][2];
    public int movie_count;

    public GameScene(GameCanvas canvas)
    {
        super(canvas);
        movie_count = 0;
        status = 0;
        // cid[match] gets mNodes[match] slots, which stay null here.
        cid = new String[mNodes.length][];
        for (int i = 0; i < mNodes.length; i++)
        {
            cid[i] = new String[mNodes[i]];
        }
        this.canvas = canvas;
    }

    /**
     * Restores the full topic list and clears the counters. match, mode, stageIndex, lineIndex and
     * good_ending keep their values.
     */
    public final void reset()
    {
        timer = 0;
        smenu = 0;
        displayIndex = 0;
        order = new int[]
        {
            1, 2, 3, 4, 5, 6
        };
        orderCount = 6;
        status = 0;
        movie_count = 0;
    }

    public final void paint(Graphics g)
    {

        switch (mode)
        {
        case 0:
        case 2:
        case 3:
        case 4:
            // After-stage of matches 9 and 10 plays movie frame set 3 (match 9) or 2 (match 10),
            // one frame per paint.
            if ((match == 9 || match == 10) && mode == 2)
            {
                canvas.drawMainScene(g, 3, false, timer);
                canvas.drawFrameImage(g, width / 2, 81, match != 9 ? 2 : 3, movie_count, Graphics.HCENTER | Graphics.BOTTOM);
                movie_count++;
            }
            else
            {
                // Background 0 in the ending mode 4, 3 in every other text mode.
                canvas.drawMainScene(g, mode != 4 ? 3 : 0, true, timer);
            }
            GameCanvas.drawBox(g, width / 2 - canvas.buttonWidth / 2, height - 2 - canvas.barHeight + 2 - 14, 40, 14, 0x753C42);
            g.setColor(255, 255, 255);
            // The speaker name comes from playerNames[speaker - 1]. Speaker 0 shows no name.
            if (canvas.speaker != 0 && canvas.playerNames[canvas.speaker - 1] != null)
            {
                g.drawString(canvas.playerNames[canvas.speaker - 1], width / 2 - canvas.buttonWidth / 2 + 20, height - 2 - canvas.barHeight + 2 - 7 - lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
            }

            // drawLines takes and returns timer, so text display runs on the same counter that
            // handleInput resets.
            timer = canvas.planScreen.drawLines(g, timer, text, displayIndex);
            break;

        case 1:
            canvas.drawMainScene(g, 3, false, timer);
            // The topic menu shows only while timer is 0. Choosing a topic increments timer, and
            // the performance starts on the next paint.
            if ((match >= 1) && (match <= 4) && (timer == 0))
            {
                g.setColor(100, 200, 240);
                // The highlight row is smenu - displayIndex, drawn with the same (row - 1) offset
                // as the topic rows below.
                g.fillRect(width / 2 - 45, height - canvas.barHeight / 2 + (smenu - displayIndex - 1) * lineHeight, 90, lineHeight);
                g.setColor(0);
                for (int i = 0; i < canvas.planScreen.linesPerStep && i + displayIndex < orderCount; i++)
                {
                    // order entries are 1-based indexes into topics[1]. A 0 among the first
                    // orderCount entries would index -1.
                    g.drawString(topics[1][order[displayIndex + i] - 1], width / 2, height - canvas.barHeight / 2 + (i - 1) * lineHeight, Graphics.HCENTER | Graphics.TOP);
                }
                // An arrow shows only when items are hidden above, or below at 206.
                if (displayIndex > 0)
                {
                    canvas.drawCursor(g, width / 2, height - canvas.barHeight + 4, 0);
                }
                if (displayIndex < orderCount - canvas.planScreen.linesPerStep)
                {
                    canvas.drawCursor(g, width / 2, height, 1);
                }
                handleInput();
                // Returning here skips timer++, so timer stays 0 until a topic is chosen.
                return;
            }
            if ((timer >= 0) && (timer <= 250))
            {
                canvas.drawFrameImage(g, width / 2, 81, stageIndex + 1, timer, Graphics.HCENTER | Graphics.BOTTOM);

                GameCanvas.drawBox(g, width / 2 - canvas.buttonWidth / 2, height - 2 - canvas.barHeight + 2 - 14, 40, 14, 0x753C42);
                // At ticks 150, 154, ... 250, only the first drop outside the band between half
                // and full background height is moved back to the bottom, one drop per tick.
                if ((timer >= 150) && (timer <= 250) && ((timer - 150) % 4 == 0))
                {
                    for (int i = 0; i < rain.length; i++)
                    {
                        if ((rain[i][1] > 28 + canvas.backgroundImages[0].getHeight()) || (rain[i][1] < 28 + canvas.backgroundImages[0].getHeight() / 2))
                        {
                            rain[i][1] = (28 + canvas.backgroundImages[0].getHeight());
                            // The remainder keeps the sign of nextInt, so x lands within 59 pixels
                            // either side of the centre.
                            rain[i][0] = (width / 2 + canvas.random.nextInt() % 60);
                            break;
                        }
                    }
                }
                // The first 31 ticks announce the performer. After that the audience cheers.
                if ((timer >= 0) && (timer <= 30))
                {
                    g.setColor(0);
                    g.drawString(canvas.playerNames[1] + "开始表演", width / 2, height - 2 - canvas.barHeight / 2 - lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    g.setColor(255, 255, 255);
                    g.drawString("观众", width / 2 - canvas.buttonWidth / 2 + 20, height - 2 - canvas.barHeight + 2 - 7 - lineHeight / 2, Graphics.HCENTER | Graphics.TOP);

                    g.setColor(0);
                    // The cheer changes every 50 ticks: timer 31-49 gives cheers[0], 50-99
                    // cheers[1], 100-149 cheers[2], and 150 wraps to cheers[0].
                    g.drawString(canvas.playerNames[1] + cheers[timer / 50 % 3], width / 2, height - 2 - canvas.barHeight / 2 - lineHeight / 2, Graphics.HCENTER | Graphics.TOP);
                }
            }

            if (timer == 251)
            {
                // First performance of matches 5-7. Mode is set to 0 without changeMode, so the
                // text changeMode(1) loaded and lineIndex 0 stay. handleInput then walks nodes
                // from row 1 with statusExtra.
                if ((match >= 5) && (match <= 7) && (status == 0))
                {
                    status = selectStatus();
                    mode = 0;
                    timer = 0;
                }
                else
                {
                    // changeMode(2) reads status, so status is cleared only after it.
                    changeMode(2);
                    status = 0;
                }
                // The performance frames are dropped, and the girl images are loaded again if
                // absent.
                canvas.movieImages = null;

                if (canvas.girlImages == null)
                {
                    canvas.girlImages = canvas.loadPngs("/girl.bin");
                }
            }
            break;
        default:
            break;
        }
        timer++;
        handleInput();
    }

    private void handleInput()
    {
        // Menu keys apply only while the topic menu is showing.
        if ((match >= 1) && (match <= 4) && mode == 1 && timer == 0)
        {
            if (canvas.keyEven == 2 || canvas.keyEven == 4)
            {
                smenu--;
                if (smenu < 0)
                {
                    smenu = 0;
                }
                // Keeps the selection on screen: moving up past the first visible row scrolls up
                // to it.
                if (displayIndex > smenu)
                {
                    displayIndex = smenu;
                }
            }
            if (canvas.keyEven == 3 || canvas.keyEven == 5)
            {
                smenu++;
                if (smenu >= orderCount)
                {
                    smenu = orderCount - 1;
                }
                // With linesPerStep 3, moving to smenu 3 while displayIndex is 0 sets displayIndex
                // to 1, so rows 1-3 show.
                if (displayIndex <= smenu - canvas.planScreen.linesPerStep)
                {
                    displayIndex = smenu - canvas.planScreen.linesPerStep + 1;
                }
                System.out.println("menuIndex " + smenu + " display_index " + displayIndex);
            }
            // Choosing a topic takes its number as stageIndex, zeroes its entry so it can't be
            // picked again, and shrinks orderCount. timer++ ends the menu.
            if (canvas.keyEven == 6)
            {
                stageIndex = order[smenu] - 1;
                order[smenu] = 0;
                orderCount--;
                timer++;
                for (int i = 0; i < order.length; i++)
                {
                    System.out.print(order[i] + " ");
                }
                System.out.println("");
                GameCanvas.sort(order);
                for (int i = 0; i < order.length; i++)
                {
                    System.out.print(order[i] + " ");
                }
                System.out.println("");
            }
            // Clearing keyEven makes each key act on one paint only.
            canvas.keyEven = -1;
            return;
        }
        if (canvas.keyEven == 6)
        {
            switch (mode)
            {
            case 0:
            case 2:
            case 3:
                int extra = 0;
                // In stage info, a bad result reads from row 4 and stops after its first node.
                if ((mode == 3) && (!good_ending))
                {
                    extra = 1;
                }
                // A press while pageBreak is set only moves timer to linesPerStep and clears the
                // flag. The page turns on a later press.
                if (canvas.planScreen.pageBreak && (match != 9 || match != 0))
                {
                    timer = canvas.planScreen.linesPerStep;
                    canvas.planScreen.pageBreak = false;
                    break;
                }
                // Turns a page while lines remain past this one.
                if (displayIndex < this.text.length - canvas.planScreen.linesPerStep)
                {
                    displayIndex += canvas.planScreen.linesPerStep;
                }
                else
                {
                    // after a performance in matches 5-7 the texts start one node further
                    int statusExtra = 0;
                    if ((match >= 5) && (match <= 7) && (status != 0) && (mode == 0))
                    {
                        statusExtra = 1;
                    }
                    // End of the mode's run. When extra is 1 the short-circuit skips reading row
                    // 5, which doesn't exist. For match 1 in mode 0 the run is 2 - 0 - 1 = 1: node
                    // 0, then node 1, then changeMode(1).
                    if ((extra == 1) || (lineIndex >= stage_nodes[mode + statusExtra + extra + 1][match] - stage_nodes[mode + statusExtra + extra][match] - 1))
                    {
                        // A passed match 1-3 goes straight to the next match's mode 0.
                        if ((match >= 1) && (match <= 3) && (mode == 3) && (good_ending))
                        {
                            match++;
                            changeMode(0);
                        }
                        else
                        {
                            // Matches 9 and 10 skip the performance mode. After their movie,
                            // control passes to canvas state 3 with trainScreen.frame advanced.
                            if (match == 9 || match == 10)
                            {
                                System.out.println("change mode " + mode);
                                if (mode == 0)
                                {
                                    // Girl images are released and collected before the movie set
                                    // loads, so both sets are not held at once.
                                    canvas.girlImages = null;
                                    System.gc();
                                    if (canvas.movieImages == null)
                                    {
                                        canvas.movieImages = canvas.loadPngs("/movie.bin");
                                    }
                                    System.gc();
                                    System.out.println("change mode 2" + mode);
                                    changeMode(2);
                                }
                                else if (mode == 2)
                                {
                                    canvas.trainScreen.frame++;
                                    canvas.setState(3);
                                }
                            }
                            else
                            {
                                if (mode == 0)
                                {
                                    canvas.girlImages = null;
                                    System.gc();
                                    if (canvas.movieImages == null)
                                    {
                                        canvas.movieImages = canvas.loadPngs("/movie.bin");
                                    }
                                    System.gc();
                                }
                                changeMode(mode + 1);
                            }
                        }
                    }
                    else
                    {
                        // Moves to the next node of the run and shows it from its first line.
                        lineIndex++;
                        this.text = canvas.splitText(cid[match][(stage_nodes[mode + statusExtra + extra][match] + lineIndex)], canvas.planScreen.linesPerPage);
                        displayIndex = 0;
                    }
                    // Each new page or node starts its display from timer 0.
                    timer = 0;
                    canvas.planScreen.pageBreak = true;
                    break;
                }

                timer = 0;
                canvas.planScreen.pageBreak = true;
                break;

            case 4:
                if (canvas.planScreen.pageBreak)
                {
                    timer = canvas.planScreen.linesPerStep;
                    canvas.planScreen.pageBreak = false;
                    break;
                }
                if (displayIndex < text.length - canvas.planScreen.linesPerStep)
                {
                    displayIndex += canvas.planScreen.linesPerStep;
                    canvas.planScreen.pageBreak = true;
                    break;
                }
                // A good ending shows up to end_good.length texts, from stage when match is 8. A
                // bad one shows end_bad's three texts. Then trainScreen gets state 5 (match 8), 1
                // or 4, and the canvas goes to state 3.
                if (good_ending)
                {
                    if (lineIndex < end_good.length - 1)
                    {
                        lineIndex++;
                        if (match == 8)
                        {
                            text = canvas.splitText(stage[lineIndex], canvas.planScreen.linesPerPage);
                        }
                        else
                        {
                            text = canvas.splitText(end_good[lineIndex], canvas.planScreen.linesPerPage);
                        }
                    }
                    else
                    {
                        if (match == 8)
                        {
                            canvas.trainScreen.setState(5);
                        }
                        else
                        {
                            canvas.trainScreen.setState(1);
                        }
                        canvas.setState(3);
                    }
                }
                else if (lineIndex < end_bad.length - 1)
                {
                    lineIndex++;
                    text = canvas.splitText(end_bad[lineIndex], canvas.planScreen.linesPerPage);
                }
                else
                {
                    canvas.trainScreen.setState(4);
                    canvas.setState(3);
                }
                displayIndex = 0;
                canvas.planScreen.pageBreak = true;
                break;

            default:
                break;
            }
        }
        canvas.keyEven = -1;
    }

    public final void selectMatch(int i)
    {
        System.out.println("index " + i);
        int ai[] = {
            0, 1, 5, 6, 7, 8
        };
        // Maps the 1-based choice to a match: 1→0, 2→1, 3→5, 4→6, 5→7, 6→8. Values outside 1-6
        // throw.
        match = ai[i - 1];
    }

    public final void changeMode(int i)
    {
        // Every mode starts from its first node and line, with timer and menu selection at 0.
        mode = i;
        timer = 0;
        smenu = 0;
        displayIndex = 0;
        lineIndex = 0;
        System.out.println("changeMode game_mode " + mode);
        switch (mode)
        {
        case 0:
        case 2:
            if (mode == 2)
            {
                if ((match >= 5) && (match <= 7))
                {
                    // A failed first performance of matches 5-7 is final. Otherwise the stage just
                    // performed is scored.
                    if (status == 2)
                    {
                        good_ending = false;
                    }
                    else
                    {
                        selectStatus();
                    }
                }
                else if (match <= 8)
                {
                    selectStatus();
                }
            }
            System.out.println("game_mode " + mode + " matchIndex " + match);
            // Shows the first node of this mode's run.
            text = canvas.splitText(cid[match][(stage_nodes[mode][match])], canvas.planScreen.linesPerPage);
            break;

        case 1:
            // For matches 5-7, the second performance uses rows 0, 2, 4 and the first (status 0)
            // rows 1, 3, 5. These are the two rows selectStatus checks for the match. Matches 1-4
            // keep the stageIndex chosen in the menu.
            if (status != 0)
            {
                if (match == 5)
                {
                    stageIndex = 0;
                }
                if (match == 6)
                {
                    stageIndex = 2;
                }
                if (match == 7)
                {
                    stageIndex = 4;
                }
            }
            else
            {
                if (match == 5)
                {
                    stageIndex = 1;
                }
                if (match == 6)
                {
                    stageIndex = 3;
                }
                if (match == 7)
                {
                    stageIndex = 5;
                }
                if (match == 8)
                {
                    stageIndex = 0;
                }
                if ((match == 5) || (match == 6) || (match == 7))
                {
                    // The first performance of matches 5-7 also loads row 1's text here, for the
                    // mode 0 pass that follows at timer 251.
                    text = canvas.splitText(cid[match][(stage_nodes[mode][match])], canvas.planScreen.linesPerPage);
                }
            }
            break;

        case 3:
            int extra = 0;
            if (!good_ending)
            {
                extra = 1;
            }
            // Stage info starts at row 3 after a pass, row 4 after a fail.
            text = canvas.splitText(cid[match][(stage_nodes[3 + extra][match])], canvas.planScreen.linesPerPage);
            break;

        case 4:
            if (good_ending)
            {
                // A good ending sets canvas.bBile. A bad one sets stats[7] to 5.
                canvas.bBile = true;
                if (match == 8)
                {
                    text = canvas.splitText(stage[0], canvas.planScreen.linesPerPage);
                }
                else
                {
                    text = canvas.splitText(end_good[0], canvas.planScreen.linesPerPage);
                }
            }
            else
            {
                canvas.stats[7] = 5;
                text = canvas.splitText(end_bad[0], canvas.planScreen.linesPerPage);
            }
            break;

        default:
            break;
        }
        if ((mode == 0) && (match == 0))
        {
            // The audition of match 0 draws a random topic and appends it, in quotes, to nodes 2
            // and 3.
            stageIndex = Math.abs(canvas.random.nextInt()) % 6;
            // A topic left by an earlier audition in this run is cut off first.
            for (int n = 2; n <= 3; n++)
            {
                int cut = cid[0][n].indexOf('"');
                if (cut >= 0)
                {
                    cid[0][n] = cid[0][n].substring(0, cut);
                }
                cid[0][n] += "\"" + topics[0][stageIndex] + "\"";
            }
        }
    }

    private int selectStatus()
    {
        // Matches 0-4 and 8 score one stage, the row for stageIndex.
        if ((match <= 4) || (match == 8))
        {
            int num = 0;
            for (int i = 0; i < 6; i++)
            {
                num += stageWeights[stageIndex][i] * canvas.getStatTotal(i);
            }
            // With num 1000 and stats[7] 50, num2 = 100 + 10 - 10 = 100, which passes match 5's
            // mark of 100.
            int num2 = num / 10 + (canvas.stats[7] / 5 - 10);
            if (num2 >= level[match])
            {
                good_ending = true;
            }
            else
            {
                good_ending = false;
            }
        }
        else
        {
            // Matches 5-7 must pass with the rows of both stages performed, (match - 5) * 2 and
            // the next. The first failure gives the bad result.
            for (int j = 0; j < 2; j++)
            {
                int num = 0;
                for (int k = 0; k < 6; k++)
                {
                    num += stageWeights[(match - 5) * 2 + j][k] * canvas.getStatTotal(k);
                }
                int num2 = num / 10 + (canvas.stats[7] / 5 - 10);
                if (num2 < level[match])
                {
                    good_ending = false;
                    break;
                }
                good_ending = true;
            }

        }
        // The result is stored as status by the caller at timer 251. changeMode ignores it.
        if(good_ending)
            return 1;
        return 2;
    }
}
