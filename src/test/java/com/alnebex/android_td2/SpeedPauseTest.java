/*
 * Measures how far the first enemy moves in ten frames at normal speed and compares that with
 * speed 2 and with pause. No absolute step is assumed, only that speed 2 moves it further and that
 * pause stops it entirely.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speed button doubles the game's speed and back; the pause button stops and resumes it. */
@RunWith(RobolectricTestRunner.class)
public class SpeedPauseTest {

	@Test
	public void speedAndPauseButtons() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		host.frames(20);
		EnemyTD first = Rank.enemy[0];
		int x = first.s.x;
		host.frames(10);
		// The normal step is measured after the enemy has already been moving for twenty frames.
		int normalStep = first.s.x - x;
		host.tap(375, 295);
		assertEquals(2, Rank.gameSpeed);
		x = first.s.x;
		host.frames(10);
		assertTrue(first.s.x - x > normalStep);
		host.frames(4);
		host.tap(375, 295);
		assertEquals(1, Rank.gameSpeed);

		host.tap(415, 295);
		assertTrue(Rank.isPause());
		x = first.s.x;
		host.frames(10);
		// While paused, ten frames leave the enemy's x exactly unchanged.
		assertEquals(x, first.s.x);
		host.tap(415, 295);
		assertFalse(Rank.isPause());
		host.frames(5);
		assertTrue(first.s.x > x);
	}
}
