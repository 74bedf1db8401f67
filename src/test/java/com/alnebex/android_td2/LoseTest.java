/*
 * Lets rank 0's waves run untouched until the home is hit once and then falls to 0. It checks that
 * no stars are recorded and taps back to the rank choice.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Enemies reaching the home take its HP; at 0 the fail screen shows and "back" leaves. */
@RunWith(RobolectricTestRunner.class)
public class LoseTest {

	@Test
	public void homeHpRunsOutAndBackLeaves() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		// Stops at the first hit so that one arrival's cost of 1 HP can be checked.
		for (int i = 0; i < 2000 && Rank.curHomeHp == 10; i++)
			host.frame();
		assertEquals(9, Rank.curHomeHp);
		assertTrue(host.untilEvent(GCanvas.SYS_FAIL, 5000));
		assertEquals(0, Rank.curHomeHp);
		assertEquals(0, Rank.highScore[0]);
		host.frames(60);
		host.tap(177, 250);
		assertTrue(host.waitState(GCanvas.ST_CHOOSERANK, 300));
	}
}
