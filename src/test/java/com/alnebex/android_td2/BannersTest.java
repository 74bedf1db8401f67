package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 3's banners: three new-tower cards (closed by OK), then the enemy warning, the boss
 * warning and the last-wave banner, which end by themselves and let the waves go on. */
@RunWith(RobolectricTestRunner.class)
public class BannersTest {

	@Test
	public void bannersShowAndEnd() {
		GameHost host = GameHost.menu();
		// level(2, 0) enters this rank, so the rank and its season are unlocked first.
		Rank.rankLock[3] = true;
		Engine.seasonLock[2] = true;
		host.level(2, 0);
		assertEquals(12, host.closeNewTower());
		assertEquals(15, host.closeNewTower());
		assertEquals(24, host.closeNewTower());
		host.toFirstWave();
		int[][] spots = { { 180, 140 }, { 260, 140 }, { 180, 220 }, { 260, 220 }, { 420, 180 } };
		// Kind 15 goes on the first spot and kind 0 on the rest, each built only when the money
		// allows.
		int[] kinds = { 15, 0, 0, 0, 0 };
		int[] banners = { GCanvas.SYS_ENEMYREMIND, GCanvas.SYS_BOSSREMIND, GCanvas.SYS_LASTWAVE };
		int seen = 0;
		for (int i = 0; i < 6000 && Rank.curWave < 3; i++) {
			host.buildAffordable(spots, kinds);
			host.frame();
			// Banners count only in the listed order, and each must end by itself within 200
			// frames.
			if (seen < banners.length && GCanvas.getSystemEvent() == banners[seen]) {
				assertTrue(host.untilEvent(0, 200));
				seen++;
			}
		}
		assertEquals(3, seen);
		assertEquals(3, Rank.curWave);
		assertTrue(Rank.curHomeHp > 0);
	}
}
