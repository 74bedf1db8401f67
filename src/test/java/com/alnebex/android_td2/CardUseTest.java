package com.alnebex.android_td2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.webnet.WebNetInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each item card used from the panel (slot i at x 130+45i): sun, tower card, kill all, upgrade,
 * heal. The cards are bought first, with the billing stand-in set to pay. */
@RunWith(RobolectricTestRunner.class)
public class CardUseTest {

	private static void use(GameHost host, int card) {
		// +20 reaches the middle of the slot.
		host.tap(130 + 45 * card + 20, 300);
	}

	@Test
	public void eachCardActsFromThePanel() {
		GameHost host = GameHost.menu();
		host.level(0, 0);
		host.toFirstWave();
		// Paying is on only for the purchase taps and turned off at once.
		WebNetInterface.setPaidForTest(true);
		host.tap(57, 295);
		host.frames(30);
		host.tap(383, 297);
		host.tap(161, 228);
		WebNetInterface.setPaidForTest(false);
		// The purchase gives 11 sun cards.
		assertEquals(11, Engine.cards[0].num);
		host.tap(104, 297);
		for (int i = 1; i < 5; i++)
			assertEquals(1, Engine.cards[i].num);

		// heal is refused at full HP: an info line, the card kept
		use(host, 4);
		assertTrue(GCanvas.isRmdEvent());
		assertEquals(1, Engine.cards[4].num);
		host.frames(10);
		host.tap(240, 160);
		host.frames(10);
		Rank.curHomeHp = 9;
		use(host, 4);
		// One heal takes HP from 9 to 10, the full value here.
		assertEquals(10, Rank.curHomeHp);
		assertEquals(0, Engine.cards[4].num);

		int money = Rank.money;
		use(host, 0);
		assertEquals(GCanvas.SYS_BUYMONEY, GCanvas.getSystemEvent());
		assertTrue(host.untilEvent(0, 100));
		// A sun card pays 1000 once its event has ended.
		assertEquals(money + 1000, Rank.money);
		assertEquals(10, Engine.cards[0].num);

		use(host, 1);
		assertEquals(GCanvas.SYS_USETOWER, GCanvas.getSystemEvent());
		host.frames(25);
		host.tap(140, 100);
		int slot = Rank.getTower(140, 100);
		assertEquals(33, Rank.tower[slot].type);
		assertEquals(0, Engine.cards[1].num);

		use(host, 3);
		assertEquals(GCanvas.SYS_UPGRADECARD, GCanvas.getSystemEvent());
		host.tap(140, 100);
		assertEquals(35, Rank.tower[slot].type);
		assertEquals(0, Engine.cards[3].num);

		// Kill all is used only when the game allows it, for up to 300 frames.
		for (int i = 0; i < 300 && !Rank.canKillAllEnemy(); i++)
			host.frame();
		use(host, 2);
		assertEquals(0, Engine.cards[2].num);
		for (EnemyTD e : Rank.enemy)
			assertTrue(!e.s.visible || e.isDead());
	}
}
