/*
 * Plays a challenge level from choose boss to its win, checking the running-down time and the
 * stars awarded.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A challenge level, entered from choose boss: the home's HP is the rank's time, which runs
 * down; winning gives stars by the time left. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Test
	public void timedLevelWonWithStarsByTimeLeft() {
		GameHost host = GameHost.menu();
		// Marks rank 5 true so it can be entered; ChooseBossTest shows the same rank refused while
		// it is false.
		Rank.rankLock[5] = true;
		host.go(246, 265, GCanvas.ST_CHOOSEBOSS);
		host.go(240, 170, GCanvas.ST_RANK);
		// Waits out the level's opening banners.
		host.untilEvent(0, 300);
		assertTrue(Engine.isChallengeMode());
		assertEquals(Data.rankTime[5], Rank.homeHpMax);
		assertNull(UI.getButtonById(31));
		int time = Rank.curHomeHp;
		// Sixty frames with no input must already lower the remaining time.
		host.frames(60);
		assertTrue(Rank.curHomeHp < time);

		int[][] spots = { { 140, 100 }, { 300, 180 }, { 220, 100 } };
		for (int i = 0; i < 5000 && GCanvas.getSystemEvent() != GCanvas.SYS_WIN; i++) {
			host.buildAffordable(spots, new int[] { 15, 0, 0 });
			host.frame();
		}
		assertEquals(GCanvas.SYS_WIN, GCanvas.getSystemEvent());
		int left = Rank.curHomeHp;
		// Stars follow the time left: with homeHpMax 1000, 250 left gives 3, 150 gives 2 and 50
		// gives 1.
		assertEquals(left >= Rank.homeHpMax / 5 ? 3 : left >= Rank.homeHpMax / 10 ? 2 : 1, Rank.curScore);
		assertEquals(Rank.curScore, Rank.highScore[5]);
	}
}
