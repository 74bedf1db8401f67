/*
 * Plays level (0, 0) to its first wave and reaches the shop three ways: the field button, the home
 * button and the fail screen. In between it pages by arrows and drags, picks a card, and buys it
 * through the pay dialog three times: cancelled, unpaid, then paid. The billing flag is set only
 * around the paid purchase, which must write both td_ppdata and the record file. With no towers
 * built, the wave then runs on until the home falls.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.webnet.WebNetInterface;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop in a level: its entries (the shop and home buttons, the fail screen), paging by
 * arrows and drags, picking a card, and buying it through the pay dialog, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Test
	public void browseBuyUnpaidThenPaid() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		// The shop closes with the button at (104, 297), leaving no system event.
		host.tap(420, 200);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.getSystemEvent());
		host.frames(30);
		host.tap(104, 297);
		assertFalse(GCanvas.isSystemEvent());

		host.tap(57, 295);
		host.frames(30);
		// The right arrow and a leftward drag each step one page; at index 2 the right arrow no
		// longer moves.
		host.tap(455, 170);
		host.frames(15);
		assertEquals(1, UI.nextIndex);
		host.drag(300, 130, 100, 130);
		host.frames(15);
		assertEquals(2, UI.nextIndex);
		host.tap(455, 170);
		assertEquals(2, UI.nextIndex);
		host.tap(24, 170);
		host.frames(15);
		// Tapping the center card after paging back sets shopFocus to 2.
		host.tap(240, 130);
		assertEquals(2, Rank.shopFocus);

		// The buy button raises the pay request (sendpp), and the button at (319, 228) dismisses
		// it without buying.
		host.tap(383, 297);
		assertTrue(Message.sendpp);
		host.tap(319, 228);
		assertFalse(Message.sendpp);
		host.tap(383, 297);
		// Unpaid, confirming also clears sendpp, and every card count stays 0.
		host.tap(161, 228);
		assertFalse(Message.sendpp);
		for (Card card : Engine.cards)
			assertEquals(0, card.num);

		WebNetInterface.setPaidForTest(true);
		host.tap(383, 297);
		host.tap(161, 228);
		WebNetInterface.setPaidForTest(false);
		// The paid purchase gives 11 of card 2 and one of card 0, and PPData[3] records it.
		assertEquals(11, Engine.cards[2].num);
		assertEquals(1, Engine.cards[0].num);
		assertEquals(1, Message.PPData[3]);
		assertTrue(new File(GMIDlet.context.getFilesDir(), "td_ppdata").exists());
		assertTrue(new File(GMIDlet.context.getFilesDir(), Record.filename).exists());
		host.tap(104, 297);

		// No tower stands, so the wave reaches home and the fail screen appears within 5000
		// frames.
		assertTrue(host.untilEvent(GCanvas.SYS_FAIL, 5000));
		host.frames(60);
		// The fail screen's button reopens the shop; closing it from there leaves the level for
		// choose rank.
		host.tap(297, 250);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.getSystemEvent());
		host.frames(30);
		host.tap(104, 297);
		assertTrue(host.waitState(GCanvas.ST_CHOOSERANK, 300));
	}
}
