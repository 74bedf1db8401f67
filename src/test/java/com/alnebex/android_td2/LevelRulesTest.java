/*
 * Exercises the rules of rank 0 by direct calls: path points, wave building and staggered release,
 * home damage and looping in challenge mode, tower placement, damage and buffs, upgrade and sale
 * prices, star scoring and unlocks, the save round trip and the challenge timer. One level is
 * loaded once and shared by all the tests. Before each test the mode, game speed, home HP and
 * pause are reset, and each test undoes the towers and values it changes.
 */
package com.alnebex.android_td2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules a level rests on, run by hand on rank 0 (path row 5 from x 0 to 400, home at 420,220)
 * with no frame painted between steps, so the level's own script and enemies stand still.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	private static GameHost host;

	@Before
	public void rankZero() {
		if (host == null) {
			host = GameHost.menu();
			host.level(0, 0);
		}
		Engine.gameMode = Engine.MODE_RISK;
		Rank.gameSpeed = 1;
		Rank.homeHpMax = Rank.curHomeHp = 10;
		// A pause left by an earlier test would stop the timer that the challenge test counts
		// ticks against.
		Rank.relievePause();
	}

	/** Queues n1 walkers, n2 runners, n3 walkers on path 0 and builds the wave. */
	private static void wave(int n1, int n2, int n3) {
		// The order matters, because the third group queued is the one held back until few enemies
		// remain.
		Rank.addEnemy(0, n1, 0);
		Rank.addEnemy(1, n2, 0);
		Rank.addEnemy(0, n3, 0);
		Rank.createEnemy();
	}

	@Test
	public void pathAndWaves() {
		// Row 5's tile centre is 5 * 40 + 20 = 220, so path 0 runs from 20,220 to the home at
		// 420,220.
		assertArrayEquals(new short[] { 20, 220 }, Rank.path[0][0]);
		assertArrayEquals(new short[] { 420, 220 }, Rank.path[0][1]);

		wave(6, 6, 5);
		assertEquals(17, Rank.enemy.length);
		// Enemies start left of the path start, 52 pixels apart after an 8-pixel lead: enemy 0
		// sits at 12, and enemy 3 at 20 - (156 + 8) = -144.
		assertEquals(20 - 8, Rank.enemy[0].s.x);
		assertEquals(20 - (52 * 3 + 8), Rank.enemy[3].s.x);
		assertEquals(220, Rank.enemy[3].s.y);
		// the first two groups start at once, the third when 10 or fewer are left
		assertTrue(Rank.enemy[11].refresh);
		assertFalse(Rank.enemy[12].refresh);
		// Of the 12 started enemies, one death leaves 11, which is not enough; a second death
		// leaves 10, which releases the third group.
		Rank.enemy[0].setDead(false);
		Rank.checkRefreshEnemy();
		assertFalse(Rank.enemy[12].refresh);
		Rank.enemy[1].setDead(false);
		Rank.checkRefreshEnemy();
		assertTrue(Rank.enemy[16].refresh);

		// a wave ends only when every enemy is dead
		Rank.running = true;
		// Sixteen dead enemies keep the wave running; only the seventeenth death stops it.
		for (int i = 0; i < 16; i++)
			Rank.enemy[i].setDead(false);
		Engine.rank.checkWaveOver();
		assertTrue(Rank.running);
		Rank.enemy[16].setDead(false);
		Engine.rank.checkWaveOver();
		assertFalse(Rank.running);
	}

	@Test
	public void enemiesHurtTheHomeOrLoopInChallenge() throws Exception {
		wave(1, 0, 0);
		EnemyTD e = Rank.enemy[0];
		// curPoint 1 is the last of the path's two points, so one move is enough for the enemy to
		// reach the home.
		e.curPoint = 1;
		Rank.running = true;
		int hp = Rank.curHomeHp;
		e.move();
		assertEquals(hp - 1, Rank.curHomeHp);
		assertTrue(e.isDead());

		wave(1, 0, 0);
		// In challenge mode the same arrival leaves home HP at its lowered value and sends the
		// enemy back to point 0 on ring 1.
		Engine.gameMode = Engine.MODE_CHALLENGE;
		e = Rank.enemy[0];
		e.curPoint = 1;
		e.move();
		assertEquals(hp - 1, Rank.curHomeHp);
		assertEquals(0, e.curPoint);
		assertEquals(1, e.curRing);
	}

	@Test
	public void placementRefusesPathBarHomeAndTowers() {
		// 140,100 is open ground, 260,220 lies on the path, 20,300 is in the bottom bar and
		// 420,180 sits just above the home; challenge mode accepts that last tile.
		assertTrue(Rank.canPutDownTower(140, 100));
		assertFalse(Rank.canPutDownTower(260, 220));
		assertFalse(Rank.canPutDownTower(20, 300));
		assertFalse(Rank.canPutDownTower(420, 180));
		Engine.gameMode = Engine.MODE_CHALLENGE;
		assertTrue(Rank.canPutDownTower(420, 180));
		Engine.gameMode = Engine.MODE_RISK;

		Rank.createTowerIndex = Rank.getEmptyTowerIndex();
		// With two towers built, the first tower's tile refuses another, and both are then removed
		// so later tests start with no towers.
		Rank.createTower(Rank.createTowerIndex, 0, (byte) -1, 140, 100);
		Rank.createTowerIndex = Rank.getEmptyTowerIndex();
		Rank.createTower(Rank.createTowerIndex, 0, (byte) -1, 140, 180);
		assertFalse(Rank.canPutDownTower(140, 100));
		Rank.removeTower(Rank.getTower(140, 100));
		Rank.removeTower(Rank.getTower(140, 180));
	}

	@Test
	public void damageTakesDefenceAndBuffsAct() throws Exception {
		// Damage less defence gives 25 - 5 = 20, and when defence exceeds damage, as 10 does
		// against 8, the result is still 5.
		assertEquals(20, Tower.getHurtVaule(25, 5));
		assertEquals(5, Tower.getHurtVaule(8, 10));

		wave(3, 0, 0);
		for (EnemyTD e : Rank.enemy)
			e.s.visible = true;
		EnemyTD slowed = Rank.enemy[0], poisoned = Rank.enemy[1], held = Rank.enemy[2];
		int speed = slowed.getSpeed();
		// Buff kind 1 slows: after a 10 hit, hp reads 40 and the speed becomes speed * 70 / 100 in
		// integer maths.
		slowed.hurt(10, -1, -1, 1);
		assertEquals(40, slowed.hp);
		assertEquals(speed * 70 / 100, slowed.getSpeed());
		// a weaker buff of the same kind does not replace a running one
		slowed.addBuff((short) 1, (short) 10, (short) 3, (short) 24);
		assertEquals(30, slowed.buff[1][0]);

		poisoned.hurt(5, -1, -1, 2);
		int hp = poisoned.hp;
		// Twelve ticks of the poison buff (kind 2) take exactly 4 HP.
		for (int i = 0; i < 12; i++)
			poisoned.runBuff();
		assertEquals(hp - 4, poisoned.hp);

		// Kind 3 holds the enemy, so a move while the level runs leaves x unchanged.
		held.hurt(5, -1, -1, 3);
		Rank.running = true;
		int x = held.s.x;
		held.move();
		assertEquals(x, held.s.x);

		int money = Rank.money;
		// The reward of 10 is paid only once checkDead sees the killing hit.
		held.hurt(100, -1, -1, 0);
		held.checkDead();
		assertEquals(money + 10, Rank.money);
	}

	@Test
	public void upgradeAndSellPrices() throws Exception {
		// Soldier 0 upgrades to type 1, and soldier 2 has no upgrade (-1).
		assertEquals(1, Engine.soldier[0].upgrade);
		assertEquals(-1, Engine.soldier[2].upgrade);
		Rank.money = 1000;
		Rank.createTowerIndex = Rank.getEmptyTowerIndex();
		byte slot = Rank.createTowerIndex;
		// Building type 3 and then upgrading leaves type 4, with 1000 less type 4's build price in
		// hand, so build and upgrade together cost type 4's build price.
		Rank.createTower(slot, 3, (byte) -1, 300, 100);
		UI.updateTower(slot);
		assertEquals(4, Rank.tower[slot].type);
		assertEquals(1000 - Engine.soldier[4].priceCreate, Rank.money);
		// updateTowerToLevelMax goes straight to type 5, and the sale pays type 5's sell price and
		// empties the slot.
		UI.updateTowerToLevelMax(slot);
		assertEquals(5, Rank.tower[slot].type);
		int money = Rank.money;
		Rank.sellTower(slot);
		assertEquals(money + Engine.soldier[5].priceSell, Rank.money);
		assertEquals(null, Rank.tower[slot]);
		// a build can't take the money below 0
		Rank.money = 50;
		Rank.createTowerIndex = slot;
		Rank.createTower(slot, 0, (byte) -1, 300, 100);
		// putTower charges the build, and with 50 money the balance stops at 0.
		Rank.putTower();
		assertEquals(0, Rank.money);
		Rank.removeTower(slot);
	}

	@Test
	public void starsUnlockRanksSeasonsAndBosses() throws Exception {
		Engine.gameRank = 0;
		Rank.unlocked_rank = new short[] { 1 };
		Rank.homeHpMax = 10;
		Rank.curHomeHp = 4;
		// Stars come from home HP out of 10: 4 gives 1, 10 gives 3 and 5 gives 2. The high score
		// keeps the best value, 3, and the rank listed in unlocked_rank opens.
		Rank.rankEnd();
		assertEquals(1, Rank.curScore);
		Rank.curHomeHp = 10;
		Rank.rankEnd();
		assertEquals(3, Rank.highScore[0]);
		Rank.curHomeHp = 5;
		Rank.rankEnd();
		assertEquals(2, Rank.curScore);
		assertEquals(3, Rank.highScore[0]);
		assertTrue(Rank.rankLock[1]);

		Engine.gameRank = 1;
		Rank.unlocked_rank = new short[] { 2 };
		Rank.curHomeHp = 10;
		assertFalse(Engine.seasonLock[1]);
		// Clearing rank 1 also opens season 1 and rank 2, but not rank 5.
		Rank.rankEnd();
		assertTrue(Engine.seasonLock[1]);
		assertTrue(Rank.rankLock[2]);
		assertFalse(Rank.rankLock[5]);

		Engine.gameRank = 2;
		Rank.unlocked_rank = new short[] { 3 };
		// After rank 2, allScore is 3 + 3 + 3 = 9; rank 5 opens and rank 6 stays locked.
		Rank.rankEnd();
		assertEquals(9, Rank.allScore);
		assertTrue(Rank.rankLock[5]);
		assertFalse(Rank.rankLock[6]);

		// challenge: stars by time left, nothing unlocked by rank order
		Engine.gameMode = Engine.MODE_CHALLENGE;
		Engine.gameRank = 5;
		Rank.homeHpMax = 150;
		// In challenge mode home HP is the time left, and 29 of 150 earns 2 stars.
		Rank.curHomeHp = 29;
		Rank.rankEnd();
		assertEquals(2, Rank.curScore);
		assertFalse(Rank.rankLock[6]);
		// Drops the system event that rankEnd left so it doesn't reach later tests.
		GCanvas.clearSystemEvent();
	}

	@Test
	public void saveRoundTrip() throws Exception {
		// with no save yet, createFile makes the save an empty file
		File save = GMIDlet.context.getFileStreamPath("songgetdrecord");
		save.delete();
		Record.createFile();
		assertTrue(save.isFile());

		// One value is set in each saved table, then all of them are reset in memory before the
		// read, so each assert proves the value came from the file.
		Rank.highScore[3] = 2;
		Rank.rankLock[4] = true;
		Rank.clearDeck[2] = true;
		Variable.scriptVar[5] = -7;
		Engine.seasonLock[2] = true;
		Engine.cards[4].num = 9;
		Data.dropTeachCard = false;
		assertTrue(Record.writeDB());

		Rank.initRankData(Engine.startRank, Engine.rankLen);
		Engine.initSeason();
		Variable.scriptVar[5] = 0;
		Engine.cards[4].num = 0;
		Data.dropTeachCard = true;
		assertTrue(Record.readDB());
		assertEquals(2, Rank.highScore[3]);
		assertTrue(Rank.rankLock[4]);
		assertTrue(Rank.clearDeck[2]);
		assertEquals(-7, Variable.scriptVar[5]);
		assertTrue(Engine.seasonLock[2]);
		assertEquals(9, Engine.cards[4].num);
		assertFalse(Data.dropTeachCard);
		// Puts the script variable back so later tests in the shared level see 0.
		Variable.scriptVar[5] = 0;
	}

	/** Square roots past one million are taken; a sprite without clip frames paints whole. */
	@Test
	public void largeRootsAndClipLessSprites() {
		// The expected 2000000 is a thousand times the plain root, 2000.
		assertEquals(2000000, GMath.sqrt(4000000));
		// Passing without an exception is the check here.
		new Sprite((short) 20).paint(0, 0);
	}

	@Test
	public void challengeTimerDrainsByGameSpeedAndStopsWhenPaused() {
		Engine.gameMode = Engine.MODE_CHALLENGE;
		Rank.curHomeHp = 2;
		// At speed 1, 25 ticks take one unit of time, and 30 ticks while paused take none; at
		// speed 2, 13 ticks (26 in all) take the last unit and raise the fail event.
		for (int i = 0; i < 25; i++)
			Engine.rank.runTime();
		assertEquals(1, Rank.curHomeHp);
		Rank.setPause();
		for (int i = 0; i < 30; i++)
			Engine.rank.runTime();
		assertEquals(1, Rank.curHomeHp);
		Rank.relievePause();
		Rank.gameSpeed = 2;
		for (int i = 0; i < 13; i++)
			Engine.rank.runTime();
		assertEquals(0, Rank.curHomeHp);
		assertEquals(GCanvas.SYS_FAIL, GCanvas.getSystemEvent());
		GCanvas.clearSystemEvent();
	}
}
