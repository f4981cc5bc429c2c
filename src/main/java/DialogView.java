/*
 * Shows dialog text over the main scene in three modes and pages through it on key code 6. reset
 * picks the text for the current state and splits it into lines. paint draws one frame, lets
 * advance react to the pending key, then increments the counter lineOffset that all three methods
 * share. drawLines reveals the page and fills in name and stat placeholders. setState does not
 * load text, so lines only change for a new state when reset runs. In state 0 the last page is
 * followed by a clipped reveal of a picture.
 */
import javax.microedition.lcdui.Graphics;

public final class DialogView extends Scene {
    public GameCanvas game;
    public int state;
    /**
     * Index of the first line of the current page; advance moves it by linesPerStep and sets it
     * back to 0 after the last page.
     */
    public int lineIndex;
    public String textKey;
    /**
     * Passed to splitText and, in typing mode, also the number of steps spent on each line, so a
     * page of linesPerStep lines is fully typed at linesPerPage * linesPerStep steps (9 * 2 = 18).
     */
    public int linesPerPage;
    /**
     * Lines shown per page.
     */
    public int linesPerStep;
    public String[] lines;
    /**
     * Number of filled entries in options for the current random pick.
     */
    public int optionCount;
    /**
     * Group of MENU_TEXT paged through in state 3.
     */
    public int menuIndex;
    /**
     * Number of texts used per menu group; set in the constructor to 6, 1 and the lengths of
     * groups 2 and 3.
     */
    public int[] menuLimits;
    /**
     * Set by drawLines when a name placeholder reaches a slot that has no name yet.
     */
    public boolean waitingForPick;
    /**
     * Frame counter shared by paint, advance and drawLines: revealed characters or lines while
     * text is shown, and elapsed frames during the picture reveal.
     */
    public int lineOffset;
    /**
     * True while the current page is still being revealed; drawLines clears it once the whole page
     * is on screen.
     */
    public boolean pageBreak;
    /**
     * Index of the current text within the selected menu group.
     */
    public int action;
    /**
     * Texts for dialog options. Two-part entries get a skill name inserted
     * between their parts.
     */
    public String[][] OPTION_TEXT = {
        { "" }, { "" },
        { "" }, { "" },
        { "" }, { "" },
        { "" }, { "" },
        { "", "" }, { "" }, { "", "" }, { "", "" },
        { "", "" }, { "", "" }, { "", "" }, { "", "" },
        { "" }, { "" }, { "" }
    };
    /**
     * Menu texts, organized by category.
     */
    public String[][] MENU_TEXT = {
        { "", "", "", "", "", "" }, { "" },
        { "", "", "", "", "", "", "", "" },
        { "", "", "", "", "", "", "", "", "", "" }
    };
    /**
     * Option codes to pick one from at random.
     */
    public int[] options;
    /**
     * 0 while the state 0 text is shown, 1 once the picture reveal has started.
     */
    public int done;

    public DialogView(GameCanvas g) {
        super(g);
        state = 0;
        done = 0;
        lineIndex = 0;
        linesPerPage = 9;
        linesPerStep = 2;
        pageBreak = true;
        optionCount = 0;
        // Initial array sized by OPTION_TEXT; reset replaces it with a 28-entry array in state 2.
        options = new int[OPTION_TEXT.length];
        menuIndex = 0;
        menuLimits = new int[] { 6, 1, MENU_TEXT[2].length, MENU_TEXT[3].length };
        waitingForPick = false;
        game = g;
    }

    /**
     * Resets the current dialog.
     */
    public final void reset() {
        lineOffset = 0;
        lineIndex = 0;
        action = 0;
        switch (state) {
        case 0:
            // The whole text of textKey is split into lines; done and pageBreak restart the typing
            // and picture sequence.
            lines = game.splitText(textKey, linesPerPage);
            done = 0;
            pageBreak = true;
            break;
        case 2:
            pageBreak = false;
            optionCount = 0;
            // A fresh array each time; the tests below add at most seven codes (three pairs plus
            // code 18), since each stat can only meet one threshold of a pair.
            options = new int[28];
            // With stats[6] at zero or below, only code 16 or 17 is used, picked at random.
            if (game.stats[6] <= 0) {
                int index = 16 + (Math.abs(game.random.nextInt()) % 2);
                lines = game.splitText(OPTION_TEXT[index][0], linesPerPage);
            } else {
                if (game.stats[7] > 80) {
                    options[optionCount] = 0;
                    options[optionCount+1] = 1;
                    optionCount += 2;
                }
                if (game.stats[7] < 20) {
                    options[optionCount] = 2;
                    options[optionCount+1] = 3;
                    optionCount+=2;
                }
                if (game.stats[6] > 80) {
                    options[optionCount] = 4;
                    options[optionCount+1] = 5;
                    optionCount += 2;
                }
                if (game.stats[6] < 20) {
                    options[optionCount] = 6;
                    options[optionCount+1] = 7;
                    optionCount+=2;
                }
                int total = 0;
                for (int j = 0; j < 6; j++) {
                    total += game.stats[j];
                }
                int average = total / 6;
                int index = 0;
                int lack = 0;
                // Finds the stat furthest below the integer average; >= lets a later index win
                // ties, and since the lowest stat never exceeds the floored average, index always
                // ends on a stat at or below it. Example: stats 60,60,60,60,60,0 give average 50
                // and lack 50 at index 5.
                for (int i = 0; i < 6; i++) {
                    if (average - game.stats[i] >= lack) {
                        lack = average - game.stats[i];
                        index = i;
                    }
                }
                System.out.println("avg " + average);

                // The size of the shortfall picks one pair: lack 50 from the example adds codes 12
                // and 13, while a lack below 25 adds none.
                if (lack >= 25 && lack < 50) {
                    options[optionCount] = 14;
                    options[optionCount+1] = 15;
                    optionCount+=2;
                } else if (lack >= 50 && lack < 75) {
                    options[optionCount] = 12;
                    options[optionCount+1] = 13;
                    optionCount+=2;
                } else if (lack >= 75 && lack < 100) {
                    options[optionCount] = 10;
                    options[optionCount+1] = 11;
                    optionCount+=2;
                } else if (lack >= 100) {
                    options[optionCount] = 8;
                    options[optionCount+1] = 9;
                    optionCount+=2;
                }

                // Code 18 is always a candidate, so optionCount is at least 1 for the pick below.
                options[optionCount] = 18;
                optionCount++;
                int option = options[Math.abs(game.random.nextInt())
                                     % optionCount];
                // Codes 8 to 15 put the lacking stat's skill name between the two parts of their
                // text; code 9 has only one part, so the name goes at its end.
                if (option >= 8 && option <= 15) {
                    String text = null;
                    if (option != 9) {
                        text = OPTION_TEXT[option][0]
                            + game.skillNames[index] + OPTION_TEXT[option][1];
                    } else {
                        text = OPTION_TEXT[option][0]
                            + game.skillNames[index];
                    }
                    lines = game.splitText(text, linesPerPage);
                } else {
                    lines = game.splitText(OPTION_TEXT[option][0], linesPerPage);
                }
            }
            break;
        case 3:
            // Starts at the first text of the group; advance loads the rest one by one.
            lines = game.splitText(MENU_TEXT[menuIndex][0], linesPerPage);
            break;
        }
    }

    /**
     * Sets the screen to a given state. A state of 0 types out a text before
     * revealing the picture, 2 shows a randomly chosen remark, and 3 pages
     * through a group of menu texts.
     *
     * @param param
     *            The new state.
     */
    public final void setState(int param) {
        // Only the state and action change; lines keeps its old content until reset runs.
        state = param;
        action = 0;
    }

    public final void paint(Graphics g) {
        switch (state) {
        case 0:
            // Typing phase: name label box first, then the text.
            if(done == 0) {
                game.drawMainScene(g, 0, false, lineOffset);
                GameCanvas.drawBox(g, width/2 - game.buttonWidth/2,
                        height - 2 - game.barHeight + 2 - 14, 40, 14, 0x753C42);
                g.setColor(255,255,255);
                if(game.speaker != 0 && game.playerNames[game.speaker - 1] != null) {
                    g.drawString(game.playerNames[game.speaker - 1], width/2 - game.buttonWidth/2 + 20, height - 2 - game.barHeight + 2 - 7 - lineHeight/2, Graphics.HCENTER | Graphics.TOP);
                }
                lineOffset = drawLines(g, lineOffset, lines, lineIndex);
                // Once the last page is fully shown the picture reveal starts by itself;
                // lineOffset goes back to 0 and counts reveal frames from here.
                if (lineIndex >= lines.length - linesPerStep && done == 0 && !pageBreak) {
                    done = 1;
                    lineOffset = 0;
                }
            }  else {
                if(lineOffset > 15)
                    game.drawMainScene(g, 0, false, lineOffset);
                // The clip grows with lineOffset and covers the picture's full height after 20
                // frames; the main scene is drawn only after frame 15.
                g.setClip(width - 4 - 75, 23, 75, lineOffset * game.girlImages[0].getHeight() / 20);
                game.drawGirl(g, width - 3, 23, Graphics.TOP | Graphics.RIGHT);
                // After 25 frames the training screen is set to state 3 and the game leaves this
                // screen.
                if(lineOffset > 25) {
                    game.trainScreen.setState(3);
                    game.setState(3);
                }
            }
            break;
        case 2:
            game.drawMainScene(g, 0, true, lineOffset);
            GameCanvas.drawBox(g, width/2 - game.buttonWidth/2,
                    height - 2 - game.barHeight + 2 - 14, 40, 14, 0x753C42);
            g.setColor(255,255,255);
            if(game.speaker != 0 && game.playerNames[game.speaker - 1] != null) {
                g.drawString(game.playerNames[game.speaker - 1], width/2 - game.buttonWidth/2 + 20,height - 2 - game.barHeight + 2 - 7 - lineHeight/2, Graphics.HCENTER | Graphics.TOP);
            }
            lineOffset = drawLines(g, lineOffset, lines, lineIndex);
            break;
        case 3:
            // Menu group 1 passes false as the third drawMainScene argument, the other groups
            // true.
            if(menuIndex != 1)
                game.drawMainScene(g, 0, true, lineOffset);
            else
                game.drawMainScene(g, 0, false, lineOffset);
            GameCanvas.drawBox(g, width/2 - game.buttonWidth/2,
                    height - 2 - game.barHeight + 2 - 14, 40, 14, 0x753C42);
            g.setColor(255,255,255);
            if(game.speaker != 0 && game.playerNames[game.speaker - 1] != null) {
                g.drawString(game.playerNames[game.speaker - 1], width/2 - game.buttonWidth/2 + 20,height - 2 - game.barHeight + 2 - 7 - lineHeight/2, Graphics.HCENTER | Graphics.TOP);
            }
            lineOffset = drawLines(g, lineOffset, lines, lineIndex);
            break;
        }

        // advance runs after drawing so a key acts on the page just shown; lineOffset++ then
        // counts the frame, even right after advance set it to 0.
        advance();
        lineOffset++;
    }

    /**
     * Advances the current animation or action associated with showing text,
     * based on which state the screen is in.
     */
    private void advance() {
        // Only key code 6 pages the text; any other pending key is dropped by the reset at the
        // end.
        if (game.keyEven == 6) {
            if (pageBreak) {
                // While a page is still being typed out, the key stays pending.
                if (state == 0 && (lineIndex == 0 || lineIndex >= lines.length - linesPerStep)) {
                    return;
                }
                // Jumping to the last step of a full page makes drawLines clamp it and show the
                // whole page on the next frame.
                lineOffset = linesPerPage * linesPerStep - 1;
                pageBreak = false;
            } else {
                // The page on screen is complete; on the last page the state decides what happens,
                // otherwise the next page starts.
                if (lineIndex >= lines.length - linesPerStep) {
                    switch (state) {
                    case 0:
                        // The first press on the last state 0 page starts the picture reveal;
                        // later presses return early and stay pending.
                        if (done == 0) {
                            done = 1;
                            lineOffset = linesPerPage * linesPerStep - 1;
                            pageBreak = false;
                            break;
                        }
                        return;
                    case 2:
                        game.trainScreen.setState(1);
                        game.setState(3);
                        break;
                    case 3:
                        // Loads the next text of the group until menuLimits is reached; after the
                        // last one the game moves on and girlImages is released.
                        if (action < menuLimits[menuIndex] - 1) {
                            action++;
                            lines = game.splitText(MENU_TEXT[menuIndex][action],
                                                   linesPerPage);
                            lineIndex = 0;
                        } else {
                            game.trainScreen.frame++;
                            game.setState(3);
                            game.girlImages = null;
                            System.gc();
                        }
                        pageBreak = true;
                        break;
                    }
                    lineIndex = 0;
                } else {
                    lineIndex += linesPerStep;
                    pageBreak = true;
                }
                // Each new page or text starts its reveal from step 0.
                lineOffset = 0;
            }
        }

        game.keyEven = -1;
    }

    /**
     * Draws the lines of text given and fills in name placeholders. In the
     * dialog states the lines of a page are drawn whole; otherwise the text is
     * typed out character by character.
     *
     * @param g
     *            The Graphics object to be drawn on.
     * @param step
     *            The number of steps the animation has progressed.
     * @param lines
     *            An array of strings to be drawn.
     * @param toShow
     *            The index of the first line to draw.
     * @return The (potentially adjusted) step parameter.
     */

    public final int drawLines(Graphics g, int step, String[] lines, int toShow) {
        try {
            // Dialog mode draws whole lines: step is the index of the last line shown, one more
            // per frame.
            if (state == 2 || game.gameStatus == 10 || game.gameStatus == 4 || state == 3) {
                // At most linesPerStep lines per page; reaching that ends the page reveal.
                if (step > linesPerStep - 1) {
                    step = linesPerStep - 1;
                    pageBreak = false;
                }

                // On the last page fewer lines may remain: 5 lines with toShow 4 allow only step
                // 0.
                if (step > lines.length - toShow - 1
                        && toShow >= lines.length - linesPerStep) {
                    step = lines.length - toShow - 1;
                    pageBreak = false;
                }
                g.setColor(0);

                for (int i = 0; i < step + 1; i++) {
                    char[] buffer;
                    // Placeholders are rewritten in the stored line, so each is replaced once and
                    // later frames draw the result directly.
                    for(int j = 0; j < lines[i + toShow].length()-1; j++) {
                        if(lines[i+toShow].substring(j, j+1).equals("/")) {
                            // A '/' placeholder is three characters with the slot digit in the
                            // third; they are overwritten by the first three characters of the
                            // name, padded with spaces, so the line length is unchanged. A missing
                            // name becomes three spaces here instead of waiting for input.
                            int slot = Integer.parseInt(lines[i+toShow].substring(j+2, j+3));
                            if (game.playerNames[slot] == null)
                                game.playerNames[slot] = "   ";
                            buffer = lines[i + toShow].toCharArray();
                            char[] nameBuff = game.playerNames[slot].
                                    toCharArray();
                            for(int k = 0; k < 3; k++) {
                                if(nameBuff.length < k + 1)
                                    buffer[j+k] = ' ';
                                else
                                    buffer[j+k] = nameBuff[k];
                            }
                            lines[i + toShow] = new String(buffer);
                        } else if(lines[i+toShow].substring(j, j+1).equals("$")) {
                            buffer = lines[i + toShow].toCharArray();
                            char[] nameBuff = game.statNames[game.contestScreen.stageIndex].toCharArray();
                            for(int k = 0; k < 2; k++) {
                                buffer[j+k] = nameBuff[k];
                            }
                            lines[i + toShow] = new String(buffer);
                        }
                    }
                    g.drawString(lines[i + toShow], 10,
                            height - 2 - game.barHeight
                            / 2 - (linesPerStep * lineHeight) / 2 +
                            i * lineHeight,
                            Graphics.LEFT | Graphics.TOP);
                }
                return step;
            } else {
                // Typing mode: each line takes linesPerPage steps, so step 12 gives count 1 and
                // extra 3, meaning the first line whole and three characters of the second.
                if (step >= linesPerPage * linesPerStep) {
                    step = linesPerPage * linesPerStep;
                    pageBreak = false;
                }
                int count = step / linesPerPage;
                int extra = step % linesPerPage;
                // off is the number of lines on the last page: 5 lines give 1, an even count gives
                // 2.
                int off = lines.length % linesPerStep;
                if (off == 0) {
                    off = 2;
                }

                // On the last page, counting stops at its final line, which is shown in full.
                if (toShow >= lines.length - linesPerStep && count > off -
                        1) {
                    count = off - 1;
                    extra = lines[toShow + (off - 1)].length();
                    step = linesPerPage * (off - 1)
                        + lines[toShow + (off - 1)].length();
                    pageBreak = false;
                }
                char[] buffer = null;
                // When extra passes the end of the current line, count and step jump to line off -
                // 1 shown in full and the reveal ends.
                if(extra > lines[toShow + count].length()) {
                    count = off - 1;
                    extra = lines[toShow + (off - 1)].length();
                    step = linesPerPage * (off - 1)
                        + lines[toShow + (off - 1)].length();
                    pageBreak = false;
                }
                if (extra != 0) {
                    // Checks the character just revealed; for '/' the slot digit sits two
                    // characters later.
                    if(lines[toShow+count].substring(extra - 1, extra).equals("/")) {
                        int slot = Integer.parseInt(lines[toShow+count].substring(extra + 1, extra+2));
                        if (game.playerNames[slot] == null) {
                            // Pause until the name for this slot has been entered.
                            waitingForPick = true;
                            game.nameEven = slot;
                            // Stepping back two, with paint then adding one, keeps the typing from
                            // passing the placeholder while the name is awaited.
                            step -= 2;
                            return step;
                        }
                        buffer = lines[toShow + count].toCharArray();
                        char[] nameBuff = game.playerNames[slot].toCharArray();
                        for(int i = 0; i < 3; i++) {
                            if(nameBuff.length < i + 1)
                                buffer[extra - 1 + i] = ' ';
                            else
                                buffer[extra - 1 + i] = nameBuff[i];
                        }
                        lines[toShow + count] = new String(buffer);
                    }
                }



                // Earlier lines are drawn whole and line count up to extra characters, with two
                // more pixels between lines than in dialog mode.
                for (int i = 0; i <= count; i++) {
                    g.setColor(0);
                    if (i == count) {
                        g.drawString(lines[i + toShow].substring(0, extra),
                                10,
                                height - 2 - game.barHeight
                                / 2 - (linesPerStep * lineHeight) / 2 + i *
                                (lineHeight + 2),
                                Graphics.LEFT | Graphics.TOP);
                    } else {
                        g.drawString(lines[i + toShow], 10,
                                height - 2 - game.barHeight
                                / 2 - (linesPerStep * lineHeight) / 2 + i *
                                (lineHeight + 2),
                                Graphics.LEFT | Graphics.TOP);
                    }
                }
                return step;
            }
        } catch (Exception e) {
        }
        return step;
    }
    /**
     * Opens a text box limited to three characters for the given slot; NameInputBox stores the
     * name and returns the display to the game.
     */
    public final void openNameBox(String label, int slot) {
        NameInputBox box = new NameInputBox(game, label, null,
                3, slot);
        game.midlet.display.setCurrent(box);
    }
}
