/*
 * Runs one day of a training-schedule loop as a scene machine. Paint draws the current scene and
 * advances a shared frame counter that drives its timed steps, then handleInput applies the
 * pending key. The transition scene (3) advances the calendar, restores stamina and mood, and at
 * the start of each week stamps contest days into the seven-by-two schedule. It then hands off to
 * arranging (0), to a contest, or to the day's play (2). Play reads today's morning and afternoon
 * entries, raises the matching stat at fixed frames and returns to the action menu (1), from which
 * arranging, a free mini-game, talk or rest can be chosen. Game over (4) and the ending (5) are
 * frame-driven sequences that pass control to other GameCanvas screens.
 */
import javax.microedition.lcdui.Graphics;

public final class DayScene extends Scene {
    public GameCanvas game;
    /**
     * Animation clock for the current scene. Paint increments it once per call unless a branch
     * returns early, and scenes 2 and 5 treat exact values as checkpoints that handlers jump to
     * directly, such as 254, 503 or 85.
     */
    public int frame;
    //0：arrange;1:choice;2：play;3：check;4：game over;5:ending.
    public int scene=3;//初始设置为转场
    /**
     * Four action entries navigated as a two-column grid: keyEven 4 and 5 move the cursor by one,
     * and keyEven 2 and 3 move it by two.
     */
    public String[] menuItems = {"玩小游戏","交谈","设定日程","休息"};
    /**
     * Meaning depends on the scene. While arranging it is a card index 0..7, or a cell index 0..13
     * during placing (column cursor % 7, row cursor / 7). In the menu it indexes menuItems.
     */
    public int cursor=0;
    /**
     * First tutorial line shown while game.firstRun is set; it advances by planScreen.linesPerStep
     * for each page.
     */
    public int dayOffset=0;
    /**
     * True while a picked card is being placed on the grid rather than chosen from the strip.
     */
    public boolean selecting=false;
    /**
     * Indexed as [day column 0..6][half], where half 0 is the morning and 1 the afternoon. 0 is
     * unset, 1..8 are card index + 1, 9 ends the half at once in play, and 100 + id is a contest
     * day written by setState(3).
     */
    public int schedule[][]={{0,0},{0,0},{0,0},{0,0},{0,0},{0,0},{0,0}};
    /**
     * Card index held during placing, so cancelling can return the cursor to that card.
     */
    public int savedCursor=0;
    /**
     * Set when a complete schedule is confirmed; paint then slides the layout out and switches
     * scene once frame passes 5.
     */
    public boolean transitioning=false;
    /**
     * Raises the notice to fill every slot. Paint shows it until frame reaches 15.
     */
    public boolean incomplete=false;
    /**
     * True when arranging opens at a week start: every column is editable and confirming goes
     * straight into play. False when it is opened from the menu: today and earlier columns are
     * locked and confirming returns to the menu.
     */
    public boolean restMode = true;
    /**
     * Descriptions for cards 0..7, split by game.splitText into lines under the card strip.
     */
    public String[] trainingNames={
            "/00训练表演",
            "/00训练舞蹈",
            "/00训练声乐",
            "/00提升魅力",
            "/00训练文化水平",
            "/00锻炼形体",
            "/00睡觉恢复体力",
            "/00外出放松心情",
            "/00购"//8
    };
    /**
     * Background id passed to drawMainScene for schedule choice n, read at index n - 1, so the
     * nine entries cover choices 1..9.
     */
    public int[] trainingIds={0,0,0,0,0, 0,0,0,0};
    /**对话分页*/
    public String[] dialogLines;
    /**
     * Amount added to stats[choice - 1] when a half is settled.
     */
    public int gain=0;
    /**
     * Paging counter handed to planScreen.drawLines and replaced by its return value, plus one,
     * each frame the dialog is shown. It resets to 0 whenever a new message is built.
     */
    public int lineIndex =0;
    public boolean loading=false;
    /**
     * Ending selector. It is set from miniGameScore at frame 85, set again at frame 107 if the
     * score qualifies, and cleared after use.
     */
    public int endingFlag = 0;
    /**
     * First story line drawn in the credits scroll.
     */
    public int scrollLine = 0;
    /**
     * Pixel offset of the credits text. It starts two lines below the clip top and is reset by
     * every setState call.
     */
    public int scrollY=2*lineHeight;
    public String[] storyLines;
    /**
     * Mood bonus banked by outings (choice 8 adds 20 each). The next setState(3) adds it to
     * stats[7] and clears it.
     */
    public int bonusPoints=0;


    public DayScene(GameCanvas game) {
        super(game);
        this.game=game;
    }

    /**
     * Zeroes the clock except in play and ending. Their frame values are checkpoints that must
     * survive a visit to a mini-game, contest or dialog screen and the return.
     */
    public final void resetFrame(){
        if(scene!=2 && scene!=5)frame=0;
    }

    /**
     * Most branches end by incrementing frame and calling handleInput. Branches that return early
     * leave frame unchanged and read no input on that call.
     */
    @Override
    public final void paint(Graphics graphics) {
        switch (scene){
            case 0://日程安排
                // Any exception while drawing the arrange scene is printed and swallowed, so the
                // frame still advances and input is still read.
                try {
                    //日程未设满提示
                    if(incomplete){
                        GameCanvas.drawPanel(graphics, width/2 - 70, height/2 - 15, 140, 30);
                        graphics.setColor(0);
                        graphics.drawString(
                                "请将所有日程设满",
                                width/2,height/2-lineHeight/2,
                                Graphics.HCENTER | Graphics.TOP);
                        frame++;
                        if(frame>=15)incomplete=false;
                        return;
                    }
                    game.drawMainScene(graphics,0,false,frame);
                    // Horizontal offset shared by every arrange element, so the whole layout
                    // slides as one.
                    int xBais = 0;
                    if (transitioning) {
                        // Slides 173/5 pixels left per frame, reaching -173 at frame 5.
                        xBais=0-(frame*173/5);
                        // Once frame passes 5 the card images are released and the next scene
                        // chosen: play directly at a week start, otherwise the menu, loading the
                        // girl images it draws.
                        if(frame>5 ){
                            transitioning = false;

                            game.cardImages = null;
                            if (restMode) {
                                setState(2);
                            } else {
                                if (game.girlImages == null) game.girlImages = game.loadPngs("/girl.bin");
                                setState(1);
                            }
                        }
                    }

                    GameCanvas.drawPanel(graphics, xBais, 23, width, 55);

                    graphics.setColor(0x8C5E3C);
                    // Header row: column i shows weekdayNames[i + 1], and the last column shows
                    // weekdayNames[0].
                    for (int i = 0; i < 7; i++) {
                        graphics.drawString(game.weekdayNames[i == 6 ? 0 : i+1], xBais+4 + 17 * i, 27,
                                Graphics.LEFT|Graphics.TOP);
                    }
                    // Draws the 7 x 2 grid: columns are days 1..7 of the week, row 0 the morning
                    // and row 1 the afternoon. Each cell is 16 px wide on a 17 px pitch starting
                    // at (4, 40).
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 2; j++) {
                            if (j == 0) graphics.setColor(0xDDE286);
                            if (j == 1) graphics.setColor(0x84A6C4);
                            // 1..7，当前是一周中的第几天
                            int realDay = (77 - game.weekSeed) % 7;
                            if (realDay == 0) realDay = 7;
                            //今天及之前的日程不可设定
                            if (realDay >= i + 1 && !restMode) {
                                graphics.setColor(0xC0C0C0);
                                if (j == 0) graphics.fillRect(xBais+4 + i * 17, 40, 16, 33);
                            } else {
                                graphics.fillRect(xBais+4 + i * 17, 40 + j * 17, 16, 16);
                            }
                            // The placing cursor shows the held card in the cell. Its outline
                            // takes a random red component each frame, so it flickers, and it
                            // turns red when the cell already holds a plan that would be
                            // overwritten.
                            if (cursor == i + j * 7 && selecting) {
                                graphics.drawImage(game.cardImages[savedCursor],
                                        xBais+4 + i * 17, 40 + j * 17, Graphics.LEFT | Graphics.TOP);
                                graphics.setColor(Math.abs(game.random.nextInt()) % 0xff, 0xf6, 8);
                                if (schedule[i][j] != 0) graphics.setColor(0xff0000);
                                graphics.drawRect(xBais+4 + i * 17 - 1, 40 + j * 17 - 1, 17, 17);
                            } else if (schedule[i][j] >= 1 && schedule[i][j] <= 8) {
                                graphics.drawImage(game.cardImages[schedule[i][j] - 1],
                                        xBais+4 + i * 17, 40 + j * 17, Graphics.LEFT | Graphics.TOP);
                            } else if (schedule[i][j] >= 100) {
                                graphics.setColor(0xC0C0C0);
                                graphics.fillRect(xBais+4 + i * 17, 40, 16, 33);
                                graphics.setColor(0);
                                String one = "决";
                                String two = "赛";
                                if (schedule[i][j] - 100 == 1) {
                                    one = "海";
                                    two = "选";
                                } else if (schedule[i][j] - 100 == 2) one = "复";
                                graphics.drawString(one, xBais+4 + i * 17 + 8, 54, Graphics.HCENTER | Graphics.BOTTOM);
                                graphics.drawString(two, xBais+4 + i * 17 + 8, 71, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                        }
                    }

                    // Card strip of 8 images on a 16 px pitch below the grid. The highlighted card
                    // is lifted 5 px and gets a cursor while no card is being placed.
                    for (int i = 0; i < 8; i++) {
                        int yBais = 0;
                        if (i == this.cursor && !selecting) {
                            yBais = -5;
                            game.drawCursor(graphics, xBais+8 + i * 16, 71, 1);
                        }
                        graphics.drawImage(game.cardImages[i], xBais+i * 16, 22 + 55 + yBais, Graphics.LEFT | Graphics.TOP);
                    }
                    // During placing, the description follows the held card instead of the grid
                    // cell index.
                    int word = cursor;
                    if (selecting) word = savedCursor;
                    // In the first run the tutorial text replaces the description and key hints.
                    // The break still reaches the shared frame++ and handleInput.
                    if (game.firstRun) {
                        frame=game.planScreen.drawLines(graphics,frame, game.textLines,dayOffset);
                        break;
                    }
                    if (word >=0 && word<=7) {
                        String[] description=game.splitText(trainingNames[word], game.planScreen.linesPerPage);
                        for (int j = 0; j < description.length; j++) {
                            graphics.setColor(0);
                            graphics.drawString(description[j], xBais + 8, height - game.barHeight + 6 + j * lineHeight,
                                    Graphics.LEFT | Graphics.TOP);
                        }
                    }
                    graphics.setColor(0xff0000);

                    // Red key hints: the left one names the confirm key that handleInput reads as
                    // keyEven 16. The right one, shown only while placing, names the cancel key
                    // read as keyEven 1.
                    graphics.drawString("按0键完成",8,
                            height-4,
                            Graphics.LEFT | Graphics.BOTTOM);
                    if (selecting)
                        graphics.drawString("返回",width-10, height - 4,
                                Graphics.RIGHT | Graphics.BOTTOM);

                }catch (Exception e){
                    System.out.println(e);
                }
                break;
            case 1://菜单
                game.drawMainScene(graphics,0,false,frame);
                game.drawOptions(graphics,menuItems,cursor,frame);
                game.drawGirl(graphics,width+2,23,Graphics.TOP | Graphics.RIGHT);
                // handleInput sets frame to 6 when the mini-game entry is chosen. The loading box
                // therefore shows on frames 6 and 7, and the free-play mini-game opens on frame 7.
                if(loading){
                    // Stamina was charged 10 when the entry was chosen. A value below 0 here shows
                    // the sick notice instead; for example, stamina 5 charged 10 becomes -5.
                    if(game.stats[6]>=0) {
                        graphics.setColor(0x00ff00);
                        graphics.fillRect(8,
                                height - 2 - game.barHeight / 2 - lineHeight,
                                50,
                                lineHeight);
                        graphics.setColor(0);
                        graphics.drawString("加载中",33,
                                height - game.barHeight / 2 - lineHeight+4-lineHeight/2,
                                Graphics.HCENTER | Graphics.TOP);

                        if (frame - 5 >= 2) {
                            game.optionScreen.mode = 0;
                            game.setState(5);
                            game.optionScreen.freePlay = true;
                            loading = false;
                        }
                    }else {
                        //生病
                        graphics.setColor(0xff0000);
                        graphics.fillRect(8,
                                height - 2 - game.barHeight / 2 - lineHeight,
                                50,
                                lineHeight);
                        graphics.setColor(0);
                        graphics.drawString("生病啦",33,
                                height - game.barHeight / 2 - lineHeight+4-lineHeight/2,
                                Graphics.HCENTER | Graphics.TOP);
                        // The sick notice shows on frames 6 to 9. At frame 9 loading clears and
                        // the menu works again without a game having started.
                        if (frame - 5 >= 4) {
                            loading = false;
                        }
                    }
                }
                break;
            case 2://每日任务（动画）
                // Frames 0..5 slide the girl off to the right by 15 px per frame; the activity
                // itself starts at frame 6.
                if(frame<=5){
                    game.drawMainScene(graphics,0,false,frame);
                    game.drawGirl(graphics,width-3 +(frame*(75)/5),23,Graphics.TOP | Graphics.RIGHT);
                }else if(frame>=6) {
                    // Frame 505 follows the afternoon dialog and returns to the menu.
                    if(frame>=505){
                        setState(1);
                        return;
                    }
                    // Each half-day start charges 10 stamina and clears miniGameScore, which carries
                    // the mini-game bonus into the gain computed at frame 254 or 503.
                    if(frame==7||frame==256){
                        game.miniGameScore=0;
                        game.stats[6]-=10;
                    }
                    int realDay = (77 - game.weekSeed) % 7;
                    if (realDay == 0) realDay = 7;
                    int choice=0;
                    // Frames 6..255 play today's morning entry and frames 256..505 its afternoon
                    // entry.
                    if (frame>=6 && frame <=255) {
                        choice = schedule[realDay - 1][0];
                    } else if (frame>=256 && frame <=505) {
                        choice = schedule[realDay - 1][1];
                    }

                    // Choice 9 skips to the end of its half. Frame jumps to 255 or 504, game state
                    // 8 is entered with bBile set, and the end message waits for this scene to
                    // resume at that frame.
                    if(choice==9) {
                        if (frame!=255 && frame!=504){
                            game.setState(8);
                            game.bBile=true;
                            String s = "/00";
                            if (frame>=6 && frame <=255) {
                                frame=255;
                                s+= "上午结束。";
                            } else if (frame>=256 && frame <=504) {
                                frame=504;
                                s += "一天结束。";
                            }
                            dialogLines=game.splitText(s, game.planScreen.linesPerPage);
                        return;
                        }
                    }
                    // The background comes from the choice, and the animation is clipped to the
                    // background image area. Sleep (7) draws a black panel with a cycling Z
                    // string, while outing (8) and 9 draw no animation.
                    game.drawMainScene(graphics,trainingIds[choice-1],false,frame);
                    int frameId = choice;
                    if(choice==9) frameId=6;
                    if(choice!=7) {
                        graphics.setClip(width / 2 - game.backgroundImages[0].getWidth()/ 2,28,
                                game.backgroundImages[0].getWidth(),game.backgroundImages[0].getHeight());
                        if(choice!=9 && choice!=8) {
                            game.drawFrameImage(graphics, width / 2, 81, frameId, frame, Graphics.HCENTER | Graphics.BOTTOM);
                            }
                            graphics.setClip(0, 0, width, height);
                    }else {
                        graphics.setColor(0);
                        graphics.fillRect(width / 2 - game.backgroundImages[0].getWidth()/ 2,
                                23,
                                game.backgroundImages[0].getWidth(),game.backgroundImages[0].getHeight());
                        graphics.setColor(0xffffff);
                        String dot="";
                        // The number of Zs and dots cycles 0..3 and changes every 4 frames. Frame
                        // 12 gives (12 / 4) % 4 = 3, so the string is ZZZ followed by three dots.
                        for (int i = 0; i <(frame/4)%4; i++)dot+="Z";
                        for (int i = 0; i <(frame/4)%4; i++)dot+=".";
                        graphics.drawString(dot, width / 2,
                        28+game.backgroundImages[0].getHeight()/2-lineHeight/2,
                                Graphics.HCENTER | Graphics.TOP);
                    }

                    // Hints show while a half is running and are hidden on the held dialog frames
                    // 255 and 504.
                    if(frame>=6&&frame<=254 || frame>=256 &&frame<=503) {
                        graphics.setColor(0);
                        String s = "";
                        if (choice != 7 && choice != 8) s = "按5键玩小游戏";
                        else {
                            if(choice==7)s = "好好地睡上一觉";
                            else if(choice==8)s=game.playerNames[1]+"出去逛街了";
                        }
                        graphics.drawString(s, width / 2,
                                height - 2 - game.barHeight / 2 - lineHeight,
                                Graphics.HCENTER | Graphics.TOP);
                        //跳过帧动画
                        s = "按0键跳过动画";
                        if(choice==8)s = "按0键跳过";
                        graphics.drawString(s, width / 2,
                                height - 2 - game.barHeight / 2,
                                Graphics.HCENTER | Graphics.TOP);
                    }
                        // Frames 254 and 503 settle the half. On a coin flip the mood term
                        // (stats[7] - 50) / 25 is added, then 5 and the mini-game score. Mood 100
                        // gives a term of 2, so 7 or 5 plus the score; mood 0 gives -2, so 3 or 5.
                        if (frame == 254|| frame == 503) {
                            gain = (Math.abs(game.random.nextInt()) % 2==1)?
                                            (game.stats[7] - 50) / 25
                                    :0;
                            gain+=5;
                            System.out.println("par.excer_add "+game.miniGameScore);
                            gain+=(game.miniGameScore);//加成
                            game.miniGameScore=0;
                            // Sleep replaces the gain with 50 stamina. An outing adds nothing to
                            // stats[7] now but banks 20 mood for the next transition.
                            if(choice==7) gain=50;
                            else if(choice==8) {
                                gain=0;
                                bonusPoints+=20;
                            }
                            // Only the morning message is built here; the afternoon message at 503
                            // also reports sickness.
                            if(frame==254)dialogLines=game.splitText(
                                    choice==8?"/00玩得很开心，上午结束。":"/00"
                                    +game.playerNames[1]+"，"+game.statNames[choice-1]+"提升了" + gain + "点，上午结束。",
                                        game.planScreen.linesPerPage);

                            if (frame == 503) {
                                String s="/00"+game.playerNames[1]+"，"+game.statNames[choice-1]+"提升了" + gain + "点，";
                                if(choice==8) s="/00玩得很开心！";
                                // Ending the day with stamina at or below 0 costs 50 mood, floored
                                // at 0.
                                if (game.stats[6] <= 0) {
                                    s += "可是生病了！";
                                    game.stats[7]-=50;
                                    if(game.stats[7]<0)game.stats[7]=0;
                                }
                                else s += "一天结束！";

                                dialogLines=game.splitText(s,game.planScreen.linesPerPage);
                            }
                            lineIndex = 0;
                            // Choices 1..6 raise the first six stats, capped at 255. Sleep raises
                            // stats[6] and an outing stats[7], both capped at 100.
                            game.stats[choice-1]  += gain;
                            if (choice==7 ||choice==8) {
                                if (game.stats[choice-1] > 100) game.stats[choice-1]  = 100;
                            }
                            else if(choice>=1 && choice<=6 && game.stats[choice-1] > 0xff) game.stats[choice-1]  = 0xff;
                            // Key 6 only moves past the dialog while planScreen.pageBreak is
                            // false, so this flag holds back the first key on the new message.
                            game.planScreen.pageBreak=true;
                        }
                        // At 255 and 504 the frame is held because this branch returns before the
                        // shared frame++. Only keyEven 6 in handleInput moves on, to 256 for the
                        // afternoon or to 505 to leave.
                        if (frame == 255 ||frame>=504) {
                            lineIndex = game.planScreen.drawLines(graphics, lineIndex,
                                    dialogLines, 0);
                            lineIndex++;
                            handleInput();
                            return;
                        }
                }
                break;
            case 3://转场
                if(frame<=5) {
                    // Frames 0..5 grow four checker bands from their centres. At frame 5, band i
                    // spans y = i * height / 4 with height height / 4, covering the screen.
                    for (int i = 0; i < 4; i++) {
                        game.drawCheckerBox(graphics,
                                0, height / 8 +i*height / 4 -  frame * height / 8 / 5,
                                width, frame * height / 4 / 5,
                                0);
                    }
                }else if(frame>=6 && frame<=10){
                    game.drawCheckerBox(graphics,
                            0, 0,
                            width, height,
                            0);
                    // Frames 6..10 slide the countdown lines in from opposite sides. At frame 10
                    // they reach x = 15 and x = 40, the positions held through frame 24.
                    GameCanvas.drawShadowText(graphics,
                            "距离总决赛",
                            10+width - ((frame-5)*(width-5) / 5),
                            height/2-4,
                            0xff0000,
                            Graphics.BOTTOM|Graphics.LEFT
                    );
                    GameCanvas.drawShadowText(graphics,
                            "倒数 "+ game.weekSeed+" 天",
                            -120+((frame-5)*(160) / 5),
                            height/2+4,
                            0x0000ff,
                            Graphics.TOP|Graphics.LEFT
                    );
                }
                else if(frame>=11 ){
                    if(frame<=24) {
                        game.drawCheckerBox(graphics,
                                0, 0,
                                width, height,
                                0);
                        GameCanvas.drawShadowText(graphics,
                                "距离总决赛",
                                15,
                                height / 2 - 4,
                                0xff0000,
                                Graphics.BOTTOM | Graphics.LEFT
                        );
                        GameCanvas.drawShadowText(graphics,
                                "倒数 " + game.weekSeed + " 天",
                                40,
                                height / 2 + 4,
                                0x0000ff,
                                Graphics.TOP | Graphics.LEFT
                        );
                    }
                    else if(frame<=30) {
                        int realDay = (77 - game.weekSeed) % 7;
                        if (realDay == 0) realDay = 7;
                        // Frames 25..30 draw the day's scene, using background 3 when the morning
                        // is a contest, and shrink the bands to height 0 by frame 30.
                        game.drawMainScene(graphics, schedule[realDay-1][0]>=100?3:0,
                                true,frame);
                        for(int i=0;i<4;i++)
                            game.drawCheckerBox(graphics,
                                    0, i*height / 4 + (frame-25)*height / 8 / 5,
                                    width, height/4- (frame-25)*height / 4 / 5,
                                    0);
                    }else {
                        int realDay = (77 - game.weekSeed) % 7;
                        if (realDay == 0) realDay = 7;
                        // At a week start arranging opens with every column editable. restMode is
                        // set after setState(0), which leaves that flag alone.
                        if(realDay==1){
                            setState(0);
                            restMode = true;
                        }
                        else if(schedule[realDay-1][0]>=100) {
                            game.setState(4);
                            game.contestScreen.selectMatch(schedule[realDay-1][0]-100);
                            game.contestScreen.changeMode(0);
                        }else {
                            // The day starts where arranging hands on, so that its morning is charged.
                            frame=6;
                            setState(2);
                        }
                    }
                }
                break;
            case 4://游戏结束
                // Game over shows a black notice, and on frame 40 control passes to game state 1.
                graphics.setColor(0);
                graphics.fillRect(0,0,width,height);
                graphics.setColor(0xffffff);
                graphics.drawString("游戏结束",
                        width/2,  height/2-lineHeight/2,
                        Graphics.HCENTER | Graphics.TOP);
                if(frame>=40)game.setState(1);
                break;
            case 5://结局
                // The ending runs on frame checkpoints. Each 20-frame black title card is followed
                // by one frame that sets the calendar and hands over to a contest (matches 9 and
                // 10), a plan-screen story (menuIndex 0 and 1) or a mini-game, returning before
                // frame++.
                if(frame>=0 && frame<=19){
                    graphics.setColor(0);
                    graphics.fillRect(0,0,width,height);
                    graphics.setColor(0xffffff);
                    graphics.drawString("离别之日",
                            width/2,  height/2-lineHeight/2,
                            Graphics.HCENTER | Graphics.TOP);
                }else if(frame==20){
                    game.month=6;
                    game.day=25;
                    game.weekSeed=70;
                    game.setState(4);
                    game.contestScreen.match=9;
                    game.contestScreen.changeMode(0);
                    return;
                }
                if(frame>=21 && frame<=40){
                    graphics.setColor(0);
                    graphics.fillRect(0,0,width,height);
                    graphics.setColor(0xffffff);
                    graphics.drawString("6月26日",
                            width/2,  height/2-lineHeight/2,
                            Graphics.HCENTER | Graphics.TOP);
                }else if(frame==41){
                    game.month=6;
                    game.day=26;
                    game.weekSeed=69;
                    game.setState(4);
                    game.contestScreen.match=10;
                    game.contestScreen.changeMode(0);
                    return;
                }
                if(frame>=42 && frame<=61){
                    graphics.setColor(0);
                    graphics.fillRect(0,0,width,height);
                    graphics.setColor(0xffffff);
                    graphics.drawString("7月1日",
                            width/2,  height/2-lineHeight/2,
                            Graphics.HCENTER | Graphics.TOP);
                }else if(frame==62){
                    game.month=7;
                    game.day=1;
                    game.weekSeed=64;
                    game.planScreen.menuIndex=0;
                    game.planScreen.setState(3);
                    game.setState(6);
                    return;
                }
                if(frame>=63 && frame<=82){
                    graphics.setColor(0);
                    graphics.fillRect(0,0,width,height);
                    graphics.setColor(0xffffff);
                    graphics.drawString("圣诞节",
                            width/2,  height/2-lineHeight/2,
                            Graphics.HCENTER | Graphics.TOP);
                }else if(frame==83){
                    game.month=12;
                    game.day=25;
                    game.weekSeed=69;
                    game.planScreen.menuIndex=1;
                    game.planScreen.setState(3);
                    game.setState(6);
                    return;
                }
                else if(frame==84){
                    // Frame 84 opens the free-play mini-game with gameIndex 2. The miniGameScore
                    // it leaves decides the ending at frames 85 and 107.
                    game.optionScreen.mode=1;
                    game.optionScreen.gameIndex=2;
                    game.setState(5);
                    game.optionScreen.freePlay = true;
                    return;
                }
                else if(frame==85){
                    // A miniGameScore of 1500 or more selects the plan screen's menuIndex 2 at
                    // frame 107. Otherwise menuIndex 3 is selected.
                    endingFlag=(game.miniGameScore>=1500)?1:0;
                    //是否重玩
                    game.drawMainScene(graphics,0,false,frame);
                    GameCanvas.drawPanel(graphics,5,height/2-lineHeight*3/2,width-10,lineHeight*3);
                    graphics.setColor(0);
                    graphics.drawString("是否重玩?",
                            width/2,  height/2-lineHeight,
                            Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("是",
                            15,
                            height/2,
                            Graphics.HCENTER | Graphics.TOP);
                    graphics.drawString("否",
                            width-5-10,
                            height/2,
                            Graphics.HCENTER | Graphics.TOP);
                    // Undoes the shared increment, so the replay prompt stays at frame 85 until
                    // handleInput moves it.
                    frame--;
                }else if(frame==86){
                    // Frame 86 only steps to 87, without drawing or reading input.
                    frame++;
                    return;
                }
                //敲门声
                if(frame>=87 && frame<=106){
                    graphics.setColor(0);
                    graphics.fillRect(0,0,width,height);
                    graphics.setColor(0xffffff);
                    graphics.drawString("突然响起了敲门声",width/2,
                            height/2-lineHeight/2,
                            Graphics.HCENTER | Graphics.TOP);
                }else if(frame==107){
                    if(game.miniGameScore>=1500)endingFlag=1;
                    if(endingFlag==1)
                        game.planScreen.menuIndex=2;
                    else game.planScreen.menuIndex=3;
                    endingFlag=0;
                    game.planScreen.setState(3);
                    game.setState(6);
                    return;
                }else if(frame==108){
                    // Frame 108 splits the farewell text once; frame 109 onward scrolls it.
                    storyLines=game.splitText("/00往日的照片中，满满是那时的回忆，无邪笑颜下，是刻上的青春痕迹，昨天的灰姑娘，已经爬上成人的阶梯，啊，我的朋友们啊，在我的宇宙中，你们是那温柔闪耀的星座，让我怀念起，永远微笑着的你，谢谢你伴我度过的那些日子，谢谢你留在我心中，永远不掉色的淡黄回忆。",
                            game.planScreen.linesPerPage);
                }
                else if(frame>=109){
                    game.drawMainScene(graphics,0,false,frame);
                    // Clips drawing to the text box in the bottom bar, so lines scrolled outside
                    // it stay hidden.
                    graphics.setClip(width / 2 - game.buttonWidth / 2,
                            height - game.barHeight+6,
                            game.buttonWidth, game.barHeight-12);
                    graphics.setColor(0);

                    int startLine = scrollLine;
                    // Up to five lines from scrollLine are drawn, lineHeight + 2 apart.
                    for (int i = 0; i < 5; i++) {
                        if (startLine + i < storyLines.length) {
                            graphics.drawString(storyLines[startLine + i],
                                    10,
                                    height - game.barHeight + 6 + scrollY + i * (lineHeight+2),
                                    Graphics.TOP|Graphics.LEFT);
                        }
                    }
                    // The text rises one pixel every other frame. After a full lineHeight the
                    // offset resets and the next line becomes the first, so each line after the
                    // opening one takes about 2 * lineHeight frames.
                    if((frame-109)%2==0)scrollY--;
                    graphics.setClip(0, 0, width, height);
                    if(scrollY<=-1*lineHeight){
                        scrollY=0;
                        scrollLine++;
                        // Once the last line has scrolled past, control returns to game state 1.
                        if (scrollLine >= storyLines.length) {
                            game.setState(1);
                        }
                    }
                }
                break;
            default:
                break;
        }
        frame++;
        handleInput();
    }

    /**
     * Applies the key stored in game.keyEven to the current scene, then clears it to -1 so that
     * each key acts once. Branches that return early clear it themselves.
     */
    private void handleInput() {
        switch (scene) {
            case 0:
                // Keys are discarded for the first frames after arranging opens, but they are
                // still read during the slide-out.
                if (frame <= 5 && !transitioning) {
                    game.keyEven = -1;
                    return;
                }
                if (incomplete && game.keyEven != -1) {
                    incomplete = false;
                    game.keyEven = -1;
                    return;
                }
                if (game.firstRun) {
                    // Tutorial paging advances linesPerStep lines per key 6 and ends firstRun after
                    // the last page. A key is ignored while the plan screen still has a pageBreak
                    // pending.
                    if (game.keyEven == 6 && !game.planScreen.pageBreak) {
                        if (dayOffset >= game.textLines.length - game.planScreen.linesPerStep) {
                            game.firstRun = false;
                        } else {
                            dayOffset += game.planScreen.linesPerStep;
                            game.planScreen.pageBreak = true;
                        }
                        frame = 6;
                    }
                    game.keyEven = -1;
                    return;
                }
                // During placing the cursor is a cell index. A move that lands on a contest cell,
                // or outside restMode on today's or an earlier column, is undone by one step back.
                if (selecting) {
                    int realDay = (77 - game.weekSeed) % 7;
                    if (realDay == 0) realDay = 7;
                    // keyEven 4 moves left within the row, wrapping 0 to 6 and 7 to 13. With
                    // realDay 3 and cursor 3, left gives 2, which is locked day 3, so the cursor
                    // returns to 3.
                    if (game.keyEven == 4) {
                        if (cursor == 7) cursor = 13;
                        else cursor = cursor - 1;
                        if (cursor < 0) cursor = 6;
                        if (schedule[cursor % 7][cursor / 7] >= 100 || cursor % 7 + 1 <= realDay && !restMode) {
                            if (cursor == 6) cursor = 0;
                            else if (cursor == 13) cursor = 7;
                            else cursor = cursor + 1;
                        }
                    }
                    // keyEven 2 moves up to the morning row; from row 0 the cursor stays put.
                    if (game.keyEven == 2) {
                        cursor -= 7;
                        if (cursor < 0) cursor += 7;
                        if (schedule[cursor % 7][cursor / 7] >= 100 || cursor % 7 + 1 <= realDay && !restMode) {
                            cursor += 7;
                        }
                    }
                    // keyEven 5 moves right with the mirror wrap, 6 to 0 and 13 to 7.
                    if (game.keyEven == 5) {
                        if (cursor == 6) cursor = 0;
                        else if (cursor == 13) cursor = 7;
                        else cursor = cursor + 1;
                        if (schedule[cursor % 7][cursor / 7] >= 100 || cursor % 7 + 1 <= realDay && !restMode) {
                            if (cursor == 7) cursor = 13;
                            else if (cursor == 0) cursor = 6;
                            else cursor = cursor - 1;
                        }
                    }
                    // keyEven 3 moves down to the afternoon row; from row 1 the cursor stays put.
                    if (game.keyEven == 3) {
                        cursor += 7;
                        if (cursor >= 14) cursor -= 7;
                        if (schedule[cursor % 7][cursor / 7] >= 100 || cursor % 7 + 1 <= realDay && !restMode) {
                            cursor -= 7;
                        }
                    }
                    // keyEven 6 writes the held card as card index + 1 into an editable cell,
                    // overwriting any plan already there.
                    if (game.keyEven == 6 && schedule[cursor % 7][cursor / 7] < 100
                            && (cursor % 7 + 1 > realDay || restMode)) {
                        schedule[cursor % 7][cursor / 7] = savedCursor + 1;
                    }
                    // keyEven 1 cancels placing and puts the cursor back on the held card.
                    if (game.keyEven == 1) {
                        selecting = false;
                        cursor = savedCursor;
                    }
                } else if (!selecting) {
                    if (game.keyEven == 2 || game.keyEven == 4) {
                        cursor--;
                        if (cursor < 0) cursor = 0;
                    }
                    if (game.keyEven == 3 || game.keyEven == 5) {
                        cursor++;
                        if (cursor >= 8) cursor = 7;
                    }
                    // keyEven 6 picks the highlighted card and moves the cursor to a starting
                    // cell. The remainder r = (77 - weekSeed) % 7 equals today's number, so index
                    // r is tomorrow's column; r = 0 gives 6. In restMode the cursor starts at 0.
                    if (game.keyEven == 6) {
                        selecting = true;
                        savedCursor = cursor;
                        if (!restMode) {
                            //从今天之后的一格开始
                            cursor = (77 - game.weekSeed) % 7;
                            if ((77 - game.weekSeed) % 7 == 0) cursor = 6;
                        } else {
                            cursor = 0;
                        }
                    }
                }
                // keyEven 16 confirms only when all 14 cells are non-zero, with contest markers
                // counting. Otherwise the notice is raised and frame reset, so the notice runs its
                // full 15 frames.
                if (game.keyEven == 16) {
                    for (int i = 0; i < 7; i++) {
                        for (int j = 0; j < 2; j++) {
                            if (schedule[i][j] == 0) {
                                incomplete = true;
                                frame = 0;
                                game.keyEven = -1;
                                return;
                            }
                        }
                    }
                    transitioning = true;
                    frame = 0;
                }
                break;
            case 1:
                if (game.keyEven == 4) {
                    cursor--;
                    if (cursor < 0) cursor = 0;
                }
                if (game.keyEven == 2) {
                    cursor -= 2;
                    if (cursor < 0) cursor += 2;
                }
                if (game.keyEven == 5) {
                    cursor++;
                    if (cursor >= menuItems.length) cursor = menuItems.length - 1;
                }
                if (game.keyEven == 3) {
                    cursor += 2;
                    if (cursor >= menuItems.length) cursor -= 2;
                }
                // The mini-game entry charges 10 stamina unless stamina is already negative, and
                // paint then chooses between loading and the sick notice. Talk opens plan screen
                // state 2, schedule reopens arranging with past columns locked, and rest starts
                // the next transition.
                if (game.keyEven == 6) {
                    switch (cursor) {
                        case 0:
                            if (game.stats[6] < 0) {
                                loading = true;
                                frame = 6;
                                break;
                            }
                            game.stats[6] -= 10;
                            loading = true;
                            frame = 6;
                            break;
                        case 1:
                            game.planScreen.setState(2);
                            game.setState(6);
                            break;
                        case 2:
                            setState(0);
                            restMode = false;
                            break;
                        case 3:
                            setState(3);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 2:
                // While a half is running, keyEven 6 may start a mini-game and keyEven 16 skips
                // ahead. On the held dialog frames only keyEven 6 is read.
                if (frame != 255 && frame != 504) {
                    if (game.keyEven == 6) {
                        int choice = 0;
                        int realDay = (77 - game.weekSeed) % 7;
                        if (realDay == 0) realDay = 7;
                        if (frame >= 6 && frame <= 255) {
                            choice = schedule[realDay - 1][0];
                        } else if (frame >= 256 && frame <= 505) {
                            choice = schedule[realDay - 1][1];
                        }
                        if (choice >= 1 && choice <= 6) {
                            // Only training choices 1..6 launch a mini-game. Frame jumps to 254 or
                            // 503, so when this scene resumes it settles the gain at once,
                            // including any miniGameScore earned in the game.
                            game.optionScreen.mode = 1;
                            // Picks one of three mini-games at random, with freePlay off so that
                            // the result feeds this half's gain.
                            game.optionScreen.gameIndex = Math.abs(game.random.nextInt()) % 3;
                            game.setState(5);
                            game.optionScreen.freePlay = false;
                            if (frame >= 6 && frame <= 254) {
                                frame = 254;
                            } else if (frame >= 256 && frame <= 503) {
                                frame = 503;
                            }
                        }
                    }
                    // Skipping jumps to the settle frame of the current half: frames below 254 go
                    // to 254, and 256..502 go to 503.
                    if (game.keyEven == 16) {
                        if (frame < 254) frame = 254;
                        if (frame >= 256 && frame < 503) frame = 503;
                    }
                    break;
                }
                // Dialog: keyEven 6 steps past 255 or 504 only once planScreen.pageBreak is false.
                if (game.keyEven == 6) {
                    System.out.println(game.planScreen.pageBreak);
                    if (!game.planScreen.pageBreak) frame++;
                }
                break;
            case 5:
                // On the replay prompt keyEven 0 goes back to frame 84 to replay the mini-game,
                // and keyEven 1 goes on to frame 86.
                if (frame == 85) {
                    if (game.keyEven == 0) frame--;
                    if (game.keyEven == 1) frame++;
                }
                break;
            default:
                break;
        }
        game.keyEven = -1;
    }

    /**
     * Switches scene and prepares it. Frame is kept only for play, whose callers have already
     * placed it at the entry checkpoint, and the image sets are swapped to the ones the new scene
     * draws.
     */
    @Override
    public final void setState(int game_state) {
        scene = game_state;
        if (scene != 2) frame = 0;
        cursor=0;
        scrollLine=0;
        scrollY=2*lineHeight;
        if(scene==1){
            game.movieImages=null;
            if(game.girlImages==null) game.girlImages=game.loadPngs("/girl.bin");
        }
        if (scene == 2) {
            game.girlImages=null;
            if(game.movieImages==null) game.movieImages=game.loadPngs("/movie.bin");
        }
        // Entering the transition advances one day. weekSeed counts down, and the day rolls over
        // after 30 April and 31 May into the next month.
        if (scene == 3) {
            game.bBile=false;
            game.weekSeed -= 1;
            game.day+=1;
            if(game.day==31&&game.month==4 || game.day==32&&game.month==5){
                game.day=1;game.month+=1;
            }

            //体力耗尽时恢复30，前6项属性各-5
            if (game.stats[6] <= 0) {
                // For example, stamina -5 becomes 25, and stamina 95 becomes 105 and is then
                // capped at 100.
                game.stats[6] += 30;
                for (int i = 0; i < 6; i++) {
                    game.stats[i] -= 5;
                    if (game.stats[i] < 0) game.stats[i] = 0;
                }
            }else game.stats[6] += 10;
            if(game.stats[6]>=100) game.stats[6]=100;
            //心情值
            game.stats[7]= game.stats[7]+bonusPoints+Math.abs(game.random.nextInt()) % 30-15;
            if(game.stats[7]>=100) game.stats[7]=100;
            if(game.stats[7]<=0) game.stats[7]=0;
            bonusPoints=0;
            game.planScreen.state = 0;
            // Computed from the already decremented weekSeed, so it is the new day's number. Only
            // remainder 1 is tested, so the 0-to-7 mapping is not applied here.
            int realDay = (77 - game.weekSeed) % 7;
            // At the start of a week, contest days from contestCalendar (row month - 4, so April is
            // row 0) fill both halves as 100 + id. Other days only lose old contest markers, so
            // regular plans carry over.
            if (realDay == 1) {
                for(int i=0;i<7;i++){
                    // Row month - 4 and the 0-based day of each of the next seven dates, counting
                    // from the new day. With day 29 of April and a 30-entry row 0, i = 3 gives
                    // index 31, which becomes index 1 of row 1.
                    int month=game.month-4, day=game.day-1+i;
                    // A week that runs into the next month reads the rest of it from that month's row.
                    if(day>=game.contestCalendar[month].length){day-=game.contestCalendar[month].length;month++;}
                    if(game.contestCalendar[month][day]!=0){
                        schedule[i][0]=100+game.contestCalendar[month][day];
                        schedule[i][1]=schedule[i][0];
                    }else {
                        if(schedule[i][1]>=100)schedule[i][1]=0;
                        if(schedule[i][0]>=100)schedule[i][0]=0;
                    }
                }
            }
        }
        // Arranging resets its cursor, tutorial page and flags, releases the girl images and
        // requests garbage collection before loading the card images that every arrange frame
        // draws.
        if(scene==0){//arrange
            game.planScreen.state = 0;
            cursor = 0;
            dayOffset = 0;
            transitioning=false;
            incomplete = false;
            selecting = false;
            game.girlImages=null;
            //切换前，释放其他图片
            System.gc();
            if (game.cardImages == null) game.cardImages = game.loadPngs("/arrangDay.bin");
        }
    }
}
