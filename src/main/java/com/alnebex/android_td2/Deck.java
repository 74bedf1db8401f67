/*
 * Holds one monster on the map, covering its position, hit points, buffs and drop settings, and
 * runs its per-frame update and drawing. init fixes the hit point and loads stats from
 * Engine.deck. run ticks alpha and buffs and then checks for death, while hurt applies damage
 * directly and can also kill. A death adds money, starts the death flash, counts the kill in
 * Rank.curDeck, calls Rank.initClearDeck once every entry in Rank.deck is dead, and drops towers
 * onto the tiles the monster covered, either at once or after a static countdown shared by all
 * monsters. changeModle swaps in other stats and revives a dead monster.
 */
package com.alnebex.android_td2;

import java.util.ArrayList;

import android.graphics.Color;

public class Deck {
	boolean visible;
	int type;// 怪物类型
	/**
	 * One row per buff type, indexed by that type: [0] value, [1] remaining frames, [2] interval.
	 * It becomes null on death and is recreated on revival.
	 */
	int[][] buff = new int[Data.BUFF_MAX][3];
	int index;// 怪物数组下标

	/**
	 * x is the left edge and y the bottom edge; the hit point and the drop tiles are measured
	 * upward from y.
	 */
	short x, y;
	int objIndex;
	int drawLevel;

	short w, h;
	int hitX, hitY;
	int hp, hpMax;
	int defense;
	
	short imgIndex;
	byte trans;
	short addX, addY;
	int alf, alfTime;
	int showHpTime;

	int offRange;
	byte[] dropLevel;
	byte dropOdds;
	int getMoney;
	
	/**
	 * Both flash counters start at -1, which means idle. Once started, each plays counter values 0
	 * to 8, which is nine draws.
	 */
	Deck() {
		showIndex = -1;
		showMottion = 3;
		showIndexMax = 8;
		deadIndex = -1;
		deadMottion = 3;
		deadIndexMax = 8;
	}

	void init(int index) {
		this.index = index;
		// Example: x=100, y=200, w=40, h=60 gives a hit point of (120, 170), the centre of the
		// sprite.
		hitX = x + w / 2;
		hitY = y - h / 2;
		offRange = w / 2;
		visible = true;
		initDeckProperty(type);
	}

	void initDeckProperty(int type) {
		// An unknown type only logs, so hp and the drop fields keep whatever they held before.
		if (type >= Engine.deck.length) {
			System.out.println("Deck[initDeckProperty]:no info ! type = "
					+ type);
			return;
		} else {
			// Rank.deckHp is a percentage of the table hp, with 0 or less read as 100. For
			// example, table hp 500 and deckHp 150 give 750.
			short _deckHp = Rank.deckHp <= 0 ? 100 : Rank.deckHp;
			this.hpMax = this.hp = Engine.deck[type].hp * _deckHp / 100;
			this.getMoney = Engine.deck[type].getMoney;
			this.dropLevel = Engine.deck[type].dropLevel;
			this.dropOdds = Engine.deck[type].dropOdds;
		}
	}

	/**
	 * Order matters: runBuff can lower hp through poison before checkDead reads it, so a poison
	 * kill is rewarded in the same frame.
	 */
	void run() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		runARGB();
		runBuff();
		checkDead();
	}

	/**
	 * Layers are offset by y, so the draw order follows the monster's vertical position.
	 */
	void paint() {
		drawHpLine(y + Data.L_ROLE);
		drawBuff();
		drawSelected(Data.L_FG);
		drawDeadFlash(y + Data.L_EFECT);
		drawShowFlash(y + Data.L_EFECT);
		// The flash and HP calls above run whether or not the monster is visible, so the death
		// flash keeps playing after the sprite is hidden.
		if (visible) {
			Tools.addImage(Tools.D_DECK, imgIndex, x + addX, y + addY, alf,
					Tools.LEFT_BOTTOM, trans, drawLevel);
		}
	}

	private int showIndex;
	private int showMottion;
	private int showIndexMax;

	void initShowFlash() {
		showIndex = 0;
		GCanvas.sound.playMusicFromSoundPool(R.raw.showdeck);
	}

	void drawShowFlash(int lev) {
		if (showIndex != -1) {
			if (showIndex > showIndexMax) {
				showIndex = -1;
			} else {
				int alf = 0;
				// Draws 0 to 4 use alpha index 0. After that the index is (8-i)*20/3, so draw 5
				// gives 20, 6 gives 13, 7 gives 6 and 8 gives 0.
				if (showIndex >= 5) {
					alf = Tools.ALPHA[(showIndexMax - showIndex) * 20
							/ (showIndexMax - 5)];
				}
				// The sheet column is capped at showMottion, so with 84-px columns, draws 3 to 8
				// all reuse the fourth column.
				int index = Math.min(showMottion, showIndex);
				Tools.addImage(Tools.D_RANK, 50, this.hitX, this.hitY,
						index * 84, 0, 84, 84, alf, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev);
				showIndex++;
			}
		}
	}

	private int deadIndex;
	private int deadMottion;
	private int deadIndexMax;
	private boolean isGetMoney;

	void initDeadFlash(boolean isGetMoney) {
		deadIndex = 0;
		this.isGetMoney = isGetMoney;
	}

	void drawDeadFlash(int lev) {
		if (deadIndex != -1) {
			if (deadIndex > deadIndexMax) {
				deadIndex = -1;
			} else {
				int alf = 0;
				if (deadIndex >= 5) {
					alf = Tools.ALPHA[(deadIndexMax - deadIndex) * 20
							/ (deadIndexMax - 5)];
				}
				int index = Math.min(deadMottion, deadIndex);
				Tools.addImage(Tools.D_RANK, 50, this.hitX, this.hitY,
						index * 84, 0, 84, 84, alf, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev);

				if (isGetMoney) {
					// The money label starts 15 px above the hit point and rises 5 px per draw.
					drawGetMoney(getMoney, hitX, hitY - index * 5 - 15, alf,
							lev);
				}
				deadIndex++;
			}
		}
	}

	void drawGetMoney(int getMoney, int x, int y, int alf, int lev) {
		// The label is lifted 20 px and then clamped so its top is never above row 0.
		y = Math.max(0, y - 20);
		Tools.addImage(Tools.D_RANK, 51, x, y, alf, Tools.HCENTER_TOP, Tools.TRANS_NONE, lev);
		Tools.addNum(getMoney, Tools.D_RANK, 2, x + 9, y + 7, 10, -1, alf,
				Tools.HCENTER_TOP, lev);
	}

	boolean isDead() {
		return hp <= 0;
	}

	/**
	 * 检测怪物死亡
	 * 
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 */
	void checkDead() throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		// The visible check pays the reward once, because setDead clears visible. hurt runs the
		// same sequence when damage itself kills.
		if (hp <= 0 && visible) {
			Rank.money += getMoney;
			initDeadFlash(true);	//展示死亡动画
			setDead();
			checkClearDeck();
			checkDropTower();
		}
	}

	/**
	 * 怪物死亡
	 */
	void setDead() {
		// changeModle decrements Rank.curDeck again when it revives this monster.
		Rank.curDeck++;				//记录怪物死亡个数
		hp = 0;
		visible = false;
		// canAddBuff, runBuff and drawBuff all check for null, so no buff is added, ticked or
		// drawn while the monster is dead.
		buff = null;
		clearSelected(index);		//如果是focus状态，则取消focus状态
	}

	/**
	 * 清除选中的怪物
	 */
	void clearSelected(int index) {
		if (isFocus()) {
			Rank.focus = -1;
			Rank.focusType = Rank.FT_NULL;
		}
	}

	/**
	 * Loads stats from Engine.deck[dbId] at the full table hp, without the Rank.deckHp scaling
	 * used in initDeckProperty. A dead monster is revived: the kill count is undone, the buffs are
	 * recreated, and any tower standing on its tiles is sold.
	 */
	void changeModle(short imgIndex, int dbId) {
		this.imgIndex = imgIndex;
		this.dropOdds = Engine.deck[dbId].dropOdds;
		this.dropLevel = Engine.deck[dbId].dropLevel;
		this.getMoney = Engine.deck[dbId].getMoney;
		// This must be read before hp is reset on the next line, or a dead monster would never
		// count as revived.
		boolean dead = isDead();
		this.hp = this.hpMax = Engine.deck[dbId].hp;

		if (dead) {
			Rank.curDeck--;
			visible = true;
			buff = new int[Data.BUFF_MAX][3];

			int[][] pos = getDropPos();
			// 查找落点上是否有塔
			for (int i = 0; i < pos.length; i++) {
				int _index = Rank.getTower(pos[i][0], pos[i][1]);
				if (_index != -1) {
					Rank.sellTower(_index);
				}
			}
		}
		initShowFlash();
		Tools.getImage(Tools.D_DECK, imgIndex);
	}

	/**
	 * 是否为选中状态
	 * 
	 * @return
	 */
	boolean isFocus() {
		return Rank.focusType == Rank.FT_DECK
				&& Rank.focus == this.index;
	}

	void drawSelected(int lev) {
		if (!visible)
			return;
		if (isFocus()) {
			// The marker sits above the sprite top, 10 px higher while the HP bar shows, and never
			// above Map.setOffY. It cycles 4 frames, changing every 3 game ticks.
			int sy = Math.max(y - h - (showHpTime > 0 ? 27 : 17),
					Map.setOffY);
			Tools.addGridImage(Tools.D_RANK, 23, this.x + this.w / 2, sy, 4, 1,
					GCanvas.gameTime / 3 % 4, 0, Tools.HCENTER_TOP, Tools.TRANS_NONE, lev);
		}
	}

	/**
	 * 添加怪物BUFF
	 * 
	 * @param buffType
	 *            BUFF类型
	 * @param buffVaule
	 *            BUFF值
	 * @param buffTime
	 *            BUFF持续时间
	 * @param interval
	 *            BUFF间隔时间
	 */
	void addBuff(short buffType, short buffVaule, short buffTime, short interval) {
		// buffTime is turned into frames with Data.PERFRAME. The leftover from getCoverBuffTime
		// keeps the new timer in step with the old tick phase.
		if (canAddBuff(buffType, buffVaule)) {
			buff[buffType][0] = buffVaule;
			buff[buffType][1] = (short) (buffTime * Data.PERFRAME + getCoverBuffTime(buffType));
			buff[buffType][2] = interval;

			setARGB(buffType);
		}
	}

	/**
	 * 获取重叠BUFF时间
	 * 
	 * @param buffType
	 * @return
	 */
	int getCoverBuffTime(int buffType) {
		// Returns the remaining time modulo the interval, or 0 when the buff is inactive or has no
		// interval. For example, 25 frames left with interval 10 returns 5.
		return (buff[buffType][1] > 0 && buff[buffType][2] > 0 ? buff[buffType][1]
				% buff[buffType][2]
				: 0);
	}

	/**
	 * 是否能添加BUFF
	 * 
	 * @param buffType
	 * @param buffVaule
	 * @return
	 */
	boolean canAddBuff(int buffType, int buffVaule) {
		// A buff applies only to a living monster and only if the old buff has run out or the new
		// value is at least as large. A weaker value cannot overwrite an active buff.
		return visible && buff != null
				&& (buff[buffType][1] <= 0 || buff[buffType][0] <= buffVaule);
	}

	void runBuff() {
		if (Rank.isPause())
			return;

		if (isDead()) {
			return;
		}

		if (buff != null) {
			for (int i = 0; i < buff.length; i++) {
				if (buff[i][1] > 0) {
					// Timers fall by Rank.gameSpeed each tick, so a higher speed drains them
					// faster.
					buff[i][1] -= Rank.gameSpeed;
					int interval = buff[i][2];
					switch (i) {
					case Data.BUFF_POISON: {// 按间隔扣血
						// Damage lands when the timer passes a multiple of the interval within
						// this tick's step. With interval 10 and speed 2, a timer of 20 gives 0 <
						// 2, which is a hit, and 18 gives 8, which is not.
						if (buff[i][1] % interval < Rank.gameSpeed) {
							hp -= buff[i][0];
						}
						break;
					}
					}
				}
			}
		}
	}

	/**
	 * 绘制BUFF效果
	 */
	void drawBuff() {
		if (isDead()) {
			return;
		}
		if (buff != null) {
			if (buff[Data.BUFF_FIRE][1] > 0) {
				Tools.addGridImage(Tools.D_RANK, 15, hitX, hitY, 6, 1,
						GCanvas.gameTime % 6, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, y + Data.L_ROLE);
			}
			for (int i = 0; i < buff.length; i++) {
				if (buff[i][1] <= 0) {
					continue;
				}
				switch (i) {
				case Data.BUFF_FIRE:
					Tools.addGridImage(Tools.D_RANK, 15, hitX, hitY, 6, 1,
							GCanvas.gameTime % 6, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, y + Data.L_ROLE);
					break;
				case Data.BUFF_POISON:
					Tools
							.addGridImage(0, 17, hitX, hitY, 1,
									2, 0, GCanvas.gameTime / 3 % 2,
									(byte) 4, (byte) 0, y + Data.L_ROLE);
					break;
				}
			}
		}
	}

	void drawHpLine(int lev) {
		showHpTime--;
		// The bar shows only within 96 frames of a hit set by hurt, and only while the monster is
		// alive and hurt. The fill is hp*38/hpMax, so 250 of 1000 gives 9 px.
		if (showHpTime > 0 && visible && hp > 0 && hp < hpMax) {
			Tools.addRect(x + w / 2 - 20, Math.max(0, y - h - 8), 40, 8, true,
					Tools.LEFT_TOP, Color.BLACK, lev);
			Tools.addRect(x + w / 2 - 18, Math.max(2, y - h - 6), hp * 38
					/ hpMax, 4, true, Tools.LEFT_TOP,
					Color.GREEN, lev);
		}
	}

	void setARGB(int buffType) {
		switch (buffType) {
		case 5: {
			break;
		}
		case 6: {
			break;
		}
		}
	}

	void runARGB() {
		// alf holds its value until alfTime runs out and is then reset to 0.
		if (alfTime > 0) {
			alfTime -= Rank.gameSpeed;
		} else {
			if (alf != 0) {
				alf = 0;
			}
		}
	}

	/**
	 * 怪物受伤
	 * 
	 * @param vaule
	 *            伤害
	 * @param eftType
	 *            受伤效果ID
	 * @param hitSound
	 *            受伤音效ID
	 * @param buffId
	 *            buff表中数据行号
	 * @throws NoSuchFieldException
	 * @throws IllegalAccessException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 */
	void hurt(int vaule, int eftType, int hitSound, int buffId)
			throws IllegalArgumentException, SecurityException,
			IllegalAccessException, NoSuchFieldException {
		if (!visible) {
			return;
		}

		hp -= vaule;
		// Keeps the HP bar on screen for 96 frames after each hit.
		showHpTime = 96;

		if (eftType > -1) {
			Effect.addEffect(hitX, hitY, eftType, 0, Data.L_EFECT);
		}

		if (hitSound != -1)
			GCanvas.sound.playMusicFromSoundPool(hitSound);

		if (hp > 0) {
			// A buffId of 0 means no buff. A buff is applied only if the target survives the hit.
			if (buffId > 0) {
				addBuff(Engine.buffData[buffId][Data.BUFFDATA_TYPE],
						Engine.buffData[buffId][Data.BUFFDATA_VALUE],
						Engine.buffData[buffId][Data.BUFFDATA_TIME],
						Engine.buffData[buffId][Data.BUFFDATA_INTERVAL]);
			}
		} else {
			if (visible) {
				Rank.money += getMoney;
				initDeadFlash(true);
				setDead();
				checkClearDeck();
				checkDropTower();
			}
		}
	}

	/**
	 * 检查轮空
	 */
	void checkClearDeck() {
		// Returns as soon as any monster is alive, so Rank.initClearDeck runs only when every
		// entry is dead.
		for (int i = 0; i < Rank.deck.length; i++) {
			if (!Rank.deck[i].isDead()) {
				return;
			}
		}
		Rank.initClearDeck();
	}

	/**
	 * 检查怪物掉落
	 */
	void checkDropTower() {
		// Sprite 46 delays its drop behind the shared countdown and plays the effect whose id
		// equals its sprite index. Every other monster drops at once.
		if (imgIndex == 46) {
			initDropTowerEffect(10, this.x + this.w / 2, this.y, this.imgIndex,
					this.index);
			GCanvas.sound.playMusicFromSoundPool(R.raw.showdeck);
		} else {
			dropTower();
		}
	}

	/**
	 * 怪物掉落
	 */
	private void dropTower() {
		ArrayList<Integer> dropList = getDropList();
		int[][] pos = getDropPos();
		// 掉落塔
		for (int i = 0; i < pos.length; i++) {
			// Each covered tile rolls on its own, so a monster spanning several tiles can drop
			// several towers.
			boolean isDrop = Tools.nextInt(99) < dropOdds ? true : false;
			if (isDrop) {
				GCanvas.sound.playMusicFromSoundPool(R.raw.droptower);
				int dropIndex = dropList
						.get(Tools.nextInt(dropList.size() - 1));
				// Rank.createTowerIndex is set before createTower is called with it.
				Rank.createTowerIndex = Rank.getEmptyTowerIndex();
				Effect.addEffect(pos[i][0], pos[i][1], 27, 0, 0);
				Rank.createTower(Rank.createTowerIndex, dropIndex, Sprite.ST_STOP,
						pos[i][0], pos[i][1]);
			}
		}
	}

	/**
	 * 获取掉落点坐标
	 * 
	 * @return
	 */
	private int[][] getDropPos() {
		// Produces one point per whole tile covered, at tile centres, row by row from the top. For
		// example, w=80 and h=40 with 40-px tiles give (x+20, y-20) and (x+60, y-20).
		int[][] pos = new int[w / Map.tileWidth * (h / Map.tileHight)][2];
		for (int i = 0; i < pos.length; i++) {
			pos[i][0] = x + Map.tileWidth / 2 + i % (w / Map.tileWidth)
					* Map.tileWidth;
			pos[i][1] = y - h + Map.tileHight / 2 + i
					/ (w / Map.tileWidth) * Map.tileHight;
		}
		return pos;
	}

	/**
	 * 获取掉落塔列表
	 * 
	 * @return
	 */
	public ArrayList<Integer> getDropList() {
		// Collects the Engine.soldier index of every soldier whose dropLevel matches an entry. A
		// soldier appears once per matching entry, which raises its chance in the draw.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i < dropLevel.length; i++) {
			byte dl = dropLevel[i];
			for (int j = 0; j < Engine.soldier.length; j++) {
				if (Engine.soldier[j].dropLevel == dl) {
					list.add(j);
				}
			}
		}
		return list;
	}

	/** 掉落塔动画 */
	private static int dropTowerEffIndex = -1;
	private static int dropTowerEffDeckIndex = -1;

	public static boolean isDropTowerEffect() {
		return dropTowerEffIndex != -1;
	}

	/**
	 * 设置掉落塔动画
	 * 
	 * @param time
	 */
	static void initDropTowerEffect(int time, int x, int y, int effId,
			int deckIndex) {
		// A drop still counting down is made now, so the new countdown does not lose it.
		if (dropTowerEffIndex != -1) {
			Rank.deck[dropTowerEffDeckIndex].dropTower();
		}
		dropTowerEffIndex = time;
		dropTowerEffDeckIndex = deckIndex;
		Effect.addEffect(x, y, effId, 0, Data.L_EFECT);
	}

	/**
	 * 绘制掉落塔效果
	 */
	static void drawDropTowerEff() {
		// Called once per frame. It counts down from time, drops at 0 and then reaches -1, which
		// is idle. The screen is dimmed on every counted frame, so a time of 10 shows the mask for
		// 11 frames.
		if (dropTowerEffIndex != -1) {
			if (dropTowerEffIndex == 0) {
				Rank.deck[dropTowerEffDeckIndex].dropTower();
			}
			Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x66000000, 1500);
			dropTowerEffIndex--;
		}
	}
}
