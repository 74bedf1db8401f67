/*
 * Walks from the menu through the season and rank screens into rank 0. It checks the starting
 * money, home HP and path, then the opening banner events in order. It then checks the first two
 * waves: 5 enemies that move right along the path, followed by 6.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A level loads from choose rank, runs its opening banners, then its waves come along the path. */
@RunWith(RobolectricTestRunner.class)
public class LevelStartTest {

	@Test
	public void levelLoadsAndWavesRun() {
		GameHost host = GameHost.menu();
		host.go(246, 215, GCanvas.ST_SEASON);
		host.go(236, 200, GCanvas.ST_CHOOSERANK);
		host.go(239, 283, GCanvas.ST_RANK);
		assertEquals(300, Rank.money);
		assertEquals(10, Rank.curHomeHp);
		assertNotNull(Rank.path[0]);
		assertEquals(GCanvas.SYS_SHOWRANK, GCanvas.getSystemEvent());
		assertTrue(host.untilEvent(GCanvas.SYS_GO, 100));
		assertTrue(host.untilEvent(0, 100));
		// waveMax - curWave counts the waves still to come: 3 before the first starts, then 2,
		// then 1.
		assertEquals(3, Rank.waveMax - Rank.curWave);

		host.toFirstWave();
		host.frames(20);
		assertTrue(Rank.running);
		assertEquals(2, Rank.waveMax - Rank.curWave);
		assertEquals(5, Rank.enemy.length);
		int x = Rank.enemy[0].s.x;
		host.frames(20);
		assertTrue(Rank.enemy[0].s.visible);
		assertTrue(Rank.enemy[0].s.x > x);

		for (int i = 0; i < 2000 && Rank.curWave < 2; i++)
			host.frame();
		assertEquals(1, Rank.waveMax - Rank.curWave);
		assertEquals(6, Rank.enemy.length);
	}
}
