/*
 * Unlocks rank 4 and season 3 directly, brings the level to its pay point and pays while the
 * billing flag is set. It then checks the gift and that PPData marks the point spent. After an app
 * restart the same toPayPoint path is replayed, and every frame is checked to show the point is
 * not raised again.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.webnet.WebNetInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paid, pay point 0 lets rank 4 go on and grants its gift; it is not asked again after a
 * restart (td_ppdata keeps it spent, payPoint.txt gives it no rebuy). */
@RunWith(RobolectricTestRunner.class)
public class PayPointPaidTest {

	/**
	 * Opens level (3, 0) and dismisses the three new-tower notices shown before play reaches the
	 * pay point.
	 */
	private static void toPayPoint(GameHost host) {
		host.level(3, 0);
		for (int i = 0; i < 3; i++)
			host.closeNewTower();
	}

	@Test
	public void paidPayPointGoesOnAndIsNotAskedAgain() {
		GameHost host = GameHost.menu();
		Rank.rankLock[4] = true;
		Engine.seasonLock[3] = true;
		toPayPoint(host);
		assertTrue(host.untilEvent(GCanvas.SYS_PAYPOINT, 100));
		host.frames(20);
		// The paid flag is set only around the two taps that send the billing request, so no later
		// request is answered paid.
		WebNetInterface.setPaidForTest(true);
		host.tap(240, 279);
		host.tap(161, 228);
		WebNetInterface.setPaidForTest(false);
		assertEquals(0, GCanvas.getSystemEvent());
		// PPData[0] of 0 is the paid state; the unpaid path leaves 1 there.
		assertEquals(0, Message.PPData[0]);
		assertEquals(10, Engine.cards[0].num);
		assertEquals(10, Engine.cards[1].num);
		host.frames(60);
		assertTrue(Rank.running);

		// restart gives a new host, and the spent point must already be restored before any tap.
		host = host.restart();
		assertEquals(0, Message.PPData[0]);
		host.tap(50, 300);
		host.tap(240, 160);
		toPayPoint(host);
		// The check runs on every frame until the rank runs, so the pay point can't appear even
		// briefly.
		for (int i = 0; i < 100 && !Rank.running; i++) {
			host.frame();
			assertFalse(GCanvas.getSystemEvent() == GCanvas.SYS_PAYPOINT);
		}
		assertTrue(Rank.running);
	}
}
