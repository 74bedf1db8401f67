/*
 * An on-screen button that the engine draws every frame, tests against touch points and then acts
 * on by its id. init sets the rectangle, its centre point and the release cooldown. drawButton
 * counts the cooldown down and picks an image by id, shrinking it to 0.8 while pressed.
 * pressedEvent marks the button pressed. releasedEvent is gated by the cooldown: it resets the
 * status, plays a sound, then changes screen state, moves UI.nextIndex or changes game state.
 * getButtonId turns a touch point into the id or -1. The buttons share state only through statics
 * of UI, Engine, Rank, GCanvas and releasedIndex.
 */
package com.alnebex.android_td2;

import android.media.AudioManager;

public final class Button {
	/**
	 * x, y, w and h form the hit rectangle that getButtonId tests, and ix, iy keep the position
	 * given to init. All are narrowed to short, so values outside the short range wrap.
	 */
	short x, y, w, h, ix, iy, id;
	/**
	 * Centre of the rectangle, worked out once in init: x=100 and w=40 give px=120.
	 */
	int px, py;
	boolean visible = true;
	public final static byte BST_N0RMAL = 0, BST_PRESSED = 1, BST_FREEZE = 2;
	byte status;
	/**
	 * delay is the number of draws left before another release is accepted; releasedEvent refills
	 * it from delayMax.
	 */
	int delay, delayMax;
	/**
	 * A held button still draws, but its presses and releases are ignored.
	 */
	boolean isHold = false;
	/**
	 * Id of the last release handled by any button, shared by all of them; it is -1 until the
	 * first one.
	 */
	static short releasedIndex = -1;
	float scaleX, scaleY;
	/**
	 * Passed to Tools.addImage for some ids; init clears it to null.
	 */
	int[] degrees;

	/**
	 * Resets the status to normal and the scale to 1. The running delay counter is left as it is;
	 * only delayMax changes.
	 */
	void init(int id, int x, int y, int w, int h, int delay) {
		this.id = (short) id;
		this.ix = this.x = (short) x;
		this.iy = this.y = (short) y;
		this.w = (short) w;
		this.h = (short) h;
		this.px = w / 2 + x;
		this.py = h / 2 + y;
		this.status = Button.BST_N0RMAL;
		this.delayMax = delay;
		scaleX = scaleY = 1;
		degrees = null;
	}

	/**
	 * Swaps every slot of Engine.sysBn for a new default Button, dropping the old ids and
	 * positions.
	 */
	static void removeSystemButton() {
		for (int i = 0; i < Engine.sysBn.length; i++) {
			Engine.sysBn[i] = new Button();
		}
	}

	/**
	 * Returns 0.8 for a pressed button and 1 otherwise. Its only caller runs when the button is
	 * pressed, so in practice it returns 0.8.
	 */
	private float getScale() {
		float scale;
		switch (status) {
		case Button.BST_PRESSED:
			scale = 0.8f;
			break;
		default:
			scale = 1;
			break;
		}
		return scale;
	}

	/**
	 * Called once per frame. lev is passed to every Tools draw call as the layer. Because the
	 * countdown happens here, a delayMax of N blocks releases for N draws.
	 */
	void drawButton(int lev) {
		if (this.delay > 0) {
			this.delay--;
		}
		if (this.visible) {
			if (status == Button.BST_PRESSED) {
				scaleX = scaleY = getScale();
			}
			// Ids with no case here draw nothing, so those buttons are invisible hit areas that
			// only releasedEvent handles.
			switch (id) {
			case Data.B_SEASON_TO_HELP:
			case Data.B_RANKCHOOSE_TO_HELP:
				Tools.addImage(Tools.D_UI_PUBLIC, 11, 470, 0, Tools.RIGHT_TOP,
						Tools.TRANS_NONE, lev);
				break;
			case Data.B_SEASON_TO_LEFT:
			case Data.B_RANKCHOOSE_TO_LEFT:
				Tools
						.addImage(7, 16, 33, 176, 0, scaleX, scaleY,
								Tools.HCENTER_VCENTER, Tools.TRANS_HORIZONTAL,
								lev, null);

				break;
			case Data.B_SEASON_TO_RIGHT:
			case Data.B_RANKCHOOSE_TO_RIGHT:
				Tools
						.addImage(7, 16, 447, 176, 0, scaleX, scaleY,
								Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
								lev, null);
				break;
			case Data.B_MENU_TO_SEASON:
				Tools
						.addImage(6, 4, px, py, 0, scaleX, scaleY,
								Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
								lev, null);
				break;
			case Data.B_MENU_MORE:
				Tools
						.addImage(6, 9, 447, 290, 0, scaleX, scaleY,
								Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
								lev, null);
				break;

			case Data.B_SEASON_TO_MENU:
			case Data.B_RANKCHOOSE_TO_SEASON:
			case Data.B_CHOOSEBOSS_MENU:
			case Data.B_HELP_MENU:
			case Data.B_ABOUT_MENU:
				Tools.addImage(Tools.D_UI_PUBLIC, 10, 10, 0, Tools.LEFT_TOP,
						Tools.TRANS_NONE, lev);
				break;
			case Data.B_RANKCHOOSE_TO_START:
				Tools.addImage(Tools.D_CHOOSERANK, 1, 240, 283, 0, scaleX, scaleY,
						Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev,
						degrees);
				Tools.addImage(Tools.D_CHOOSERANK, 2, 240, 283, 0, scaleX, scaleY,
						Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev,
						degrees);
				drawIndex(20, lev, 0f);
				break;
			case Data.B_MENU_CHOOSEBOSS:
				Tools.addImage(Tools.D_OPEN, 5, px, py, 0, scaleX, scaleY,
						Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev, null);
				break;
			case Data.B_CHOOSEBOSS_LEFT:
			case Data.B_HELP_LEFT:
				// The left arrow is hidden on the first window.
				if (UI.windowIndex > 0) {
					Tools.addImage(Tools.D_UI_PUBLIC, 16, 33, 176, 0, scaleX, scaleY,
							Tools.HCENTER_VCENTER, Tools.TRANS_HORIZONTAL, lev,
							null);
				}
				break;
			case Data.B_CHOOSEBOSS_RIGHT:
			case Data.B_HELP_RIGHT:
				// dragWindow[DW_LEN] is the window count. With 5 windows the right arrow is hidden
				// once windowIndex reaches 4.
				if (UI.windowIndex < UI.dragWindow[UI.DW_LEN] - 1) {
					Tools.addImage(Tools.D_UI_PUBLIC, 16, 447, 176, 0, scaleX, scaleY,
							Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev,
							null);
				}
				break;
			case Data.B_CHOOSEBOSS_HELP:
				Tools.addImage(Tools.D_UI_PUBLIC, 11, 470, 0, Tools.RIGHT_TOP,
						Tools.TRANS_NONE, lev);
				break;
			case Data.B_RANK_MIDMENU:
				Tools.addImage(Tools.D_RANK, 26, Map.setOffX + 455, Map.setOffY + 295, 0,
						scaleX, scaleY, Tools.HCENTER_VCENTER,
						Tools.TRANS_NONE, lev, degrees);
				break;
			case Data.B_RANK_SPEED:
				// The image index is offset by the speed, so speeds 1 and 2 draw images 29 and 30.
				Tools.addImage(Tools.D_RANK, 28 + Rank.gameSpeed, Map.setOffX + 375,
						Map.setOffY + 295, 0, scaleX, scaleY, Tools.HCENTER_VCENTER,
						Tools.TRANS_NONE, lev, degrees);
				break;
			case Data.B_RANK_STOP:
				// Shows image 28 while paused and 27 otherwise.
				Tools.addImage(Tools.D_RANK, (Rank.isPause() ? 28 : 27), Map.setOffX + 415,
						Map.setOffY + 295, 0, scaleX, scaleY, Tools.HCENTER_VCENTER,
						Tools.TRANS_NONE, lev, degrees);
				break;
			case Data.B_MENU_STEP:
				Tools.addImage(Tools.D_OPEN, 1, 452, 27, 0, scaleX, scaleY,
						Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev, null);
				break;
			case Data.B_SOUND_OPEN:
				// A pressed button is shown by the last grid index switching to 1, not by scaling.
				Tools.addGridImage(Tools.D_OPEN, 7, px, py, 2, 2, 0, status == Button.BST_PRESSED ? 1 : 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev);
				break;
			case Data.B_SOUND_CLOSE:
				Tools.addGridImage(Tools.D_OPEN, 7, px, py, 2, 2, 1, status == Button.BST_PRESSED ? 1 : 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev);
				break;
			case Data.B_MENU_EXIT:
				Tools.addImage(Tools.D_OPEN, 3, 20, 20, 0, scaleX, scaleY, Tools.HCENTER_VCENTER,
					Tools.TRANS_NONE, lev, null);
				break;
			}
		}
	}

	/**
	 * Every id takes the default branch, so every visible, unheld button just becomes pressed.
	 */
	void pressedEvent() {
		if (this.visible && !this.isHold) {
			switch (id) {
			default:
				this.status = Button.BST_PRESSED;
				break;
			}
		}
	}

	/**
	 * Does nothing for any id.
	 */
	void draggedEvent() {
		if (this.visible && !this.isHold) {
			switch (id) {
			default:
				break;
			}
		}
	}

	/**
	 * Callers must handle the declared checked exceptions.
	 */
	void releasedEvent() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// During the cooldown the release is dropped entirely and the status stays pressed.
		if (this.delay > 0) {
			return;
		}
		// The cooldown restarts even when the button is hidden or held.
		this.delay = this.delayMax;
		if (this.visible && !this.isHold) {
			this.status = Button.BST_N0RMAL;
			// Set for every handled release; the default branch turns it back off for ids with no
			// action.
			UI.buttonIsReleased = true;
			switch (id) {
			case Data.B_SEASON_TO_MENU:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_SEASON_MENU);
				break;
			case Data.B_MENU_TO_SEASON:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_MENU_SEASON);
				break;
			case Data.B_SEASON_TO_HELP:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_SEASON_HELP);
				break;
			case Data.B_SEASON_TO_LEFT:
			case Data.B_RANKCHOOSE_TO_LEFT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				// Adding the count before the modulo keeps the result non-negative: with 4
				// windows, index 0 goes to (0-1+4)%4 = 3.
				UI.nextIndex = (UI.nextIndex - 1 + UI.dragWindow[UI.DW_LEN])
						% UI.dragWindow[UI.DW_LEN];
				break;
			case Data.B_SEASON_TO_RIGHT:
			case Data.B_RANKCHOOSE_TO_RIGHT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				// Wraps around: with 4 windows, index 3 goes to 0.
				UI.nextIndex = (UI.nextIndex + 1) % UI.dragWindow[UI.DW_LEN];
				break;
			case Data.B_SEASON_TO_RANKCHOOSE:
				// Acts only if the touch was not a drag and the current season's flag in
				// seasonLock is true.
				if (!UI.isDraggedEvent && Engine.seasonLock[Engine.gameSeason]) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_SEASON_CHOOSERANK);
				}
				break;
			case Data.B_RANKCHOOSE_TO_RANK:
			case Data.B_RANKCHOOSE_TO_START:
				if(!UI.isDraggedEvent){
					// gameRank is assigned before the lock check, so it changes even when the rank
					// is locked.
					Engine.gameRank = Engine.getGameRank(Engine.gameSeason, UI.windowIndex);
				if (Rank.rankLock[Engine.gameRank]) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);					
					Engine.tonextST(Engine.SM_CHOOSERANK_RANK);
				}
				}
				break;
			case Data.B_MENU_MORE:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				GMIDlet.me.download();
				break;
			case Data.B_MENU_MUSIC:
				Sound.reverseMusic();
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				break;
			case Data.B_MENU_SOUND:
				Sound.reverseSound();
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				break;
			case Data.B_RANKCHOOSE_TO_SEASON:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_CHOOSERANK_SEASON);
				break;
			case Data.B_RANKCHOOSE_TO_HELP:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_CHOOSERANK_HELP);
				break;
			case Data.B_MENU_CHOOSEBOSS:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_MENU_CHOOSEBOSS);
				break;
			case Data.B_CHOOSEBOSS_LEFT:
			case Data.B_HELP_LEFT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				// Clamped, with no wrap: index 0 stays 0.
				UI.nextIndex = Math.max(0, UI.nextIndex - 1);
				break;
			case Data.B_CHOOSEBOSS_RIGHT:
			case Data.B_HELP_RIGHT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				// Clamped at the last window, with no wrap.
				UI.nextIndex = Math.min(UI.dragWindow[UI.DW_LEN] - 1,
						UI.nextIndex + 1);
				break;
			case Data.B_CHOOSEBOSS_HELP:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_CHOOSERANK_HELP);
				break;
			case Data.B_CHOOSEBOSS_RANK:
				if (!UI.isDraggedEvent) {
					Engine.gameRank = Engine.getGameRank(Engine.gameSeason, UI.windowIndex);
				if (Rank.rankLock[Engine.gameRank]) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
					Engine.tonextST(Engine.SM_CHOOSEBOSS_RANK);
				}
				}
				break;
			case Data.B_CHOOSEBOSS_MENU:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_CHOOSEBOSS_MENU);
				break;
			case Data.B_MENU_HELP:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_MENU_HELP);
				break;
			case Data.B_MENU_ABOUT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_MENU_ABOUT);
				break;
			case Data.B_HELP_MENU:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_HELP_MENU);
				break;
				
			case Data.B_RANK_MIDMENU:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Rank.initMidMenu();
				break;
			case Data.B_RANK_SPEED: // 游戏速度加倍

				// delay was just set to delayMax, so this branch runs only when delayMax is 0. The
				// speed then cycles 1→2→1, and the hard-coded 4 gives a four-draw cooldown.
				if (delay == 0) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.button);
					Rank.gameSpeed = (byte) ((Rank.gameSpeed == 2 ? 1
						: Rank.gameSpeed + 1));
				delay = 4;
				}
				break;
			case Data.B_RANK_STOP: // 暂停
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				if (Rank.isPause()) {
					Rank.relievePause();
				} else {
					Rank.setPause();
				}
				break;
			case Data.B_RANK_SHOP:
			case Data.B_RANK_SHOP2:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Rank.initShop();
				break;
			case Data.B_ABOUT_MENU:
				GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
				Engine.tonextST(Engine.SM_ABOUT_MENU);
				break;
			case Data.B_MENU_STEP:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				GCanvas.initMenuStep();
				break;
			case Data.B_SOUND_OPEN:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				Sound.playmusic(R.raw.bgm_open, true);
				GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
				UI.initMenuButton();
				GCanvas.setST(GCanvas.ST_OPEN, 1);
				break;
			case Data.B_SOUND_CLOSE:
				// Both sound flags are cleared before the menu music starts; after that this
				// branch ends the same way as B_SOUND_OPEN.
				Sound.openMusic = false;
				Sound.openSound = false;
				Sound.playmusic(R.raw.bgm_open, true);
				GMIDlet.audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND);
				UI.initMenuButton();
				GCanvas.setST(GCanvas.ST_OPEN, 1);
				break;
			case Data.B_MENU_EXIT:
				GCanvas.sound.playMusicFromSoundPool(R.raw.button);
				GMIDlet.me.dialog();
				break;
			case Data.B_RANK_CARDPANEL:
				// card slots are 45 pixels wide
				int index = (UI.px - x) / 45;
				Rank.useCard(index);
				break;
			default:
				// Ids with no action undo buttonIsReleased, but releasedIndex still records them.
				UI.buttonIsReleased = false;
				break;
			}
			releasedIndex = id;
		}
	}

	/**
	 * Returns the id only if the button is visible and the point falls inside x, y, w, h;
	 * otherwise it returns -1. It builds two new arrays on every call.
	 */
	int getButtonId(int px, int py) {
		return this.visible
				&& Tools.inArea(new int[] { x, y, w, h }, (new int[] { px, py }))
				? id : -1;
	}

	void drawIndex(int num, int iLev, float degree) {

	}
}
