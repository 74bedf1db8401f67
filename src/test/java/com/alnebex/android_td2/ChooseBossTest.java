/*
 * Walks the boss carousel, checking that entry opens on rank 5, a tap on a false-locked boss is
 * refused, the arrows stop at the ends, and help and back lead where expected.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Challenge: the boss windows, clamped arrows, a locked boss refused, help and back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseBossTest {

	@Test
	public void bossWindowsPageAndLockedBossIsRefused() {
		GameHost host = GameHost.menu();
		host.go(246, 265, GCanvas.ST_CHOOSEBOSS);
		assertEquals(Engine.MODE_CHALLENGE, Engine.gameMode);
		assertEquals(5, Engine.gameRank);
		assertFalse(Rank.rankLock[5]);
		// Rank 5 is not unlocked, so tapping its window leaves the screen unchanged.
		host.tap(240, 170);
		host.frames(10);
		assertEquals(GCanvas.ST_CHOOSEBOSS, GCanvas.gameStatus);

		host.tap(445, 175);
		host.frames(20);
		assertEquals(6, Engine.gameRank);
		// Past the last window the right arrow does nothing, so the index stays at 1.
		host.tap(445, 175);
		host.frames(20);
		assertEquals(1, UI.windowIndex);
		host.tap(35, 175);
		host.frames(20);
		assertEquals(5, Engine.gameRank);

		host.go(455, 25, GCanvas.ST_HELP);
		host.go(25, 25, GCanvas.ST_MENU);
		host.go(246, 265, GCanvas.ST_CHOOSEBOSS);
		host.go(25, 25, GCanvas.ST_MENU);
	}
}
