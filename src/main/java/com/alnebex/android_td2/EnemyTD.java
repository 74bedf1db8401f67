/*
 * Models one tower-defense enemy. init loads its stats from Data.enenmyTDData, places a Sprite on
 * the first point of its Rank.path and picks a direction. After that, run is called each tick to
 * advance movement, buffs, death checks and the spawn reveal, and paint queues its drawing. The
 * enemy first travels hidden from base to the path start, waits there until ready or refreshed,
 * appears after a short countdown, then walks segment by segment until it damages the home or, in
 * challenge mode, loops. Damage arrives through hurt or poison ticks, and every death goes through
 * setDead, which clears focus and may drop a Card.
 */
package com.alnebex.android_td2;

import android.graphics.Bitmap;

public final class EnemyTD {

	static byte GAP= 52;
	static byte OFFRANGE= 20;
	static final byte T_LAND= 0;
	static final byte T_FLY= 1;
	/**
	 * Indexed [getVauleLevel()][per][0 or 1], giving five levels of four column pairs each; read
	 * only by editEnemyVaule.
	 */
	static short[][][] vauleSoldier= {
		{{100, 100}, {140, 120}, {200, 150}, {300, 200}},
		{{140, 120}, {200, 150}, {300, 200}, {400, 250}},
		{{170, 135}, {250, 175}, {350, 225}, {450, 275}},
		{{200, 150}, {300, 200}, {400, 250}, {500, 300}},
		{{250, 200}, {400, 250}, {500, 300}, {600, 400}}
	};
	
	static short[][][] vauleGeneral= {
		{{100, 100}, {130, 120}, {160, 140}, {190, 160}},
		{{130, 120}, {160, 140}, {190, 160}, {220, 180}},
		{{145, 130}, {175, 150}, {205, 170}, {235, 190}},
		{{160, 140}, {190, 160}, {220, 180}, {250, 200}},
		{{190, 160}, {220, 180}, {250, 200}, {280, 220}}
	};
	/**
	 * Movement pixels per tick are speed * STEPSCALE / 1000, so with a gameSpeed of 2 this is 90
	 * and a speed of 50 covers 4.5 px per tick; run recomputes it every tick.
	 */
	static short STEPSCALE= (short) (450 * Rank.gameSpeed / 10 );
	/**
	 * Rows are indexed by Engine.gameSeason and columns by damage - 1; each value is compared with
	 * a 1..100 draw in isDrop.
	 */
	static short[][] dropRatio= {{5, 10, 100}, {6, 10, 100}, {4, 7, 100}, {2, 5, 100}};
	/**
	 * Per-season card weights for getDropItem; a card's chance is its weight over the row total,
	 * so a zero weight never drops.
	 */
	static short[][] itemRatio= 
			{{5, 5, 2, 5, 50, 200, 100, 50},{2, 2, 1, 5, 30, 200, 100, 50},{0, 0, 1, 2, 10, 200, 100, 50},{0, 0, 0, 1, 10, 200, 100, 50}};
	int index;
	short step;
	short speed;
	short curRing;
	short nextStep;
	int wave;
	int tempMovePos;
	int movePos;
	byte curPoint;
	boolean isGeneral;
	boolean isFly;
	boolean isUnique;
	boolean isHiding;
	byte path;
	short stepNum;
	short damage;
	int base;
	short defense;
	Sprite s;
	int hp;
	int hpMax;
	boolean isShow;
	short getMoney;
	int id;
	short scale;
	String name;
	boolean ready;
	boolean refresh;
	private boolean isGetMoney;
	int alfTime;

	private int hurtValue;
	/**
	 * Replaced in init by a three-slot array per buff: value, remaining time and tick interval.
	 * addBuff writes the third slot, so init must run first.
	 */
	int[][] buff= new int[Data.BUFF_MAX][2];
	/**
	 * -1 means no death flash is playing; 0..deadIndexMax are the frames of drawDeadFlash.
	 */
	private int deadIndex;
	private int deadMottion= 3;
	private int deadIndexMax= 8;
	int tempFrame;
	int buffImageId;
	int lastBuffImageId;
	int showHpTime;
	int showWait;

	public EnemyTD() {
		hurtValue= 0;
		deadIndex= -1;
		tempFrame= 0;
		buffImageId= 0;
		lastBuffImageId= 0;
	}

	void init(short enemyId, short enemySprite, byte path, String name, int index, int wave) {
		this.index= index;
		this.wave= wave;
		this.refresh = false;
		this.ready = false;
		this.id= enemyId;
		this.name= name;
		this.path= path;
		getEnemyData();
		// Each buff slot holds value, remaining time and interval; the array is set to null again
		// by setDead, which is why every buff method checks for null.
		this.buff= new int[Data.BUFF_MAX][3];
		this.hp= hpMax;
		curRing= 0;
		// Setting step equal to nextStep keeps move from treating the first tick as a speed
		// change.
		step= nextStep= (short) (getSpeed() * STEPSCALE);
		stepNum= 0;
		curPoint= 0;

		this.s= new Sprite(enemySprite);
		s.visible= false;
		isShow= true;
		s.nextStatus= s.curStatus= Sprite.ST_MOVE;
		s.x= Rank.path[path][curPoint][0];
		s.y= Rank.path[path][curPoint][1];
		Bitmap image= Tools.getImage(Tools.D_SPRITE, enemySprite);
		if (image != null) {
			// The sprite sheet is three frames wide, so one frame is a third of the image width.
			s.w= image.getWidth() / 3;
			s.h= image.getHeight();
		}
		s.isGeneral= isGeneral;
		s.flashMode= Sprite.FM_FLASH;
		s.scale= scale / 100f;
		initShadowType();
		showWait= -1;

		getNextDir();
	}

	void initShadowType() {
		// Checks run in priority order, so an enemy that is both general and flying gets the
		// general shadow.
		if (isGeneral) {
			s.shadowImg= 70;
		} else if (isFly) {
			s.shadowImg= 71;
		} else if (isUnique) {
			s.shadowImg= 72;
		} else {
			s.shadowImg= 73;
		}
	}

	void getEnemyData() {
		hpMax= Data.enenmyTDData[id][0];
		defense= (short) Data.enenmyTDData[id][1];
		speed= (short) Data.enenmyTDData[id][2];
		damage= (short) Data.enenmyTDData[id][3];
		getMoney= (short) Data.enenmyTDData[id][4];
		scale= (short) Data.enenmyTDData[id][5];
		// Type flags come from the stat row: damage 3 marks a general, damage 2 a unique, and any
		// speed above 60 marks a flyer.
		isGeneral= (damage==3 );
		isFly= speed>60;
		isUnique= (damage==2 );
		isHiding= Data.enenmyTDData[id][8]==1;
	}

	void editEnemyVaule(int per) {
		byte lev= getVauleLevel();
		short soldierValue= vauleSoldier[lev][per][0];
		short soldierValue1= vauleSoldier[lev][per][1];
		short generalValue;
		short generalValue1;
		if (isGeneral) {
			generalValue= vauleGeneral[lev][per][0];
			generalValue1= vauleGeneral[lev][per][1];
		}
	}

	static byte getVauleLevel() {
		// Ranks below 5 give 0, 5–9 give 1, 10–14 give 2, 15–18 give 3 and 19–21 give 4; rank 22
		// and above fall back to 0.
		int i= 0;
		if (Engine.gameRank < 22) {
			if (Engine. gameRank >= 19) {
				i= 4;
			} else if (Engine. gameRank >= 15) {
				i= 3;
			} else if (Engine. gameRank >= 10) {
				i= 2;
			} else if (Engine. gameRank >= 5) {
				i= 1;
			}
		}
		return (byte) i;
	}

	void run() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		// Enemies update while they walk hidden to the start (not yet ready) and once their group
		// is refreshed; a ready enemy that is not refreshed waits at the start (see setShow).
		// STEPSCALE is recomputed every tick so that game speed changes apply at once.
		if (refresh || !ready) {
			STEPSCALE= (short) (450 * Rank.gameSpeed / 10 );
			nextStep= (short) (getSpeed() * STEPSCALE);
			runARGB();
			if (s.curStatus == Sprite.ST_MOVE) {
				move();
			}
			checkIsHiding();
			s.run();
			runBuff();
			checkDead();
			runShow();
		}
	}

	private void runARGB() {
		if (!Rank.isPause() && !isDead()) {
			if (alfTime > 0) {
				// The tint timer runs down by game speed, so faster play clears it sooner in
				// ticks; once it ends the tint is reset to 0.
				alfTime -= Rank.gameSpeed;
			} else {
				if (s.alf!= 0) {
					s.alf= 0;
				}
			}
		}
	}
	
	// tints the sprite while a slow or poison buff is active
	void setARGB(int buffType) {
		switch (buffType) {
			case Data.BUFF_SLOW:
				s.alf = 0xff0000ff;
				alfTime= buff[buffType][1];
				break;
			case Data.BUFF_POISON:
				s.alf= 0xff00ff00;
				alfTime= buff[buffType][1];
				break;
			default:
				break;
		}
	}

	private void checkIsHiding() {
		if (isHiding) {
			isShow= true;
		}
	}

	void drawHpLine(int zord) {
		// The pre-decrement means hurt's 96 ticks of bar display run out on their own; the bar is
		// hidden at full or zero hp.
		if (--showHpTime > 0 && s.visible && hp > 0 && hp < hpMax) {
			Tools.addRect(s.x - 20, s.y - 48, 40, 8, true, Tools.LEFT_TOP, 0xff000000, zord);
			// Fill width scales 38 px by remaining health; for example, hp 50 of 200 gives 9 px.
			Tools.addRect(s.x - 18, s.y - 46, 38 * (hp) / (hpMax), 4, true, Tools.LEFT_TOP, 0xff00ff00, zord);
		}
	}

	boolean isFocus() {
		return Rank.focusType== Rank.FT_ENEMY && Rank.focus== index;
	}

	void drawSelected(int zord) {
		if (s.visible) {
			if (isFocus()) {
				// Clamped so the marker is never drawn above the map's top offset.
				int y= Math.max(s.y - 67, Map.setOffY);
				Tools.addGridImage(Tools.D_RANK, 23, s.x, y, 4, 1, GCanvas.gameTime / 3 % 4, 0, Tools.HCENTER_TOP, Tools.TRANS_NONE, zord);
			}
		}
	}

	void hurt(int val, int efect, int sound, int bulletBuff) throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		if (efect > -1) {
			Effect.addEffect(s.x,s.y- 18- 10, efect, 0, 1000 * 2);
		}
		// Only visible enemies take hp loss, so hits during the hidden walk still spawn the effect
		// but deal no damage.
		if (s.visible) {
			this.hurtValue= val;
			hp= hp - val;
			showHpTime= 24 * 4;
			if (sound != -1) {
				GCanvas.sound.playMusicFromSoundPool(sound);
			}
			if (hp > 0) {
				// Buffs are applied only to survivors, because setDead discards the buff array.
				if (bulletBuff > 0) {
					addBuff(Engine.buffData[bulletBuff][Data.BUFFDATA_TYPE], Engine.buffData[bulletBuff][Data.BUFFDATA_VALUE], Engine.buffData[bulletBuff][Data.BUFFDATA_TIME], Engine.buffData[bulletBuff][Data.BUFFDATA_INTERVAL]);
				}
			} else {
				// The ST_DEAD guard, together with setDead setting that status, stops checkDead
				// from paying money a second time for the same kill.
				if (s.curStatus != Sprite.ST_DEAD) {
					Rank.money+= getMoney;
					if (isGeneral) {
						GCanvas.sound.playMusicFromSoundPool(R.raw.boss_dead);
					} else if (isFly) {
						GCanvas.sound.playMusicFromSoundPool(R.raw.fly_dead);
					} else {
						GCanvas.sound.playMusicFromSoundPool(R.raw.dead);
					}
					initDeadFlash(true);
					setDead(true);
				}
			}
		}
	}

	void initDeadFlash(boolean isGetMoney) {
		this.deadIndex= 0;
		this.isGetMoney= isGetMoney;
	}

	void drawDeadFlash(int zord) {
		if (this.deadIndex == -1) {
			return;
		}
		if (deadIndex > deadIndexMax) {
			deadIndex= -1;
			return;
		}
		int alpha= 0;
		// fade out during the last frames of the animation
		if (deadIndex >= 5) {
			// Alpha index falls from 20 to 0 over frames 5–8: for example, frame 6 gives
			// (8-6)*20/3 = 13.
			alpha= Tools.ALPHA[(deadIndexMax - deadIndex) * 20 / (deadIndexMax - 5)];
		}
		// Frames beyond deadMottion repeat the last 84-px column, while the money label keeps
		// rising 5 px per frame only up to that point.
		int index= Math.min(deadMottion, deadIndex);
		Tools.addImage(Tools.D_RANK, 50, s.x, s.y, index * 84, 0, 84, 84, alpha, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, zord);
		if (isGetMoney) {
			drawGetMoney(getMoney, s.x, s.y - index * 5 - 15, alpha, zord);
		}
		deadIndex++;
	}

	void drawGetMoney(int num, int x, int y, int alpha, int zord) {
		int imageY= Math.max(0, y - 20);
		Tools.addImage(Tools.D_RANK, 51, x, imageY, alpha, Tools.HCENTER_TOP, Tools.TRANS_NONE, zord);
		Tools.addNum(num, Tools.D_RANK, 2, x + 9, imageY + 7, 10, -1, alpha, Tools.HCENTER_TOP, zord);
	}

		/**
		 * Sums 1..wave-1; for example, wave 4 gives 1+2+3 = 6, and wave 1 or less gives 0.
		 */
		static int getendlessMoney(int wave) {
			int tot= 0;
			int baseMoney= 1;
			for (int i= 1; i < wave; i++ ) {
				baseMoney= i * 1;
				tot+= baseMoney;
			}
			return tot;
		}

	// sets the move direction and facing from the current and next path points
	void getNextDir() {
		// At the last point there is no segment ahead, so direction and facing keep their previous
		// values.
		if (curPoint < Rank.path[path].length - 1) {
			s.dir= -1;
			s.faceDir= -1;
			int ox= Rank.path[path][curPoint][0];
			int oy= Rank.path[path][curPoint][1];
			int ox1= Rank.path[path][curPoint + 1][0];
			int oy1= Rank.path[path][curPoint + 1][1];
			// Looks one segment further ahead for facing; on the final segment it reuses the next
			// point, so ox2 equals ox1 and the facing falls to 2 or 3.
			int ox2= Rank.path[path][curPoint + 2 >= Rank.path[path].length ? curPoint + 1 : curPoint + 2][0];
			// Only axis-aligned segments get a dir; a diagonal segment leaves dir at -1, and move
			// then changes no coordinate.
			if (ox== ox1 ) {
				s.dir= (oy1 > oy ? Sprite.DIR_DOWN : Sprite.DIR_UP);
			} else if (oy== oy1 ) {
				s.dir= (ox1 > ox ? Sprite.DIR_RIGHT : Sprite.DIR_LEFT);
			}
			if (oy== oy1 ) {
				s.faceDir= (ox1 > ox ? 1 : 2);
			} else if (ox== ox1 ) {
				if (oy1 > oy) {
					s.faceDir= (ox2 > ox1 ? 1 : 2);
				} else {
					s.faceDir= (ox2 > ox1 ? 0 : 3);
				}
			}
		}
	}

	void move() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		// Hold buffs, pause, a stopped round and Message.sendpp all freeze position without
		// touching stepNum, so movement resumes exactly where it stopped.
		if (Rank.isPause() || !Rank.running || hasBuff(Data.BUFF_HOLD) || Message.sendpp) {
			return;
		}
		// In challenge mode the enemy restarts the path and keeps moving this same tick; otherwise
		// reaching the end costs home hp and removes the enemy.
		if (curPoint >= Rank.path[path].length - 1 && !isDead()) {
			if (Engine.isChallengeMode()) {
				setStart();
			} else {
				hurtHome();
				return;
			}
		}
		// On a speed change the distance already covered is banked in tempMovePos and counting
		// restarts, so the new speed applies without a jump in position.
		if (step != nextStep) {
			tempMovePos= movePos;
			stepNum= 0;
			step= nextStep;
		}
		stepNum++ ;
		// Recomputing from the tick count avoids piling up rounding; for example, step 4500 after
		// 3 ticks gives 13 px.
		movePos= tempMovePos + stepNum * step / 1000;
		if (s.dir== Sprite.DIR_UP ) {
			// While still hidden, the position is measured from base toward the first path point;
			// reaching it triggers setShow instead of advancing curPoint.
			if (!s.visible&&showWait< 0  ) {
				if (base - movePos <= Rank.path[path][curPoint][1]) {
					s.y= Rank.path[path][curPoint][1];
					setShow();
					return;
				}
				s.y= (base - movePos);
			} else {
				// Passing the next point snaps to it exactly and moves on to the next segment, so
				// an overshoot never carries into the next leg.
				if (Rank.path[path][curPoint][1] - movePos <= Rank.path[path][curPoint + 1][1]) {
					s.y= Rank.path[path][curPoint + 1][1];
					setWheel();
					return;
				}
				s.y= Rank.path[path][curPoint][1] - movePos;
			}
		}
		if (s.dir== Sprite.DIR_DOWN ) {
			if (!s.visible&&showWait< 0  ) {
				if (base + movePos >= Rank.path[path][curPoint][1]) {
					s.y= Rank.path[path][curPoint][1];
					setShow();
					return;
				}
				s.y= (base + movePos);
			} else {
				if (Rank.path[path][curPoint][1] + movePos >= Rank.path[path][curPoint + 1][1]) {
					s.y= Rank.path[path][curPoint + 1][1];
					setWheel();
					return;
				}
				s.y= Rank.path[path][curPoint][1] + movePos;
			}
		}
		if (s.dir== Sprite.DIR_LEFT ) {
			if (!s.visible&&showWait< 0  ) {
				if (base - movePos <= Rank.path[path][curPoint][0]) {
					s.x= Rank.path[path][curPoint][0];
					setShow();
					return;
				}
				s.x= (base - movePos);
			} else {
				if (Rank.path[path][curPoint][0] - movePos <= Rank.path[path][curPoint + 1][0]) {
					s.x= Rank.path[path][curPoint + 1][0];
					setWheel();
					return;
				}
				s.x= Rank.path[path][curPoint][0] - movePos;
			}
		}
		if (s.dir== Sprite.DIR_RIGHT ) {
			if (!s.visible&&showWait< 0  ) {
				if (base + movePos >= Rank.path[path][curPoint][0]) {
					s.x= Rank.path[path][curPoint][0];
					setShow();
				} else {
					s.x= base + movePos;
				}
			} else {
				if (Rank.path[path][curPoint][0] + movePos >= Rank.path[path][curPoint + 1][0]) {
					s.x= Rank.path[path][curPoint + 1][0];
					setWheel();
				} else {
					s.x= Rank.path[path][curPoint][0] + movePos;
				}
			}
		}
	}
	
	void hurtHome() {
		GCanvas.sound.playMusicFromSoundPool(R.raw.hurthome);
		Rank.curHomeHp-= damage;
		Rank.initTouchMe();
		if (Sound.openSound) {
			GMIDlet.vibrate();
		}
		if (Rank.curHomeHp <= 0) {
			Rank.curHomeHp= 0;
			Rank.initFailPass();
		}
		initDeadFlash(false);
		setDead(false);
	}

	void setShow() {
		// An enemy not yet released stays registered at the start with Rank; move keeps calling
		// this each tick until ready or refresh is set.
		if (this.refresh || this.ready) {
			// Starts the 5-tick countdown in runShow, and resets the move counters so the first
			// visible segment starts from distance 0.
			showWait= 5;
			stepNum= 0;
			tempMovePos= 0;
			movePos= 0;
			drawShowEffect();
		} else {
			Rank.setAtStart(wave);
		}
	}

	void setRunningShow() {
		showWait= 5;
		stepNum= 0;
		tempMovePos= 0;
		movePos= 0;
		drawShowEffect();
	}

	void runShow() {
		// showWait counts 5 down to 0, then the sprite becomes visible and -1 marks the reveal as
		// finished.
		if (showWait > 0) {
			showWait-- ;
		} else if (showWait == 0 && !s.visible) {
			s.visible= true;
			showWait= -1;
		}
	}

	void drawShowEffect() {
		Effect.addEffect(s.x, s.y, 22, 0, Data.L_EFECT);
	}

	void setStart() {
		// Counts completed laps of the path in challenge mode.
		curRing++;
		curPoint= 0;
		stepNum= 0;
		tempMovePos= 0;
		movePos= 0;
		getNextDir();
	}

	void setWheel() {
		curPoint++ ;
		stepNum= 0;
		tempMovePos= 0;
		movePos= 0;
		getNextDir();
	}

	void startRun() {
		s.setStatus(Sprite.ST_MOVE);
		s.visible= true;
	}

	void paint() {
		// Depth follows s.y, so enemies lower on screen draw over higher ones; the death flash
		// uses a much larger offset to sit above them.
		s.paint(s.y + Data.L_ROLE);
		drawBuff();
		drawHpLine(s.y + Data.L_ROLE);
		drawSelected(s.y + Data.L_ROLE);
		drawDeadFlash(s.y + 1000 * 2);
	}

	void drawNum(int i, int z, int zord) {
		Tools.addString(i + "", s.x, s.y + z, Tools.HCENTER_BOTTOM, 0xffffffff, zord, 16);
	}

	void drawHurtNum(int zord) {
		Tools.addString(hurtValue + "", s.x, s.y - 40, Tools.HCENTER_BOTTOM, 0xffffffff, zord, 16);
	}

	void setDead(boolean dropItem) {
		// Marking ST_DEAD before the rest makes isDead true at once, which stops further moves,
		// buff ticks and repeated death handling.
		s.nextStatus= s.curStatus= Sprite.ST_DEAD;
		s.frameTimes= 0;
		s.index= 0;
		hp= 0;
		s.visible= false;
		buff= null;
		clearSelectedEnemy(index);
		// Called once per death on both the kill path and the home-hit path, because each is
		// guarded by the ST_DEAD check or by isDead.
		Rank.enemyNum-- ;
		if (dropItem) {
			dropItem();
		}
	}

	void clearSelectedEnemy(int index) {
		if (isFocus()) {
			Rank.focus= -1;
			Rank.focusType= Rank.FT_NULL;
		}
	}

	void checkDead() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException {
		if (hp <= 0) {
			if (s.curStatus != Sprite.ST_DEAD) {
				Rank.money+= getMoney;
				if (isGeneral) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.boss_dead);
				} else if (isFly) {
					GCanvas.sound.playMusicFromSoundPool(R.raw.fly_dead);
				} else {
					GCanvas.sound.playMusicFromSoundPool(R.raw.dead);
				}
				initDeadFlash(true);
				setDead(true);
			}
		}
	}

	boolean isDead() {
		return s.curStatus== Sprite.ST_DEAD || hp <= 0;
	}
	short getExtraSoul() {
		return 0;
	}
	// before it becomes visible an enemy moves at a fixed base speed
	short getSpeed() {
		// Slow reduces speed by its value as a percentage; for example, speed 80 with slow 30
		// gives 56, and before appearing the base is 40 instead.
		return (short) ((s != null && s.visible) ? speed*(100-getBuffVaule(Data.BUFF_SLOW))/100 : (100 - getBuffVaule(Data.BUFF_SLOW)) * 40 / 100);
	}
	short getDefense() {
		return defense;
	}

	int getBuffVaule(byte buffType) {
		if (buff != null) {
			// A value counts only while both the value and its timer are nonzero.
			return buff[buffType][0] != 0 && buff[buffType][1] != 0 ? buff[buffType][0] : 0;
		} else {
			return 0;
		}		
	}
	
	void addBuff(short buffType, short value, short time, short effectTime) {
		if (canAddBuff(buffType, value)) {
			this.buff[buffType][0]= value;
			// Keeps the remainder of the old timer against its interval, so re-applying a poison
			// keeps its tick phase; for example, 25 left with interval 10 adds 5.
			this.buff[buffType][1]= (short) (time * Data.PERFRAME + getCoverBuffTime(buffType));
			this.buff[buffType][2]= effectTime;
			setARGB(buffType);
		}
	}

	int getCoverBuffTime(int buffType) {
		return (buff[buffType][1] > 0 && buff[buffType][2] > 0) ? buff[buffType][1] % buff[buffType][2] : 0;
	}

	boolean canAddBuff(int buffType, int value) {
		// A new buff replaces an active one only if its value is at least as strong.
		return s.visible && buff != null && (buff[buffType][1] <= 0 || buff[buffType][0] <= value);
	}

	boolean hasBuff(int buffType) {
		return buff != null && buff[buffType][1] > 0;
	}

	void runBuff() {
		if (Rank.isPause() || isDead() || buff == null) {
			return;
		}
		for (int i= 0; i < buff.length; i++ ) {
			if (buff[i][1] > 0) {
				buff[i][1]-= Rank.gameSpeed;
				int effectTime= buff[i][2];
				switch (i) {
					case Data.BUFF_POISON:
						// damage over time once per interval
						if ((buff[i][1] % effectTime) < Rank.gameSpeed) {
							hp-= buff[i][0];
						}
						break;
					default:
						break;
				}
			}
		}
	}

	void drawBuff() {
		if (isDead() || buff == null) {
			return;
		}
		for (int i= 0; i < buff.length; i++ ) {
			if (buff[i][1] > 0) {
				switch (i) {
					case Data.BUFF_SLOW:
						Tools.addGridImage(Tools.D_RANK, 16, s.x, s.y + 10, 
								1, 2, 0, GCanvas.gameTime / 3 % 2, Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, s.y + Data.L_ROLE);
						break;
					case Data.BUFF_POISON:
						Tools.addGridImage(Tools.D_RANK, 17, s.x, s.y - 10, 
								1, 2, 0, GCanvas.gameTime / 3 % 2, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, s.y + Data.L_ROLE);
						break;
					case Data.BUFF_HOLD:
						Tools.addImage(Tools.D_RANK, 14, s.x, s.y + 5, 
								Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, s.y + Data.L_ROLE);
						break;
					case Data.BUFF_FIRE:
						Tools.addGridImage(Tools.D_RANK, 15, 
								s.x, s.y - 10, 
								6, 1, 
								GCanvas.gameTime % 6, 0, 
								Tools.HCENTER_VCENTER, Tools.TRANS_NONE, s.y + Data.L_ROLE);
						break;
					default:
						break;
				}
			}
		}
	}

	public boolean canAttack() {
		// A hiding enemy can be targeted only while isShow is set; checkIsHiding sets it on every
		// run.
		return s != null && s.visible && !isDead() && (!isHiding || isShow);
	}

	private void dropItem() {
		Card card;
		// Tutorial drops come first; the first one returns early so no random card is rolled.
		if (Rank.checkTeachDrop(1, 4, 0)) {
			Rank.teachDrop(s.x, s.y, (byte) 1);
			Rank.initTeachCard(7, 2, 1);
			return;
		}
		if (Rank.checkTeachDrop(1, 5, 0) && Data.dropTeachCard) {
			Rank.teachDrop(s.x, s.y, (byte) 0);
			Data.dropTeachCard= false;
		} else if (Engine.gameRank != 1 && Engine.gameSeason < Engine.GS_MAX) {
			int ratio= dropRatio[Engine.gameSeason][getDropType()];
			if (isDrop(ratio)) {
				card= getDropItem(itemRatio[Engine.gameSeason]);
				card.init(Sprite.ST_MOVE, s.x, s.y);
				card.initShow();
				Rank.addCards(card);
			}
		}
	}
	
	private int getDropType() {
		// Maps damage 1..3 to dropRatio columns 0..2.
		return damage - 1;
	}
	
	// weighted random pick of a card index
	private Card getDropItem(short[] itemRatio) {
		int max= 0;
		int roll;
		for (int i= 0; i < itemRatio.length; i++ ) {
			max += itemRatio[i];
		}
		// For example, with weights 5,5,2,5,... a roll of 12 passes the first three entries
		// (12→7→2→0) and picks card 3.
		roll = Tools.nextInt(max);
		Card card= null;
		for (short i= 0; i < itemRatio.length; i++ ) {
			// A draw below the weight selects that card, so each card gets as many slots as its
			// weight and a zero weight never drops.
			if (roll < itemRatio[i]) {
				card= new Card(i);
				return card;
			}
			roll -= itemRatio[i];
		}
		return card;
	}
	
	boolean isDrop(int ratio) {
		int random= Tools.nextInt(1, 100);
		// The card drops when the draw from Tools.nextInt(1, 100) is at most ratio; for example,
		// ratio 5 drops on draws 1–5.
		return random <= ratio;
	}

}
