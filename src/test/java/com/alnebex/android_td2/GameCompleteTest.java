/*
 * Plays the last challenge rank until the pass effect starts, then checks that the game is marked
 * finished and moves on to the game-complete screen.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The last rank ends the game after its last wave: the game-complete screen. */
@RunWith(RobolectricTestRunner.class)
public class GameCompleteTest {

	@Test
	public void lastRankEndsTheGame() {
		GameHost host = GameHost.menu();
		Rank.rankLock[6] = true;
		host.go(246, 265, GCanvas.ST_CHOOSEBOSS);
		// The second boss window holds rank 6, the one unlocked above.
		host.turnTo(1);
		host.go(240, 170, GCanvas.ST_RANK);
		host.untilEvent(0, 300);
		int[][] spots = { { 60, 100 }, { 140, 100 }, { 300, 180 }, { 220, 100 }, { 140, 180 }, { 300, 100 } };
		// Soldier rows built on the matching spots, each only when affordable.
		int[] kinds = { 15, 33, 36, 0, 3, 0 };
		boolean over = false;
		for (int i = 0; i < 8000 && !over; i++) {
			host.buildAffordable(spots, kinds);
			host.frame();
			over = GCanvas.gameStatus == GCanvas.ST_PASS_EFFECT;
		}
		assertTrue(over);
		assertTrue(Engine.gameFinish);
		// The pass effect hands over to the game-complete screen within 40 frames.
		assertTrue(host.waitState(GCanvas.ST_PASS_GAME, 40));
	}
}
