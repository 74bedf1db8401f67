package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Killed enemies drop cards by the season's ratios; a tap picks one up; the first of a kind is
 * revealed, item cards go to the panel and coin cards pay. The random draws are fixed: 0 drops a
 * sun card, 100 a 10-coin card, 99 nothing. */
@RunWith(RobolectricTestRunner.class)
public class CardDropTest {

	private static Card dropped(GameHost host, int draw) {
		// Every draw now gives this value until the card appears.
		GameHost.fixRandom(draw);
		for (int i = 0; i < 2000 && Rank.cards.isEmpty(); i++)
			host.frame();
		// Draw 99 drops nothing, so no further card joins the one returned.
		GameHost.fixRandom(99);
		return Rank.cards.get(0);
	}

	private static void pickUp(GameHost host, Card card) {
		host.tap(card.s.x, card.s.y - 10);
	}

	@Test
	public void dropsArePickedUpRevealedAndPaid() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		host.build(140, 180, 0);
		host.build(300, 180, 0);

		Card sun = dropped(host, 0);
		assertEquals(0, sun.id);
		host.frames(10);
		pickUp(host, sun);
		assertEquals(GCanvas.SYS_SHOWCARD, GCanvas.getSystemEvent());
		assertTrue(Engine.cards[0].isAcquire);
		host.frames(30);
		host.tap(240, 160);
		// Tapping the middle closes the reveal.
		assertEquals(0, GCanvas.getSystemEvent());
		// The count rises some frames after the pick-up, not at the tap.
		for (int i = 0; i < 100 && Engine.cards[0].num == 0; i++)
			host.frame();
		assertEquals(1, Engine.cards[0].num);
		host.frames(5);

		Card second = dropped(host, 0);
		host.frames(10);
		pickUp(host, second);
		// A kind already revealed is not shown again.
		assertFalse(GCanvas.isSystemEvent());
		for (int i = 0; i < 100 && Engine.cards[0].num == 1; i++)
			host.frame();
		assertEquals(2, Engine.cards[0].num);
		host.frames(5);

		Card coins = dropped(host, 100);
		assertEquals(5, coins.id);
		host.frames(10);
		int money = Rank.money;
		pickUp(host, coins);
		assertFalse(GCanvas.isSystemEvent());
		for (int i = 0; i < 100 && !Rank.cards.isEmpty(); i++)
			host.frame();
		// At least, since frames keep running and can add money while the card is collected.
		assertTrue(Rank.money >= money + 10);
	}
}
