/*
 * Keeps the game's touch handling and screen widgets in static state: the active button list built
 * from Data.buttonData rows, a horizontally swipeable carousel of windows, and several text and
 * number drawing helpers. A touch goes through ctrlGame_Pressed, ctrlGame_Dragged and
 * ctrlGame_Released in that order, and each one checks the message overlay, reminder popups and
 * system dialogs before the shop confirm buttons, the in-rank tower handles and finally bnList.
 * pressButtonId and systemBnIndex link a press to its release, so an action fires only when the
 * release lands on the button that was pressed. The drag displacement mx is turned into an index
 * step by releaseWindow and then animated back to rest by runWindow on each drawWindowGroup frame.
 * init loads the help, about and loading text blocks from gameInfo.txt.
 */
package com.alnebex.android_td2;

import android.util.Log;
import android.view.MotionEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 对Button的组合进行管理
 */
public class UI {

	/**
	 * Side length in pixels of the two square hot zones at a selected tower's left and right
	 * offsets, which decideCanSellOrUpdataPress tests for selling and upgrading.
	 */
	static final short CORNERSIZE = 40;							// 售出或升级的热区
	static final byte SENSITIVE_MAX = 10;
	/**
	 * Horizontal drag distance that must be strictly exceeded before isDraggedEvent is set: mx = 6
	 * sets it, mx = 5 does not.
	 */
	static final byte THRESHOLD = 5;
	// 滑动窗口
	static final byte DW_X = 0;
	/**
	 * Positions inside the dragWindow array, in the order initDragWindow builds it. DW_MW is the
	 * pixel step between neighbouring windows and DW_RECOVER the per-frame snap step, where 0
	 * turns snapping off. DW_LEN is the window count, and DW_SENSITIVE scales drag offsets in
	 * tenths, so 10 means 1:1.
	 */
	static final byte DW_Y = 1;
	static final byte DW_W = 2;
	static final byte DW_H = 3;
	static final byte DW_MW = 4;
	static final byte DW_MH = 5;
	static final byte DW_RECOVER = 6;
	static final byte DW_LEN = 7;
	static final byte DW_TYPE = 8;
	static final byte DW_SENSITIVE = 9;
	// 窗口类型
	static final byte WT_SEASON = 0;
	/**
	 * Chooses the draw routine in drawWindow and the index rule in releaseWindow.
	 */
	static final byte WT_RANK = 1;
	static final byte WT_BOSS = 2;
	static final byte WT_HELP = 3;
	static final byte WT_SHOP = 4;
	/**
	 * Smallest |mx| at release that counts as a swipe to a neighbouring window; shorter drags are
	 * dropped.
	 */
	static final byte RECOVER_SPACE = 80;
	// 滑动条
	static int px;
	/**
	 * px/py hold the press point and dx/dy the latest point; mx/my are the displacement from the
	 * press, and mwx/mwy the offset that runWindow animates toward rest.
	 */
	static int py;
	static int dx;
	static int dy;
	static int my;
	static int mx;
	static int mwx; // 滑动偏移量
	static int mwy; // 滑动偏移量
	/**
	 * nextIndex is the target window and windowIndex the committed one; runWindow copies the first
	 * into the second through setIndex once the animation arrives.
	 */
	static int nextIndex; // 图片靠近的下一个索引
	static int windowIndex; // 当前Window在第几张搬上
	static int[] dragWindow;
	static int midMenuIndex;
	// 按钮管理
	private static ArrayList<Button> bnList = new ArrayList<Button>();
	/**
	 * Cleared on every press and set once the horizontal drag passes THRESHOLD.
	 */
	static boolean isDraggedEvent = false;
	/**
	 * Id of the button under the last press, or -1; a release only fires a button with this same
	 * id.
	 */
	static int pressButtonId = -1;
	/**
	 * Read after buttonPressed and buttonReleased to decide whether the screen-specific fallback
	 * runs; in this class buttonIsReleased is only ever cleared.
	 */
	static boolean buttonIsPressed = false;
	static boolean buttonIsReleased = false;

	static boolean moveIcon = false;
	/**
	 * Index into Engine.sysBn of the pressed system button, or -1; systemButtonReleased acts only
	 * on this index.
	 */
	static byte systemBnIndex = -1;
	public static boolean canGetAward = false;//是否可以领取奖励,是否处于领取奖励的状态
	public static byte selectAwardIndex = -1;//领取奖励选择卡片的索引

	/**
	 * Clamps index[0] below index[2] and keeps the span index[1]..index[1]+index[3] inside
	 * index[2]. For example {7,5,6,3} becomes {5,3,6,3}, and a total of 0 sets both to 0.
	 */
	public static void resetIndex(int[] index) {
		if (index[0] >= index[2]) {
			index[0] = Math.max(0, index[2] - 1);
		}
		if (index[1] + index[3] > index[2]) {
			index[1] = Math.max(0, index[2] - index[3]);
		}
	}

	/**
	 * 初始化按钮块相关参数.
	 */
	public static void clearButton() {
		bnList.clear();
	}

	public static int getButtonSize() {
		return bnList.size();
	}

	/**
	 * Linear search that returns the first button with a matching id, or null.
	 */
	public static Button getButtonById(int id) {
		Button button = null;
		for (int i = 0; i < bnList.size(); i++) {
			button = bnList.get(i);
			if (button.id == id) {
				return button;
			}
		}
		return null;
	}


	/**
	 * 获得索引按钮,如果索引不存在返回Null值
	 *
	 * @param index
	 * @return
	 */
	public static Button getButton(int index) {
		// Out-of-range indices are logged and give null, so callers that dereference the result
		// need a valid index.
		Button bn;
		if (index >= 0 && index < bnList.size()) {
			bn = bnList.get(index);
		} else {
			Log.v("getButton Error", "index = " + index);
			bn = null;
		}
		return bn;
	}

	/**
	 * Appends one button from row id of Data.buttonData, read as x, y, w, h, delay, without
	 * clearing the list, unlike initButton.
	 */
	public static void setButton(short id) {
		Button bn = new Button();
		short x = Data.buttonData[id][0];
		short y = Data.buttonData[id][1];
		short w = Data.buttonData[id][2];
		short h = Data.buttonData[id][3];
		short delay = Data.buttonData[id][4];
		bn.init(id, x, y, w, h, delay);
		bnList.add(bn);
	}

	/**
	 * @param buttonList
	 */
	public static void initButton(short[] buttonList) {
		// Replaces the whole list. The order of buttonList is also the hit-test order in
		// buttonPressed, where the first hit wins.
		bnList.clear();
		for (int i = 0; i < buttonList.length; i++) {
			Button bn = new Button();
			short id = buttonList[i];
			short x = Data.buttonData[id][0];
			short y = Data.buttonData[id][1];
			short w = Data.buttonData[id][2];
			short h = Data.buttonData[id][3];
			short delay = Data.buttonData[id][4];
			bn.init(id, x, y, w, h, delay);
			bnList.add(bn);
		}
	}

	public static void drawButton(int drawLevel) {
		if (bnList.size() == 0) {
			return;
		}
		for (int i = 0; i < bnList.size(); i++) {
			UI.getButton(i).drawButton(drawLevel);
		}
	}

	/**
	 * Uses a sensitivity of 10, which is 1:1. Both indices start equal and all offsets are zeroed,
	 * so runWindow stays idle until a swipe and no earlier drag carries over.
	 */
	static void initDragWindow(int type, int index, int len, int x, int y, int w, int h, int mw, int mh, int recover) {
		nextIndex = index;
		windowIndex = index;
		dragWindow = new int[]{x, y, w, h, mw, mh, recover, len, type, 10};
		mwx = mwy = mx = my = 0;
	}

	static void initDragWindow(int type, int index, int len, int x, int y, int w, int h, int mw, int mh, int recover, int sensitive) {
		nextIndex = index;
		windowIndex = index;
		dragWindow = new int[]{x, y, w, h, mw, mh, recover, len, type, sensitive};
		mwx = mwy = mx = my = 0;
	}

	/**
	 * A null dragWindow makes every window method return early.
	 */
	static void removeDragWindow() {
		dragWindow = null;
	}

	static void runWindow() {
		// 拖动中(动作2)且已有偏移时不自动回位
		if (dragWindow == null || dragWindow[DW_RECOVER] == 0 || (GCanvas.touchEventAction == MotionEvent.ACTION_MOVE && mwx != 0)) {
			return;
		}
		// Number of windows to travel. A difference of len-1 is a wraparound from the modular
		// index step in releaseWindow and is turned into a single step. For example, with len = 4,
		// windowIndex = 3 and nextIndex = 0, -3 / -3 gives +1.
		int index = nextIndex - windowIndex;
		if (Math.abs(index) == dragWindow[DW_LEN] - 1) {
			if (index != 0) {
				index /= -Math.abs(index);
			}
		}

		// Target offset in drag units. For example, mw = 300, index = 1 and sensitivity 10 give nw
		// = 300, so mwx is stepped toward -300 by recover per frame. Once mwx reaches the target
		// it is reset to 0 and setIndex shifts windowIndex by one, which keeps the drawn x
		// unchanged: -300 + (i-w)·300 equals (i-w-1)·300.
		int nw = dragWindow[DW_MW] * index * 10 / dragWindow[DW_SENSITIVE];
		if (mwx != -nw) {
			mwx = Tools.nearToNum(mwx, -nw, dragWindow[DW_RECOVER] * 10 / dragWindow[DW_SENSITIVE]);
		} else {
			mwx = 0;
			setIndex();
		}
	}

	static void drawWindowGroup() {
		if (dragWindow == null) {
			return;
		}
		for (int i = 0; i < dragWindow[DW_LEN]; i++) {
			// Adds the live drag mx on top of the snap offset, scales by sensitivity, and places
			// each window mw pixels from its neighbour relative to windowIndex. Windows 480 or
			// more pixels away are not drawn.
			int x = mwx != 0 ? mwx + mx : mx;
			x = x * dragWindow[DW_SENSITIVE] / 10 + ((i - windowIndex) * dragWindow[DW_MW]);
			if (Math.abs(x) < 480) {
				drawWindow(i, x);
			}
		}
		// Runs after drawing, so the snap animation advances once per drawn frame.
		runWindow();
	}

	static void drawWindow(int index, int x) {
		// Dispatches on DW_TYPE; an unknown type draws nothing.
		switch (dragWindow[DW_TYPE]) {
			case WT_SEASON:
				GCanvas.drawSeasonWindow(index, x);
				break;

			case WT_RANK:
				GCanvas.drawRankWindow(index, x);
				break;

			case WT_BOSS:
				GCanvas.drawBossWindow(index, x);
				break;

			case WT_HELP:
				GCanvas.drawHelpWindow(index, x);
				break;
			case WT_SHOP:
				Rank.drawShopWindow(index, x);
				break;
		}
	}

	static void pressWindow() {
		if (dragWindow == null) {
			return;
		}
	}

	static void releaseWindow() {
		if (dragWindow == null) {
			return;
		}
		// A short drag snaps back without any index change. This guard also keeps mx from being 0
		// in the sign divisions below.
		if (Math.abs(mx) < RECOVER_SPACE) {
			mx = my = 0;
			return;
		}
		// Folds the drag into mwx so the window stays where the finger left it and runWindow
		// animates from there.
		mwx += mx;
		mwy += my;
		switch (dragWindow[DW_TYPE]) {
			case WT_SEASON:
			case WT_RANK:
				// mx/|mx| is the drag sign, so dragging right moves to the previous window. Season
				// and rank wrap modulo len: with len = 4, nextIndex 0 and mx = +100, the result is
				// (0-1+4)%4 = 3.
				nextIndex = (nextIndex - (mx / Math.abs(mx)) + dragWindow[DW_LEN]) % dragWindow[DW_LEN];
				break;
			case WT_SHOP:
				// The shop index is bounded by Tools.atArea to 0..len-3, and the other types to
				// 0..len-1, with no wrap.
				nextIndex = Tools.atArea(nextIndex - (mx / Math.abs(mx)), 0, dragWindow[DW_LEN] - 3);
				break;
			default:
				nextIndex = Tools.atArea(nextIndex - (mx / Math.abs(mx)), 0, dragWindow[DW_LEN] - 1);
				break;
		}
		mx = my = 0;
	}

	/**
	 * Relative step from the committed window, wrapped modulo len. Adding len keeps small negative
	 * steps non-negative: with windowIndex 0, index -1 and len 4, the result is 3.
	 */
	static void changeIndex(int index) {
		nextIndex = (windowIndex + index + dragWindow[DW_LEN]) % dragWindow[DW_LEN];
	}

	static void setIndex() {
		// Commits the new window and publishes it as the season, or as the rank within the current
		// season, depending on the screen.
		windowIndex = nextIndex;
		switch (GCanvas.gameStatus) {
			case GCanvas.ST_SEASON:
				Engine.gameSeason = windowIndex;
				break;
			case GCanvas.ST_CHOOSEBOSS:
			case GCanvas.ST_CHOOSERANK:
				Engine.gameRank = Engine.getGameRank(Engine.gameSeason, windowIndex);
				break;
		}
	}

	/**
	 * 判断点是否在按钮内.
	 *
	 * @param x
	 * @param y
	 */
	static void buttonPressed(int x, int y) {
		// Presses are ignored while a floor is selected for tower placement.
		if (Rank.isSelectedFloor || bnList == null) {
			return;
		}
		for (int i = 0; i < bnList.size(); i++) {
			// The first button that reports an id for this point gets pressedEvent, and its id is
			// kept for the matching release; with no hit, pressButtonId ends at -1.
			pressButtonId = UI.getButton(i).getButtonId(x, y);
			if (pressButtonId != -1) {
				Log.v("buttonPressed", "pressButtonId = " + pressButtonId);
				UI.getButton(i).pressedEvent();
				return;
			}
		}
		pressButtonId = -1;
	}

	/**
	 * 释放当前ateady时的松手事件，查找当前按钮块的所有按钮块并与要点击的ID比较，相等并且当前点在这个按钮内部，而执行该按钮事件。
	 * ps:按下事件与释放事件的按钮相同
	 *
	 * @param x 释放点的X坐标
	 * @param y 释放点的Y坐标
	 */
	static void buttonReleased(int x, int y) throws IllegalArgumentException, SecurityException, IllegalAccessException,
			NoSuchFieldException {
		if (bnList.size() == 0) {
			return;
		}
		// The pressed button's visuals are restored to normal status and scale 1 wherever the
		// finger is released, so a button never stays drawn as pressed.
		if (pressButtonId != -1) {
			int pressedIndex = searchButtonIndex();
			if (pressedIndex != -1) {
				UI.getButton(pressedIndex).status = Button.BST_N0RMAL;
				UI.getButton(pressedIndex).scaleX = 1.0f;
				UI.getButton(pressedIndex).scaleY = 1.0f;
			}
		}
		for (int i = 0; i < bnList.size(); i++) {
			int id = UI.getButton(i).getButtonId(x, y);
			if (id != -1) {
				// The action fires only when the button under the release point is the one that
				// was pressed. On a match, pressButtonId is left as it is.
				if (id == pressButtonId) {
					Log.v("buttonReleased", "releasedEvent pressButtonId = " + pressButtonId);
					UI.getButton(i).releasedEvent();
					return;
				}
			}
		}
		// No matching release was found, so the press is forgotten.
		pressButtonId = -1;
		UI.buttonIsReleased = false;
	}

	/**
	 * 计算按钮拖动事件，并判断拖动点是否在释放点的区域内.
	 *
	 * @param x
	 * @param y
	 */
	static void buttonDragged(int x, int y) {
		if (bnList.size() == 0) {
			return;
		}
		if (pressButtonId != -1) {
			byte i = searchButtonIndex();
			Button bn = UI.getButton(i);
			// Fires draggedEvent on the pressed button while the finger is outside its {x, y, w,
			// h} rectangle.
			if (i != -1 && !Tools.inArea(new int[]{bn.x, bn.y, bn.w, bn.h}, new int[]{x, y})) {
				bn.draggedEvent();
			}
		}

	}

	public static void ctrlGame_Dragged(int x, int y) {
		dx = x;
		dy = y;
		// The displacement is always measured from the press point, not from the previous move.
		mx = dx - px;
		my = dy - py;
		if (!isDraggedEvent && Math.abs(mx) > THRESHOLD) {
			isDraggedEvent = true;
		}
		if (!Message.sendpp && !GCanvas.isRmdEvent() && GCanvas.isSystemEvent() && Script.isUserCtrl) {
			switch (GCanvas.gameStatus) {
				case GCanvas.ST_LOADING:
					break;
			}
		}
	}

	/**
	 * @param index 画系统按钮的索引
	 */
	static void drawSystemButton(int index) {
		if (Engine.sysBn == null) {
			return;
		}
	}

	static void systemButtonPressed(int x, int y) {
		if (Engine.sysBn == null) {
			return;
		}
		// Marks the first visible system button containing the point as pressed and remembers its
		// index for systemButtonReleased.
		systemBnIndex = -1;
		for (int i = 0; i < Engine.sysBn.length; i++) {
			if (Engine.sysBn[i].visible
					&& Tools.inArea(new int[]{Engine.sysBn[i].x, Engine.sysBn[i].y, Engine.sysBn[i].w, Engine.sysBn[i].h},
					new int[]{x, y})) {
				systemBnIndex = (byte) i;
				Engine.sysBn[i].status = Button.BST_PRESSED;
				return;
			}
		}
		systemBnIndex = -1;
	}

	static void remindButtonReleased(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException, FileNotFoundException {
		if (GCanvas.remindButton == null) {
			return;
		}
		int tempEvent = GCanvas.remindEvent;
		for (int i = 0; i < GCanvas.remindButton.length; i++) {
			// Every reminder button returns to normal. A hit while the reminder is RMD_INFO raises
			// infoTime to at least 4.
			GCanvas.remindButton[i].status = Button.BST_N0RMAL;
			if (GCanvas.remindButton[i].visible
					&& Tools.inArea(new int[]{GCanvas.remindButton[i].x, GCanvas.remindButton[i].y,
					GCanvas.remindButton[i].w, GCanvas.remindButton[i].h}, new int[]{x, y})) {
				switch (tempEvent) {
					case GCanvas.RMD_INFO:
						if (GCanvas.infoTime < 4) {
							GCanvas.infoTime = 4;
						}
						break;
				}
			}
		}
	}

	static void systemButtonReleased(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException, FileNotFoundException {
		if (Engine.sysBn == null) {
			return;
		}
		// The event is captured before dispatch because many handlers call clearSystemEvent, which
		// would otherwise change what later iterations see.
		int tempEvent = GCanvas.getSystemEvent();
		for (int i = 0; i < Engine.sysBn.length; i++) {
			Engine.sysBn[i].status = Button.BST_N0RMAL;
			// Each button is reset to normal, but an action runs only for the button pressed
			// earlier that is still visible under the finger. The action depends on the pair of
			// button index and current system event.
			if (systemBnIndex == i
					&& (Engine.sysBn[i].visible && Tools.inArea(new int[]{Engine.sysBn[i].x, Engine.sysBn[i].y,
					Engine.sysBn[i].w, Engine.sysBn[i].h}, new int[]{x, y}))) {
				// 按系统按钮索引和当前系统事件分派
				switch (i) {
					case 0:
						switch (tempEvent) {
							case GCanvas.SYS_TALK:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.finish();
								GCanvas.clearSystemEvent();
								break;
							case GCanvas.SYS_SHOW:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Rank.relievePause();
								break;
							case GCanvas.SYS_MIDMENU:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								Engine.tonextST(Engine.SM_RESTART);
								break;
							case GCanvas.SYS_WIN:
								GCanvas.clearSystemEvent();
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								// The rank is incremented before the check, so rankLock is read
								// for the next rank. If that rank is inside the season and
								// rankLock is true, the game goes to it; otherwise the season
								// advances, capped at winter, and play goes to season select or
								// boss select by mode.
								Engine.gameRank++;
								if (Engine.getRankIndex() < Engine.rankLenght()
										&& Rank.rankLock[Engine.gameRank]) {
									Engine.tonextST(Engine.SM_RANK_RANK);
								} else {
									if (Engine.gameSeason < Engine.GS_WINTER) {
										Engine.gameSeason++;
									}
									if (!Engine.isChallengeMode()) {
										Engine.tonextST(Engine.SM_RANK_SEASON);
										GMIDlet.me.handler.sendEmptyMessage(0);
									} else {
										Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
									}
								}
								break;

							case GCanvas.SYS_FAIL:
								GCanvas.clearSystemEvent();
								GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
								Rank.initShop();
								break;

							case GCanvas.SYS_TEACH:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.freeTeach();
								break;

							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								// Shop buttons 0 to 2 focus the item at nextIndex, nextIndex+1 and
								// nextIndex+2, so the focus follows the current scroll of the shop
								// carousel.
								Rank.shopFocus = nextIndex;
								break;
							case GCanvas.SYS_USETOWER:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.useTowerButtonReleased(x, y);
								break;
							case GCanvas.SYS_PAYPOINT:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.msg.toSendState(0);
								break;
							case GCanvas.SYS_UPGRADECARD:
								Rank.upgradeTowerButtonReleased(x, y);
								break;
							case GCanvas.SYS_SHOWCARD:
								// The card panel is only accepted once showCardIndex has passed
								// 15.
								if (Rank.showCardIndex > 15) {
									GCanvas.clearSystemEvent();
									Rank.relievePause();
									Rank.cards.get(Rank.showCardId).intoCardPanel();
								}
								break;
							case GCanvas.SYS_NORECORD:
								GCanvas.clearSystemEvent();
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case GCanvas.SYS_NEWECORD:
								// 删除存档
								Record.deleteFile();
								Message.PPData[2] = 0;
								byte tempChallenge = Message.PPData[5];
								GCanvas.clearSystemEvent();
								break;
						}
						break;
					case 1:
						switch (tempEvent) {
							case GCanvas.SYS_MIDMENU:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								GMIDlet.me.quitRankdialog();
								break;

							case GCanvas.SYS_WIN:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								if (!Engine.isChallengeMode()) {
									Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
								} else {
									Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
								}
								break;

							case GCanvas.SYS_FAIL:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								GCanvas.clearSystemEvent();
								if (!Engine.isChallengeMode()) {
									Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
									break;
								}
								Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
								break;
							case GCanvas.SYS_TEACH:
								Rank.teachButtonReleased();
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.shopFocus = nextIndex + 1;
								break;
							case GCanvas.SYS_PAYPOINT:
								GCanvas.msg.toSendState(0);
								break;
						}
						break;

					case 2:
						switch (tempEvent) {
							case GCanvas.SYS_MIDMENU:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.relievePause();
								GCanvas.clearSystemEvent();
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								Rank.shopFocus = nextIndex + 2;
								break;
						}
						break;
					case 3:
						switch (tempEvent) {
							case GCanvas.SYS_MIDMENU:
								// In the mid-game menu, button 3 toggles sound effects and button
								// 4 toggles music, pausing or resuming the current track to match.
								Sound.openSound = !Sound.openSound;
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case GCanvas.SYS_SHOP:
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								// Closes the shop; if the home's HP is 0, it leaves for rank
								// select, or for boss select in challenge mode.
								Rank.freeShop();
								if (Rank.curHomeHp == 0) {
									if (!Engine.isChallengeMode()) {
										Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
										break;
									}
									Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
								}
								break;
						}
						break;
					case 4:
						switch (tempEvent) {
							case GCanvas.SYS_MIDMENU:
								Sound.openMusic = !Sound.openMusic;
								if (Sound.openMusic) {
									Sound.playCurMusic();
								} else {
									Sound.pauseCurMusic();
								}
								GCanvas.sound.playMusicFromSoundPool(R.raw.button);
								break;
							case GCanvas.SYS_SHOP:
								if (Rank.shopFocus >= 0) {
									GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
									Rank.payShop();
								}
								break;
						}
						break;
					case 5:
						switch (tempEvent) {
							case GCanvas.SYS_SHOP:
								// Buttons 5 and 6 scroll the shop by one item within 0..len-3, the
								// same bound releaseWindow uses for a shop swipe.
								nextIndex = Tools.atArea(nextIndex - 1, 0, dragWindow[DW_LEN] - 3);
								break;
						}
						break;
					case 6:
						switch (tempEvent) {
							case GCanvas.SYS_SHOP:
								nextIndex = Tools.atArea(nextIndex + 1, 0, dragWindow[DW_LEN] - 3);
								break;
						}
						break;
				}
			}
		}
		// Cleared so a later release without a new press cannot fire a system button.
		systemBnIndex = -1;
	}

	/**
	 * 查找当前按下的按钮所在的索引。
	 *
	 * @return 按钮索引值。
	 */
	static byte searchButtonIndex() {
		// Returns the bnList position of the button whose id equals pressButtonId, or -1 if the
		// list is empty, nothing is pressed or no id matches.
		if (bnList.size() == 0 || pressButtonId == -1) {
			return -1;
		}
		for (int i = 0; i < bnList.size(); i++) {
			if (pressButtonId == UI.getButton(i).id) {
				return (byte) i;
			}
		}
		return -1;

	}

	/**
	 * @param buttonId
	 */
	public static void ctrlButton(int buttonId) {
		// Simulates a tap at the centre of a Data.buttonData rectangle, for example x = 100 and w
		// = 60 give 130.
		short[] rect = Data.buttonData[buttonId];
		ctrlGame_All(rect[0] + rect[2] / 2, rect[1] + rect[3] / 2);
	}

	/**
	 * @param buttonId
	 */
	public static void ctrlSystemButton(int buttonId) {
		// Simulates a tap at the centre of a system button; out-of-range ids and buttons with zero
		// width are ignored.
		if (buttonId < 0 || buttonId >= Engine.sysBn.length) {
			return;
		}
		Button button = Engine.sysBn[buttonId];
		if (button != null && button.w != 0) {
			try {
				systemButtonPressed(button.x + button.w / 2, button.y + button.h / 2);
				systemButtonReleased(button.x + button.w / 2, button.y + button.h / 2);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		}

	}

	public static void ctrlGame_All(int x, int y) {
		// Press, drag and release at one point give mx = my = 0 in ctrlGame_Dragged, so a
		// synthetic tap never counts as a swipe. The listed exceptions are only printed.
		try {
			ctrlGame_Pressed(x, y);
			ctrlGame_Dragged(x, y);
			ctrlGame_Released(x, y);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	private static boolean challenge_buff = false;
	static byte select_soldier_type = 0;

	/**
	 * 按下屏幕时执行的只管理函数.
	 *
	 * @param x
	 * @param y
	 */
	public static void ctrlGame_Pressed(int x, int y) {
		// Records the press point that ctrlGame_Dragged measures from.
		px = dx = x;
		py = dy = y;
		// A positive displacement left from the previous gesture is folded into the window offset
		// before isDraggedEvent is cleared.
		if (mx > 0 || my > 0) {
			mwx += mx;
			mwy += my;
		}
		isDraggedEvent = false;
		// While paused, any tap resumes the saved state, restarting music if enabled, and does
		// nothing else.
		if (GCanvas.gameStatus == GCanvas.ST_PAUSE) {
			GCanvas.gameStatus = GCanvas.pauseSt;
			if(Sound.openMusic) {
				Sound.playCurMusic();
			}
			return;
		}
		if (GCanvas.gameStatus == GCanvas.ST_OPEN) {
			GCanvas.setST(GCanvas.ST_MENU, 0);
			return;
		}
		Button.releasedIndex = -1;
		// Checks run in priority order: message overlay, reminder, system dialog, then normal
		// controls. A system dialog blocks the rest unless useOtherButton is set.
		if (Message.sendpp) {
			GCanvas.msg.ctrl_pressed(new int[]{x, y});
			return;
		}
		if (GCanvas.isRmdEvent()) {
			return;
		}
		if (GCanvas.isSystemEvent()) {
			systemButtonPressed(x, y);
			if (!GCanvas.useOtherButton) {
				return;
			}
		}
		if (Script.isUserCtrl) {
			if (GCanvas.gameStatus != GCanvas.ST_LOADING) {
				// While the shop purchase confirmation is up, only shopButtons can take the press.
				if (shopBuySure) {
					shopButtonPressed(x, y);
					return;
				}
				// Touching a selected tower's sell or upgrade corner consumes the press and leaves
				// a flag that the release reads.
				if (GCanvas.gameStatus == GCanvas.ST_RANK && decideCanSellOrUpdataPress(x, y)) {
					return;
				}
				buttonPressed(x, y);
				if (!buttonIsPressed) {
					switch (GCanvas.gameStatus) {
						default:
							break;
					}
				}
			}
		}
	}

	public static void resetAward() {
		selectAwardIndex = -1;
	}

	/**
	 * 重置buff
	 */
	public static void resetBuff() {
		if (challenge_buff) {
			challenge_buff = false;
		}
	}

	static boolean decideCreateTowerRealsed(int x, int y) {
		// Maps the point to a cell of the tower picker grid as column + row × towerIconColMax.
		// With an offset of 50 and 4 columns, a point 120 and 60 pixels into the area is cell 2 +
		// 1×4 = 6. It returns true only when the cell has a tower type and the player can pay its
		// creation price; a miss, or a cell past putTowerIndex, deselects the floor.
		if (Tools.inArea(Rank.putTowerArea, new int[]{x, y})) {
			int index = (x - Rank.putTowerArea[0]) / Rank.towerIconOff + ((y - Rank.putTowerArea[1])
					/ Rank.towerIconOff * Rank.towerIconColMax);
			if (index >= Rank.putTowerIndex.length) {
				Rank.createTowerType = -1;
			} else {
				Rank.createTowerType = Rank.putTowerIndex[index]; // 获得可以造的塔士兵ID.
			}
			if (Rank.createTowerType == -1) {
				Rank.isSelectedFloor = false;
			} else {
				if (Rank.money >= Engine.soldier[Rank.createTowerType].priceCreate) {
					return true;
				}
			}
		} else {
			Rank.isSelectedFloor = false;
		}

		return false;
	}

	/**
	 * 是否能升级或者出售，用于判断Release事件是执行释放还是取消释放。
	 *
	 * @param x
	 * @param y
	 * @return 能释放返回True, 不能释放返回False.
	 */
	private static boolean decideCanSellOrUpdataPress(int x, int y) {
		if (Rank.selectUnitIndex == -1 || Rank.tower == null || Rank.tower[Rank.selectUnitIndex] == null) {
			return false;
		}
		Tower tower = Rank.tower[Rank.selectUnitIndex];
		// The hot zones sit at the tower tile's top-left plus its left or right offset, in map
		// coordinates, so the screen point is shifted by the map scroll first. The left zone flags
		// sell and the right zone flags upgrade.
		if (Tools.inArea(new int[]{tower.s.x - (Map.tileWidth / 2) + tower.leftOffX, tower.s.y - (Map.tileHight / 2) + tower.leftOffY,
				CORNERSIZE, CORNERSIZE}, new int[]{Map.setOffX + x, Map.setOffY + y})) {
			useSell = true;
			return true;
		}

		if (Tools.inArea(new int[]{tower.s.x - (Map.tileWidth / 2) + tower.rightOffX, tower.s.y - (Map.tileHight / 2) + tower.rightOffY,
				CORNERSIZE, CORNERSIZE}, new int[]{Map.setOffX + x, Map.setOffY + y})) {
			useUpdata = true;
			return true;
		}

		return false;
	}

	/**
	 * {x, y, w, h} rectangles.
	 */
	private static final int[][] POSITION_ST_ZHANBEI_HOLE = {{158, 197, 59, 55}, // 排布栏的位置.
			{280, 195, 59, 57}, {115, 259, 65, 60}, {319, 260, 60, 58}, {174, 322, 63, 60},
			{259, 321, 66, 63},};
	private static final int[][] POSITION_ST_ZHANBEI_GEM = {{59, 393, 56, 52}, // 待选择栏的位置.
			{125, 392, 53, 53}, {190, 392, 55, 55}, {252, 394, 57, 54}, {317, 391, 56, 55},};

	/**
	 * 是否能释放，用于判断Release事件是否执行释放事件。
	 *
	 * @return 能释放返回True, 不能释放返回False.
	 */
	public static boolean decideCanSellOrUpdataRealsed() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// Acts only when Rank.isSelected is false and then always returns true, which tells
		// ctrlGame_Released not to select another unit. Selling sells the tower and clears the
		// selection. Upgrading needs an upgrade id other than -1 and enough money for its price.
		if (Rank.selectUnitIndex == -1) {
			return false;
		}

		if (!Rank.isSelected) {
			if (useSell) {
				Rank.sellTower(Rank.selectUnitIndex);
				useSell = false;
				useUpdata = false;
				Rank.selectUnitReleased();
				Rank.selectUnitIndex = -1;
			}

			if (useUpdata) {
				// 判断该塔可否升级。
				if (Rank.tower[Rank.selectUnitIndex].upgrade != -1) {
					if (canUpdata(Rank.tower[Rank.selectUnitIndex].upgrade)) {
						// 判断积分可否升级。
						if (Engine.soldier[Rank.tower[Rank.selectUnitIndex].upgrade].priceCreate <= Rank.money) {
							updateTower(Rank.selectUnitIndex);
							Rank.selectUnitReleased();
						}
					}
				}
			}

			// When neither a sell nor a skill is in progress, the selection is dropped after the
			// upgrade check, whether or not an upgrade happened.
			if (useSell == false && useSkillIndex == -1) {
				useUpdata = false;
				Rank.selectUnitReleased();
				Rank.selectUnitIndex = -1;
			}
			return true;
		}
		return false;
	}

	public static void updateTower(int index) {
		if (index < 0) {
			System.out.println("UI[updateTower]:updateTower error >> selectUnitIndex = " + index);
			return;
		}
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		Tower tower = Rank.tower[index];
		// 记录升级塔的坐标；
		int tempX = tower.s.x;
		int tempY = tower.s.y;
		Rank.createTower(index, tower.upgrade, (byte) -1, tempX, tempY);
		// Charges the creation price of the upgrade id, then clamps money at 0.
		Rank.money -= Engine.soldier[tower.upgrade].priceCreate;// 扣除升级消耗的积分；
		Effect.addEffect(tempX, tempY, 18, 0, 0);
		Effect.addEffect(tempX, tempY, 19, 0, Data.L_EFECT);
		if (Rank.money < 0) {
			Rank.money = 0;
		}
		Rank.selectUnitIndex = -1;
	}

	public static void updateTowerToLevelMax(int index) {
		if (index < 0) {
			System.out.println("UI[updateTowerOfUpgradeCard]:updateTowerOfUpgradeCard error >> selectUnitIndex = " + index);
			return;
		}
		GCanvas.sound.playMusicFromSoundPool(R.raw.update);
		Tower tower = Rank.tower[index];
		// 记录升级塔的坐标；
		int tempX = tower.s.x;
		int tempY = tower.s.y;
		// 每3级为一组，升到本组最高级
		int upgrade = tower.upgrade / 3 * 3 + 3 - 1;
		Rank.createTower(index, upgrade, (byte) -1, tempX, tempY);
		Effect.addEffect(tempX, tempY, 18, 0, 0);
		Effect.addEffect(tempX, tempY, 19, 0, Data.L_EFECT);
	}

	public static void initConfirmButton() {
		// Fixed x, y, w, h rectangles for the first two system buttons, in Button.init order.
		Engine.sysBn[0].init(0, 337, 329, 135, 55, 0);
		Engine.sysBn[1].init(1, 542, 117, 58, 64, 0);
	}

	public static boolean canUpdata(int upgrade) {
		if (upgrade == -1) {
			return false;
		}
		return true;
	}

	static boolean useSell = false;
	static boolean useUpdata = false;
	static byte useSkillIndex = -1;

	public static void ctrlGame_Released(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException, FileNotFoundException {
		dx = x;
		dy = y;
		if (Message.sendpp) {
			GCanvas.msg.ctrl_released(new int[]{x, y});
			return;
		}
		if (GCanvas.isRmdEvent()) {
			remindButtonReleased(x, y);
			return;
		}
		// The swipe is resolved before the system dialog check, so a drag always settles even when
		// a dialog takes the release.
		releaseWindow();
		if (GCanvas.isSystemEvent()) {
			systemButtonReleased(x, y);
			if (!GCanvas.useOtherButton) {
				return;
			}
		}
		if (Script.isUserCtrl) {
			if (GCanvas.gameStatus != GCanvas.ST_LOADING) {
				if (shopBuySure) {
					shopButtonRealeased(x, y);
					return;
				}
				switch (GCanvas.gameStatus) {

					case GCanvas.ST_RANK:
						// In a rank, a selected floor makes this release place the new tower, and
						// a hit on a card is consumed before the ordinary buttons are tried.
						if (Rank.isSelectedFloor) {
							Rank.createAndPutNewTower(x, y);
							return;
						} else if (Rank.selectCards(x, y)) {
							return;
						}
						break;
				}
				buttonReleased(x, y);
				if (!buttonIsReleased) {
					switch (GCanvas.gameStatus) {

						case GCanvas.ST_RANK:
							// When no button released, a tap above y = 280 that the sell/upgrade
							// logic did not handle first tries focusing; failing that, it
							// reselects whatever unit lies under the point.
							if (y < 280 && !decideCanSellOrUpdataRealsed()) {
								if (!Rank.selectFocus(x, y)) {
									Rank.selectUnitReleased();
									Rank.selectUnit(x, y);
								}
							}
							break;
					}
				}
			}
		}
	}

	private static void shopButtonPressed(int x, int y) {
		for (int i = 0; i < shopButtons.length; i++) {
			// Only records the id; shop buttons get no pressedEvent, and their release is matched
			// by id in shopButtonRealeased.
			pressButtonId = shopButtons[i].getButtonId(x, y);
			if (pressButtonId != -1) {
				return;
			}
		}
		pressButtonId = -1;
	}

	private static void shopButtonRealeased(int x, int y) throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		for (byte i = 0; i < shopButtons.length; i++) {
			int id = shopButtons[i].getButtonId(x, y);
			if (id != -1) {
				if (id == pressButtonId) {
					shopButtons[i].releasedEvent();
					break;
				}
			}
		}
	}

	static Button[] shopButtons;

	static void midMenu_draw() {
	}

	public final static int protectDistance = 20;

	static void drawSound() {
		Engine.drawColorScreenBG(0xFF000000, 0);
		Tools.addString("按任意键回主菜单", 240, 160, Tools.HCENTER_VCENTER, 0xFFFFFFFF, 0, 18);
		drawYesNo("开启", "关闭", 0);
	}

	public static void drawYesNo(String stringLeft, String stringRight, int drawLevel) {
		// Labels sit 2 px in from the bottom corners, shifted by the map scroll so they stay on
		// screen; a null label is skipped.
		int leftX = Map.setOffX + 2;
		int rightX = Map.setOffX + GCanvas.SCREEN_WIDTH - 2;
		int y = Map.setOffY + GCanvas.SCREEN_HEIGHT - 2;
		if (stringLeft != null) {
			Tools.addString(stringLeft, leftX, y, Tools.LEFT_BOTTOM, 0xFFFFF8A9, drawLevel,
					18);
		}
		if (stringRight != null) {
			Tools.addString(stringRight, rightX, y, Tools.RIGHT_BOTTOM, 0xFFFFF8A9, drawLevel, 18);
		}
	}

	/** 移动速度 */
	static final byte moveSpeed = 1;

	static void drawFrame(int x, int y, int w, int h, int drawlevel) {
	}

	static byte world_unitIndex = 0;

	static void drawStar(int star, int x, int y, int drawLevel) {
		// Draws five 30 px cells from the same image, taking the filled frame at source x 0 and
		// the empty one at x 30, so star = 3 fills the first three cells.
		for (int i = 0; i < 5; i++) {
			if (i + 1 <= star) {
				Tools.addImage(Tools.D_UI_PUBLIC, 12, x + i * 30, y, 0, 0, 30, 30, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, drawLevel);
			} else {
				Tools.addImage(Tools.D_UI_PUBLIC, 12, x + i * 30, y, 30, 0, 30, 30, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, drawLevel);
			}
		}
	}

	static void drawScore(int x, int y, int score, int clipx, int clipy, int clipw, int cliph, int groupindex, int imgindex, int wide, byte anchor, int level) {
		int[] slipNumber = new int[10];
		byte scoreLen = Tools.getNumberLength(score);
		Tools.slipnum(score, slipNumber);
		// Centring shifts left by (len-1)·wide/2, so three digits at width 20 shift 20 px.
		// RIGHT_TOP shifts by the full len·wide.
		if (anchor == Tools.HCENTER_VCENTER) {
			x -= ((scoreLen - 1) * wide) / 2;
		}
		if (anchor == Tools.RIGHT_TOP) {
			x -= scoreLen * wide;
		}

		for (int i = 0; i < scoreLen; i++) {
			// slipNumber is read from entry scoreLen-1 down, so the leftmost drawn glyph uses
			// slipNumber[scoreLen-1]. Each glyph is clipped from a strip at digit·clipw + clipx.
			Tools.addImage(groupindex, imgindex, x + i * wide, y,
					slipNumber[scoreLen - 1 - i] * clipw + clipx, clipy, clipw, cliph, Tools.LEFT_TOP, Tools.TRANS_NONE,
					level);
		}
	}

	/** 每行的偏移为20 */
	static final byte colOff = 20;

	static int[] curItem;

	static char[][] str_instroduce = new char[2][];

	static void drawStr(String str, int x, int y, int widenum, int rowH, int color, int lev) {
		// Fills the shared str_instroduce buffer, then draws one character per colOff-wide cell
		// with widenum per row. The row count rounds up, so 45 characters at 20 per row give 3
		// rows.
		Tools.getChangeString(str, str_instroduce);
		int len = str_instroduce[0].length;
		int row = (len / widenum) + (len % widenum == 0 ? 0 : 1);
		for (int i = 0; i < row; i++) {
			for (int j = 0; i * widenum + j < len && j < widenum; j++) {
				Tools.addString(str_instroduce[0][i * widenum + j] + "", j * colOff + x, rowH * i + y, Tools.LEFT_TOP,
						color, lev, 18);
			}
		}

	}

	/**
	 * 等待时间
	 */
	static byte waitTime;
	static final byte STR_WAIT_TIME = 20;
	static int offY;

	/**
	 * @param str 字符串数组
	 * @param x   字符的初始x坐标
	 * @param y   字符的初始y坐标
	 * @param w   窗口的宽度
	 * @param h   窗口的高度
	 */
	public static void drawUpString(String[] str, int x, int y, int w, int h, int col, int layer) {
		Tools.addClip(x, y, w, h, layer);
		int showRow = h / colOff;
		int allRows = str.length;
		if (GCanvas.keyPressed) {
			waitTime = STR_WAIT_TIME;
			offY = 0;
		}
		// Text only scrolls when it has more rows than the h/colOff that fit. It scrolls one pixel
		// per call after the wait, and once all rows have passed it restarts just below the clip
		// at -h-5.
		if (allRows > showRow) {
			if (waitTime > 0) {
				waitTime--;
			}
			if (waitTime == 0) {
				offY++;
				if (offY >= allRows * colOff) {
					offY = -h - 5;
				}
			}
		}
		for (int i = 0; i < allRows; i++) {
			Tools.addString(str[i], x, i * colOff + y - offY, Tools.LEFT_TOP, col, layer, 18);
		}
		Tools.restoreClip(layer);
	}

	/**
	 * @param str 字符数组
	 * @param x   字符的初始x坐标
	 * @param y   字符的初始y坐标
	 * @param w   窗口的宽度
	 * @param h   窗口的高度
	 */
	public static void drawUpString(char[][] str, int x, int y, int w, int h, int max, int layer) {
		Tools.addClip(x, y, w, h, layer);
		int showRow = h / colOff;
		// Rows are the character count divided by max per row, rounded up, so 45 characters at 20
		// per row give 3.
		int allRows = (str[0].length + max - 1) / max;
		if (GCanvas.keyPressed) {
			waitTime = STR_WAIT_TIME;
			offY = 0;
		}
		if (allRows > showRow) {
			if (waitTime > 0) {
				waitTime--;
			}
			if (waitTime == 0) {
				offY++;
				if (offY >= allRows * colOff) {
					offY = -h - 5;
				}
			}
		}
		Tools.addChars(str, x, y - offY, GCanvas.strHeight, colOff, max, GCanvas.strHeight, Tools.LEFT_TOP, layer);
		Tools.restoreClip(layer);
	}

	public static int drawString(String str, int x, int y, int off, int col, int lev, int maxNum, byte anchor) {
		// Cuts the string into chunks of at most maxNum characters, each off pixels below the
		// last, and returns the line count. maxNum must be positive for the loop to advance, and
		// an empty string still draws one empty line and returns 1.
		int start = 0, count = 0;
		int len = str.length();
		do {
			int end = Math.min(start + maxNum, len);
			final String content = str.substring(start, end);
			Tools.addString(content, x, y + count * off, anchor, col, lev, 18);
			start = end;
			++count;
		} while (start < len);
		return count;
	}

	public static void changeString(String str, char[][] outPut) {
		// A '#' and the character after it set the colour code for the following characters and
		// are removed from the output. For example, "ab#Bcd" gives characters "abcd" and codes
		// "AABB", with 'A' as the default code.
		int len = str.length();
		int tempLen = len;
		for (int i = 0; i < len; i++) {
			if (str.charAt(i) == '#') {
				tempLen -= 2;
			}
		}
		outPut[0] = new char[tempLen];
		outPut[1] = new char[tempLen];
		tempLen = 0;
		char col = 'A';
		for (int i = 0; i < len; i++) {
			char c = str.charAt(i);
			if (c == '#') {
				col = str.charAt(++i);
				continue;
			}
			outPut[0][tempLen] = c;
			outPut[1][tempLen] = col;
			tempLen++;
		}
	}

	static String[] aboutInfo;
	static String[] helpInfo;

	/**
	 * @throws IOException
	 */
	static void init() throws IOException {
		// Lines are collected between an opening line containing "<help", "<about", "<game",
		// "<dis" or "<load" and the next line containing "/>", and neither marker line is stored.
		// Help, about and load blocks are kept, while game and dis blocks are gathered and then
		// dropped.
		int type = 0; // 0->NULL 1-help 2->about 3-game 4->dis 5->load
		Vector<String> vtemp = new Vector<String>();
		String[] str = Variable.splitString(Script.loadTxt("gameInfo.txt"), "\n");
		for (int i = 0; i < str.length; i++) {
			if (type != 0) {
				if (str[i].indexOf("/>") != -1) {
					switch (type) {
						case STR_HELP:
							helpInfo = new String[vtemp.size()];
							vtemp.copyInto(helpInfo);
							break;
						case STR_ABOUT:
							aboutInfo = new String[vtemp.size()];
							vtemp.copyInto(aboutInfo);
							break;
						case STR_LOAD:
							GCanvas.loadInfo = new String[vtemp.size()];
							vtemp.copyInto(GCanvas.loadInfo);
							break;
					}
					vtemp.removeAllElements();
					type = 0;
				} else {
					vtemp.addElement(str[i]);
				}
			} else {
				if (str[i].indexOf("<help") != -1) {
					type = STR_HELP;
				} else if (str[i].indexOf("<about") != -1) {
					type = STR_ABOUT;
				} else if (str[i].indexOf("<game") != -1) {
					type = STR_GAME;
				} else if (str[i].indexOf("<dis") != -1) {
					type = STR_DIS;
				} else if (str[i].indexOf("<load") != -1) {
					type = STR_LOAD;
				}
			}
		}
	}

	/**
	 * Section codes that init uses while scanning gameInfo.txt.
	 */
	static final byte STR_NULL = 0;
	static final byte STR_HELP = 1;
	static final byte STR_ABOUT = 2;
	static final byte STR_GAME = 3;
	static final byte STR_DIS = 4;
	static final byte STR_LOAD = 5;

	static final int strWidth = 20;

	public static void initSeasonButton() {
		// Builds bnList for the season screen; array order is the hit-test order.
		short[] seasonButtons = new short[5];
		seasonButtons[1] = Data.B_SEASON_TO_HELP;
		seasonButtons[2] = Data.B_SEASON_TO_LEFT;
		seasonButtons[3] = Data.B_SEASON_TO_RIGHT;
		seasonButtons[4] = Data.B_SEASON_TO_RANKCHOOSE;
		initButton(seasonButtons);
	}

	/**
	 * While true, presses and releases go only to shopButtons.
	 */
	static boolean shopBuySure = false;

	/**
	 * 初始化选择Boss界面的按钮
	 */
	public static void initChooseBossButton() {
		// Boss-select buttons, hit-tested in this order.
		short[] buttons = new short[5];
		buttons[0] = Data.B_CHOOSEBOSS_MENU;
		buttons[1] = Data.B_CHOOSEBOSS_HELP;
		buttons[2] = Data.B_CHOOSEBOSS_LEFT;
		buttons[3] = Data.B_CHOOSEBOSS_RIGHT;
		buttons[4] = Data.B_CHOOSEBOSS_RANK;
		initButton(buttons);
	}

	/**
	 * 初始化选关的所有按钮。
	 */
	public static void initChooseRankButton() {
		// Rank-select buttons, hit-tested in this order.
		short[] buttons = new short[6];
		buttons[0] = Data.B_RANKCHOOSE_TO_LEFT;
		buttons[1] = Data.B_RANKCHOOSE_TO_RIGHT;
		buttons[2] = Data.B_RANKCHOOSE_TO_RANK;
		buttons[3] = Data.B_RANKCHOOSE_TO_HELP;
		buttons[4] = Data.B_RANKCHOOSE_TO_SEASON;
		buttons[5] = Data.B_RANKCHOOSE_TO_START;
		initButton(buttons);
	}

	/**
	 * 初始化菜单时的所有按钮。
	 */
	public static void initMenuButton() {
		short[] buttons = new short[4];
		buttons[0] = Data.B_MENU_TO_SEASON;
		buttons[1] = Data.B_MENU_CHOOSEBOSS;
		buttons[2] = Data.B_MENU_STEP;
		buttons[3] = Data.B_MENU_EXIT;
		initButton(buttons);
	}

	/**
	 * 初始化步骤的菜单时的所有按钮。
	 */
	public static void initMenuStepButton() {
		// The settings view of the main menu adds music, sound, help and about to the four base
		// menu buttons.
		short[] buttons = new short[8];
		buttons[0] = Data.B_MENU_TO_SEASON;
		buttons[1] = Data.B_MENU_CHOOSEBOSS;
		buttons[2] = Data.B_MENU_STEP;
		buttons[3] = Data.B_MENU_MUSIC;
		buttons[4] = Data.B_MENU_SOUND;
		buttons[5] = Data.B_MENU_HELP;
		buttons[6] = Data.B_MENU_ABOUT;
		buttons[7] = Data.B_MENU_EXIT;
		initButton(buttons);
	}

	/**
	 * 初始化帮助的所有按钮。
	 */
	public static void initHelpButton() {
		short[] buttons = new short[3];
		buttons[0] = Data.B_HELP_MENU;
		buttons[1] = Data.B_HELP_LEFT;
		buttons[2] = Data.B_HELP_RIGHT;
		initButton(buttons);
	}

	/**
	 * 初始化关于按钮。
	 */
	public static void initAboutButton() {
		short[] buttons = new short[1];
		buttons[0] = Data.B_ABOUT_MENU;
		initButton(buttons);
	}

}
