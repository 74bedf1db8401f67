package com.alnebex.android_td2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Stand-in for the part of the Android host that Robolectric lacks: its SurfaceView gives no
 * canvas, so the game's DrawThread has nothing to draw on. This host builds GMIDlet on a 480x320
 * landscape display (src/test/resources/robolectric.properties), paints the game's frames onto a
 * 480x320 bitmap as DrawThread.run does, with the game's dialogs over them, and feeds it input.
 * Started by main, it reads one command a line from standard input:
 * tap X Y, drag X1 Y1 X2 Y2, key CODE, frames N, shot FILE.png, quit.
 * After each command it prints the screen state (GCanvas.gameStatus). Tests drive it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	ActivityController<GMIDlet> controller;
	GMIDlet activity;
	/**
	 * Sized like the display, so touch and screen coordinates match.
	 */
	final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
	/** Frames are paced at the draw thread's rate when true, as fast as possible otherwise. */
	boolean realTime;

	/** Builds and starts GMIDlet, as the launcher would. */
	GameHost start() {
		// Robolectric's media player plays nothing; it needs to be told each sound's length.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(GMIDlet.class).setup();
		activity = controller.get();
		return this;
	}

	/** Starts the game and lets it run to the sound choice. */
	static GameHost boot() {
		GameHost host = new GameHost().start();
		host.waitState(GCanvas.ST_ISSOUND, 80);
		host.loaded();
		return host;
	}

	/** Paints frames until the loader thread's task has finished (at most 20 s). */
	void loaded() {
		long end = System.currentTimeMillis() + 20000;
		// The loader runs on its own thread. Painting keeps the main looper served while it runs,
		// and the wait is limited by wall-clock time.
		while (!Engine.loadCompleted && System.currentTimeMillis() < end)
			frame();
	}

	/** Boots with sound on and opens the main menu. */
	static GameHost menu() {
		GameHost host = boot();
		// (50, 300) turns sound on, and the next tap leaves the title.
		host.tap(50, 300);
		host.tap(240, 160);
		return host;
	}

	/** Taps and paints frames until the screen state is the one given (a load may run first). */
	void go(int x, int y, int state) {
		tap(x, y);
		if (!waitState(state, 300))
			throw new AssertionError("state " + GCanvas.gameStatus + ", expected " + state);
	}

	/**
	 * From the menu, enters season and starts its rank at index (both unlocked), and lets the
	 * level's opening banners end.
	 */
	void level(int season, int index) {
		go(246, 215, GCanvas.ST_SEASON);
		turnTo(season);
		go(236, 200, GCanvas.ST_CHOOSERANK);
		turnTo(index);
		go(239, 283, GCanvas.ST_RANK);
		untilEvent(0, 200);
	}

	/**
	 * Plays up to the first wave, answering what stops the script on the way: a new tower's card
	 * (OK), a tutorial (its continue button, else the spot it marks) and the shop (close).
	 */
	void toFirstWave() {
		// At most 2000 passes, ending when the waves start running.
		for (int i = 0; i < 2000 && !Rank.running; i++) {
			// The first system button is used when it has a width, otherwise the second.
			Button b = Engine.sysBn[Engine.sysBn[0].w > 0 ? 0 : 1];
			switch (GCanvas.getSystemEvent()) {
			case GCanvas.SYS_SHOW:
			case GCanvas.SYS_TEACH:
				frames(20);
				tap(b.x + b.w / 2, b.y + b.h / 2);
				break;
			case GCanvas.SYS_SHOP:
				frames(20);
				tap(104, 297);
				break;
			default:
				frame();
			}
		}
	}

	/** Waits for a new tower's card, closes it with OK and gives the tower shown. */
	int closeNewTower() {
		if (!untilEvent(GCanvas.SYS_SHOW, 100))
			throw new AssertionError("no new tower shown");
		int tower = Rank.showTowerId;
		frames(20);
		// The OK button of the new-tower card.
		tap(240, 296);
		return tower;
	}

	/** Builds, on each free spot given, its tower kind (soldier row) when the money allows. */
	void buildAffordable(int[][] spots, int[] rows) {
		// Stops once the level ends or an event shows, because an event takes the touches.
		for (int k = 0; k < spots.length && GCanvas.gameStatus == GCanvas.ST_RANK
				&& !GCanvas.isSystemEvent(); k++)
			if (Rank.getTower(spots[k][0], spots[k][1]) < 0 && Rank.money >= Engine.soldier[rows[k]].priceCreate)
				build(spots[k][0], spots[k][1], rows[k]);
	}

	/** From the menu, plays rank 0 with three towers up to its win screen; true if won. */
	boolean winRankZero() {
		level(0, 0);
		toFirstWave();
		build(140, 180, 0);
		build(220, 260, 0);
		build(300, 180, 0);
		return untilEvent(GCanvas.SYS_WIN, 5000);
	}

	/** Makes every random draw of the game (Tools.rnd) give the value given. */
	static void fixRandom(int value) {
		// Only nextInt() is overridden; draws made through other Random methods are not fixed.
		Tools.rnd = new java.util.Random() {
			@Override
			public int nextInt() {
				return value;
			}
		};
	}

	/** Turns the screen's carousel with its right arrow until the window given is settled. */
	void turnTo(int window) {
		while (UI.windowIndex != window) {
			tap(445, 175);
			// Up to 60 frames for the carousel to settle, then 10 more.
			for (int i = 0; i < 60 && UI.windowIndex != UI.nextIndex; i++)
				frame();
			frames(10);
		}
	}

	/** Paints frames until the system event is the one given (0 for none), at most limit frames. */
	boolean untilEvent(int event, int limit) {
		for (int i = 0; i < limit && GCanvas.getSystemEvent() != event; i++)
			frame();
		return GCanvas.getSystemEvent() == event;
	}

	/**
	 * Taps a free tile, then the build menu's icon of the soldier row given; the tower's slot.
	 * A banner the script raises in between takes the touches, so it is waited out and tried again;
	 * -1 if the level ended meanwhile.
	 */
	int build(int x, int y, int row) {
		for (int attempt = 0; attempt < 3; attempt++) {
			untilEvent(0, 300);
			// Skipped when the menu is already open from an earlier attempt, so a second tap does
			// not hit the tile again.
			if (!Rank.isSelectedFloor && GCanvas.gameStatus == GCanvas.ST_RANK)
				tap(x, y);
			if (GCanvas.gameStatus != GCanvas.ST_RANK)
				return -1;
			if (!Rank.isSelectedFloor)
				throw new AssertionError("no build menu at " + x + "," + y);
			int i = 0;
			while (i < Rank.putTowerIndex.length && Rank.putTowerIndex[i] != row)
				i++;
			if (i == Rank.putTowerIndex.length)
				throw new AssertionError("tower " + row + " not offered");
			tap(Rank.putTowerArea[0] + i % 3 * 40 + 20, Rank.putTowerArea[1] + i / 3 * 40 + 20);
			if (Rank.getTower(x, y) >= 0)
				return Rank.getTower(x, y);
		}
		throw new AssertionError("tower " + row + " not built at " + x + "," + y);
	}

	/**
	 * Closes the activity and starts the game again, as the next start after the process ended:
	 * the first screen runs the boot load anew (its static state is the process's).
	 */
	GameHost restart() {
		controller.pause().stop().destroy();
		// Static state outlives the activity, so the first screen and the event are reset.
		// Otherwise boot would not start from ST_SP.
		GCanvas.gameStatus = GCanvas.ST_SP;
		GCanvas.index = 0;
		GCanvas.clearSystemEvent();
		return boot();
	}

	/** One pass of DrawThread.run's loop. */
	void frame() {
		long begin = System.currentTimeMillis();
		// Runs work posted to the main thread, such as toasts and dialogs, before painting.
		shadowOf(Looper.getMainLooper()).idle();
		DrawThread.slpTime = DrawThread.sleepTime;
		Canvas c = new Canvas(screen);
		c.drawColor(Color.BLACK);
		GMIDlet.gameIndex++;
		try {
			GCanvas.me.paint(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		View dialog = dialogView();
		if (dialog != null) {
			c.save();
			c.translate(dialog.getLeft(), dialog.getTop());
			dialog.draw(c);
			c.restore();
		}
		// The rest of the frame budget. It is slept in full when realTime is set and as 2 ms
		// otherwise; a slow frame sleeps nothing.
		long rest = DrawThread.sleepTime - (System.currentTimeMillis() - begin);
		if (rest > 0)
			sleep(realTime ? rest : 2);
	}

	void frames(int n) {
		for (int i = 0; i < n; i++)
			frame();
	}

	/**
	 * Paints frames until the screen state is the one given, at most limit frames; a loading
	 * screen, whose loader runs on its own thread, is waited out for up to 20 s more.
	 */
	boolean waitState(int state, int limit) {
		long end = System.currentTimeMillis() + 20000;
		// Past limit it keeps going only while ST_LOADNEXT shows and the 20 s have not passed.
		for (int i = 0; GCanvas.gameStatus != state && (i < limit
				|| GCanvas.gameStatus == GCanvas.ST_LOADNEXT && System.currentTimeMillis() < end); i++)
			frame();
		return GCanvas.gameStatus == state;
	}

	/**
	 * A dialog the game shows (AlertDialog) is a window above the game: it is laid out in the
	 * middle of the screen, drawn over the frame and takes the touches while it shows.
	 */
	View dialogView() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			return null;
		View v = dialog.getWindow().getDecorView();
		// The dialog is at most 400x300 and is centred: at 300x200 it is laid out at left 90, top
		// 60.
		v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		int left = (480 - v.getMeasuredWidth()) / 2, top = (320 - v.getMeasuredHeight()) / 2;
		v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
		return v;
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		View dialog = dialogView();
		// When a dialog shows, the touch goes to it, shifted into its own coordinates.
		MotionEvent e = dialog == null ? MotionEvent.obtain(now, now, action, x, y, 0)
				: MotionEvent.obtain(now, now, action, x - dialog.getLeft(), y - dialog.getTop(), 0);
		if (dialog == null)
			GCanvas.me.dispatchTouchEvent(e);
		else
			dialog.dispatchTouchEvent(e);
		e.recycle();
		// Runs the handlers the touch posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up lets the game see the press.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for (int i = 1; i <= 5; i++) {
			// Five evenly spaced steps: 300 to 100 moves through 260, 220, 180, 140 and 100.
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frame();
	}

	void key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	void shot(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Runs the commands read from standard input. */
	@Test
	public void play() throws IOException {
		realTime = true;
		start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			// A blank line splits to {""}, which the "" case skips.
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "tap":
				tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "key":
				key(Integer.parseInt(w[1]));
				break;
			case "frames":
				frames(Integer.parseInt(w[1]));
				break;
			case "shot":
				shot(w[1]);
				break;
			case "quit":
				return;
			case "":
				continue;
			default:
				System.out.println("unknown command: " + line);
				// Unknown and blank lines print no state.
				continue;
			}
			System.out.println("state " + GCanvas.gameStatus);
		}
	}

	public static void main(String[] args) {
		// Exit code 0 only when play passed.
		System.exit(new JUnitCore().run(GameHost.class).wasSuccessful() ? 0 : 1);
	}
}
