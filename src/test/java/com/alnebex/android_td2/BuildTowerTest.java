package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Building: a free tile opens the menu, an affordable kind is built and paid, others refused. */
@RunWith(RobolectricTestRunner.class)
public class BuildTowerTest {

	@Test
	public void freeTileBuildsAffordableKindOnly() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		int slot = host.build(140, 180, 0);
		assertTrue(slot >= 0);
		assertEquals(0, Rank.tower[slot].type);
		// The money left after paying for kind 0.
		assertEquals(200, Rank.money);

		// a path tile (row 5) is refused: no menu opens
		host.tap(260, 220);
		assertFalse(Rank.isSelectedFloor);
		// a tile holding a tower selects it instead
		host.tap(140, 180);
		assertFalse(Rank.isSelectedFloor);
		assertEquals(slot, Rank.selectUnitIndex);
		host.tap(300, 100);

		// a kind that costs more than the money left is grey and can't be bought
		Rank.money = 120;
		host.tap(220, 140);
		assertTrue(Rank.isSelectedFloor);
		int corn = -1;
		for (int i = 0; i < Rank.putTowerIndex.length; i++)
			if (Rank.putTowerIndex[i] == 3)
				corn = i;
		// Build-menu icons sit 40 px apart in rows of 3. Icon i is at column i % 3 and row i / 3,
		// and +20 reaches its middle: i = 4 gives area + (60, 60).
		host.tap(Rank.putTowerArea[0] + corn % 3 * 40 + 20, Rank.putTowerArea[1] + corn / 3 * 40 + 20);
		// -1 means no tower stands on the tile.
		assertEquals(-1, Rank.getTower(220, 140));
		assertEquals(120, Rank.money);
	}
}
