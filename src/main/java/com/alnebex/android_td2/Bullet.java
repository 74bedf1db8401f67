/*
 * Models one projectile fired by a tower, advanced once per call to move and queued for drawing by
 * paint. A Bullet copies attack, buff, target and start offset from its Tower, then reads type,
 * image, speed and range from a template in Engine.bullet and derives its frame clips, direction
 * and candidate target lists. On each tick move picks a hit check (the run_ methods) and a motion
 * step (the move_ methods) by atkType, advances the animation index, and drops the bullet from
 * Rank.bullet once it is off the drawable area. All bullets share the global Rank arrays and reach
 * targets by index, so those arrays must keep their order while a bullet lives.
 */
package com.alnebex.android_td2;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public class Bullet {
	/**
	 * Step length per tick, indexed by the template's speed field (0 to 2); init multiplies the
	 * chosen entry by Rank.gameSpeed, so index 1 at gameSpeed 2 gives 24 per tick.
	 */
	static byte[] SPEED = {8, 12, 16,};
	// 激光动画帧序列
	private static int[] MD_JIGUANG = {2, 1, 0, 0, 1, 1, 2, 2, 3, 3};
	short type;
	byte atkType;
	private int buffId;// 子弹自带buff
	byte hitEffId;
	/**
	 * Anchor code handed to Tools.addImage, chosen per type in initImageData.
	 */
	byte anchor;
	private int attack;// 子弹攻击值
	short range;
	/**
	 * Distance from the tower point at which overridesXY places the bullet along the current
	 * angle; 0 leaves it on the tower point.
	 */
	short space;

	/**
	 * Frame count of the image strip; for nova types it is the effect's clip count instead, and
	 * run_self uses it to grow the hit radius.
	 */
	int frameLen;
	/**
	 * One {x, y, w, h} rectangle per frame; stays null for nova types, which makes paint draw
	 * nothing.
	 */
	int[][] clipData;
	int curIndex;// 子弹当前图片
	int x, y;
	/**
	 * Launch point; overridesXY adds its offset to this rather than to x,y, so calling it every
	 * tick from move_link does not pile up offsets.
	 */
	int tx, ty;
	int w, h;
	int imgIndex;
	int towerIndex;
	/**
	 * Current target point, except for AT_LINE_THROUGH_DEGREES where it is the far end of the
	 * beam.
	 */
	int aimX, aimY;
	int speed;
	int moveX, moveY;
	float scaleX, scaleY;
	/**
	 * Holds {angle, pivot x, pivot y} for rotated drawing; null means unrotated, and resetMove
	 * then sends the bullet straight along +y.
	 */
	int[] degrees;
	int[] mottionData;
	/**
	 * Index into Rank.enemy or Rank.deck, depending on aimType.
	 */
	int aimIndex;
	int aimType;
	int hitSound;
	/**
	 * Scratch array reused by setDegreesOfStation, which copies it into degrees.
	 */
	private int[] degreesStation = new int[3];
	
	
	/**
	 * Indices of enemies and decks that were alive and visible at launch; each is dropped once
	 * hit, so a bullet damages any one target at most once.
	 */
	ArrayList<Integer> aimArray;
	ArrayList<Integer> deckArray;
	/**
	 * Tick counters for link damage: run_link adds gameSpeed each tick and deals damage once
	 * hurtIndex passes hurtInterval.
	 */
	short hurtIndex;
	short hurtInterval;

	short effIndex;
	String name;

	public Bullet() {

	}

	/**
	 * Target and space must be copied before init, because initMoveData reads aimType and aimIndex
	 * and overridesXY reads space and towerIndex.
	 */
	Bullet(Tower tower) {
		towerIndex = tower.id;
		aimIndex = tower.aimIndex;
		aimType = tower.aimType;
		hitSound = tower.hitSound;
		space = tower.space;
		initTowerData(tower);
		init(Engine.bullet[tower.biuIndex], tower.level, tower.s.x,
				tower.s.y);
	}

	/**
	 * 初始化子弹参数
	 * 
	 * @param tower
	 */
	private void initTowerData(Tower tower) {
		// The value is copied, so the bullet keeps the attack it had when fired.
		this.attack = tower.getAttack();
		this.buffId = tower.buffId;
	}

	/**
	 * 初始化子弹信息
	 * 
	 * @param bullet
	 *            子弹模板信息
	 * @param level
	 *            子弹等级
	 * @param x
	 *            初始坐标x
	 * @param y
	 *            初始坐标y
	 */
	private void init(Bullet bullet, int level, int x, int y) {
		this.type = bullet.type;
		// Rounds the template index down to a multiple of 3 and adds the level, picking one of
		// three variants; template 7 at level 2 gives 6 + 2 = 8. -1 is kept, and paint skips such
		// bullets.
		this.imgIndex = bullet.imgIndex == -1 ? -1 : bullet.imgIndex / 3 * 3
				+ level;
		this.atkType = bullet.atkType;
		this.speed = SPEED[bullet.speed] * Rank.gameSpeed;
		this.range = bullet.range;

		// Order matters: nova effects in initImageData use x,y; initMoveData needs h from
		// initClipData for link scaling; overridesXY needs the angle set by initMoveData.
		initXY(x, y);

		initImageData();
		initMoveData();
		initAimArray(atkType);
		overridesXY();

	}

	private void initXY(int x, int y) {
		switch (this.type) {
		case Data.BIU_DIAN:
			this.tx = this.x = x;
			// BIU_DIAN starts 10 above the tower point.
			this.ty = this.y = y - 10;
			break;

		default:
			this.tx = this.x = x;
			this.ty = this.y = y;
			break;
		}
	}

	/**
	 * Reads the angle from the tower sprite if it has one, else from this bullet, shifts x,y by
	 * space along it from tx,ty, and moves the drawing pivot along with it.
	 */
	private void overridesXY() {
		if (space != 0) {
			int degrees = 0;
			if (Rank.tower[towerIndex].s.degrees != null) {
				degrees = Rank.tower[towerIndex].s.degrees[0];
			} else if (this.degrees != null) {
				degrees = this.degrees[0];
			}
			int[] xy = Tools.getDegreesXYOfSpace(degrees, space);
			x = tx + xy[0];
			y = ty + xy[1];
			if (this.degrees != null) {
				this.degrees[1] = x;
				this.degrees[2] = y;
			}
		}
	}

	/**
	 * Only area and pass-through types get candidate lists; every run routine that reads them
	 * belongs to one of these cases, and the other types leave them null.
	 */
	private void initAimArray(int atkType) {
		switch (atkType) {
		case Data.AT_SELF:
		case Data.AT_LINE_THROW:
		case Data.AT_LINE_THROUGH_DEGREES:
		case Data.AT_LINE_THROW_BOMB:
		case Data.AT_LINE_THROW_DEGREES:
			aimArray = new ArrayList<Integer>();
			deckArray = new ArrayList<Integer>();
			if (Rank.enemy != null) {
				for (int i = 0; i < Rank.enemy.length; i++) {
					if (!Rank.enemy[i].isDead() && Rank.enemy[i].s.visible) {
						aimArray.add(i);
					}
				}
			}
			if (Rank.deck != null) {
				for (int i = 0; i < Rank.deck.length; i++) {
					if (!Rank.deck[i].isDead() && Rank.deck[i].visible) {
						deckArray.add(i);
					}
				}
			}
			break;
		}
	}

	/**
	 * Scales the direction to the target by speed: with speed 8 and a target 30 right and 40 down,
	 * space is 50, so moveX = 240/50 = 4.8 cut to 4 and moveY = 320/50 = 6.4 cut to 6. A zero axis
	 * skips its division, so a target on the launch point leaves both steps 0.
	 */
	private void initMoveData() {
		aimX = getAimX();
		aimY = getAimY();
		int w = aimX - x;
		int h = aimY - y;
		float space = (float) Math.sqrt(w * w + h * h);
		switch (atkType) {
		case Data.AT_LINE_THROW:
		case Data.AT_LINE_THROW_BOMB:
		case Data.AT_LINE_THROW_DEGREES:
			degrees = new int[] { Tools.getDegrees(x, y, aimX, aimY, space), x,
					y };
			break;
		case Data.AT_LINE_MORE:
		case Data.AT_LINE_DEGREES:
			degrees = new int[] { Tools.getDegrees(x, y, aimX, aimY, space), x,
					y };
			break;
		case Data.AT_LINK:
		case Data.AT_LINK_RANGE:
			hurtInterval = 3;
			scaleX = 1;// 设置赚过后宽度
			// Stretches the sprite's height so it spans the distance to the target; h was set by
			// initClipData, which runs first.
			scaleY = space / this.h;
			degrees = new int[] { Tools.getDegrees(x, y, aimX, aimY, space), x,
					y };
			return;
		case Data.AT_LINE_THROUGH_DEGREES:
			degrees = new int[] { Tools.getDegrees(x, y, aimX, aimY, space), x,
					y };
			move_line_through_degrees();
			return;
		}

		// Reached by every type except the link types and AT_LINE_THROUGH_DEGREES, which return
		// above.
		scaleX = 1;
		scaleY = 1;
		if (w != 0) {
			this.moveX = (int) (speed * w / space);
		}
		if (h != 0) {
			this.moveY = (int) (speed * h / space);
		}
	}

	/**
	 * Sets frame count, anchor and hit effect per type. Nova types start a ring effect at the
	 * bullet and return before initClipData, leaving clipData null; unlisted types keep frameLen
	 * 0, which initClipData logs.
	 */
	private void initImageData() {
		switch (type) {
		case Data.BIU_WANDOU:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_HIT;
			break;
		case Data.BIU_DIAN:
			frameLen = 3;
			anchor = 5;
			hitEffId = -1;
			break;
		case Data.BIU_YUMI:
			frameLen = 1;
			anchor = 4;
			hitEffId = Data.EFF_YUMI;
			break;
		case Data.BIU_HUODOU:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_HIT;
			break;
		case Data.BIU_JIGUANG:
			frameLen = 6;
			anchor = 5;
			hitEffId = Data.EFF_JIGUANGHIT;
			mottionData = MD_JIGUANG;
			break;
		case Data.BIU_YEZI:
			frameLen = 1;
			anchor = 4;
			hitEffId = Data.EFF_YEZI;
			break;
		case Data.BIU_ICE:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_ICE;
			break;
		case Data.BIU_YELLOWSTAR:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_YELLOWSTAR;
			break;
		case Data.BIU_BLUESTAR:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_BLUESTAR;
			break;
		case Data.BIU_HUOZHU:
			frameLen = 3;
			anchor = 5;
			hitEffId = -1;
			break;
		case Data.BIU_LVQIU:
			frameLen = 3;
			anchor = 4;
			hitEffId = Data.EFF_LVQIU;
			break;
		case Data.BIU_FIRENOVA1:
		case Data.BIU_FIRENOVA2:
		case Data.BIU_FIRENOVA3:
			// The fifth argument is range * 2 * 100 / 193 in integer math, so range 96 gives 19200
			// / 193 = 99.
			effIndex = Data.EFF_FIRENOVA;
			Effect.addEffect(x, y + 10, effIndex, 0,
					range * 2 * 100 / (2 * 96 + 1), 0, y + Data.L_ROLE);
			frameLen = Data.effectClipData[effIndex].length;
			hitEffId = Data.EFF_FIRENOVAHIT;
			return;
		case Data.BIU_ICENOVA1:
		case Data.BIU_ICENOVA2:
		case Data.BIU_ICENOVA3:
			effIndex = Data.EFF_ICENOVA;
			Effect.addEffect(x, y + 10, effIndex, 0,
					range * 2 * 100 / (2 * 96 + 1), 0, y + Data.L_ROLE);
			frameLen = Data.effectClipData[effIndex].length;
			hitEffId = Data.EFF_ICENOVAHIT;
			return;
		default:
			break;
		}
		initClipData(frameLen);
	}

	/**
	 * Cuts the strip into equal-width frames: a 90-wide bitmap with 3 frames gives w 30 and clips
	 * starting at x 0, 30 and 60. With no bitmap, w and h stay 0 but clips are still built.
	 */
	private void initClipData(int frameLen) {
		if (frameLen < 1) {
			Log.v("Bullet[initClipData]", "initClipData error！！！type = "
					+ type + ", imgIndex = " + (imgIndex) + ", frameLen < 1");
		} else {

			Bitmap bmp = Tools.getImage(Tools.D_BULLET, imgIndex);
			if (bmp != null) {
				w = bmp.getWidth() / frameLen;
				h = bmp.getHeight();
			}
			clipData = new int[frameLen][];
			for (byte i = 0; i < clipData.length; i++) {
				clipData[i] = new int[] { i * w, 0, w, h };
			}
		}

	}

	/**
	 * Adding 360 before the modulo wraps inputs down to -360, so -30 becomes 330; a missing array
	 * is created with the current position as pivot.
	 */
	public void setDegrees(int degrees) {
		int d = degrees = (degrees + 360) % 360;
		if (this.degrees == null) {
			this.degrees = new int[3];
			this.degrees[0] = d;
			this.degrees[1] = x;
			this.degrees[2] = y;
		} else
			this.degrees[0] = d;
	}

	/**
	 * Overwrites angle and pivot without wrapping the angle, creating the array when absent.
	 */
	private void setDegrees(int degrees, int x, int y) {
		if (this.degrees == null) {
			this.degrees = new int[] { degrees, x, y };
		} else {
			this.degrees[0] = degrees;
			this.degrees[1] = x;
			this.degrees[2] = y;
		}
	}

	/**
	 * Assumes this.degrees already exists.
	 */
	private void setDegrees(int[] degrees) {
		this.degrees[0] = degrees[0];
		this.degrees[1] = degrees[1];
		this.degrees[2] = degrees[2];
	}

	private void setDegreesOfStation(int degrees, int x, int y) {
		this.degreesStation[0] = degrees;
		this.degreesStation[1] = x;
		this.degreesStation[2] = y;
		setDegrees(degreesStation);
	}

	/**
	 * Splits the angle into a quadrant code from Tools.getExactQD and an angle inside the
	 * quadrant, using 0.017 per degree. At angle 30 with speed 8 and code 1, moveX = 8·cos(0.51) =
	 * 6.98 cut to 6 and moveY = 8·sin(0.51) = 3.9 cut to 3. Codes 5 to 8 give pure axis steps; any
	 * other code leaves both steps unchanged.
	 */
	private void resetMove() {
		if (degrees == null) {
			moveX = 0;
			moveY = speed;
		} else {
			float r = degrees[0] % 90 * 0.017F;// radian
			byte qd = Tools.getExactQD(degrees[0]);
			switch (qd) {
			case 1:
				moveX = (int) (speed * Math.cos(r));
				moveY = (int) (speed * Math.sin(r));
				break;
			case 2:
				moveX = (int) (-speed * Math.sin(r));
				moveY = (int) (speed * Math.cos(r));
				break;
			case 3:
				moveX = (int) (-speed * Math.cos(r));
				moveY = (int) (-speed * Math.sin(r));
				break;
			case 4:
				moveX = (int) (speed * Math.sin(r));
				moveY = (int) (-speed * Math.cos(r));
				break;
			case 5:
				moveX = 0;
				moveY = -speed;
				break;
			case 6:
				moveX = speed;
				moveY = 0;
				break;
			case 7:
				moveX = 0;
				moveY = speed;
				break;
			case 8:
				moveX = -speed;
				moveY = 0;
				break;
			}
		}
	}

	public int getAttack() {
		return attack;
	}

	public short getRange() {
		return range;
	}

	/**
	 * Rotates by a signed delta and wraps the result; returns false and changes nothing when the
	 * bullet has no angle.
	 */
	public boolean addDegrees(int degrees) {
		boolean isAttack = false;
		if (this.degrees != null) {
			this.degrees[0] = (this.degrees[0] + degrees + 360) % 360;
			isAttack = true;
		}
		return isAttack;
	}

	/**
	 * Unrotated bullets report 0, which the fan in addBullet uses as their base angle.
	 */
	public int getDegrees() {
		return degrees != null ? degrees[0] : 0;
	}

	/**
	 * Reads the live target each call, so moving enemies are tracked; enemies give their sprite
	 * point, decks their hit point, and any other aimType gives 0.
	 */
	public int getAimX() {
		int aimX = 0;
		switch (aimType) {
		case Tower.AT_ENEMY:
			aimX = Rank.enemy[aimIndex].s.x;
			break;
		case Tower.AT_DECK:
			aimX = Rank.deck[aimIndex].hitX;
			break;
		}
		return aimX;
	}

	public int getAimY() {
		int aimY = 0;
		switch (aimType) {
		case Tower.AT_ENEMY:
			aimY = Rank.enemy[aimIndex].s.y;
			break;
		case Tower.AT_DECK:
			aimY = Rank.deck[aimIndex].hitY;
			break;
		}
		return aimY;
	}

	/**
	 * Same lookup for a given index, still using this bullet's aimType.
	 */
	public int getAimX(int aimIndex) {
		int aimX = 0;
		switch (aimType) {
		case Tower.AT_ENEMY:
			aimX = Rank.enemy[aimIndex].s.x;
			break;
		case Tower.AT_DECK:
			aimX = Rank.deck[aimIndex].hitX;
			break;
		}
		return aimX;
	}

	public int getAimY(int aimIndex) {
		int aimY = 0;
		switch (aimType) {
		case Tower.AT_ENEMY:
			aimY = Rank.enemy[aimIndex].s.y;
			break;
		case Tower.AT_DECK:
			aimY = Rank.deck[aimIndex].hitY;
			break;
		}
		return aimY;
	}

	/**
	 * Draws the attack effect first; the clip is looked up through mottionData when a sequence is
	 * set, otherwise by curIndex directly.
	 */
	void paint() {
		if (imgIndex >= 0 && clipData != null) {
			drawAttackEffect();
			int[] curClipData = mottionData == null ? this.clipData[curIndex]
					: this.clipData[mottionData[curIndex]];
			switch (type) {
			case Data.BIU_WANDOU:
				Tools.addImage(Tools.D_BULLET, imgIndex, x, y, curClipData, anchor,
						Tools.TRANS_NONE, Data.L_BULLET, 0, scaleX, scaleY,
						degrees, null, null, 0);
				break;
			case Data.BIU_JIGUANG:
				drawJiGuang(curClipData);
				break;
			default:
				Tools.addImage(Tools.D_BULLET, imgIndex, x, y, curClipData, anchor,
						Tools.TRANS_NONE, Data.L_BULLET, scaleX, scaleY, degrees);
				break;
			}

		}
	}

	/**
	 * Tiles the clip upward in steps of h to cover 480, then draws the remainder with a shortened
	 * height: h 100 gives 4 full tiles at y to y-300 and an 80-high piece at y-400. The height is
	 * restored after, since the array is this frame's stored clip and is used again.
	 */
	private void drawJiGuang(int[] clipData) {
		int length = 480 / h;
		for (int i = 0; i < length; i++) {
			Tools.addImage(Tools.D_BULLET, imgIndex, x, y - h * i, clipData, anchor,
					Tools.TRANS_NONE, Data.L_BULLET, 0, scaleX, scaleY, degrees,
					null, null, -1);
		}
		clipData[3] = 480 % h;
		Tools.addImage(Tools.D_BULLET, imgIndex, x, y - h * length, clipData, anchor,
				Tools.TRANS_NONE, Data.L_BULLET, scaleX, scaleY, degrees);
		clipData[3] = h;
	}

	/**
	 * Queues a translucent disc and outline of radius range on layer 1501; nothing is drawn when
	 * range is 0 or less.
	 */
	void drawRange() {
		if (this.range > 0) {
			Tools.addMaskCircle(x, y, this.range, 0x20000000, 1501);
			Tools.addARC(x - range, y - range, range * 2, range * 2, 0, 360,
					false, Tools.LEFT_TOP, -1, 1501);
		}
	}

	/**
	 * Shows a 3- or 4-frame effect 10 above the target's aim point, with the frame chosen by
	 * gameTime modulo the frame count; other types draw nothing here.
	 */
	void drawAttackEffect() {
		switch (type) {
		case Data.BIU_DIAN:
			Tools.addGridImage(Tools.D_EFFECT, 0, getAimX(), getAimY() - 10, 3, 1,
					GCanvas.gameTime % 3, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
					2001);
			break;
		case Data.BIU_HUOZHU:
			Tools.addGridImage(Tools.D_EFFECT, 9, getAimX(), getAimY() - 10, 4, 1,
					GCanvas.gameTime % 4, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
					2000);
			break;
		}
	}

	/**
	 * Each case pairs a hit check that may damage and remove with a motion step. remove only takes
	 * the bullet out of Rank.bullet, so the rest of this method still runs on it that tick.
	 * AT_LINE_THROUGH_DEGREES has no motion step and stays at its launch point.
	 */
	void move() {
		switch (atkType) {
		case Data.AT_SELF:
			run_self();
			break;
		case Data.AT_LINE:
		case Data.AT_LINE_DEGREES:
			run_line();
			move_line_follow();
			break;
		case Data.AT_LINE_THROW:
			run_through();
			move_line();
			break;
		case Data.AT_LINE_RANGE:
			run_line_range();
			move_line_follow();
			break;
		case Data.AT_LINE_MORE:
			run_line_more();
			move_line_more();
			break;
		case Data.AT_LINK:
			run_link();
			move_link();
			break;
		case Data.AT_LINE_THROUGH_DEGREES:
			run_line_through_degrees();
			break;
		case Data.AT_LINE_THROW_BOMB:
			run_through_bomb();
			move_line_degrees();
			break;
		case Data.AT_LINK_RANGE:
			run_link_range();
			move_link();
			break;
		case Data.AT_LINE_THROW_DEGREES:
			run_through();
			move_line_degrees();
			break;
		}
		runCurIndex();

		if (!Tools.isDraw(x, y, 40, 40, Tools.LEFT_BOTTOM)) {
			remove();
		}
	}

	/**
	 * Wraps the index: with frameLen 3 it runs 0, 1, 2, 0; with MD_JIGUANG it runs 0 to 9.
	 */
	void runCurIndex() {
		int mottionLen = this.mottionData == null ? frameLen
				: (this.mottionData.length);
		curIndex = ++curIndex % mottionLen;
	}

	/**
	 * Returns null and logs when the index is outside Rank.bullet.
	 */
	static Bullet getBullet(int index) {
		Bullet bullet = null;
		if (index > -1 && index < Rank.bullet.size()) {
			bullet = Rank.bullet.get(index);
		} else {
			Log.v("Class Bullet", "getBullet error id = " + index);
		}
		return bullet;
	}

	/**
	 * An expanding ring whose radius is range·(curIndex+1)/frameLen plus a margin: range 90 over 3
	 * frames gives 30, 60, then 90. Each target is damaged once and dropped, and i-- after removal
	 * keeps the loop from skipping the entry that shifts into slot i. The bullet is removed on its
	 * last frame.
	 */
	private void run_self() {
		for (int i = 0; i < aimArray.size(); i++) {
			int tabInt = aimArray.get(i);
			if (Rank.enemy[tabInt].isDead()) {
				aimArray.remove(i--);
			} else if (Tools.pointAndCircle(Rank.enemy[tabInt].s.x,
					Rank.enemy[tabInt].s.y, x, y, getRange()
							* (curIndex + 1) / frameLen + Map.tileWidth / 2)) {
				hurtEnemy(Tower.AT_ENEMY, tabInt, hitEffId);
				aimArray.remove(i--);
			}
		}
		for (int i = 0; i < deckArray.size(); i++) {
			int tabInt = deckArray.get(i);
			if (Rank.deck[tabInt].isDead()) {
				deckArray.remove(i--);
			} else if (Tools.pointAndCircle(Rank.deck[tabInt].hitX,
					Rank.deck[tabInt].hitY, x, y, getRange() * (curIndex + 1)
							/ frameLen + Rank.deck[tabInt].offRange)) {
				hurtEnemy(Tower.AT_DECK, tabInt, hitEffId);
				deckArray.remove(i--);
			}
		}
		if (curIndex >= frameLen - 1) {
			remove();
		}
	}

	/**
	 * Damages only the locked target once the boxes overlap, nothing in the path.
	 */
	private void run_line() {
		if (followHit(aimX, aimY)) {
			hurtEnemy(aimType, aimIndex, hitEffId);
			remove();
		} else if (!Tools.isDraw(x, y, w, h, Tools.LEFT_BOTTOM)) {
			remove();
		}
	}

	private void move_line() {
		x += moveX;
		y += moveY;
		if (degrees != null) {
			degrees[1] = x;
			degrees[2] = y;
		}
	}

	/**
	 * Spins the sprite 40 per tick; the angle is not wrapped here.
	 */
	private void move_line_degrees() {
		x += moveX;
		y += moveY;
		if (degrees != null) {
			degrees[0] += 40;
			degrees[1] = x;
			degrees[2] = y;
		}
	}

	/**
	 * Homing step: the direction is recomputed toward the target each tick, and when the remaining
	 * gap fits within one step on both axes the bullet lands on the aim point. An axis with zero
	 * gap keeps its previous step.
	 */
	private void move_line_follow() {
		aimX = getAimX();
		aimY = getAimY() - 6;
		int w = aimX - x;
		int h = aimY - y;
		float space = (float) Math.sqrt(w * w + h * h);
		if (w != 0) {
			this.moveX = (int) (speed * w / space);
		}
		if (h != 0) {
			this.moveY = (int) (speed * h / space);
		}
		if (Math.abs(w) <= Math.abs(moveX) && Math.abs(h) <= Math.abs(moveY)) {
			x = aimX;
			y = aimY;
		} else {
			x += moveX;
			y += moveY;
		}
		if (degrees != null) {
			degrees[1] = x;
			degrees[2] = y;
		}
	}

	/**
	 * On arrival deals 50% to the target, then 50% to every live enemy and deck in the circle
	 * around the bullet, which can hit the target again.
	 */
	private void run_line_range() {
		if (followHit(aimX, aimY)) {
			hurtEnemy(aimType, aimIndex, hitEffId, 50);
			hurtRange(-1);
			remove();
		}
	}

	/**
	 * Pass-through: each captured target is damaged once on contact, and the bullet flies on until
	 * it leaves the screen.
	 */
	private void run_through() {
		for (int i = 0; i < aimArray.size(); i++) {
			int tabInt = aimArray.get(i);
			if (Rank.enemy[tabInt].isDead()) {
				aimArray.remove(i--);
			} else if (hit(Tower.AT_ENEMY, tabInt, Rank.enemy[tabInt].s.x,
					Rank.enemy[tabInt].s.y)) {
				hurtEnemy(Tower.AT_ENEMY, tabInt, hitEffId);
				aimArray.remove(i--);
			}
		}
		for (int i = 0; i < deckArray.size(); i++) {
			int tabDeck = deckArray.get(i);
			if (Rank.deck[tabDeck].isDead()) {
				deckArray.remove(i--);
			} else if (hit(Tower.AT_DECK, tabDeck, Rank.deck[tabDeck].hitX,
					Rank.deck[tabDeck].hitY)) {
				hurtEnemy(Tower.AT_DECK, tabDeck, hitEffId);
				deckArray.remove(i--);
			}
		}
	}

	/**
	 * Each contact deals 50% to the struck target plus 50% splash within range + 13 around the
	 * bullet; targets killed by the splash are pruned when the loop reaches them.
	 */
	private void run_through_bomb() {
		for (int i = 0; i < aimArray.size(); i++) {
			int tabInt = aimArray.get(i);
			if (Rank.enemy[tabInt].isDead()) {
				aimArray.remove(i--);
			} else if (hit(Tower.AT_ENEMY, tabInt, Rank.enemy[tabInt].s.x,
					Rank.enemy[tabInt].s.y)) {
				hurtEnemy(Tower.AT_ENEMY, tabInt, hitEffId, 50);
				hurtRange(13);
				aimArray.remove(i--);
			}
		}
		for (int i = 0; i < deckArray.size(); i++) {
			int tabInt = deckArray.get(i);
			if (Rank.deck[tabInt].isDead()) {
				deckArray.remove(i--);
			} else if (hit(Tower.AT_DECK, tabInt, Rank.deck[tabInt].hitX,
					Rank.deck[tabInt].hitY)) {
				hurtEnemy(Tower.AT_DECK, tabInt, hitEffId, 50);
				hurtRange(13);
				deckArray.remove(i--);
			}
		}
		if (!Tools.isDraw(x, y, 40, 40, Tools.LEFT_BOTTOM)) {
			remove();
		}
	}

	/**
	 * Queues a translucent disc and outline of radius r on layer range + 1.
	 */
	private void drawHitRange(int x, int y, int r, int range) {
		Tools.addMaskCircle(x, y, r, 0x20000000, range + 1);
		Tools.addARC(x - r, y - r, r * 2, r * 2, 0, 360, false, Tools.LEFT_TOP, -1,
				range + 1);
	}

	/**
	 * On the tick when curIndex is 2, damages each captured target whose distance to the segment
	 * from the bullet to aimX,aimY is under the margin, then removes the bullet on the last
	 * sequence entry. Needs mottionData, which initImageData sets only for BIU_JIGUANG.
	 */
	private void run_line_through_degrees() {
		if (curIndex == 2) {
			for (int i = 0; i < aimArray.size(); i++) {
				int tabInt = aimArray.get(i);
				if (Rank.enemy[tabInt].isDead()) {
					aimArray.remove(i--);
				} else if (Tools.pointToSegment(x, y, aimX, aimY,
						Rank.enemy[tabInt].s.x, Rank.enemy[tabInt].s.y) < EnemyTD.OFFRANGE) {
					hurtEnemy(Tower.AT_ENEMY, tabInt, hitEffId);
					aimArray.remove(i--);
				}
			}
			for (int i = 0; i < deckArray.size(); i++) {
				int tabDeck = deckArray.get(i);
				if (Rank.deck[tabDeck].isDead()) {
					deckArray.remove(i--);
				} else if (Tools.pointToSegment(x, y, aimX, aimY,
						Rank.deck[tabDeck].hitX, Rank.deck[tabDeck].hitY) < Rank.deck[tabDeck].offRange) {
					hurtEnemy(Tower.AT_DECK, tabDeck, hitEffId);
					deckArray.remove(i--);
				}
			}
		}
		if (curIndex >= mottionData.length - 1) {
			remove();
		}
	}

	/**
	 * Puts the beam end 480 from the bullet along its angle, using the same quadrant split as
	 * resetMove but local steps, so the bullet's own moveX and moveY are untouched. It runs before
	 * overridesXY, which later moves x,y but not aimX,aimY.
	 */
	private void move_line_through_degrees() {
		float r = degrees[0] % 90 * 0.017F;// radian
		int speed = 480;
		int moveX = 0;
		int moveY = 0;
		byte qd = Tools.getExactQD(degrees[0]);
		switch (qd) {
		case 1:
			moveX = (int) (speed * Math.cos(r));
			moveY = (int) (speed * Math.sin(r));
			break;
		case 2:
			moveX = (int) (-speed * Math.sin(r));
			moveY = (int) (speed * Math.cos(r));
			break;
		case 3:
			moveX = (int) (-speed * Math.cos(r));
			moveY = (int) (-speed * Math.sin(r));
			break;
		case 4:
			moveX = (int) (speed * Math.sin(r));
			moveY = (int) (-speed * Math.cos(r));
			break;
		case 5:
			moveX = 0;
			moveY = -speed;
			break;
		case 6:
			moveX = speed;
			moveY = 0;
			break;
		case 7:
			moveX = 0;
			moveY = speed;
			break;
		case 8:
			moveX = -speed;
			moveY = 0;
			break;
		}
		aimX = x + moveX;
		aimY = y + moveY;
	}

	/**
	 * The first live enemy touched, or else the first deck, takes full damage and ends the bullet.
	 */
	private void run_line_more() {
		touch();
		if (!Tools.isDraw(x, y, w, h, Tools.LEFT_BOTTOM)) {
			remove();
		}
	}

	private void move_line_more() {
		x += moveX;
		y += moveY;
		if (degrees != null) {
			degrees[1] = x;
			degrees[2] = y;
		}
	}

	/**
	 * Re-aims at a point 10 above the target each tick, keeps the start anchored through
	 * overridesXY, and stretches the height to the new distance.
	 */
	private void move_link() {
		aimX = getAimX();
		aimY = getAimY() - 10;
		float space = Tools.getSpace(x, y, aimX, aimY);
		int degrees = Tools.getDegrees(x, y, aimX, aimY, space);
		setDegrees(degrees, x, y);
		overridesXY();
		scaleY = space / h;
	}

	/**
	 * Checks in order: tower gone, tower not attacking, target outside the tower's range plus its
	 * margin, target dead, tower retargeted. Each removes the link, and all but the first also
	 * stop the tower sprite.
	 */
	private void run_link() {
		if (Rank.tower[(towerIndex)] == null) {
			remove();
		} else if (!(Rank.tower[(towerIndex)].s.isAttack())) {
			remove();
			Rank.tower[(towerIndex)].s.setStatus(Sprite.ST_STOP);
		} else if (!Tower.inAttackRange(getAimX(), getAimY(),
				Rank.tower[(towerIndex)].s.x,
				Rank.tower[(towerIndex)].s.y,
				Rank.tower[(towerIndex)].getRange(),
				aimType == Tower.AT_DECK ? Rank.deck[aimIndex].offRange
						: (int) (EnemyTD.OFFRANGE))) {
			remove();
			Rank.tower[(towerIndex)].s.setStatus(Sprite.ST_STOP);
		} else {
			switch (aimType) {
			case Tower.AT_DECK:
				if (Rank.deck[aimIndex].isDead()) {
					Rank.tower[(towerIndex)].s.setStatus(Sprite.ST_STOP);
					remove();
					return;
				}
				break;
			default:
				if (Rank.enemy[aimIndex].isDead()) {
					Rank.tower[(towerIndex)].s.setStatus(Sprite.ST_STOP);
					remove();
					return;
				}
				break;
			}
			// At gameSpeed 1 hurtIndex goes 0, 1, 2, 3, 4, so damage lands every fifth tick; at
			// gameSpeed 2 it goes 0, 2, 4, so every third.
			if (hurtIndex > hurtInterval) {
				hurtEnemy(aimType, aimIndex, hitEffId);
				hurtIndex = 0;
			} else {
				hurtIndex += Rank.gameSpeed;
			}
			// Runs after the damage step, so a last hit still lands on the old target.
			if (aimType != Rank.tower[(towerIndex)].aimType
					|| aimIndex != Rank.tower[(towerIndex)].aimIndex) {
				remove();
				Rank.tower[(towerIndex)].s.setStatus(Sprite.ST_STOP);
			}
		}
	}

	private void run_link_range() {
		// hurtIndex reaches 4 on the tick run_link deals damage at gameSpeed 1 or 2, so the splash
		// lands with it, centred on the aim point from the previous move_link.
		if (hurtIndex == hurtInterval + 1) {
			hurtRange(aimX, aimY, -1);
		}
		run_link();
	}

	/**
	 * The returned index stays valid only until an earlier entry of Rank.bullet is removed.
	 */
	static int addBullet(Tower tower) {
		Bullet bullet = new Bullet(tower);
		Rank.bullet.add(bullet);
		return Rank.bullet.size() - 1;
	}

	/**
	 * Spreads score bullets halfAngle apart around each bullet's own aimed angle: score 3 and
	 * halfAngle 15 give offsets -15, 0, 15; score 4 and halfAngle 10 give -15, -5, 5, 15.
	 * resetMove then turns each angle into a step.
	 */
	static void addBullet(Tower tower, int score, int halfAngle) {
		int degrees = -halfAngle * (score - 1) / 2;
		for (int i = 0; i < score; i++) {
			Bullet bullet = new Bullet(tower);
			bullet.setDegrees(halfAngle * i + degrees + bullet.getDegrees());
			bullet.resetMove();
			Rank.bullet.add(bullet);
		}
	}

	void remove() {
		Rank.bullet.remove(this);
	}

	private void touch() {
		// A bullet that hit an enemy has removed itself and hits no deck as well.
		if (!touchEnemy()) {
			touchDeck();
		}
		if (!Tools.isDraw(x, y, w, h, Tools.LEFT_BOTTOM)) {
			remove();
		}
	}

	/**
	 * Scans all enemies in index order, without the visibility check used by initAimArray, and
	 * stops at the first hit.
	 */
	private boolean touchEnemy() {
		if (Rank.enemy != null) {
			for (int i = 0; i < Rank.enemy.length; i++) {
				if (!(Rank.enemy[i].isDead())
						&& hit(Tower.AT_ENEMY, i, Rank.enemy[i].s.x,
								Rank.enemy[i].s.y)) {
					hurtEnemy(Tower.AT_ENEMY, i, hitEffId);
					remove();
					return true;
				}
			}
		}
		return false;
	}

	private void touchDeck() {
		if (Rank.deck != null) {
			for (int i = 0; i < Rank.deck.length; i++) {
				if (!(Rank.deck[i].isDead())
						&& hit(Tower.AT_DECK, i, Rank.deck[i].hitX, Rank.deck[i].hitY)) {
					hurtEnemy(Tower.AT_DECK, i, hitEffId);
					remove();
					break;
				}
			}
		}
	}

	/**
	 * Damage comes from Tower.getHurtVaule on the bullet's attack and the target's defense; the
	 * listed exceptions are printed and swallowed, so a failed hit deals no damage and the bullet
	 * carries on.
	 */
	void hurtEnemy(int aimType, int index, int effId) {
		try {
			switch (aimType) {
			case Tower.AT_ENEMY:
				Rank.enemy[index].hurt(
						Tower.getHurtVaule(getAttack(),
								Rank.enemy[index].getDefense()), effId,
						hitSound, buffId);
				break;
			case Tower.AT_DECK:
				Rank.deck[index].hurt(Tower.getHurtVaule(getAttack(),
						Rank.deck[index].defense), effId, hitSound, buffId);
				break;
			}

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Scales the damage in integer math: 37 at per 50 gives 18.
	 */
	void hurtEnemy(int aimType, int index, int effId, int per) {
		try {
			switch (aimType) {
			case Tower.AT_ENEMY:
				Rank.enemy[index].hurt(
						Tower.getHurtVaule(getAttack(),
								Rank.enemy[index].getDefense()) * per / 100,
						effId, hitSound, buffId);
				break;
			case Tower.AT_DECK:
				Rank.deck[index].hurt(Tower.getHurtVaule(getAttack(),
						Rank.deck[index].defense)
						* per / 100, effId, hitSound, buffId);
				break;
			}

		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (NoSuchFieldException e1) {
			e1.printStackTrace();
		}
	}

	void hurtRange(int effId) {
		hurtRange(x, y, effId);
	}

	void hurtRange(int aimX, int aimY, int effId) {
		hurtRangeEnemy(aimX, aimY, effId);
		hurtRangeDeck(aimX, aimY, effId);
	}

	/**
	 * Hits every live enemy within range plus half a tile of the point for 50%.
	 */
	private void hurtRangeEnemy(int aimX, int aimY, int effId) {
		if (Rank.enemy != null) {
			for (int i = 0; i < Rank.enemy.length; i++) {
				if (!(Rank.enemy[i].isDead())
						&& Tools.pointAndCircle(Rank.enemy[i].s.x,
								Rank.enemy[i].s.y, aimX, aimY, getRange()
										+ Map.tileWidth / 2)) {
					hurtEnemy(Tower.AT_ENEMY, i, effId, 50);
				}
			}
		}
	}

	/**
	 * The same for decks, with each deck's offRange as the margin.
	 */
	private void hurtRangeDeck(int aimX, int aimY, int effId) {
		if (Rank.deck != null) {
			for (int i = 0; i < Rank.deck.length; i++) {
				if (!(Rank.deck[i].isDead())
						&& Tools.pointAndCircle(Rank.deck[i].hitX,
								Rank.deck[i].hitY, aimX, aimY, getRange()
										+ Rank.deck[i].offRange)) {
					hurtEnemy(Tower.AT_DECK, i, effId, 50);
				}
			}
		}
	}

	/**
	 * Enemies are circles of half their width against a radius-1 bullet; square decks are circles
	 * too, others are rectangles centred on the hit point against a radius-15 bullet. Any other t
	 * gives false.
	 */
	boolean hit(int t, int index, int aimX, int aimY) {
		boolean isHit = false;
		switch (t) {
		case Tower.AT_ENEMY:
			isHit = Tools.circleAndCircle(x, y, 1, aimX, aimY,
					Rank.enemy[index].s.w / 2);
			break;
		case Tower.AT_DECK:
			isHit = Rank.deck[index].w == Rank.deck[index].h ? Tools
					.circleAndCircle(x, y, 1, aimX, aimY,
							Rank.deck[index].w / 2) : Tools.circleAndRect(x, y,
					15, aimX - Rank.deck[index].w / 2, aimY
							- Rank.deck[index].h / 2, Rank.deck[index].w,
					Rank.deck[index].h);
			break;
		}
		return isHit;
	}

	/**
	 * Compares a 10x10 box centred on the bullet with a 10x10 box whose corner is 5 left of and 10
	 * above the given point.
	 */
	boolean followHit(int x, int y) {
		return Tools.hit(this.x - 5, this.y - 5, 10, 10, x - 5, y - 10, 10, 10);
	}

	/**
	 * True when the 80x80 box centred on the bullet is not drawable.
	 */
	boolean outScreen() {
		return !Tools.isDraw(x - 40, y - 40, 80, 80, Tools.LEFT_TOP);
	}

}
