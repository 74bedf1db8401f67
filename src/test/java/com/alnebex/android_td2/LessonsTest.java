package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rank 0's tutorials, followed by tapping where they point: build and upgrade at tile (3,3),
 * then "continue"; each closes and the level goes on. */
@RunWith(RobolectricTestRunner.class)
public class LessonsTest {

	/** Taps the spot the tutorial marks (its second system button). */
	static void follow(GameHost host) {
		Button b = Engine.sysBn[1];
		host.tap(b.x + b.w / 2, b.y + b.h / 2);
	}

	@Test
	public void buildAndUpgradeThenContinue() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		assertTrue(host.untilEvent(GCanvas.SYS_TEACH, 100));
		assertEquals(0, Rank.teachId);
		host.frames(10);
		// The first tap selects tile (3,3) at 140,140 (20 + 3 * 40), and the second builds type 0
		// there.
		follow(host);
		assertTrue(Rank.isSelectedFloor);
		follow(host);
		int slot = Rank.getTower(140, 140);
		assertEquals(0, Rank.tower[slot].type);
		host.frames(25);
		// These two taps upgrade the tower to type 1.
		follow(host);
		follow(host);
		assertEquals(1, Rank.tower[slot].type);
		// Worked money: 300 at the start, less 100 for the first tower, less type 1's build price
		// for the upgrade.
		assertEquals(300 - 100 - Engine.soldier[1].priceCreate, Rank.money);
		host.frames(10);

		assertEquals(GCanvas.SYS_TEACH, GCanvas.getSystemEvent());
		assertEquals(5, Rank.teachId);
		host.frames(10);
		follow(host);
		// After "continue", the test waits up to 100 frames for the level to run.
		for (int i = 0; i < 100 && !Rank.running; i++)
			host.frame();
		assertEquals(0, GCanvas.getSystemEvent());
		assertTrue(Rank.running);
	}
}
