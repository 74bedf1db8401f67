package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 1's tutorials, each followed: the shop at the home, focus on the rock, the gift block,
 * the shop from the panel, and the item card that wave 4's first kill drops. The gift block is
 * destroyed before its lesson, and the last block falls to poison. */
@RunWith(RobolectricTestRunner.class)
public class LessonsRankOneTest {

	/**
	 * This waits up to 3000 frames for the teach event with this id, then 10 more before any tap.
	 */
	private static void lesson(GameHost host, int id) {
		for (int i = 0; i < 3000 && (GCanvas.getSystemEvent() != GCanvas.SYS_TEACH || Rank.teachId != id); i++)
			host.frame();
		assertEquals(id, Rank.teachId);
		host.frames(10);
	}

	@Test
	public void everyLessonIsFollowedToItsEnd() throws Exception {
		GameHost host = GameHost.menu();
		// A fresh start unlocks only the start rank, so rank 1 is unlocked by hand.
		Rank.rankLock[1] = true;
		host.level(0, 1);
		// Two new-tower notices come before the first lesson.
		host.closeNewTower();
		host.closeNewTower();
		lesson(host, 3);
		LessonsTest.follow(host);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.getSystemEvent());
		host.frames(20);
		// This leaves the shop that the lesson opened.
		host.tap(104, 297);
		host.build(140, 140, 0);
		host.build(220, 140, 0);
		// the gift block is destroyed before its lesson, which brings it back
		host.tap(320, 160);
		// The test waits up to 1500 frames for block 2 to fall.
		for (int i = 0; i < 1500 && !Rank.deck[2].isDead(); i++)
			host.frame();
		assertTrue(Rank.deck[2].isDead());

		lesson(host, 4);
		LessonsTest.follow(host);
		assertEquals(Rank.FT_DECK, Rank.focusType);
		assertEquals(0, Rank.focus);

		lesson(host, 6);
		// Lesson 6 shows block 2 again, with image 46.
		assertEquals(46, Rank.deck[2].imgIndex);
		assertTrue(Rank.deck[2].visible);
		LessonsTest.follow(host);
		assertEquals(2, Rank.focus);
		for (int i = 0; i < 1500 && !Rank.deck[2].isDead(); i++)
			host.frame();
		host.frames(20);
		// After block 2 falls, the tower at 300,140 stands at level 1.
		int t = Rank.getTower(300, 140);
		assertTrue(t >= 0);
		assertEquals(1, Rank.tower[t].level);

		lesson(host, 8);
		LessonsTest.follow(host);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.getSystemEvent());
		host.frames(20);
		host.tap(104, 297);

		lesson(host, 7);
		// Lesson 7 comes in wave 4, and the two taps pick up the dropped card 1.
		assertEquals(4, Rank.curWave);
		host.tap(240, 160);
		host.frames(40);
		host.tap(240, 160);
		host.frames(10);
		assertTrue(Engine.cards[1].isAcquire);
		LessonsTest.follow(host);
		host.frames(30);
		LessonsTest.follow(host);
		assertEquals(33, Rank.tower[Rank.getTower(420, 220)].type);
		host.frames(10);
		assertFalse(GCanvas.getSystemEvent() == GCanvas.SYS_TEACH);

		// the last block, poisoned down to its last point, falls to a tick: all blocks cleared
		Rank.deck[1].hurt(Rank.deck[1].hp - 1, -1, -1, 2);
		assertTrue(host.untilEvent(GCanvas.SYS_CLEARDECK, 100));
		// Three blocks cleared means curDeck is 3.
		assertEquals(3, Rank.curDeck);
	}
}
