package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 4 stops at pay point 0 before its first wave: BACK can't pass it, and unpaid the level is
 * left for choose rank. */
@RunWith(RobolectricTestRunner.class)
public class PayPointTest {

	@Test
	public void unpaidPayPointLeavesTheLevel() {
		GameHost host = GameHost.menu();
		Rank.rankLock[4] = true;
		Engine.seasonLock[3] = true;
		host.level(3, 0);
		for (int i = 0; i < 3; i++)
			host.closeNewTower();
		assertTrue(host.untilEvent(GCanvas.SYS_PAYPOINT, 100));
		host.frames(20);
		// BACK neither closes the pay point nor leaves the level.
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GCanvas.SYS_PAYPOINT, GCanvas.getSystemEvent());
		assertEquals(GCanvas.ST_RANK, GCanvas.gameStatus);
		host.frames(100);
		// No wave starts while the pay point waits.
		assertEquals(0, Rank.curWave);

		host.tap(240, 279);
		assertTrue(Message.sendpp);
		// This sends the request; the stub answers unpaid, so the level is left and no gift is
		// given.
		host.tap(161, 228);
		assertTrue(host.waitState(GCanvas.ST_CHOOSERANK, 300));
		assertEquals(1, Message.PPData[0]);
		assertEquals(0, Engine.cards[1].num);
	}
}
