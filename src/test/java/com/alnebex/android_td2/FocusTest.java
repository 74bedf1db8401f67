package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Focus fire: on an enemy (a second tap clears it) and on blocks, which pay, drop towers and,
 * all cleared, show the banner. Rank 1 holds a crate (dropping towers) and a rock. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {

	@Test
	public void focusEnemyAndDestroyBlocks() {
		GameHost host = GameHost.menu();
		Rank.rankLock[1] = true;
		host.level(0, 1);
		for (int i = 0; i < 2; i++) {
			assertTrue(host.untilEvent(GCanvas.SYS_SHOW, 100));
			host.frames(20);
			host.tap(240, 296);
		}
		host.build(300, 140, 0);
		for (int i = 0; i < 200 && !Rank.enemy[0].s.visible; i++)
			host.frame();
		host.tap(Rank.enemy[0].s.x, Rank.enemy[0].s.y);
		assertEquals(Rank.FT_ENEMY, Rank.focusType);
		assertEquals(0, Rank.focus);
		host.tap(Rank.enemy[0].s.x, Rank.enemy[0].s.y);
		assertEquals(Rank.FT_NULL, Rank.focusType);

		assertEquals(2, Rank.deckMax);
		host.tap(320, 180);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(1, Rank.focus);
		int money = Rank.money;
		for (int i = 0; i < 1500 && !Rank.deck[1].isDead(); i++)
			host.frame();
		assertTrue(Rank.deck[1].isDead());
		assertTrue(Rank.money >= money + Engine.deck[1].getMoney);
		assertTrue(Rank.getTower(300, 180) >= 0);
		assertTrue(Rank.getTower(340, 180) >= 0);

		host.build(100, 220, 0);
		host.tap(60, 260);
		assertEquals(0, Rank.focus);
		assertTrue(host.untilEvent(GCanvas.SYS_CLEARDECK, 1500));
		assertEquals(2, Rank.curDeck);
	}
}
