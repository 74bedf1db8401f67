package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Winning a rank: stars from the home's HP, the best score kept, the next rank unlocked, the
 * save written; "next" plays the next rank. */
@RunWith(RobolectricTestRunner.class)
public class WinTest {

	@Test
	public void winAwardsUnlocksSavesAndPlaysNext() {
		GameHost host = GameHost.menu();
		assertTrue(host.winRankZero());
		// The home's full HP of 10 earns 3 stars, which become the score, the best score and the
		// total.
		assertEquals(10, Rank.curHomeHp);
		assertEquals(3, Rank.curScore);
		assertEquals(3, Rank.highScore[0]);
		assertEquals(3, Rank.allScore);
		assertTrue(Rank.rankLock[1]);
		assertTrue(new File(GMIDlet.context.getFilesDir(), Record.filename).exists());

		host.frames(60);
		// On the win screen 297,250 is "next": it plays rank 1, named R2.
		host.tap(297, 250);
		assertTrue(host.waitState(GCanvas.ST_RANK, 300));
		assertEquals(1, Engine.gameRank);
		assertEquals("R2", Rank.rankName);
	}
}
