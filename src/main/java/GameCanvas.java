/*
 * Drives a small-screen game: a canvas whose thread repaints at most once every 80 ms and turns
 * key presses into one shared key code. Each frame draws, in priority order, a pause screen, an
 * in-game menu, a stats panel, a quit-confirm box or the current scene. setState changes
 * gameStatus, loads the image sets that state needs through loadPngs, and picks the scene that
 * gets paint calls; the scene objects are built with a reference to this canvas and share its
 * public state. loadPngs rebuilds PNG images from compact palette files, and saveGame and loadGame
 * keep one record-store record in a fixed field order. The remaining helpers draw panels, checker
 * backgrounds, the status bar, option grids, cursors and text split into lines.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends FullCanvas implements Runnable {
	public Angel midlet;
	public int SCR_WIDTH, SCR_HEIGHT;
	/**
	 * The scene painted on frames with no overlay open; setState assigns it only for states 0, 1,
	 * 3, 4, 5 and 6.
	 */
	public Scene curScreen;
	public Font gFont;
	public SplashView spTitle;
	public MenuScene spMainMenu;
	public OptionScreen optionScreen;
	public DialogView planScreen;
	public DayScene trainScreen;
	public GameScene contestScreen;
	public boolean firstRun = true;

	public int nowTime = 0;
	public Random random = new Random();
	/**
	 * Shared key code: -1 means no key, 1 back, 2 up, 3 down, 4 left, 5 right, 6 confirm, with
	 * other codes for keys 1, 3, 7, 9, 0, star and pound. keyReleased, showNotify and hideNotify
	 * reset it to -1, and paint and handleMenuInput clear it once they have used it.
	 */
	public int keyEven = -1;

	/**
	 * hideNotify and keyPressed treat 3, 4, 6, 7, 8 and 10 as play states, where the menu, help
	 * panel and auto-pause apply; state 5 pauses on its own.
	 */
	public int gameStatus = 0;
	/**
	 * bQuit is checked only at the top of run(), so setting it ends the game on the next loop
	 * pass.
	 */
	public boolean bPause = false, bQuit, bHelp = false;

	public String[] statNames = new String[] { "表演", "舞蹈", "声乐", "魅力", "知性",
			"形体", "体力", "心情" };
	public String[] skillNames = new String[] { "表演", "舞蹈", "声乐", "魅力", "文化",
			"健身" };
	/**
	 * drawMainScene reads index 6 as the stamina row and index 7 as the mood row, matching the
	 * last two names in statNames.
	 */
	public int[] stats = new int[] { 50, 50, 50, 50, 50, 50, 100, 50, 500, 0 };

	/**
	 * bMenuing, bHelp and bConfirm each take over paint while set, in that order of priority.
	 */
	public boolean bMenuing = false, bConfirm = false;

	/**
	 * Index into menuArr while the menu is open; the confirm box reuses it as 0 for continue and 1
	 * for leave.
	 */
	public int menu = 0;
	public boolean bSave;

	public String textLines[];
	/**
	 * The order of these items matches the case numbers in handleMenuInput, and the save item sits
	 * at index 1.
	 */
	public String menuArr[] = new String[] {
			// 普通界面的菜单项
			"继续游戏",//
			"保存游戏",//
			"游戏帮助",//
			"回主菜单",//
			"退出游戏"//
	};
	/**
	 * Dress numbers are 1-based row numbers into the bonus table in getStatTotal; both defaults
	 * point at all-zero rows.
	 */
	public int[] dressed = new int[] { 4, 8 };
	public int[] sklAdds = new int[] { 0, 0 };
	public int month = 4;
	public int day = 2;
	public int weekSeed = 77;

	public int trainSprite = 0;
	public int contestCalendar[][] = new int[][] {
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0 },
			new int[] { 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 6 } };

	/**
	 * Each row is a looping list of movieImages indices for drawFrameImage. Rows 0 to 4 show one
	 * frame for six ticks and then the next for six; row 5 runs 10, 11, 12, 11 for four ticks
	 * each.
	 */
	public int heroFrames[][] = new int[][] {
			new int[] { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 },
			new int[] { 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3 },
			new int[] { 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5 },
			new int[] { 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7 },
			new int[] { 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9 },
			new int[] { 10, 10, 10, 10, 11, 11, 11, 11, 12, 12, 12, 12, 11, 11,
					11, 11 } };
	public Image uiImgs[], cardImages[], backgroundImages[], itemImgs[], girlImages[], movieImages[],
			titleImgs[], logoImgs[], subgameImgs[];

	public int buttonWidth = 120;
	public int barHeight = 36;
	/**
	 * Static and shared by all instances; filled by crc32_init in the constructor before any
	 * loadPngs call.
	 */
	public static int crc32_table[] = new int[256];
	public int[] counters = new int[] { 0, 0, 0, 0, 0, 0, 0 };
	public String[] playerNames;

	public boolean bBile = false;
	// Written by the name box's command thread and read in run()'s loop.
	public volatile int nameEven = -1;

	public String[] weekdayNames = new String[] { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Background index whose images are in backgroundImages; -1 forces a load on the first
	 * drawMainScene call.
	 */
	public int curBkg = -1;
	public int speaker;
	/**
	 * eType picks the drawIntro section, eTimer is the first text line shown, endY is the y of
	 * that line, and eState is 0 for none, 2 while shown and 1 when closing.
	 */
	public int eType;
	public int eTimer;
	public int endY;
	public int eState;
	// The mini-game's result: OptionScreen writes it, DayScene adds it to the day's gain.
	public int miniGameScore;

	/**
	 * The order matters: the CRC table must exist before images load, and the scenes must exist
	 * before loadData fills their arrays and setState picks one.
	 */
	public GameCanvas(Angel midlet) {
		crc32_init();
		this.midlet = midlet;
		// The screen size is fixed at 128 by 128 here rather than read from the canvas, and every
		// layout below uses these two fields.
		SCR_WIDTH = 128;
		SCR_HEIGHT = 128;
		gFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		spTitle = new SplashView(this);
		spMainMenu = new MenuScene(this);
		optionScreen = new OptionScreen(this);
		planScreen = new DialogView(this);
		trainScreen = new DayScene(this);
		contestScreen = new GameScene(this);
		// Fills arrays owned by planScreen and contestScreen, so it must run after they are created.
		loadData();
		// State 0 releases all images, loads the logo set and makes the title view current.
		setState(0);
	}

	/**
	 * Clears any key held before the canvas was hidden so it does not fire on return.
	 */
	public final void showNotify() {
		keyEven = -1;
	}

	public final void hideNotify() {
		keyEven = -1;

		// Auto-pause applies in play states only when no menu or help is open. Two moments are
		// exempt: state 3 at scene 5 frame 85, and state 6 while planScreen waits for a pick in
		// state 0.
		if (!bMenuing && !bHelp && (gameStatus == 3 || gameStatus == 6
				|| gameStatus == 7 || gameStatus == 4 || gameStatus == 8
				|| gameStatus == 10)) {
			if (gameStatus == 3 && trainScreen.scene == 5 && trainScreen.frame == 85)
				return;
			if (gameStatus == 6 && planScreen.state == 0 && planScreen.waitingForPick)
				return;
			bPause = true;
			nowTime = 0;
			keyEven = -1;
		}
		// State 5 pauses whenever the canvas is hidden, even with the confirm box open.
		if (gameStatus == 5) {
			bPause = true;
			nowTime = 0;
			keyEven = -1;
		}
	}

	// 读取文本资源
	private void loadData() {
		// Strings are read in a fixed order whose counts come from the target arrays' lengths, so
		// the resource must list exactly that many entries in that order. Any read error stops
		// loading silently and leaves the remaining entries as they were.
		try {
			DataInputStream dis = new DataInputStream(this.getClass()
					.getResourceAsStream("/read.txt"));
			planScreen.textKey = dis.readUTF();
			for (int i = 0; i < planScreen.OPTION_TEXT.length; i++)
				for (int j = 0; j < planScreen.OPTION_TEXT[i].length; j++) {
					planScreen.OPTION_TEXT[i][j] = dis.readUTF();
				}
			for (int i = 0; i < planScreen.MENU_TEXT.length; i++)
				for (int j = 0; j < planScreen.MENU_TEXT[i].length; j++) {
					planScreen.MENU_TEXT[i][j] = dis.readUTF();
				}
			for (int i = 0; i < contestScreen.end_bad.length; i++)
				contestScreen.end_bad[i] = dis.readUTF();
			for (int i = 0; i < contestScreen.end_good.length; i++)
				contestScreen.end_good[i] = dis.readUTF();
			for (int i = 0; i < contestScreen.stage.length; i++)
				contestScreen.stage[i] = dis.readUTF();
			for (int i = 0; i < contestScreen.cid.length; i++)
				for (int j = 0; j < contestScreen.cid[i].length; j++) {
					contestScreen.cid[i][j] = dis.readUTF();
				}
			dis.close();
			System.gc();
		} catch (Exception e) {
		}

	}

	/**
	 * Each pass either quits, opens the name box, or paints one frame. An exception in a pass is
	 * swallowed and the loop goes on.
	 */
	public final void run() {
		while (true) {
			try {
				if (bQuit) {
					midlet.notifyDestroyed();
					return; // the MIDlet is gone: its canvas thread ends with it
				} else {
					long time = System.currentTimeMillis();
					// While nameEven is set, frames stop. openNameBox is called once, and the value
					// 100 marks it as shown until nameEven returns to -1.
					if (nameEven != -1) {
						if (nameEven != 100) {
							planScreen.openNameBox("请输入姓名：", nameEven);
							nameEven = 100;
						}
						continue;
					}
					// serviceRepaints waits for paint to finish, so the measured time includes
					// drawing the frame.
					repaint();
					serviceRepaints();
					time = System.currentTimeMillis() - time;
					// 每帧至少 80 毫秒
					if (time < 80)
						Thread.sleep(80 - time);
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * 显示当前绘图的Canvas
	 */
	public final void paint(Graphics g) {
		// Only one overlay branch runs per frame, and each branch reads and clears keyEven itself
		// instead of passing it to the scene.
		g.setFont(gFont);
		// The pause screen covers everything, and any key clears bPause for the next frame.
		if (bPause) {
			drawCheckerBox(g, 0, 0, SCR_WIDTH, SCR_HEIGHT, 0);
			drawShadowText(g, "游戏挂断", SCR_WIDTH / 2,
					SCR_HEIGHT / 2 - planScreen.lineHeight / 2, 0xffffff,
					Graphics.HCENTER | Graphics.TOP);
			drawShadowText(g, "按任意键继续", SCR_WIDTH / 2,
					SCR_HEIGHT - 3 * planScreen.lineHeight - 10, 0xffffff,
					Graphics.HCENTER | Graphics.TOP);
			if (keyEven != -1)
				bPause = false;// 一键恢复
			return;
		}
		if (bMenuing) {
			int posX = 0;
			// The panel slides in over six frames: nowTime 2 gives posX = -70 + 140 / 5 = -42, and
			// from nowTime 6 on it stays at 0.
			if (nowTime >= 0 && nowTime <= 5)
				posX = -70 + 70 * nowTime / 5;// 滑入动画

			// While a help or intro scroller runs the menu is hidden. Once handleMenuInput sets
			// eState to 1, the scene is painted once under it and the menu comes back.
			if (eState != 0) {
				drawIntro(g, eType);
				handleMenuInput();
				if (eState != 1)
					return;
				curScreen.paint(g);
				eState = 0;
			}

			drawPanel(g, posX + 0, 28, 70, 7 * planScreen.lineHeight + 6);

			g.setColor(0xb7afa3);// 选中项的底色
			// Row y is 28 + lineHeight + menu * (lineHeight + 1); with lineHeight 12 and menu 2
			// the highlight starts at y 66.
			g.fillRect(posX + 4, 28 + planScreen.lineHeight + menu
					* (planScreen.lineHeight + 1), 64, 13);
			// Selecting save sets nowTime to 6. The green bar then grows over frames 7 to 15, and
			// saveGame runs once at frame 10.
			if (bSave && nowTime >= 7 && nowTime <= 15) {
				g.setColor(0x0fea38);
				g.fillRect(posX + 4, 28 + planScreen.lineHeight + menu
						* (planScreen.lineHeight + 1), 64 * (nowTime - 7) / 8,
						13);
				if (nowTime == 10)
					saveGame();
			}

			g.setColor(0);
			for (int i = 0; i < menuArr.length; i++) {
				g.drawString(menuArr[i], posX + 0 + 35, 28 + planScreen.lineHeight
						+ (planScreen.lineHeight + 1) * i,
						Graphics.HCENTER | Graphics.TOP);
			}

			// Saving is allowed only in state 3 with trainScreen scene 1. handleMenuInput skips the
			// same item under the same test, so the two must stay in step.
			if (!(gameStatus == 3 && trainScreen.scene == 1)) // 不能保存时置灰
			{
				g.setColor(0x6b6b6b);
				g.drawString("保存游戏", posX + 0 + 35, 28 + planScreen.lineHeight + 1
						* (planScreen.lineHeight + 1), Graphics.HCENTER
						| Graphics.TOP);
			}

			// Input is ignored while the save animation runs, so the cursor cannot move mid-save.
			if (!bSave)
				handleMenuInput();

			if (bSave) {
				if (nowTime >= 16 && nowTime <= 25) {
					g.setColor(0x0fea38);
					g.fillRect(posX + 4, 28 + planScreen.lineHeight + 1
							* (planScreen.lineHeight + 1), 64, 13);
					g.setColor(0);
					g.drawString("保存完毕", posX + 0 + 35, 28 + planScreen.lineHeight + 1
							* (planScreen.lineHeight + 1), Graphics.HCENTER
							| Graphics.TOP);
				}
				// Frames 16 to 25 show the saved label over the save row, and frame 25 ends the
				// save mode.
				if (nowTime == 25)
					bSave = false;
			}
			nowTime++;
		} else if (bHelp) {
			// The help panel lists the first six stats with dress bonuses from getStatTotal; mood
			// and stamina are not shown.
			int posX = 0;
			if (nowTime >= 0 && nowTime <= 5)
				posX = -70 + 70 * nowTime / 5;// 滑入动画
			drawPanel(g, posX + 0, 28, 80, 6 * planScreen.lineHeight + 6);

			g.setColor(0);

			for (int i = 0; i < 6; i++) {
				g.drawString(statNames[i] + " " + getStatTotal(i), posX + 0 + 40, 31
						+ i * planScreen.lineHeight, Graphics.HCENTER
						| Graphics.TOP);
			}
			nowTime++;
		} else if (bConfirm) {
			drawPanel(g, 20, SCR_HEIGHT / 2 - 3 - planScreen.lineHeight * 2, SCR_WIDTH - 40, planScreen.lineHeight * 2);
			if (menu == 0)
				g.setColor(0xff0000);
			else
				g.setColor(0);
			g.drawString("继续游戏", SCR_WIDTH / 2,
					SCR_HEIGHT / 2 - 3 - planScreen.lineHeight * 3 / 2,
					Graphics.HCENTER | Graphics.TOP);

			drawPanel(g, 20, SCR_HEIGHT / 2, SCR_WIDTH - 40, planScreen.lineHeight * 2);
			if (menu == 1)
				g.setColor(0xff0000);
			else
				g.setColor(0);
			g.drawString("退出小游戏", SCR_WIDTH / 2, SCR_HEIGHT / 2 + planScreen.lineHeight / 2,
					Graphics.HCENTER | Graphics.TOP);

			// Up or left picks continue, down or right picks leave, and confirm applies the
			// choice.
			if (keyEven == 2 || keyEven == 4)
				menu = 0;

			if (keyEven == 3 || keyEven == 5)
				menu = 1;

			if (keyEven == 6) {
				if (menu == 0)
					bConfirm = false;
				else {
					bConfirm = false;
					// Leaving the sub-game returns to state 3 in one of three ways, depending on
					// optionScreen.freePlay and trainScreen.scene. In scene 5, frame is advanced first.
					optionScreen.leave();
				}
			}
			keyEven = -1;
		}
		// The scene is not painted on frames where the menu, help panel or confirm box is open.
		if ((bMenuing && nowTime >= 0) || (bHelp && nowTime >= 0)) {
		} else if (bConfirm) {
			return;
		} else {
			curScreen.paint(g);
		}
		return;
	}

	/**
	 * Dropping every reference before gc lets the next stage load into freed memory.
	 */
	private void releaseImages() {// 释放所有图片内存
		logoImgs = null;
		titleImgs = null;
		uiImgs = null;
		cardImages = null;
		backgroundImages = null;
		itemImgs = null;
		girlImages = null;
		movieImages = null;
		subgameImgs = null;
		System.out.println("free all");
		System.gc();// 强制回收已经为空的图片内存
	}

	/**
	 * States 0, 1 and 5 release every image set before loading their own. The play states keep the
	 * sets they share and drop only the others.
	 */
	private void loadStage(int s) {
		switch (s) {
		case 0:
			releaseImages();

			logoImgs = loadPngs("/logo.bin");
			return;
		case 1:
			releaseImages();

			titleImgs = loadPngs("/title.bin");
			return;
		// Only sets that are still null are loaded, so moving between play states reuses what is
		// already in memory. The printouts report the heap in use in kilobytes.
		case 3:
		case 4:
		case 6:
		case 7:
			subgameImgs = null;
			titleImgs = null;
			logoImgs = null;
			cardImages = null;
			System.gc();
			System.out.println("loading 1 "
					+ (Runtime.getRuntime().totalMemory() - Runtime
							.getRuntime().freeMemory()) / 1024);

			// gameStatus is already the new state here because setState assigns it before calling
			// loadStage; state 3 at scene 2 skips the girl images.
			if ((gameStatus != 3 || trainScreen.scene != 2) && girlImages == null) {
				girlImages = loadPngs("/girl.bin");
			}
			System.out.println("loading 2 "
					+ (Runtime.getRuntime().totalMemory() - Runtime
							.getRuntime().freeMemory()) / 1024);

			if (uiImgs == null) {
				uiImgs = loadPngs("/ui.bin");
			}
			System.gc();
			System.out.println("loading 4 "
					+ (Runtime.getRuntime().totalMemory() - Runtime
							.getRuntime().freeMemory()) / 1024);
			if (itemImgs == null) {
				itemImgs = loadPngs("/item.bin");
			}
			System.gc();

			System.out.println("loading 9 "
					+ (Runtime.getRuntime().totalMemory() - Runtime
							.getRuntime().freeMemory()) / 1024);
			return;
		// State 5 loads the movie and subgame sets after a full release.
		case 5:
			releaseImages();
			if (movieImages == null)
				movieImages = loadPngs("/movie.bin");
			if (subgameImgs == null)
				subgameImgs = loadPngs("/subgame.bin");
			return;
		}
		return;
	}

	/**
	 * The black copy is offset one pixel right and one up, then the colored text is drawn on top.
	 */
	public static void drawShadowText(Graphics g, String s, int x, int y,
			int col, int anc) {
		g.setColor(0);
		g.drawString(s, x + 1, y - 1, anc);
		g.setColor(col);
		g.drawString(s, x, y, anc);
	}

	/**
	 * Images are loaded before the scene resets, so a reset can draw with the new sets.
	 */
	public final void setState(int s) {
		gameStatus = s;
		loadStage(s);
		switch (gameStatus) {
		case 0:
			spTitle.reset();
			curScreen = spTitle;
			break;
		case 1:
			spMainMenu.reset();
			curScreen = spMainMenu;
			break;

		// State 2, and any state with no case, only records gameStatus and loads images; curScreen
		// stays as it was.
		case 2:
			return;

		case 3:
			trainScreen.resetFrame();
			curScreen = trainScreen;
			break;
		case 4:
			contestScreen.reset();
			curScreen = contestScreen;
			break;

		case 5:
			optionScreen.reset();
			curScreen = optionScreen;
			break;

		case 6:
			planScreen.reset();
			curScreen = planScreen;
			break;

		default:
			return;
		}
	}

	// 冒泡排序，数值 0 排在最后
	public static void sort(int[] src) {
		// Ascending bubble sort that pushes zeros to the end. For {3, 0, 1} the first pass moves
		// the zero right to give {3, 1, 0}, and the second gives {1, 3, 0}.
		for (int i = 0; i < src.length; i++) {
			for (int j = 0; j < src.length - i - 1; j++) {
				if ((src[j] >= src[j + 1] || src[j] == 0) && src[j + 1] != 0) {
					int t = src[j];
					src[j] = src[j + 1];
					src[j + 1] = t;
				}
			}
		}
	}

	/**
	 * Keys with their own case set keyEven directly. Any other key falls through to getGameAction
	 * and is mapped to the same direction and confirm codes as the number pad.
	 */
	public final void keyPressed(int keyCode) {
		int keyState = 0;

		switch (keyCode) {
		// The right soft key always means back.
		case -7:
			keyEven = 1;
			return;
		// The left soft key confirms inside the menu, opens the menu in play states, and otherwise
		// serves the confirm box. Breaking out in state 3 scene 5 frame 85 leaves keyEven at 0,
		// because soft keys skip the game-action mapping.
		case -6:
			keyEven = 0;

			if (bMenuing)
				keyEven = 6;
			else if (!bHelp
					&& (gameStatus == 3 || gameStatus == 6 || gameStatus == 7
							|| gameStatus == 4 || gameStatus == 8 || gameStatus == 10)) {
				if (gameStatus == 3 && trainScreen.scene == 5 && trainScreen.frame == 85)
					break;
				bMenuing = true;
				menu = 0;
				nowTime = 0;
				keyEven = -1;
			}
			// A second press while the confirm box is open acts as confirm.
			if (bConfirm)
				keyEven = 6;
			else {
				// Outside the menu, the confirm box opens only in state 5 with optionScreen.state 2.
				if (gameStatus != 5 || optionScreen.state != 2)
					return;
				bConfirm = true;
				nowTime = 0;
				keyEven = -1;
			}
			return;
		// # closes help if it is open; otherwise it opens help where allowed. Either way keyEven
		// ends at -1 unless the game-action mapping below sets it.
		case KEY_POUND:
			keyEven = 17;
			if (bHelp)
				bHelp = false;
			else {
				// The # key opens help only in play states with no menu open, and not in state 3
				// scene 2.
				if (bMenuing
						|| gameStatus != 3 && gameStatus != 6 && gameStatus != 7
								&& gameStatus != 4 && gameStatus != 8 && gameStatus != 10
						|| gameStatus == 3 && trainScreen.scene == 2)
					break;
				bHelp = true;
				nowTime = 0;
			}
			keyEven = -1;
			break;
		case KEY_STAR:
			keyEven = 18;
			break;
		// 0, star and # break instead of returning, so a device that maps them to a game action
		// replaces these codes below.
		case KEY_NUM0:
			keyEven = 16;
			break;
		// The number pad matches the direction codes: 2 up, 4 left, 6 right, 8 down and 5 confirm.
		case KEY_NUM1:
			keyEven = 7;
			return;
		case KEY_NUM2:
			keyEven = 2;
			return;
		case KEY_NUM3:
			keyEven = 9;
			return;
		case KEY_NUM4:
			keyEven = 4;
			return;
		case KEY_NUM5:
			keyEven = 6;
			return;
		case KEY_NUM6:
			keyEven = 5;
			return;
		case KEY_NUM7:
			keyEven = 13;
			return;
		case KEY_NUM8:
			keyEven = 3;
			return;
		case KEY_NUM9:
			keyEven = 15;
			return;
		}

		if (keyCode != -6 && keyCode != -7) // 软键不做游戏动作映射
		{
			keyState = getGameAction(keyCode);
		}

		switch (keyState) {
		case UP:
			keyEven = 2;
			break;
		case LEFT:
			keyEven = 4;
			break;
		case RIGHT:
			keyEven = 5;
			break;
		case DOWN:
			keyEven = 3;
			break;
		case FIRE:
			keyEven = 6;
			break;
		default:
			return;
		}
	}

	/**
	 * Releasing any key clears it, so keyEven describes only the key currently held.
	 */
	public final void keyReleased(int keyCode) {
		keyEven = -1;
	}

	/**
	 * Builds the standard reflected CRC-32 lookup table: each byte value is shifted eight times,
	 * with the polynomial XORed in whenever the low bit is set.
	 */
	private static void crc32_init() {
		int b;
		for (int i = 0; i < 256; i++) {
			b = i;
			for (int j = 0; j < 8; j++)
				if ((b & 1) == 1)
					b = 0xEDB88320 ^ (b >>> 1);
				else
					b = (b >>> 1);
			crc32_table[i] = b;
		}
	}

	/**
	 * Table-driven CRC-32 over len bytes from start. The & 0xFF keeps the sign-extended bytes
	 * inside the table's 256 entries.
	 */
	private static int crc_32(byte[] data, int start, int len) {
		int crc = 0xFFFFFFFF;
		for (int i = 0; i < len; i++) {
			crc = crc32_table[(crc ^ data[start + i]) & 0xFF] ^ (crc >>> 8);
		}
		return crc ^ 0xFFFFFFFF;
	}

	// 将压缩的调色板图片重建为 PNG 数据
	public final Image[] loadPngs(String filename) {
		// Input layout per file: an image count byte, then per image a skipped short, width,
		// height, bit depth, a palette count and that many 16-bit colors, followed by tagged
		// sections. Any read or decode error returns null for the whole file.
		final byte[] PNG_FILE_HEADER = new byte[] { (byte) 137, (byte) 80,
				(byte) 78, (byte) 71, (byte) 13, (byte) 10, (byte) 26,
				(byte) 10, (byte) 0, (byte) 0, (byte) 0, (byte) 13 };
		final byte[] PNG_FILE_FOOTER = new byte[] { (byte) 0, (byte) 0,
				(byte) 0, (byte) 0, (byte) 73, (byte) 69, (byte) 78, (byte) 68,
				(byte) 174, (byte) 66, (byte) 96, (byte) 130 };
		final String PNG_START = "IHDR";
		final int PNG_START_LEN = PNG_START.length();
		final byte[] PNG_IHDR = new byte[] { (byte) 3, (byte) 0, (byte) 0,
				(byte) 0 };
		final String PLTE_STR = "PLTE";
		final int PLTE_STR_LEN = PLTE_STR.length();
		final String tRNS_STR = "tRNS";
		final int tRNS_STR_LEN = tRNS_STR.length();

		try {
			DataInputStream png_file = new DataInputStream(this.getClass()
					.getResourceAsStream(filename));
			// The count is a signed byte, so more than 127 images makes a negative size and the
			// method returns null.
			Image png[] = new Image[png_file.readByte()]; // number of pictures in one file.

			for (int i = 0; i < png.length; i++) {
				// A leading short per image is read and discarded.
				png_file.readShort();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.write(PNG_FILE_HEADER, 0, PNG_FILE_HEADER.length);

				int width = png_file.readShort();
				int height = png_file.readShort();
				int depth = png_file.readByte();

				ByteArrayOutputStream ihdr_baos = new ByteArrayOutputStream();
				DataOutputStream ihdr_dos = new DataOutputStream(ihdr_baos);
				// The IHDR body is built in its own buffer so its CRC can be taken over the type
				// and data together, 17 bytes here.
				ihdr_dos.write(PNG_START.getBytes(), 0, PNG_START_LEN);
				ihdr_dos.writeInt(width);
				ihdr_dos.writeInt(height);
				ihdr_dos.writeByte(depth);
				ihdr_dos.write(PNG_IHDR, 0, 4);

				byte[] ihdr_b = ihdr_baos.toByteArray();
				ihdr_dos.close();
				ihdr_baos.close();
				dos.write(ihdr_b, 0, ihdr_b.length);
				dos.writeInt(crc_32(ihdr_b, 0, ihdr_b.length));
				System.gc();

				// The palette length is written first, at three bytes per entry, because the CRC
				// covers only the type and the colors.
				short entries = png_file.readShort(); // PLTE entries
				dos.writeInt(entries * 3);

				ByteArrayOutputStream plte_baos = new ByteArrayOutputStream();
				DataOutputStream plte_dos = new DataOutputStream(plte_baos);
				plte_dos.write(PLTE_STR.getBytes(), 0, PLTE_STR_LEN);

				// RGB565 转为 RGB888
				for (int j = 0; j < entries; j++) {
					short color = png_file.readShort();
					// Each field is moved to the top of its byte and its low bits are left zero.
					// 0xFFFF becomes F8 FC F8, and 0x07E0 becomes 00 FC 00; the byte casts drop
					// the neighbouring fields' bits.
					byte red = (byte) (color >>> 11);
					red = (byte) (red << 3);
					byte green = (byte) ((color << 5) >>> 10);
					green = (byte) (green << 2);
					byte blue = (byte) ((color << 11) >>> 11);
					blue = (byte) (blue << 3);

					plte_dos.writeByte(red);
					plte_dos.writeByte(green);
					plte_dos.writeByte(blue);
				}
				byte[] plte_b = plte_baos.toByteArray();
				plte_dos.close();
				plte_baos.close();
				dos.write(plte_b, 0, plte_b.length);
				dos.writeInt(crc_32(plte_b, 0, plte_b.length));
				System.gc();

				// Tags are read four bytes at a time until IEND. tRNS carries one key index, and
				// any other tag carries a short length and that many bytes plus four more.
				while (true) {
					char[] tmp = new char[tRNS_STR_LEN];
					tmp[0] = (char) png_file.readByte();
					tmp[1] = (char) png_file.readByte();
					tmp[2] = (char) png_file.readByte();
					tmp[3] = (char) png_file.readByte();
					String chunk = new String(tmp);

					if (chunk.equals("tRNS")) {
						dos.writeInt(entries);
						byte keycolor = png_file.readByte(); // 透明色索引

						plte_baos = new ByteArrayOutputStream();
						plte_dos = new DataOutputStream(plte_baos);
						plte_dos.write(tRNS_STR.getBytes(), 0, tRNS_STR_LEN);

						for (int j = 0; j < entries; j++) {
							// Every palette entry is opaque except the key index, which gets alpha
							// 0; indexes compare as signed bytes, the same way keycolor was read.
							int result = ((byte) j == keycolor) ? 0 : 255;
							plte_dos.writeByte(result);
						}
						plte_b = plte_baos.toByteArray();
						plte_dos.close();
						plte_baos.close();
						dos.write(plte_b, 0, plte_b.length);
						dos.writeInt(crc_32(plte_b, 0, plte_b.length));
						System.gc();
					} else if (chunk.equals("IEND")) {
						// IEND finishes this image from everything written so far; the next image
						// starts with a fresh buffer.
						byte[] png_b = baos.toByteArray();
						png[i] = Image.createImage(png_b, 0, png_b.length);
						break;
					} else {
						// The tag and its bytes are copied as read, and PNG_FILE_FOOTER is
						// appended after them.
						int len = png_file.readShort();
						dos.writeInt(len);
						dos.write(chunk.getBytes(), 0, tRNS_STR_LEN);

						byte[] tmp2 = new byte[len + 4];
						png_file.readFully(tmp2);
						dos.write(tmp2, 0, tmp2.length);
						dos.write(PNG_FILE_FOOTER, 0, PNG_FILE_FOOTER.length);
					}
				}
			}
			png_file.close();
			return png;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Draws only the first girl image, so the girl set must be loaded, which loadStage skips in
	 * state 3 scene 2.
	 */
	public final void drawGirl(Graphics g, int x, int y, int option) {
		g.drawImage(girlImages[0], x, y, option);
	}

	/**
	 * Fills the area with 16-pixel checks in two colors. Low mood overrides both the default and
	 * the bBile colors.
	 */
	public final void drawCheckerBox(Graphics g, int x, int y, int w, int h,
			int style) {
		int count = 0;
		int bkg = 0xcad2e5;
		int str = 0xe6e9f2;

		if (bBile) {
			bkg = 0xf8f0d0;
			str = 0xf8f8f8;
		}

		if (stats[7] < 30) {
			bkg = 0xf5c2e8;
			str = 0xf1f7f6;
		}

		// The two colors swap when the area starts on an odd 16-pixel cell, so areas drawn side by
		// side line up with the same pattern.
		if ((x / 16 + y / 16) % 2 == 1) {
			int t = bkg;
			bkg = str;
			str = t;
		}

		g.setColor(bkg);
		g.fillRect(x, y, w, h);

		g.setColor(str);
		// count flips on each row, so rows start on alternate colors. Row 0 fills columns 0, 32,
		// 64 and so on, and row 1 fills 16, 48 and so on.
		for (int i = 0; i < h; i += 16) {
			count = 1 - count;
			int cell = count;
			for (int j = 0; j < w; j += 16) {
				cell++;
				// Cells past the edge are trimmed: with w 40 the cell at j 32 is 16 - (48 - 40) =
				// 8 pixels wide.
				if (cell % 2 == 0)
					g.fillRect(x + j, y + i, 16 - (j + 16 > w ? j + 16 - w : 0), 16 - ((i + 16 > h ? i + 16 - h : 0)));
			}
		}

		if (style == 1) // 边框
		{
			g.setColor(0x222222);
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * Layered outlines with a cream fill; the three black rectangles stacked around the brown one
	 * give the border its rounded corners.
	 */
	public static void drawPanel(Graphics g, int x0, int y0, int w, int h) {
		g.setColor(0xfaeede);
		g.fillRect(x0 + 1, y0 + 1, w - 2, h - 2);// 填充色
		g.setColor(0);
		g.drawRect(x0 + 2, y0 + 2, w - 4, h - 4);
		g.drawRect(x0 + 1, y0, w - 2, h);
		g.drawRect(x0, y0 + 1, w, h - 2);
		g.setColor(0xd5c0ab);
		g.drawRect(x0 + 1, y0 + 1, w - 2, h - 2);
	}

	/**
	 * Draws the status screen: checker background, date panel, mood and stamina icons, the
	 * background picture, the bottom button bar and, if bFrame, the girl. uiImgs must already be
	 * loaded.
	 */
	public final void drawMainScene(Graphics g, int bkg, boolean bFrame,
			int skill) {
		// Any bkg of 1 or more is treated as 1, so a non-negative bkg loads /b1.bin or /b2.bin.
		if (bkg >= 1)
			bkg = 1;

		// Background images are reloaded only when the index changes, and are otherwise kept
		// between frames.
		if (curBkg != bkg) {
			curBkg = bkg;
			backgroundImages = null;
		}
		if (backgroundImages == null) {
			try {
				backgroundImages = loadPngs("/b" + (curBkg + 1) + ".bin");
			} catch (Exception e) {
			} // 使用时才调用
		}

		drawCheckerBox(g, 0, 0, SCR_WIDTH, SCR_HEIGHT, 0);
		drawPanel(g, 0, 0, SCR_WIDTH / 2 + 10, 20);
		g.setColor(0);
		// month and day show with two digits. weekSeed starts at 77, so the weekday index
		// (77 - weekSeed) % 7 counts forward as weekSeed decreases.
		g.drawString(""	+ "06"
								+ "/"	+ (month >= 10 ? "" : "0")	+ month
								+ "/"	+ (day >= 10 ? "" : "0")	+ day
								+ "周"
								+ weekdayNames[(77 - weekSeed) % 7], (SCR_WIDTH / 2 + 10) / 2,
				10 - curScreen.lineHeight / 2,
				Graphics.HCENTER | Graphics.TOP);

		// Each icon stands for 20 points and each quarter of it for 5. Mood 50 gives num 10: two
		// whole icons, each width minus 4 pixels further left, then two quarter pieces.
		int num = stats[7] / 5;// 心情
		for (int i = 0; i < num / 4; i++)
			g.drawImage(uiImgs[0], SCR_WIDTH
					- (uiImgs[0].getWidth() - 4) * i, 0, Graphics.TOP
					| Graphics.RIGHT);

		// Quarters are clipped from the next icon slot in the order right-top, right-bottom,
		// left-top, so three quarters leave only the left-bottom missing.
		for (int i = 0; i < num % 4; i++) {
			g.setClip(SCR_WIDTH - (uiImgs[0].getWidth() - 4) * (num / 4)
					- ((i / 2 + 1) * uiImgs[0].getWidth() / 2), 0
					+ ((i % 2) * uiImgs[0].getHeight() / 2),
					uiImgs[0].getWidth() / 2, uiImgs[0].getHeight() / 2);
			g.drawImage(uiImgs[0], SCR_WIDTH - (uiImgs[0].getWidth() - 4)
					* (num / 4), 0, Graphics.TOP | Graphics.RIGHT);
		}
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);

		// Stamina uses the same scheme one row down at y 14, with icons spaced by width minus 2,
		// and negative stamina shows no icons.
		if ((num = stats[6] / 5) < 0)
			num = 0; // 体力
		for (int i = 0; i < num / 4; i++)
			g.drawImage(uiImgs[1], SCR_WIDTH
					- (uiImgs[1].getWidth() - 2) * i, 12 + 2, Graphics.TOP
					| Graphics.RIGHT);

		for (int i = 0; i < num % 4; i++) {
			g.setClip(SCR_WIDTH - (uiImgs[1].getWidth() - 2) * (num / 4)
					- ((i / 2 + 1) * uiImgs[1].getWidth() / 2), 12 + 2
					+ ((i % 2) * uiImgs[1].getHeight() / 2),
					uiImgs[1].getWidth() / 2, uiImgs[1].getHeight() / 2);
			g.drawImage(uiImgs[1], SCR_WIDTH - (uiImgs[1].getWidth() - 2)
					* (num / 4), 12 + 2, Graphics.TOP | Graphics.RIGHT);
		}

		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		// The clip reset before this matters: the last quarter clip would otherwise cut off the
		// background.
		g.drawImage(backgroundImages[0], SCR_WIDTH / 2, 23,
				Graphics.HCENTER | Graphics.TOP);

		drawPanel(g, SCR_WIDTH / 2 - buttonWidth / 2, SCR_HEIGHT
				- barHeight, buttonWidth, barHeight);

		if (bFrame)
			drawGirl(g, (SCR_WIDTH - 3), 12 + 11, Graphics.TOP
					| Graphics.RIGHT);
	}

	/**
	 * Lays options out in two columns 50 pixels wide inside the bottom bar, row by row. With an
	 * odd count the last option is not drawn.
	 */
	public final void drawOptions(Graphics g, String[] options,
			int curItem, int dir) {
		g.setClip(0, SCR_HEIGHT - barHeight, SCR_WIDTH, barHeight);
		int posX = 0;
		// dir below 4 slides the grid in from the left: dir 2 gives posX = -112 + 56 = -56.
		if (dir < 4)
			posX = -112 + 112 * dir / 4;
		int col = 50;
		int height = curScreen.lineHeight;
		// Rows are centered on the bar: with 2 rows, lineHeight 12, bar height 36 and screen
		// height 128, the rows start at y 96 and 108.
		int rows = options.length / 2;
		int h = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < 2; j++) {
				g.setColor(100, 200, 240);
				if (curItem == h + j)
					g.fillRect(posX + 8 + col * j, SCR_HEIGHT - barHeight / 2
							+ (2 * i - (rows + 1)) * height / 2 + 4, col,
							height);
				g.setColor(0);
				g.drawString(options[h + j], posX + 8 + col * j + col
						/ 2, SCR_HEIGHT - barHeight / 2
						+ (2 * i - (rows + 1)) * height / 2 + 4,
						Graphics.HCENTER | Graphics.TOP);
			}
			h += 2;
		}
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
	}

	/**
	 * Dress 8 uses the last animation row and the others use row dress - 1, so dress must be 1 to
	 * 6 or 8. dat wraps around the row: dress 2 with dat 13 picks index 1, frame 2.
	 */
	public final void drawFrameImage(Graphics g, int x, int y, int dress,
			int dat, int anc) {

		if (dress != 8)
			g.drawImage(
					movieImages[heroFrames[dress - 1][dat % heroFrames[dress - 1].length]],
					x, y, anc);
		else
			g
					.drawImage(
							movieImages[heroFrames[5][dat
									% heroFrames[5].length]],
							x, y, anc);
	}

	/**
	 * Characters 1 and 2 hold a two-digit number stored in speaker, and the text starts at index 3.
	 * Words must be at least 3 long with digits there, or parseInt throws.
	 */
	public final String[] splitText(String words, int lineNum) {
		String[] lines;
		speaker = Integer.parseInt(words.substring(1, 3));
		words = words.substring(3, words.length());
		if (gameStatus == 6 && (planScreen.state == 2 || planScreen.state == 3 && planScreen.menuIndex != 1)
				|| gameStatus == 10
				|| gameStatus == 4
				&& (contestScreen.match != 9 && contestScreen.match != 10 || contestScreen.mode != 2)) {
			// In these states text is paged in parts of linesPerStep lines, and the first two lines of
			// each part are 3 characters shorter. With lineNum 10 and linesPerStep 4, a part holds
			// 7+7+10+10 = 34 characters. 40 characters give k = 1 and m = 6, which adds one line,
			// so there are 5 lines of 7, 7, 10, 10 and 6.
			int line = 0;
			int m = words.length()
					% (lineNum - 3 + (lineNum - 3) + lineNum
							* (planScreen.linesPerStep - 2));
			int k = words.length()
					/ (lineNum - 3 + (lineNum - 3) + lineNum
							* (planScreen.linesPerStep - 2));
			// l is how far the remainder runs past the two short lines. If it does not, the
			// remainder fits into short lines alone, rounded up.
			int l = m - (lineNum - 3 + (lineNum - 3));
			if (l <= 0) {
				if (m % (lineNum - 3) == 0)
					line += m / (lineNum - 3);
				else if (m % (lineNum - 3) != 0)
					line += m / (lineNum - 3) + 1;
			} else {
				line += 2;
				if (l % lineNum == 0) {
					line += l / lineNum;
				} else if (l % lineNum != 0) {
					line += l / lineNum + 1;
				}
			}
			lines = new String[line + k * planScreen.linesPerStep];

			int p = 0;
			for (int i = 0; i < lines.length; i++) {
				// The last line takes whatever text is left, so it may be shorter than its slot.
				if (i != lines.length - 1) {
					if (i % planScreen.linesPerStep == 0 || i % planScreen.linesPerStep == 1) {
						lines[i] = words.substring(p, p + lineNum - 3);
						p += lineNum - 3;
					} else {
						lines[i] = words.substring(p, p + lineNum);
						p += lineNum;
					}
				} else
					lines[i] = words.substring(p, words.length());

			}
		} else {
			// Plain mode cuts fixed lineNum pieces: 25 characters with lineNum 10 give lines of
			// 10, 10 and 5, and empty text gives no lines.
			lines = new String[(words.length() % lineNum) == 0 ? words.length()
					/ lineNum : words.length() / lineNum + 1];
			for (int i = 0; i < lines.length; i++) {
				if (i != lines.length - 1)
					lines[i] = words.substring(i * lineNum, i * lineNum
							+ lineNum);
				else
					lines[i] = words.substring(i * lineNum, words.length());
			}
		}
		return lines;
	}

	/**
	 * Draws a cursor by clipping one part of a sprite sheet. Options 2 and 3 use a 6 by 10 window
	 * of uiImgs[3]; option 3 shifts the image 6 pixels left to show its second column. Other
	 * options use a 10 by 6 window of uiImgs[2], where 0 shows the top rows and anything else the
	 * bottom rows ending at y.
	 */
	public final void drawCursor(Graphics t, int x, int y, int option) {
		if (option == 2) {
			t.setClip(x, y - 5, 6, 10);
			t.drawImage(uiImgs[3], x, y - 5, Graphics.LEFT | Graphics.TOP);
			t.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		} else if (option == 3) {
			t.setClip(x, y - 5, 6, 10);
			t.drawImage(uiImgs[3], x - 6, y - 5, Graphics.LEFT
					| Graphics.TOP);
			t.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		} else {
			t.setClip(x - 5, y - 6, 10, 6);
			if (option == 0)
				t.drawImage(uiImgs[2], x - 5, y - 6, Graphics.LEFT
						| Graphics.TOP);
			else
				t.drawImage(uiImgs[2], x - 5, y, Graphics.LEFT
						| Graphics.BOTTOM);
			t.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		}
	}

	/**
	 * drawRect with the same width and height covers one pixel more on the right and bottom than
	 * the fill.
	 */
	public static void drawBox(Graphics g, int x, int y, int width, int height, int color) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(0);
		g.drawRect(x, y, width, height);
	}

	// 属性值加上所穿服饰的加成
	public final int getStatTotal(int type) {
		// The bonus table is rebuilt on every call. Because rows 4 and 8 are all zero, a new
		// game's totals equal its raw stats.
		int dressBonus[][] = new int[][] {
				new int[] { 10, 0, 5, 20, 0, 5 },
				new int[] { 0, 0, 0, 0, 0, 10 },
				new int[] { 0, 0, 0, 15, 0, 15 },
				new int[] { 0, 0, 0, 0, 0, 0 },
				new int[] { 0, 10, 5, 0, 0, 5 },
				new int[] { 0, 5, 15, 0, 0, 0 },
				new int[] { 10, 0, 0, 0, 15, 0 },
				new int[] { 0, 0, 0, 0, 0, 0 },
				new int[] { 0, 10, 0, 0, 0, 5 },
				new int[] { 0, 5, 10, 0, 0, 0 },
				new int[] { 5, 0, 0, 0, 5, 0 } };

		// Rows of dressBonus are indexed by dress number minus one, columns by type, so type must be
		// 0..5 and dresses 1..11. With dressed {1, 5} and type 3 this gives 50 + 20 + 0 = 70.
		int num = stats[type];// 真实数值
		num += dressBonus[dressed[0] - 1][type];
		// The second dress adds its bonus only when its number is 4 or more.
		if (dressed[1] >= 4)
			num += dressBonus[dressed[1] - 1][type];
		return num;
	}

	/**
	 * Writes fields in the exact order loadGame reads them; any change here must be matched there
	 * or old saves will load into the wrong fields.
	 */
	private void saveGame() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeBoolean(firstRun);

			for (int i = 0; i < trainScreen.schedule.length; i++) {
				// Every row uses schedule[0].length, so schedule must be rectangular.
				for (int j = 0; j < trainScreen.schedule[0].length; j++) {
					dos.writeInt(trainScreen.schedule[i][j]);
				}
			}
			dos.writeInt(month);
			dos.writeInt(day);
			dos.writeInt(weekSeed);
			dos.writeBoolean(bBile);
			for (int n = 0; n < stats.length; n++) {
				dos.writeInt(stats[n]);
			}
			dos.writeUTF(playerNames[0]);
			dos.writeUTF(playerNames[1]);
			byte[] record = baos.toByteArray();
			// The store is created on the first save and holds one record; later saves overwrite
			// record ID 1.
			RecordStore rs = RecordStore.openRecordStore("Angel", true);
			int recordNum = rs.getNumRecords();
			if (recordNum == 0) {
				rs.addRecord(record, 0, record.length);
			} else {
				rs.setRecord(1, record, 0, record.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			// Any failure, including an unset player name that writeUTF cannot write, is printed
			// and the save is dropped without telling the player.
			System.out.println("error in save " + e);
		}

	}

	/*
	 * 读取存档 @return true: 读取成功, false: 无存档或读取失败
	 */
	public final boolean loadGame() {
		// Reads fields in saveGame's order straight into live state, so a failure partway leaves
		// the fields read so far changed and returns false.
		try {
			RecordStore rs = RecordStore.openRecordStore("Angel", true);
			if (rs.getNumRecords() == 0) {
				rs.closeRecordStore();
				return false;
			} else {
				int recordNum = rs.getNumRecords();
				System.out.println("records num = " + recordNum);
				// Record ID 1 is the only record saveGame ever writes.
				byte[] b = rs.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(b);
				DataInputStream dis = new DataInputStream(bais);
				firstRun = dis.readBoolean();
				for (int i = 0; i < trainScreen.schedule.length; i++) {
					for (int j = 0; j < trainScreen.schedule[0].length; j++) {
						trainScreen.schedule[i][j] = dis.readInt();
					}
				}
				month = dis.readInt();
				day = dis.readInt();
				weekSeed = dis.readInt();
				bBile = dis.readBoolean();
				for (int m = 0; m < stats.length; m++) {
					stats[m] = dis.readInt();
				}
				playerNames[0] = dis.readUTF();
				playerNames[1] = dis.readUTF();
				dis.close();
				rs.closeRecordStore();

				return true;
			}

		} catch (Exception e) {
			System.out.println("e1 " + e);
			return false;
		}
	}

	/**
	 * Restores the same values as the field initializers. playerNames gets new entries, with the
	 * first two left null for the player to fill in.
	 */
	public final void resetGame() {
		for (int i = 0; i < trainScreen.schedule.length; i++) {
			for (int j = 0; j < trainScreen.schedule[0].length; j++) {
				trainScreen.schedule[i][j] = 0;
			}
		}

		dressed[0] = 4;
		dressed[1] = 8;
		sklAdds[0] = 0;
		sklAdds[1] = 0;

		month = 4;
		day = 2;
		weekSeed = 77;

		bBile = false;
		// A new array is assigned, so any reference held to the old stats no longer sees
		// changes.
		stats = new int[] { 50, 50, 50, 50, 50, 50, 100, 50, 500, 0 };

		for (int i = 0; i < counters.length; i++)
			counters[i] = 0;

		playerNames = new String[] { "", "", "\u8c22\u5a1c", "\u827e\u739b", "\u9ec4\u5b50\u4f7c", "\u91d1\u5de7\u5de7",
				"\u8303\u6653\u8431", "\u963f\u4eae", "\u6797\u5fd7\u70ab", "\u6c5f\u7f8e\u742a", "\u8c22\u4e3d\u541b",
				"\u4f55\u6da6\u4e1c", "\u8521\u5eb7\u6c38", "\u5218\u8015\u5b8f", "\u5f20\u4e2d\u4e00",
				"\u9648\u6653\u4e1c" };
		playerNames[0] = null;
		playerNames[1] = null;
	}

	/**
	 * Confirm acts on the menu only while no scroller is shown; back closes the scroller or the
	 * menu; up and down move the cursor or speed up the scroller.
	 */
	private void handleMenuInput() {
		if (keyEven == 6) { // 确定
			if (eState == 0) {
				switch (menu) {
				case 0: // 继续
					bMenuing = false;
					break;
				case 1: // 保存游戏
					bSave = true;
					// Setting nowTime to 6 starts the save animation in paint at its first frame.
					nowTime = 6;
					break;
				case 2: // 游戏帮助
					// Opens the help scroller: section 2 starting 100 pixels down, which paint
					// draws until it sets eState to 1.
					endY = 100;
					eType = 2;
					eTimer = 0;
					eState = 2;
					break;
				case 3: // 回主菜单
					setState(1);
					bMenuing = false;
					break;
				case 4:
					bQuit = true;
					break;
				}
			}
			keyEven = -1;

		} else if (keyEven == 1) { // 返回
			if (eState != 0) {
				if (eState == 2) {
					eState = 1;
				}
			} else
				bMenuing = false;

			keyEven = -1;
		} else if (keyEven == 2 || keyEven == 4) {
			if (eState == 0) {
				menu--;
				// When saving is not allowed the cursor jumps over index 1: going up from 2 lands
				// on 0, and going down from 0 lands on 2.
				if ((gameStatus != 3 || trainScreen.scene != 1) && menu == 1) // 跳过不可用的保存项
					menu--;
				if (menu < 0)
					menu = 0;
			}
			keyEven = -1;
		} else if (keyEven == 3 || keyEven == 5) {
			// With a scroller open, down first jumps the text 57 pixels toward y 11, and once
			// there each press skips three lines.
			if (eState != 0) {
				if (endY > 11) {
					endY -= 57;
					if (endY <= 11)
						endY = 11;
				} else
					eTimer += 3;
			} else {
				menu++;
				if ((gameStatus != 3 || trainScreen.scene != 1) && menu == 1)
					menu++;
				if (menu > 4)
					menu = 4;
			}
			keyEven = -1;
		}
	}

	public final void drawIntro(Graphics g, int t) {
		g.setColor(0x000000);
		g.fillRect(0, 0, SCR_WIDTH, SCR_HEIGHT);

		final String[] endText = new String[] { "          \u6e38\u620f\u7b80\u4ecb",
				"\u73a9\u5bb6\u626e\u6f14\u4e00\u540d\u72c2\u70ed\u7231",
				"\u597d\u6f14\u827a\u4e8b\u4e1a\u7684\u666e\u901a\u804c",
				"\u5458\uff0c\u4ece\u68a6\u60f3\u6210\u4e3a\u5076\u50cf",
				"\u660e\u661f\u7684\u90bb\u5bb6\u5973\u5b69\u8eab\u4e0a",
				"\u770b\u5230\u660e\u661f\u7684\u6f5c\u8d28\uff0c\u4e8e",
				"\u662f\u627f\u62c5\u8d77\u8bad\u7ec3\u8fd9\u540d\u5c11",
				"\u5973\u7684\u91cd\u4efb\u3002\u4e24\u4eba\u901a\u8fc7",
				"\u52aa\u529b\u8ba9\u68a6\u60f3\u7ec8\u80fd\u6210\u771f",
				"\uff0c\u8fbe\u6210\u8d62\u5f97\u5929\u4f7f\u4efb\u52a1",
				"\u7684\u76ee\u7684\uff0c\u83b7\u5f97\u62cd\u6444\u5076",
				"\u50cf\u5267\u7684\u673a\u4f1a\u3002",
				"",
				"          \u64cd\u4f5c\u65b9\u6cd5",
				"\u8c03\u51fa\u7cfb\u7edf\u83dc\u5355-\u5de6\u8f6f\u952e",
				"\u8fd4\u56de-\u53f3\u8f6f\u952e",
				"\u79fb\u52a8\u5149\u6807-\u65b9\u5411\u952e\u6216",
				"2\u30014\u30016\u30018\u6570\u5b57\u952e",
				"\u786e\u5b9a/\u5bf9\u8bdd/\u89e6\u53d1\u5c0f\u6e38",
				"\u620f-\u63095\u952e",
				"\u8c03\u51fa\u5c5e\u6027\u680f-#\u53f7\u952e",
				"",
				"\u5c5e\u6027\uff1a\u77e5\u6027\u3001\u821e\u8e48\u3001",
				"\u58f0\u4e50\u3001\u8868\u6f14\u3001\u5f62\u4f53\u3001",
				"\u9b45\u529b\u5206\u522b\u51b3\u5b9a\u5973\u5b69\u5728",
				"\u5929\u4f7f\u4efb\u52a1\u4e0d\u540c\u6bd4\u8d5b\u9879",
				"\u76ee\u4e2d\u7684\u6210\u7ee9\u3002",
				"\u8bad\u7ec3\uff1a\u6bcf\u5468\u4e00\u5b89\u6392\u672c",
				"\u5468\u7684\u8bad\u7ec3\u9879\u76ee\u63d0\u5347\u89d2",
				"\u8272\u7684\u5c5e\u6027\u3002\u9009\u4e2d\u8981\u8bad",
				"\u7ec3\u9879\u76ee\u7684\u56fe\u6807\u6446\u653e\u5728",
				"\u672c\u5468\u65e5\u7a0b\u4e2d\uff0c\u5b8c\u6210\u5b89",
				"\u6392\u540e\u5f00\u59cb\u6267\u884c\u8bad\u7ec3\u3002",
				"\u6bd4\u8d5b\uff1a\u5728\u56fa\u5b9a\u7684\u65f6\u95f4",
				"\u4f1a\u53d1\u751f\u5929\u4f7f\u4efb\u52a1\u7684\u76f8",
				"\u5173\u6bd4\u8d5b\uff0c\u6309\u7167\u6bd4\u8d5b\u6d41",
				"\u7a0b\u5728\u5bf9\u8bdd\u6846\u4e2d\u9009\u62e9\u6bd4",
				"\u8d5b\u7684\u9879\u76ee\u3002",
				"",
				"          \u5173\u4e8e\u53d1\u884c",
				"示例数码发行",
				"示例科技集团",
				"\u5ba2\u670d\u7535\u8bdd\uff1a",
				"000-00000000",
				"\u90ae\u7bb1\uff1a",
				"service",
				"@publisher.example",
				"",
				"          \u5173\u4e8e\u5f00\u53d1",
				"示例工作室：",
				"\u81f4\u529b\u4e8e\u5168\u65b9\u4f4d\u591a\u5e73\u53f0",
				"\u7684\u65e0\u7ebf\u589e\u503c\u670d\u52a1\u7684\u5185",
				"\u5bb9\u63d0\u4f9b\u5546",
				"www.studio.example",
				"",
				"          \u5236\u4f5c\u56e2\u961f",
				"策划：王一",
				"程序：dev",
				"美术：李二",
				"测试：钱三,周四",
				"吴五，郑六，冯七"

		};
		// The clip keeps the scrolling text inside the band from y 11 to y 117.
		g.setClip(0, 11, SCR_WIDTH, SCR_HEIGHT - 22);

		g.setColor(0xffffff);

		int s = eTimer;
		if (t == 1)
			s = eTimer + 39;// 从"关于发行"开始
		for (int i = 0; i < 11 && s + i < endText.length && (t != 0 || s + i < 39); i++) {
			g.drawString(endText[s + i], 10, endY + i * 19,
					Graphics.LEFT | Graphics.TOP);
		}
		// Text moves up one pixel per frame. At -8 it has moved 19 pixels, one line, so endY goes
		// back to 11 and eTimer advances a line with no visible jump.
		endY--;
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
		if (endY <= -8) {
			endY = 11;
			eTimer++;
			// After enough lines, sections 0 and 1 return the main menu to state 0 with the cursor
			// on their own item, 2 or 3.
			if (t == 0 && eTimer > 39 || t == 1 && eTimer > 24) {
				spMainMenu.state = 0;
				if (t == 0) {
					spMainMenu.cursor = 2;
				} else if (t == 1) {
					spMainMenu.cursor = 3;
				}
			}
			if (t == 2 && eTimer > 63) {
				eState = 1;
			}

		}
		g.setClip(0, 0, SCR_WIDTH, SCR_HEIGHT);
	}

}
