package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Focus fire: on an enemy (a second tap clears it) and on blocks, which pay, drop towers and,
 * all cleared, show the banner. Rank 2 holds rocks at tiles (4,3) and (10,3) and a crate at
 * tiles (5,6)-(6,6) that drops a tower on each. */
@RunWith(RobolectricTestRunner.class)
public class FocusTest {

	@Test
	public void focusEnemyAndDestroyBlocks() {
		GameHost host = GameHost.menu();
		Rank.rankLock[2] = true;
		Engine.seasonLock[1] = true;
		host.level(1, 0);
		host.toFirstWave();
		host.build(180, 180, 0);
		for (int i = 0; i < 200 && !Rank.enemy[0].s.visible; i++)
			host.frame();
		host.tap(Rank.enemy[0].s.x, Rank.enemy[0].s.y);
		assertEquals(Rank.FT_ENEMY, Rank.focusType);
		assertEquals(0, Rank.focus);
		// A second tap on the focused enemy clears the focus.
		host.tap(Rank.enemy[0].s.x, Rank.enemy[0].s.y);
		assertEquals(Rank.FT_NULL, Rank.focusType);

		assertEquals(3, Rank.deckMax);
		// (240, 260) lies between the crate's tiles at (220, 260) and (260, 260), and the crate is
		// deck 2.
		host.tap(240, 260);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(2, Rank.focus);
		int money = Rank.money;
		for (int i = 0; i < 1500 && !Rank.deck[2].isDead(); i++)
			host.frame();
		assertTrue(Rank.deck[2].isDead());
		// At least, since kills also pay while waiting.
		assertTrue(Rank.money >= money + Engine.deck[1].getMoney);
		assertTrue(Rank.getTower(220, 260) >= 0);
		assertTrue(Rank.getTower(260, 260) >= 0);

		// The rock at tile (4,3) is deck 0.
		host.tap(180, 140);
		assertEquals(0, Rank.focus);
		for (int i = 0; i < 1500 && !Rank.deck[0].isDead(); i++)
			host.frame();
		// This tower is built to reach the second rock, at (420, 140).
		host.build(380, 180, 0);
		host.tap(420, 140);
		assertTrue(host.untilEvent(GCanvas.SYS_CLEARDECK, 1500));
		// curDeck reaching deckMax means every block is cleared.
		assertEquals(3, Rank.curDeck);
	}
}
