/*
 * Animates and draws one sprite from motion tables selected by mode. On each tick, run() first
 * applies any status queued by setStatus. It then picks a motion row and mirroring from curStatus
 * and dir, reads frame, flip and offset values through Engine, and advances the frame counter. The
 * paint methods hand the resulting curIndex, trans and sx/sy to Tools. Attack and rush animations
 * end themselves via finishAttack, while setFace and setDegrees turn the rotation toward a target
 * by a limited step per call.
 */
package com.alnebex.android_td2;

public class Sprite {

	
	public final static byte ST_STOP_DOWN = 0; // 站立
	public final static byte ST_STOP_UP = 1; // 站立
	public final static byte ST_STOP_LEFT = 2; // 站立
	public final static byte ST_STOP_RIGHT = 3; // 站立
	public final static byte ST_MOVE_DOWN = 4;
	public final static byte ST_MOVE_UP = 5;
	public final static byte ST_MOVE_LEFT = 6;
	public final static byte ST_MOVE_RIGHT = 7;
	public final static byte ST_ATTACK_DOWN = 8;
	public final static byte ST_ATTACK_UP = 9;
	public final static byte ST_ATTACK_LEFT = 10;
	public final static byte ST_ATTACK_RIGHT = 11;
	public final static byte ST_JUMP_RIGHT = 12;

	public final static byte ST_CREATEING = 15;
	public final static byte ST_PUT = 14;
	public final static byte ST_SHOW = 16;
	public final static byte ST_RUSH = 17;

	public final static byte ST_BACK = 18;
	public final static byte ST_CHANNELING = 19;

	public final static byte ST_STOP = -1; // 站立
	public final static byte ST_MOVE = -2; // 移动
	public final static byte ST_ATTACK = -3;// 攻击
	public final static byte ST_STOPTURN = -4;// 站立+转向
	public final static byte ST_ATTACKTURN = -5;// 攻击+转向
	public final static byte ST_DEADTRUN = -6;// 死亡+转向
	public final static byte ST_INCURE = -7;// 眩晕

	public final static byte DIR_UP = 0;
	public final static byte DIR_RIGHT = 1;
	public final static byte DIR_DOWN = 2;
	public final static byte DIR_LEFT = 3;
	public final static byte ST_DEAD = 13;

	public final static byte MT_NONE = 0;

	/**
	 * Column selectors for Engine.getMotinVaule; the DGX variants are the offsets read when the
	 * frame is mirrored.
	 */
	public final static byte M_CURINDEX = 0;
	public final static byte M_TRANS = 1;
	public final static byte M_FRAMETIMES = 2;
	public final static byte M_ADJUSTX = 3;
	public final static byte M_ADJUSTXDGX = 4;
	public final static byte M_ADJUSTY = 5;
	public final static byte M_ADJUSTYDGX = 6;

	boolean visible;
	int index;
	/**
	 * Draw position, rebuilt on every run() as x, y minus the current frame's adjust offsets.
	 */
	int sx, sy;
	final byte FRAME_W = 40;
	final byte FRAME_H = 40;
	byte curStatus;
	byte nextStatus;
	byte moveType;
	byte[] moveXY;
	
	private int motionLen;
	
	/**
	 * Ticks left before index advances; reloaded from the M_FRAMETIMES column only once it reaches
	 * zero.
	 */
	byte frameTimes;
	byte curIndex;
	short mode;
	short shadowImg;
	byte trans;
	byte level;
	float scale;
	int x;
	int y;
	int w;
	int h;
	int alf;
	byte rushX;
	byte rushY;
	/**
	 * Holds the angle followed by the two coordinates setFace stores; setDegrees writes into it,
	 * so it must already hold three elements.
	 */
	int[] degrees;
	byte flashMode;
	public final static byte FM_FLASH = 0;
	public final static byte FM_DEGREES = 1;
	public final static byte FM_TRANS = 2;
	public final static byte FM_CHANNELING = 3;
	public final static byte FM_DEGREESCHANNELING = 4;
	
	boolean attackFrame;
	
	final byte degreesSpeed = 20; // 每帧移动度
	/**
	 * Target angle that degrees[0] turns toward; degreesToAim compares against it.
	 */
	int nextDegrees;

	int dir;
	int faceDir;
	int offDegrees;

	boolean isGeneral;
	public Sprite(short mode) {
		this.mode = mode;
		this.index = 0;
		this.frameTimes = 0;
	}

	void setRushXY(int x, int y) {
		this.rushX = (byte) x;
		this.rushY = (byte) y;
	}

	void run() {
		// sx and sy are zeroed here because setMotionVaules accumulates offsets into them before x
		// and y are added at the end.
		this.sx = 0;
		this.sy = 0;
		// A status queued by setStatus only takes effect here, with the counters reset so the new
		// animation starts on its first frame.
		if (curStatus != nextStatus) {
			curStatus = nextStatus;
			frameTimes = 0;
			index = 0;
		}
		// attackFrame is true only for the single tick in which finishAttack ran.
		attackFrame = false;
		switch (curStatus) {
		case ST_STOP:
		case ST_CHANNELING:
			switch (dir) {
			case DIR_UP:
				this.setMotionVaules((byte) 1, false);

				break;
			case DIR_RIGHT:
				this.setMotionVaules((byte) 0, true);

				break;
			case DIR_DOWN:
				this.setMotionVaules((byte) 0, false);

				break;
			case DIR_LEFT:
				this.setMotionVaules((byte) 1, true);
				break;
			}

			// Example: a frame-time value of 3 is loaded on the first tick and counted 2, 1, 0, so
			// index advances on the third tick and the next tick loads that frame's value.
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			break;
		case ST_MOVE:
		case ST_SHOW:
			switch (dir) {
			case DIR_UP:
				this.setMotionVaules((byte) 4, true);
				break;
			case DIR_RIGHT:
				this.setMotionVaules((byte) 4, false);
				break;
			case DIR_DOWN:
				this.setMotionVaules((byte) 4, false);
				break;
			case DIR_LEFT:
				this.setMotionVaules((byte) 4, true);
				break;
			}
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			
			break;

		case ST_RUSH:
			setMotionVaules((byte) 9, false);
			if (--frameTimes <= 0) {
				// At game speed 3 the animation skips every other frame, so it finishes in about
				// half the ticks; the >= test below still catches an index that jumps past
				// motionLen.
				index += (Rank.gameSpeed == 3) ? 2 : 1;
				if (index >= motionLen) {
					finishAttack();
				}
			}
			break;

		case ST_ATTACK:
			setMotionVaules((byte) 8, false);
			if (--frameTimes <= 0) {
				index += (Rank.gameSpeed == 3) ? 2 : 1;
				if (index >= motionLen) {
					// setStatus resets index to 0, so the out-of-range index is never used to read
					// a frame.
					finishAttack();
				}
			}
			break;

		case ST_PUT:
			setMotionVaules((byte) 0, false);
			if (--frameTimes <= 0) {
				if (++index >= motionLen) {
					index = 0;
					frameTimes = 0;
				}
			}
			break;
		}

		// Statuses with no case here read no motion values, leaving the sprite drawn exactly at x,
		// y.
		sx += x;
		sy += y;

	}

	private void finishAttack() {
		switch(flashMode){
		case FM_CHANNELING:
		case FM_DEGREESCHANNELING:
			setStatus(ST_CHANNELING);
			attackFrame = true;
			break;
		default:
			setStatus(ST_STOP);
			attackFrame = true;
			break;
		}
	}

	void setMotionVaules(byte state, boolean mir) {
		curIndex = Engine.getMotinVaule(mode, state, M_CURINDEX, index);
		// Mirroring flips only the lowest bit of the table's flip value.
		trans = (byte) (mir ? Engine.getMotinVaule(mode, state, M_TRANS, index) ^ 1
				: Engine.getMotinVaule(mode, state, M_TRANS, index));
		sx += Engine.getMotinVaule(mode, state, mir ? this.M_ADJUSTXDGX
				: this.M_ADJUSTX, index)
				* -1;
		sy += Engine.getMotinVaule(mode, state, this.M_ADJUSTY, index) * -1;
		// A nonzero frameTimes is kept, so the frame's duration is read only once per frame rather
		// than on every tick.
		if (frameTimes <= 0) {
			frameTimes = Engine
					.getMotinVaule(mode, state, M_FRAMETIMES, index);
		}
		motionLen = Engine.getMotionLength(mode, state);
	}

	/**
	 * Same as setMotionVaules but always reads frame 0, whatever the current index is.
	 */
	private void setMotionVaulesZero(byte state, boolean mir) {
		curIndex = Engine.getMotinVaule(mode, state, M_CURINDEX, 0);
		trans = (byte) (mir ? Engine.getMotinVaule(mode, state, M_TRANS, 0) ^ 1
				: Engine.getMotinVaule(mode, state, M_TRANS, 0));
		sx += Engine.getMotinVaule(mode, state,
				mir ? this.M_ADJUSTXDGX : this.M_ADJUSTX, 0)
				* -1;
		sy += Engine.getMotinVaule(mode, state, this.M_ADJUSTY, 0) * -1;
		if (frameTimes <= 0) {
			frameTimes = Engine.getMotinVaule(mode, state, M_FRAMETIMES, 0);
		}
		motionLen = Engine.getMotionLength(mode, state);
	}

	void setStatus(byte st) {
		index = 0;
		nextStatus = st;
	}
	

	/**
	 * Returns the stored array unchanged when offDegrees is 0; otherwise returns a shifted copy,
	 * leaving the field untouched. Example: 350 with offset 20 gives (350+20+360)%360 = 10.
	 */
	private int[] resiveDegrees(int[] degrees){
		if (offDegrees != 0) {
			if (degrees == null) {
				degrees = null;
			} else {
				degrees = new int[] {
						(degrees[0] + offDegrees + 360) % 360, degrees[1], degrees[2] };
			}
		}
		return degrees;
	}
	
	void paint(int drawLevel) {
		if (visible) {
			if (Data.spriteClipData[mode] == null) {
				// With no clip data the whole image is drawn, shifted right by half of w and
				// anchored at its bottom centre.
				Tools.addImage(Tools.D_SPRITE, mode, sx + w /2, sy, alf, scale, scale,Tools.HCENTER_BOTTOM, Tools.TRANS_NONE,drawLevel,null);
			} else if (Data.spriteFrameData[mode] == null) {
				int[] clip = Tools
						.changeClipData(Data.spriteClipData[mode][curIndex]);
				Tools.addImage(Tools.D_SPRITE, mode, sx + clip[2]/2, sy, alf, scale,scale,Data.spriteClipData[mode][curIndex],  Tools.HCENTER_BOTTOM,
						trans == 0 ? Tools.TRANS_NONE : Tools.TRANS_HORIZONTAL, drawLevel,degrees);
			} else {
				short[] size = Tools
						.getFrameSize(Data.spriteFrameData[mode][curIndex]);
				Tools.addFrame(Tools.D_SPRITE, mode, Data.spriteFrameData[mode],
						Data.spriteClipData[mode], sx + size[0]/2, sy, curIndex,
						trans != 0, Tools.HCENTER_BOTTOM, drawLevel, alf, scale, degrees,new int[]{sx + size[0]/2, sy});
			}
			// The shadow is drawn at x, y, so motion offsets do not move it.
			drawShandow();
		}
	}
	
	/**
	 * Splits the clip list into three equal blocks and selects one block by the level field.
	 * Example: 30 clips, level 2, frame 4 gives 2*10+4 = 24; results above the clip count are
	 * printed and give 0.
	 */
	int getUpdateTowerIndex(int curIndex){
		int i;
		int len = Data.spriteClipData[mode].length;
		int frameLen = len / 3;
		if (level * frameLen + curIndex > len) {
			i = 0;
			System.out
					.println("Sprite[getUpdateTowerIndex] error!!! >> curIndex =  "
							+ curIndex + ", level = " + level);
		} else {
			i = Math.min(len, level * frameLen + curIndex);
		}
		return i;
	}

	void paint(int level,int drawLevel) {
		// The base is queued before the sprite so it lies beneath it on the same draw level.
		drawBase(drawLevel);
		int curIndex = Data.spriteClipData[mode] == null ? 0 : getUpdateTowerIndex(this.curIndex);
		if (visible) {
			if (Data.spriteClipData[mode] == null) {
				Tools.addImage(Tools.D_SPRITE, mode, sx, sy, Tools.LEFT_BOTTOM, Tools.TRANS_NONE,drawLevel);
			} else if (Data.spriteFrameData[mode] == null) {
				Tools.addImage(Tools.D_SPRITE, mode, sx, sy, alf, scale, scale,Data.spriteClipData[mode][curIndex],  Tools.LEFT_BOTTOM,
						trans == 0 ? Tools.TRANS_NONE : Tools.TRANS_HORIZONTAL, drawLevel,resiveDegrees(degrees));
			} else {
				Tools.addFrame(Tools.D_SPRITE, mode, Data.spriteFrameData[mode],
						Data.spriteClipData[mode],sx, sy, curIndex, trans != 0, Tools.LEFT_BOTTOM,
						drawLevel,alf, scale, resiveDegrees(degrees), null);
			}
		}
	}

	void drawBase(int layer) {
		int baseImg = -1;
		switch (mode) {
		case 0: baseImg = 60; break;
		case 1: baseImg = 61; break;
		case 4: baseImg = 63; break;
		case 10: baseImg = 64; break;
		case 11: baseImg = 65; break;
		}
		if (baseImg != -1) {
			Tools.addImage(Tools.D_RANK, baseImg, this.x, this.y, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,layer);
		}
	}

	void setFace(int x, int y) {
		switch(flashMode){
		case FM_DEGREES:
		case FM_DEGREESCHANNELING:
			// The angle runs from this sprite's x, y to the target point; the other modes leave
			// the rotation alone.
			int[] nextDegrees = new int[]{ Tools.getDegrees(this.x, this.y, x, y),this.x,this.y};
			this.setDegrees(nextDegrees);
			break;
		}
	}

	private void setDegrees(int[] nextDegrees) {
		this.nextDegrees = nextDegrees[0];
		this.degrees[1] = nextDegrees[1];
		this.degrees[2] = nextDegrees[2];
		// Picks the shorter way round and moves at most 20 times the game speed per call. Example
		// at speed 1: going from 10 to 300 gives off 290, so the angle decreases to -10, which
		// wraps to 350; going from 350 to 10 gives off -340, within the step of wrapping, so it
		// snaps to 10.
		int off = nextDegrees[0] - this.degrees[0];
		int degreesSpeed = this.degreesSpeed * Rank.gameSpeed;
		if (Math.abs(off) > degreesSpeed && Math.abs(off) < 360 - degreesSpeed) {
			if (off < 0) {
				if (off <= -180) {
					this.degrees[0] += degreesSpeed;
				} else {
					this.degrees[0] -= degreesSpeed;
				}
			} else if (off > 0) {
				if (off > 180) {
					this.degrees[0] -= degreesSpeed;
				} else {
					this.degrees[0] += degreesSpeed;
				}
			}
		} else {
			this.degrees[0] = nextDegrees[0];
		}
		this.degrees[0] = (this.degrees[0] + 360 ) % 360;
	}
	
	void drawAttackEffect(int space, int drawLevel) {
		if (isAttack()) {
			switch (mode) {
			case 3:
				if (isAttack()) {
					int[] effXY = new int[]{ this.x, this.y - 10};
					int[] index = new int[]{0,1,2,1};
					// Cycles effect cells 0,1,2,1 with the game clock, ten pixels above the
					// sprite.
					Tools.addGridImage(Tools.D_EFFECT, 0, effXY[0], effXY[1], (byte) 3, (byte) 1, index[GCanvas.gameTime%4],(byte) 0,
							Tools.HCENTER_VCENTER, Tools.TRANS_NONE,Data.L_EFECT);
				}
				break;
			case 4:
				if (curStatus != ST_CHANNELING) {
					break;
				}
				// The effect sits space pixels out along the current rotation, changing cell every
				// two ticks.
				int [] offXY = Tools
						.getDegreesXYOfSpace(degrees == null ? 0 : degrees[0], space);
				if (isAttack()) {
					Tools.addGridImage(Tools.D_EFFECT, 9, this.x + offXY[0],
							this.y + offXY[1], (byte) 4, (byte) 1, GCanvas.gameTime / 2 % 4,(byte) 0,Tools.HCENTER_VCENTER, Tools.TRANS_NONE,Data.L_EFECT);
				}
				break;
			case 11:
				if (curStatus == ST_ATTACK) {
				}
				break;
			}
		}
		
		
	}

	void drawShandow() {
		if (shadowImg > 0) {
			Tools.addImage(Tools.D_RANK, shadowImg, x, y, (byte) 0, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,0,null);
		}

	}

	/**
	 * Channeling counts as attacking, so channeling sprites also draw attack effects.
	 */
	boolean isAttack() {
		return (curStatus == ST_ATTACK || curStatus == ST_CHANNELING || curStatus == ST_ATTACKTURN);
	}

	/**
	 * Always true outside the rotating flash modes; within them, true only once the turn has fully
	 * reached nextDegrees.
	 */
	boolean degreesToAim() {
		boolean aimto = true;
		switch (flashMode) {
		case FM_DEGREES:
		case FM_DEGREESCHANNELING:
			aimto = (degrees[0] == nextDegrees);
			break;
		}
		return aimto;
	}

	boolean endThisState(byte state, byte mottionState) {
		boolean endThisState = false;
		if (curStatus == state) {
			int mottionLen = Engine.getMotionLength(mode, mottionState);
			// True from the last frame on; example: a motion of 6 frames reports true once index
			// reaches 5.
			if (index >= mottionLen - 1) {
				endThisState = true;
			}
		}
		return endThisState;
	}

}
