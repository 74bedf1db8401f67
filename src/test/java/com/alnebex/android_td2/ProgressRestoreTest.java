/*
 * Changes card 3 by hand and wins rank 0, then restarts through GameHost. It checks that scores,
 * the rank lock, the cleared block and the card all come back from the save. It then enters level
 * (0, 1), which only the restored lock opens, to show the restored state is used.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Progress (scores, locks, cleared blocks, cards) is restored from the save on the next start. */
@RunWith(RobolectricTestRunner.class)
public class ProgressRestoreTest {

	@Test
	public void nextStartRestoresProgress() {
		GameHost host = GameHost.menu();
		// The card is changed before the win so the save written on winning carries it.
		Engine.cards[3].num = 2;
		Engine.cards[3].isAcquire = true;
		assertTrue(host.winRankZero());

		host = host.restart();
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);
		assertTrue(Rank.clearDeck[0]);
		assertEquals(2, Engine.cards[3].num);
		assertTrue(Engine.cards[3].isAcquire);

		host.tap(50, 300);
		host.tap(240, 160);
		host.level(0, 1);
		assertEquals(1, Engine.gameRank);
	}
}
