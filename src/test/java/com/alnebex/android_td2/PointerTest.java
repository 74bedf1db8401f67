package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** On the title screen the D-pad moves the pointer each frame, and ENTER taps where it stands. */
@RunWith(RobolectricTestRunner.class)
public class PointerTest {

	@Test
	public void dpadMovesPointerAndEnterTaps() {
		GameHost host = GameHost.boot();
		// This first-screen choice leads to the title with sound on (SoundOffTest takes the other
		// one).
		host.tap(50, 300);
		int x = GCanvas.px, y = GCanvas.py;
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The pointer moves only as frames run, so the key alone is not enough.
		host.frames(4);
		assertTrue(GCanvas.px > x);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.frames(4);
		assertTrue(GCanvas.py < y);
		assertEquals(GCanvas.ST_OPEN, GCanvas.gameStatus);
		// ENTER taps at once, with no frame in between.
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals(GCanvas.ST_MENU, GCanvas.gameStatus);
	}
}
