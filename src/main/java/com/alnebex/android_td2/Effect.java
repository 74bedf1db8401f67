/*
 * Keeps running sprite animations and scripted effect groups, and advances them one frame per
 * call. Each effect is an int[13] whose slots are named by the EFT_ constants. The addEffect
 * overloads append one to EffectV, and drawEffect steps its motion frames from
 * Data.effectMotionData, draws it by one of three paths, and repeats or removes it through sub.
 * Groups are int[6] entries in EffectGroupV whose frame counter is matched against
 * Data.effectGroupScript to spawn effects, remove flagged ones, shake or flash the screen, or end
 * the group.
 */
package com.alnebex.android_td2;

import java.util.Vector;

/**
 * 特效类
 */
public final class Effect {
	static final int EFFECTMAX = 400;
	public static final byte EFT_X = 0;
	public static final byte EFT_Y = 1;
	public static final byte EFT_INDEX = 2;
	public static final byte EFT_TYPE = 3;
	public static final byte EFT_TRANS = 4;
	public static final byte EFT_LEVEL = 5;
	public static final byte EFT_FRAME = 6;
	public static final byte EFT_COUNT = 7;
	public static final byte EFT_DELFLAG = 8;
	public static final byte EFT_DELAY = 9;
	public static final byte EFT_TIME = 10;
	public static final byte EFT_DEGREES = 11;
	public static final byte EFT_SCALE = 12;
	
	
	/**
	 * These 400 arrays are handed out in turn by the nine-argument addEffect, wrapping to 0 after
	 * the last. A slot is reused whether or not its earlier effect is still in EffectV.
	 */
	static int[][] tempEffect = new int[EFFECTMAX][13];
	static int curEffect;
	public static Vector<int[]> EffectV = new Vector<int[]>();

	
	/**
	 * 绘制EFFECT
	 */
	public static void drawEffect() {
		for (int i = 0; i < EffectV.size(); i++) {
			int temp[] = EffectV.elementAt(i);
			// An effect waits EFT_DELAY calls before its first frame.
			if (temp[EFT_DELAY] > 0) {
				temp[EFT_DELAY]--;
				continue;
			}

			// 获取采集项
			short type = (short) temp[EFT_TYPE];
			byte motion[][] = Data.effectMotionData[type][0];
			// Past the last motion frame, the effect idles and counts until EFT_TIME, and then sub
			// decides whether it repeats or is removed.
			if (temp[EFT_INDEX] >= motion.length) {
				temp[EFT_INDEX]++;
				if (temp[EFT_INDEX] >= temp[EFT_TIME]) {
					i = sub(temp, i);
				}
				continue;
			}

			imgID = type;
			if(Tools.getImage(Tools.D_EFFECT, imgID) == null){
				EffectV.removeElementAt(i);
				continue;
			}
				
			// 获取层次
			int drawLevel = temp[EFT_LEVEL];
			int index = Tools.getMotionValue(motion[temp[EFT_INDEX]], Tools.MOTION_ID);
			int s = Tools.getMotionValue(motion[temp[EFT_INDEX]], Tools.MOTION_TRANS);
			// Mirroring flips bit 0 of the frame's transform, and the draws below then use the
			// right-side offset.
			if(temp[EFT_TRANS] == 1){
				s ^= 1;
			}
			byte trans = (byte)s;
			int dx = Tools.getMotionValue(motion[temp[EFT_INDEX]], Tools.MOTION_OFF_LEFT);
			int mirrorDx = Tools.getMotionValue(motion[temp[EFT_INDEX]], Tools.MOTION_OFF_RIGHT);
			int dy = Tools.getMotionValue(motion[temp[EFT_INDEX]], Tools.MOTION_OFF_TOP);
			float scaleFloat = ((float)temp[EFT_SCALE])/100;
			// Three paths: without clip data the whole image is drawn; with clip data but no frame
			// data one clip is drawn with optional scaling; otherwise a composite frame is drawn.
			if (Data.effectClipData[type] == null) {
				Tools.addImage(Tools.D_EFFECT, imgID, temp[EFT_X] + (temp[EFT_TRANS] != 0 ? -mirrorDx : -dx), temp[EFT_Y] + (-dy), Tools.LEFT_BOTTOM, trans, drawLevel); 
			} else {
				if(Data.effectFrameData[type] == null){
					int addX = 0;
					int addY = 0;
					if(scaleFloat > 0){
						int m[] = Tools.changeClipData(Data.effectClipData[type][index]);
						// EFT_SCALE is a percentage, and the offsets recentre the shrunk clip. For
						// example, width 100 at scale 50 gives addX = (100-50)/2 = 25.
						addX = ((m[2] - m[2] * temp[EFT_SCALE] / 100) / 2);
						addY = -((m[3] - m[3] * temp[EFT_SCALE] / 100) / 2);
					}
					Tools.addImage(Tools.D_EFFECT, imgID, temp[EFT_X] + (temp[EFT_TRANS] != 0 ? -mirrorDx : -dx) + addX, temp[EFT_Y] + (-dy) + addY, 
							0, scaleFloat, scaleFloat, 
							Data.effectClipData[type][index], Tools.LEFT_BOTTOM, trans, drawLevel, new int[]{temp[EFT_DEGREES], temp[EFT_X], temp[EFT_Y]});
				}else{
					Tools.addFrame(Tools.D_EFFECT, 
							imgID, 
							Data.effectFrameData[type], 
							Data.effectClipData[type], 
							temp[EFT_X] + (temp[EFT_TRANS] != 0 ? -mirrorDx : -dx), 
							temp[EFT_Y] + (-dy), 
							index, 
							trans != 0 ? true : false, 
							Tools.LEFT_BOTTOM, 
							drawLevel, 
							0, 
							0, 
							new int[]{temp[EFT_DEGREES], temp[EFT_X], temp[EFT_Y]},
							null);
				}
			}
			// EFT_FRAME is loaded with the frame's delay whenever it reaches 0. A delay of 3 keeps
			// a frame for 3 calls.
			if (temp[EFT_FRAME] <= 0)
				temp[EFT_FRAME] = Tools.getMotionValue(motion[temp[EFT_INDEX]],
						Tools.MOTION_DELAY);
			if (--temp[EFT_FRAME] <= 0) {
				// A cycle ends at the larger of EFT_TIME and the motion length.
				if (++temp[EFT_INDEX] >= Math.max(temp[EFT_TIME],
						motion.length)) { // 完成一循环
					i = sub(temp, i);
				}
			}
		}
	}
	
	/**
	 * A count of -1 loops forever. Otherwise the count drops by one, and at 0 the effect is
	 * removed and i-1 is returned, so the caller's i++ visits the element that moved into this
	 * slot. The default count of 1 plays once.
	 */
	private static int sub(int[] temp, int i) {
		if (temp[EFT_COUNT] == -1) {
			temp[EFT_INDEX] = 0;
		} else {
			if (--temp[EFT_COUNT] == 0) {
				EffectV.removeElementAt(i);
				i--;
			} else {
				temp[EFT_INDEX] = 0;
			}
		}
		return i;
	}

	public static void addEffect(int x, int y, int type, int isMirror,
			int drawLevel) {
		addEffect(x, y, type, isMirror, drawLevel, 1, -1, 0, 0);
	}
	
	public static void addEffect(int x, int y, int type, int isMirror,
			int drawLevel, int count, int delFlag, int delay, int time){
		tempEffect[curEffect][EFT_X] = x;
		tempEffect[curEffect][EFT_Y] = y;
		tempEffect[curEffect][EFT_INDEX] = 0;
		tempEffect[curEffect][EFT_TYPE] = type;
		tempEffect[curEffect][EFT_TRANS] = isMirror;
		tempEffect[curEffect][EFT_LEVEL] = drawLevel;
		tempEffect[curEffect][EFT_FRAME] = 0;
		tempEffect[curEffect][EFT_COUNT] = count;
		tempEffect[curEffect][EFT_DELFLAG] = delFlag;
		tempEffect[curEffect][EFT_DELAY] = delay;
		tempEffect[curEffect][EFT_TIME] = time;
		tempEffect[curEffect][EFT_DEGREES] = 0;
		tempEffect[curEffect][EFT_SCALE] = 0;
		EffectV.addElement(tempEffect[curEffect]);
		if(++curEffect >= EFFECTMAX) curEffect = 0;
	}
	
	public static void addEffect(int x, int y, int type, int degrees, int scale, int isMirror,
			int drawLevel) {
		addEffect(x, y, type, isMirror, drawLevel, 1, -1, 0, 0, degrees, scale);
	}
	
	/**
	 * Allocates a fresh array instead of a pool slot; EFT_INDEX and EFT_FRAME start at 0 in the
	 * new array.
	 */
	public static void addEffect(int x, int y, int type, int isMirror,
			int drawLevel, int count, int delFlag, int delay, int time, int degrees, int scale) {
		int[] t = new int[13];
		t[EFT_X] = x;
		t[EFT_Y] = y;
		t[EFT_TYPE] = type;
		t[EFT_TRANS] = isMirror;
		t[EFT_LEVEL] = drawLevel;
		t[EFT_COUNT] = count;
		t[EFT_DELFLAG] = delFlag;
		t[EFT_DELAY] = delay;
		t[EFT_TIME] = time;
		t[EFT_DEGREES] = degrees;
		t[EFT_SCALE] = scale;
		EffectV.addElement(t);
	}
	
	/**
	 * Walks backward so that each removal shifts only entries that have already been checked.
	 */
	public static void removeEff(int flag){
		for(int i=EffectV.size()-1; i>=0; i--){
			int temp[] = EffectV.elementAt(i);
			if(temp[EFT_DELFLAG] != flag)
				continue;
			EffectV.removeElementAt(i);
		}
	}
	
	public static Vector EffectGroupV = new Vector();
	private static final byte EG_ADDCOMEFT = 0;//添加普通特效
	private static final byte EG_ADDSPEEFT = 1;//添加特殊特效
	private static final byte EG_REMOVEEFT = 3;//删除特效
	private static final byte EG_ADDGRAIN = 2;	//添加颗粒
	private static final byte EG_REMOVEGRAIN = 4;//删除颗粒
	private static final byte EG_BLINK = 5;//闪光
	private static final byte EG_SHANKE = 6;//摇晃
	private static final byte EG_END = 7;//效果组结束
	public static final byte EFTGROUP_PILLARFOUNTAIN = 0;//喷泉柱
	public static final byte EFTGROUP_THUNDER = 1;//雷电
	public static final byte EFTGROUP_PILLARBOMB = 2;//爆炸柱
	/**
	 * Layout: [0] x, [1] y, [2] frame counter, [3] script id, [4] mirror flag, [5] draw layer.
	 */
	public static void addEffectGroup(int x, int y, int type, int isMirror, int drawLevel){
		int []group = new int[6];
		group[0] = x;
		group[1] = y;
		group[2] = 0;
		group[3] = type;
		group[4] = isMirror;
		group[5] = drawLevel;
		EffectGroupV.addElement(group);
	}
	
	static short imgID = 0;
	public static void runEffectGroup(){
		for(int i=0; i<EffectGroupV.size(); i++){
			int temp[] = (int[])EffectGroupV.elementAt(i);
			//获取效果组
			short group[][] = Data.effectGroupScript[temp[3]];
			boolean isMir = temp[4] == 1 ? true : false;
			int drawLevel = temp[5];
			for(int j=0; j<group.length; j++){
				int order = group[j][0];
				int frameIn = group[j][1];
				// A script row fires on the group frame equal to its [1], and several rows can
				// fire on the same frame.
				if(temp[2] == frameIn){
					switch(order){
					case EG_ADDCOMEFT:{
						int eftType = group[j][2];
						// A mirrored group negates x offsets and inverts each row's own mirror
						// flag.
						int addx = temp[0] + (isMir ? -1 : 1) * group[j][3];
						int addy = temp[1] + group[j][4];
						boolean mir = (group[j][5] == 1) ^ isMir;
						int dl = drawLevel + group[j][6];
						Effect.addEffect(addx, addy, eftType, mir ? 1 : 0, dl);
						break;
					}
					case EG_ADDSPEEFT:{
						int eftType = group[j][2];
						int addx = temp[0] + (isMir ? -1 : 1) * group[j][3];
						int addy = temp[1] + group[j][4];
						boolean mir = (group[j][5] == 1) ^ isMir;
						int dl = drawLevel + group[j][6];
						int count = group[j][7];
						int flag = group[j][8];
						int delay = group[j][9];
						int time = group[j][10];
						Effect.addEffect(addx, addy, eftType, mir ? 1 : 0, dl, count, flag, delay, time);
						break;
						}
					case EG_REMOVEEFT:
						int flag = group[j][2];
						removeEff(flag);
						break;
					case EG_SHANKE:
						int shakeTime = group[j][2];
						int shakeWave = group[j][3];
						Engine.shakeTime = shakeTime;
						Engine.shakeWave = shakeWave;
						break;
					case EG_BLINK:
						int flashTimeBlink = group[j][2];
						int alfBlink = group[j][3];
						Engine.setScreenFlash(alfBlink, flashTimeBlink);
						break;
					case EG_END:
						// Steps i back so the group now at this index is not skipped.
						EffectGroupV.removeElementAt(i--);
						break;
					}
				}
			}
			// The counter advances once per call, which sets the pace of the script.
			temp[2]++;
		}
	}
}
