/*
 * Walks choose rank's help and back buttons, then pages the carousel to a locked rank that refuses
 * entry and back to rank 0, which loads.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Choose rank: help and back, the carousel over the season's ranks, a locked rank refused. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRankTest {

	@Test
	public void carouselRefusesLockedRankAndLoadsUnlockedOne() {
		GameHost host = GameHost.menu();
		host.go(246, 215, GCanvas.ST_SEASON);
		host.go(236, 200, GCanvas.ST_CHOOSERANK);
		host.go(455, 25, GCanvas.ST_HELP);
		host.go(25, 25, GCanvas.ST_MENU);
		host.go(246, 215, GCanvas.ST_SEASON);
		host.go(236, 200, GCanvas.ST_CHOOSERANK);
		host.go(25, 25, GCanvas.ST_SEASON);
		host.go(236, 200, GCanvas.ST_CHOOSERANK);

		host.tap(445, 175);
		host.frames(20);
		assertEquals(1, Engine.gameRank);
		// Rank 1 is locked, so the start tap leaves choose rank showing.
		host.tap(239, 283);
		host.frames(10);
		assertEquals(GCanvas.ST_CHOOSERANK, GCanvas.gameStatus);
		// A leftward drag turns the carousel back to rank 0.
		host.drag(300, 160, 100, 160);
		host.frames(20);
		assertEquals(0, Engine.gameRank);
		host.tap(239, 283);
		// Starting goes through the loading screen, which the loader thread ends, before map m0 is
		// shown.
		assertEquals(GCanvas.ST_LOADNEXT, GCanvas.gameStatus);
		assertTrue(host.waitState(GCanvas.ST_RANK, 300));
		assertEquals("m0", Rank.mapDat);
	}
}
