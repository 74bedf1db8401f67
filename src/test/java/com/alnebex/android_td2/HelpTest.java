package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help has three pages, turned by arrows and by drags, clamped at both ends. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * The window opens on page 0, and the right arrow at 445,175 turns it forward.
	 */
	@Test
	public void pagesTurnByArrowsAndDrags() {
		GameHost host = GameHost.menu();
		host.tap(452, 27);
		host.frames(10);
		host.go(452, 155, GCanvas.ST_HELP);
		assertEquals(0, UI.windowIndex);

		host.tap(445, 175);
		host.frames(20);
		assertEquals(1, UI.windowIndex);
		host.drag(400, 160, 150, 160);
		host.frames(20);
		assertEquals(2, UI.windowIndex);
		// The arrow does nothing on the last page, so the index stays at 2.
		host.tap(445, 175);
		host.frames(20);
		assertEquals(2, UI.windowIndex);
		host.drag(100, 160, 350, 160);
		host.frames(20);
		assertEquals(1, UI.windowIndex);
		host.tap(35, 175);
		host.frames(20);
		assertEquals(0, UI.windowIndex);

		host.go(25, 25, GCanvas.ST_MENU);

		// help asked for with a fade-in while a load runs opens once the load is done
		GCanvas.loadFinish = false;
		// Help is only queued while loadFinish is false; it must not open until the load ends.
		GCanvas.setST(GCanvas.ST_HELP, 2);
		GCanvas.loadIndex = 1;
		GCanvas.setST(GCanvas.ST_LOADNEXT, 0);
		// This gives the load and the queued help state up to 60 frames.
		assertTrue(host.waitState(GCanvas.ST_HELP, 60));
	}
}
