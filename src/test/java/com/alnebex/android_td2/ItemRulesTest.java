/*
 * Checks card drops, refused card uses, shop paging and the purchase cap, and what each pay point
 * grants, all inside one rank 0 level that every test shares. Before each test the state is reset
 * to risk mode, rank 0, season 0, 300 money, 10 home HP and one acquired copy of every card. Steps
 * call Rank, UI and Message methods directly, so events and card counts can be read right after
 * each call.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of cards, the shop and the pay points, run by hand in rank 0 (path row 5) with no frame
 * painted between steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemRulesTest {

	/**
	 * Static so the menu and the level load only once for the whole class; rankZero resets the
	 * shared values instead of reloading.
	 */
	private static GameHost host;

	@Before
	public void rankZero() {
		if (host == null) {
			host = GameHost.menu();
			host.level(0, 0);
		}
		// Events left over from an earlier test would break the event assertions that follow.
		GCanvas.clearSystemEvent();
		GCanvas.clearRmdEvent();
		Engine.gameMode = Engine.MODE_RISK;
		Engine.gameRank = 0;
		Engine.gameSeason = 0;
		Rank.cards.clear();
		Rank.money = 300;
		Rank.homeHpMax = Rank.curHomeHp = 10;
		for (Card card : Engine.cards) {
			card.num = 1;
			card.isAcquire = true;
		}
	}

	/** A new enemy of the row given, killed with the random draws fixed at draw. */
	private static Card kill(int row, int damage, int draw) {
		Rank.addEnemy(row, 1, 0);
		Rank.createEnemy();
		Rank.enemy[0].damage = (short) damage;
		// The fixed draw is what the death roll sees, so each caller picks the drop by number; the
		// draw is then fixed to 99 for the calls that follow.
		GameHost.fixRandom(draw);
		Rank.enemy[0].setDead(true);
		GameHost.fixRandom(99);
		// Taking the card out leaves the list empty for the next kill; null means nothing dropped.
		return Rank.cards.isEmpty() ? null : Rank.cards.remove(0);
	}

	@Test
	public void dropsFollowTheSeasonRatiosAndWeights() {
		// Draw 4 drops card 0 and draw 5 drops nothing in season 0, while the higher draws 300 and
		// 400 give cards 6 and 7.
		assertEquals(0, kill(0, 1, 4).id);
		assertEquals(null, kill(0, 1, 5));
		assertEquals(6, kill(0, 1, 300).id);
		assertEquals(7, kill(0, 1, 400).id);
		// a general (damage 3) always drops, in season 3 the weights change
		assertTrue(kill(0, 3, 99) != null);
		Engine.gameSeason = 3;
		assertEquals(5, kill(0, 1, 100).id);
		// rank 1 and the challenge group drop nothing at random
		Engine.gameSeason = 0;
		Engine.gameRank = 1;
		assertEquals(null, kill(0, 1, 0));
		Engine.gameRank = 5;
		Engine.gameSeason = 4;
		assertEquals(null, kill(0, 1, 0));
	}

	@Test
	public void cardsAreRefusedWhereTheyCantAct() throws Exception {
		// A card that was never acquired is refused without a remind event, but a card with none
		// left raises one.
		Engine.cards[2].isAcquire = false;
		assertFalse(Rank.useCard(2));
		assertFalse(GCanvas.isRmdEvent());
		Engine.cards[3].num = 0;
		assertFalse(Rank.useCard(3));
		assertTrue(GCanvas.isRmdEvent());
		GCanvas.clearRmdEvent();

		// Each refusal below keeps its count at 1, which the loop checks: card 0 with 5000 money,
		// cards 2 and 3 with no enemies, and card 4 at full home HP and also in challenge mode
		// with HP lost.
		Rank.money = 5000;
		assertFalse(Rank.useCard(0));
		Rank.money = 300;
		Engine.cards[2].isAcquire = true;
		Rank.enemy = null;
		assertFalse(Rank.useCard(2));
		Engine.cards[3].num = 1;
		assertFalse(Rank.useCard(3));
		assertFalse(Rank.useCard(4));
		Rank.curHomeHp = 5;
		Engine.gameMode = Engine.MODE_CHALLENGE;
		assertFalse(Rank.useCard(4));
		for (int i = 0; i < 5; i++)
			assertEquals(1, Engine.cards[i].num);

		// a sale that frees an earlier slot leaves the last built tower's tile taken
		Rank.createTowerIndex = Rank.getEmptyTowerIndex();
		Rank.createTower(Rank.createTowerIndex, 0, (byte) -1, 140, 100);
		Rank.createTowerIndex = Rank.getEmptyTowerIndex();
		Rank.createTower(Rank.createTowerIndex, 0, (byte) -1, 140, 180);
		Rank.sellTower(Rank.getTower(140, 100));
		Rank.useTowerButtonReleased(140, 180);
		assertEquals(1, Engine.cards[1].num);

		// with every free tile taken there is nowhere to put the tower card
		Engine.gameMode = Engine.MODE_RISK;
		assertTrue(Rank.canUseTower());
		// Builds on every 40-pixel tile centre inside 480 by 280 that accepts a tower and is still
		// empty, so card 1 has no free tile left.
		for (int x = 20; x < 480; x += 40)
			for (int y = 20; y < 280; y += 40)
				if (Rank.canPutDownTower(x, y) && Rank.getTower(x, y) < 0) {
					Rank.createTowerIndex = Rank.getEmptyTowerIndex();
					Rank.createTower(Rank.createTowerIndex, 0, (byte) -1, x, y);
				}
		assertFalse(Rank.useCard(1));
		assertEquals(1, Engine.cards[1].num);
		// Empties the tower slots so later tests in the shared level start with a clear field.
		for (int i = 0; i < Rank.tower.length; i++)
			Rank.tower[i] = null;
	}

	@Test
	public void shopPagesWithinItsCardsAndCapsPurchases() throws Exception {
		Rank.initShop();
		// Four presses of the right arrow stop at page 2, and the tap at the centre then sets the
		// shop focus to 3.
		for (int i = 0; i < 4; i++) {
			UI.systemButtonPressed(456, 170);
			UI.systemButtonReleased(456, 170);
		}
		assertEquals(2, UI.nextIndex);
		UI.systemButtonPressed(240, 130);
		UI.systemButtonReleased(240, 130);
		assertEquals(3, Rank.shopFocus);
		for (int i = 0; i < 3; i++) {
			UI.systemButtonPressed(24, 170);
			UI.systemButtonReleased(24, 170);
		}
		assertEquals(0, UI.nextIndex);

		// A count of 50 is refused before anything is sent, and 49 is accepted with pay point 4
		// selected; a failed send clears the sending flag and raises the shop event again.
		Engine.cards[3].num = 50;
		assertFalse(Rank.payShop());
		assertFalse(Message.sendpp);
		Engine.cards[3].num = 49;
		assertTrue(Rank.payShop());
		assertTrue(Message.sendpp);
		assertEquals(4, Message.PPIndex);
		Message.sendfaile();
		assertFalse(Message.sendpp);
		assertEquals(GCanvas.SYS_SHOP, GCanvas.getSystemEvent());
		Rank.freeShop();
	}

	@Test
	public void purchasesGrantCardsAndSpendOrKeepTheirPoint() throws Exception {
		// Pay point 4 takes card 3 from 1 to 12 and card 0 from 1 to 2, and its PPData entry reads
		// 1 afterwards.
		Message.PPIndex = 4;
		Message.sendSucess();
		assertEquals(1 + 10 + 1, Engine.cards[3].num);
		assertEquals(2, Engine.cards[0].num);
		assertEquals(1, Message.PPData[4]);

		Message.PPIndex = 0;
		// Pay point 0 brings cards 0 and 1 to 12 each, leaves no system event, sets its entry to 0
		// and can't be sent again.
		Rank.initPayPoint();
		Message.sendSucess();
		assertEquals(0, GCanvas.getSystemEvent());
		assertEquals(12, Engine.cards[0].num);
		assertEquals(12, Engine.cards[1].num);
		assertEquals(0, Message.PPData[0]);
		assertFalse(Message.canSendAgian(0));

		// td_ppdata keeps the points across a start
		Message.PPData[2] = 0;
		Record.writeSmsDB();
		// The snapshot is compared after the array is overwritten with 1s and read back from
		// storage.
		byte[] saved = Message.PPData.clone();
		java.util.Arrays.fill(Message.PPData, (byte) 1);
		Record.readSmsDB();
		assertArrayEquals(saved, Message.PPData);
		// Writes every entry back to storage as 1 so later tests don't read the 0 set above.
		java.util.Arrays.fill(Message.PPData, (byte) 1);
		Record.writeSmsDB();
	}
}
