/*
 * Builds a tower in level (0, 0), pauses, and sets a known sum of money. It then selects the tower
 * by tapping its cell and taps its icons. Each selection is given six frames, after which the
 * range indicator stands at index 6, before an icon is tapped. Money is compared against
 * Engine.soldier prices after each upgrade and the sale.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A selected tower shows its range; its icons upgrade it (to its last level) and sell it. */
@RunWith(RobolectricTestRunner.class)
public class SelectTowerTest {

	/**
	 * right taps the right icon (upgrade) and false the left one (sell), each at its offset from
	 * the tower's sprite position, so the helper works wherever the tower stands.
	 */
	private static void tapIcon(GameHost host, Tower t, boolean right) {
		host.tap(t.s.x + (right ? t.rightOffX : t.leftOffX), t.s.y + (right ? t.rightOffY : t.leftOffY));
	}

	@Test
	public void upgradeToLastLevelThenSell() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		int slot = host.build(140, 180, 0);
		host.tap(415, 295);
		assertTrue(Rank.isPause());
		// Money is set after pausing so each upgrade's cost can be checked against a known sum.
		Rank.money = 400;

		host.tap(140, 180);
		assertTrue(Rank.tower[slot].isSelect);
		host.frames(6);
		assertEquals(6, Rank.tower[slot].rangeIndex);
		tapIcon(host, Rank.tower[slot], true);
		assertEquals(1, Rank.tower[slot].type);
		// An upgrade charges the new type's priceCreate: 400 minus that price.
		assertEquals(400 - Engine.soldier[1].priceCreate, Rank.money);

		host.tap(140, 180);
		host.frames(6);
		tapIcon(host, Rank.tower[slot], true);
		assertEquals(2, Rank.tower[slot].type);
		int money = Rank.money;
		host.tap(140, 180);
		host.frames(6);
		// At type 2 the right icon reads 3, and tapping it neither changes the type nor spends
		// money, so type 2 is the last level.
		assertEquals(3, Rank.tower[slot].rightIcon);
		tapIcon(host, Rank.tower[slot], true);
		assertEquals(2, Rank.tower[slot].type);
		assertEquals(money, Rank.money);

		host.tap(140, 180);
		host.frames(6);
		tapIcon(host, Rank.tower[slot], false);
		// Selling pays the current type's priceSell and frees the cell.
		assertEquals(money + Engine.soldier[2].priceSell, Rank.money);
		assertEquals(-1, Rank.getTower(140, 180));
	}
}
