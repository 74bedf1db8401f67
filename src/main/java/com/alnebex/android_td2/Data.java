/*
 * Loads game resources from pack files and holds the game's shared constants. Animation data for
 * sprites, effects and heads goes into static arrays here, and database tables go into Engine's
 * arrays and this class's tables. openPack reads a pack header into the shared static files and
 * offsetArray. Each loader calls openPack first, reads entries in forward order, then sets both
 * fields to null, which is why the loaders are synchronized. getSpecialData reads one animation
 * entry by dispatching on its section tags to readClipData, readFrameData and readMotionData.
 */
package com.alnebex.android_td2;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

public final class Data {
	
	final static short L_BG = 0;
	final static short L_ROLE = 1000;
	final static short L_BULLET = 1500;
	final static short L_EFECT = 2000;
	final static short L_FG = 3000;
	final static short L_MASK = 4000;
	final static short L_INTERFACE = 5000;
	final static short L_TALK = 6000;
	final static short L_INFO = 7000;
	final static short L_MAX = 8000;

	/* EventType */
	public final static byte EVENT_TEACHRANK = 0; //教学
	/**
	 * Values 4 and 7 are not assigned among these event types.
	 */
	public final static byte EVENT_SPEAR = 1;//矛
	public final static byte EVENT_MAGIC = 2;//法杖
	public final static byte EVENT_BOW = 3;//弓
	public final static byte EVENT_BOOK = 5;//魔典
	public final static byte EVENT_WORD = 6;//剑
	public final static byte EVENT_BUYEQUIP = 8;//强化购买
	public final static byte EVENT_EQUIP = 9;//强化
	public final static byte EVENT_BUYHERO = 10;//英雄商店
	public final static byte EVENT_TEAM = 11;//英雄阵容
	public final static byte EVENT_TRAIN = 12;//培训
	public final static byte EVENT_ENDLESS = 13;//无尽
	public final static byte EVENT_TRIALS = 14;//试炼
	public final static byte EVENT_FIRSTRANK = 15;//开始第一关
	public final static byte EVENT_ADDMONEY = 16;//引导送金
	public final static byte EVENT_ADDHP = 17;
	public final static byte EVENT_RANK02 = 18;//引导送垫子 第2关
	public final static byte EVENT_RANK03 = 19;//引导送黑精灵 第3关
	public final static byte EVENT_RANK17 = 20;//引导送瞄准 第17关
	public final static byte EVENT_RANK07 = 21;//引导送传授 第7关，封印 第14关
	public final static byte EVENT_HEROTEAM = 22;// 魔法阵
	public final static byte EVENT_CHOOSEDIF = 23;// 第一次进入选择难度层
	
	/* pak entry names */
	static String[] files;
	/**
	 * Cumulative end offset of each entry, counted from the first byte after the pack header.
	 * Entry i spans from offsetArray[i-1] (0 for the first entry) to offsetArray[i].
	 */
	static int[] offsetArray;
	static boolean dropTeachCard = true;
	/**
	 * Indices into the four-slot array returned by getSpecialData.
	 */
	final static byte DATA_CLIP = 0;
	final static byte DATA_FRAME = 1;
	final static byte DATA_MOTION = 2;
	final static byte DATA_OFFSET = 3;

	/**
	 * Indexed first by the entry's numeric name. Motion arrays add a state level of up to 20
	 * slots, with 7 bytes per step.
	 */
	static byte[][][] headClipData;
	static byte[][][] headFrameData;
	static byte[][][][] headMotionData;

	static byte[][][] spriteClipData;
	static byte[][][] spriteFrameData;
	static byte[][][][] spriteMotionData;
	
	static byte[][][] effectClipData;
	static byte[][][] effectFrameData;
	static byte[][][][] effectMotionData;
	static short[][][] effectGroupScript;
	
	public final static byte BIU_WANDOU = 0;
	public final static byte BIU_DIAN = 1;
	public final static byte BIU_YUMI = 2;
	public final static byte BIU_HUODOU = 3;
	public final static byte BIU_JIGUANG = 4;
	public final static byte BIU_YEZI = 5;
	public final static byte BIU_ICE = 6;
	public final static byte BIU_YELLOWSTAR = 7;
	public final static byte BIU_BLUESTAR = 8;
	public final static byte BIU_HUOZHU = 9;
	public final static byte BIU_LVQIU = 10;
	public final static byte BIU_FIRENOVA1 = 11;
	public final static byte BIU_FIRENOVA2 = 12;
	public final static byte BIU_FIRENOVA3 = 13;
	public final static byte BIU_ICENOVA1 = 14;
	public final static byte BIU_ICENOVA2 = 15;
	public final static byte BIU_ICENOVA3 = 16;
	static short curMapFileName;
	/**
	 * Coarser than Math.PI, so angles computed with it differ slightly from the library constant.
	 */
	public final static float  PI = 3.14f;
	
	public final static byte EFF_DIAN = 0;
	public final static byte EFF_HIT = 1;
	public final static byte EFF_ICENOVA = 2;
	public final static byte EFF_FIRENOVA = 3;
	public final static byte EFF_ICE = 4;
	public final static byte EFF_JIGUANGHIT = 5;
	public final static byte EFF_YELLOWSTAR = 10;
	public final static byte EFF_BLUESTAR = 11;
	public final static byte EFF_HUOZHU = 9;
	public final static byte EFF_FIRENOVAHIT = 15;
	public final static byte EFF_ICENOVAHIT = 16;
	public final static byte EFF_JIGUANGSTART = 24;
	public final static byte EFF_JIGUANGSTART_H = 25;
	public final static byte EFF_YUMI = 14;
	public final static byte EFF_LVQIU = 12;
	public final static byte EFF_YEZI = 20;
	final static byte DK_DROPLEVEL = 0;
	final static byte DK_DROPODDS = 1;
	public final static byte AT_SELF_ONLY = 0;
	public final static byte AT_SELF = 1;
	public final static byte AT_LINE = 2;
	public final static byte AS_NON = 0;
	public final static byte AS_APPEAR = 1;
	public final static byte AT_LINE_THROW = 3;
	public final static byte AT_LINE_RANGE = 4;
	public final static byte AT_LINE_MORE = 5;
	public final static byte AT_LINK = 6;
	public final static byte AT_LINE_DEGREES = 7;			//角度
	public final static byte AT_LINE_THROUGH_DEGREES = 8;	//穿透角度
	public final static byte AT_LINE_THROW_BOMB = 9;		//爆炸地雷
	public final static byte AT_LINK_RANGE = 10;			//范围连击
	public final static byte AT_LINE_THROW_DEGREES = 11;	//投掷角度
	
	
	/**
	 * Rows are addressed by the rank id stored in each record rather than by read order. rankTime
	 * uses the same index.
	 */
	static short[][] unlockTower;
	
	static short[] rankTime; //关卡时间
	public final static byte POS_X = 0;
	public final static byte POS_Y = 1;

	public final static byte B_SEASON_TO_MENU = 0;
	public final static byte B_SEASON_TO_HELP = 2;
	public final static byte B_SEASON_TO_LEFT = 3;
	public final static byte B_SEASON_TO_RIGHT = 4;
	public final static byte B_SEASON_TO_RANKCHOOSE = 5;
	
	public final static byte B_RANKCHOOSE_TO_LEFT = 10;
	public final static byte B_RANKCHOOSE_TO_RIGHT = 11;
	public final static byte B_RANKCHOOSE_TO_SEASON = 12;
	public final static byte B_RANKCHOOSE_TO_START = 14;
	public final static byte B_RANKCHOOSE_TO_HELP = 13;
	public final static byte B_RANKCHOOSE_TO_RANK = 6;
	
	public final static byte BUFF_SLOW = 1;
	public final static byte BUFF_POISON = 2;
	public final static byte BUFF_HOLD = 3;
	public final static byte BUFF_FIRE = 4;
	public final static byte BUFF_MAX = 8;
	public final static byte PERFRAME = 24;

	/**
	 * Column indices of an Engine.buffData row. initBuffData reads the type first but stores it in
	 * the last column.
	 */
	public final static byte BUFFDATA_VALUE = 0;
	public final static byte BUFFDATA_TIME = 1;
	public final static byte BUFFDATA_INTERVAL = 2;
	public final static byte BUFFDATA_TYPE = 3;
	

	public final static byte B_MENU_TO_SEASON   = 0x01;
	public final static byte B_MENU_MORE   = 0x07;
	public final static byte B_MENU_MUSIC  = 0x08;
	public final static byte B_MENU_SOUND  = 0x09;
	public final static byte B_MENU_CHOOSEBOSS = 0x0f;
	public final static byte B_MENU_HELP  = 0x15;
	public final static byte B_MENU_ABOUT  = 0x16;
    
	public final static byte B_HELP_MENU = 0x17;
	public final static byte B_HELP_LEFT   = 0x18;
	public final static byte B_HELP_RIGHT  = 0x19;
    
	public final static byte B_CHOOSEBOSS_LEFT   = 0x10;
	public final static byte B_CHOOSEBOSS_RIGHT  = 0x11;
	public final static byte B_CHOOSEBOSS_HELP  = 0x12;
	public final static byte B_CHOOSEBOSS_RANK  = 0x13;
	public final static byte B_CHOOSEBOSS_MENU  = 0x14;
    
	public final static byte B_MENU_EXIT  = 0x24;
	public final static byte B_ABOUT_MENU  = 0x20;

	public final static byte B_MENU_STEP  = 0x21;
	public final static byte B_SOUND_OPEN   = 0x22;
	public final static byte B_SOUND_CLOSE   = 0x23;
    
    
	public final static byte B_RANK_STOP   = 0x1e;
	public final static byte B_RANK_SPEED   = 0x1d;
	public final static byte B_RANK_MIDMENU = 0x1c;
	public final static byte B_RANK_SHOP   = 0x1f;
	public final static byte B_RANK_SHOP2   = 0x25;
	public final static byte B_RANK_CARDPANEL   = 0x26;
    
	public final static byte C_MONEY = 0x00;
	public final static byte C_RANDOM = 0x01;
	public final static byte C_DAMAGE = 0x02;
	public final static byte C_UPGRADE = 0x03;
	public final static byte C_HEAL= 0x04;
	public final static byte C_ITEMMAX= 0x05;

	public final static byte TILESIZE= 48;
	
	/**
	 * 39 rows of five values, indices 0 to 38, which is the same range as the B_ constants (0x00
	 * to 0x26).
	 */
	static short[][] buttonData = new short[][]{
		{0, 0, 50, 50, 0},
		{163, 190, 167, 50, 0},
		{430, 0, 50, 50, 0},
		{10, 150, 50, 50, 10},
		{420, 150, 50, 50, 10},
		{84, 96, 304, 205, 2},
		{128, 80, 224, 180, 0},
		{422, 265, 51, 51, 0},
		{425, 55, 55, 40, 0},
		{425, 95, 55, 40, 0},
			{10, 150, 50, 50, 10},
			{420, 150, 50, 50, 10},
			{0, 0, 50, 50, 0},
			{430, 0, 50, 50, 0},
			{180, 260, 118, 46, 0},
			{163, 240, 167, 50, 0},
			{10, 150, 50, 50, 0},
			{420, 150, 50, 50, 0},
			{430, 0, 50, 50, 0},
			{128, 80, 224, 180, 0},
			{0, 0, 50, 50, 0},
			{425, 135, 55, 40, 0},
			{425, 175, 55, 40, 0},
			{0, 0, 50, 50, 0},
			{10, 150, 50, 50, 0},
			{420, 150, 50, 50, 0},
			{709, 283, 89, 58, 0},
			{709, 347, 89, 60, 0},
			{435, 277, 40, 40, 0},
			{353, 277, 40, 40, 0},
			{394, 277, 40, 40, 0},
			{0, 0, 40, 80, 0},
			{0, 0, 50, 50, 0},
			{425, 0, 55, 55, 0},
			{0, 280, 100, 40, 0},
			{380, 280, 100, 40, 0},
			{0, 0, 50, 50, 0},
			{0, 270, 115, 50, 0},
			{130, 280, 220, 40, 0}
			};
	
	/**
	 * Clears the elements but keeps the outer array. A later load therefore sees a non-null array
	 * and reuses its length instead of resizing it.
	 */
	private static void freeData(Object[] obj) {
		if (obj != null) {
			for (int i = 0; i < obj.length; i++) {
				obj[i] = null;
			}
		}
	}

	static void freeSpriteData() {
		freeData(spriteClipData);
		freeData(spriteFrameData);
		freeData(spriteMotionData);
	}

	static void freeEffectData() {
		freeData(effectClipData);
		freeData(effectFrameData);
		freeData(effectMotionData);
	}
	
	/**
	 * Requests every index from 0 to the array length minus 1. strOrder turns these into pack
	 * positions sorted in ascending order, so the stream only ever skips forward. The outer arrays
	 * are sized once from the largest entry name and are reused on later calls.
	 */
	static synchronized void loadSpriteData() throws IOException {
		DataInputStream is = Tools.openFile("data/sprite.pak");
		Object[] obj;
		try {
			openPack(is);
			if (spriteClipData == null) {
				int len = getPackLen(files);
				spriteClipData = new byte[len][][];
				spriteFrameData = new byte[len][][];
				spriteMotionData = new byte[len][][][];
			}
			// Uses the existing array length, so after a first load, entries whose numeric names
			// lie beyond that length are never requested.
			String[] sprite = new String[spriteClipData.length];
			for (int i = 0; i < sprite.length; i++) {
				sprite[i] = i + "";
			}
			int[] oIndex = strOrder(files, sprite);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int pos = Integer.parseInt(files[index]);
				// Distance from the end of the last entry read to the start of this one. Example:
				// offsets [100,250,400], reading positions 0 and 2. The first skip is 0, skip then
				// becomes 100, and the second skip is 250-100=150.
				is.skip((index == 0 ? 0 : offsetArray[index - 1]) - skip);
				obj = getSpecialData(is);
				spriteClipData[pos] = (byte[][]) obj[DATA_CLIP];
				spriteFrameData[pos] = (byte[][]) obj[DATA_FRAME];
				spriteMotionData[pos] = (byte[][][]) obj[DATA_MOTION];

				// Assumes getSpecialData consumed exactly this entry, so the stream now sits at
				// its end offset.
				skip = offsetArray[index];
			}
		} catch (Exception ex) {
			System.out.println("read sprite.pak error!");
			ex.printStackTrace();
		} finally {
			is.close();
		}
		// Cleared so that a later caller cannot use this pack's header by mistake.
		files =null;
		offsetArray = null;
	}
	
	/**
	 * Debug dump that prints each element of a two-level byte array on its own line.
	 */
	private static void printByteArray_2(String arrayName, byte[][] array)
	{
		for (int i = 0; i < array.length; i++)
		{
			for (int j = 0; j < array[i].length; j++)
			{
				System.out.println(arrayName + "[" + i + "][" + j
						+ "] = " + array[i][j]);
			}
		}
	}
	
	/**
	 * Reads every entry in pack order with no skipping, so each getSpecialData call must consume
	 * exactly one entry for the next one to line up.
	 */
	static synchronized void loadEffData() throws IOException {
		DataInputStream is = Tools.openFile("data/effect.pak");
		Object[] obj;
		try {
			openPack(is);
			if (effectClipData == null) {
				int len = getPackLen(files);
				effectClipData = new byte[len][][];
				effectFrameData = new byte[len][][];
				effectMotionData = new byte[len][][][];
			}
			for (int i = 0; i < files.length; i++) {
				obj = getSpecialData(is);
				// The entry name, not its pack position, picks the slot. The arrays were sized by
				// getPackLen to hold the largest name.
				int index = Integer.parseInt(files[i]);
				effectClipData[index] = (byte[][]) obj[DATA_CLIP];
				effectFrameData[index] = (byte[][]) obj[DATA_FRAME];
				effectMotionData[index] = (byte[][][]) obj[DATA_MOTION];
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		files =null;
		offsetArray = null;
	}

	/**
	 * Same forward-skipping scheme as loadSpriteData, but the caller chooses which numeric entry
	 * names to load. Slots for entries not requested keep whatever they held before.
	 */
	static synchronized void loadHeadData(String[] sprite) throws IOException {
		DataInputStream is = Tools.openFile("data/head.pak");
		Object[] obj;
		try {
			openPack(is);
			if (headClipData == null) {
				int len = getPackLen(files);
				headClipData = new byte[len][][];
				headFrameData = new byte[len][][];
				headMotionData = new byte[len][][][];
			}

			int[] oIndex = strOrder(files, sprite);
			int skip = 0;
			for (int i = 0; i < oIndex.length; i++) {
				int index = oIndex[i];
				int pos = Integer.parseInt(files[index]);
				is.skip((index == 0 ? 0 : offsetArray[index - 1]) - skip);
				obj = getSpecialData(is);
				headClipData[pos] = (byte[][]) obj[DATA_CLIP];
				headFrameData[pos] = (byte[][]) obj[DATA_FRAME];
				headMotionData[pos] = (byte[][][]) obj[DATA_MOTION];
				skip = offsetArray[index];
			}
			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		files =null;
		offsetArray = null;
	}

	static synchronized void loadDB() throws IOException {
		DataInputStream is = Tools.openFile("data/db.pak");
		try {
			openPack(is);
			// Known tables are parsed in pack order and must consume exactly their own bytes.
			// Unknown names and the tables that are not loaded are skipped by their length, which
			// is the end offset minus the start offset.
			for (int i = 0; i < files.length; i++) {
				// Names must match exactly. Each init method reads its table from the current
				// stream position.
				if (files[i].equals("unlockTower")) {
					initUnlockTower(is);
				} else if (files[i].equals("deck")) {
					initDeckData(is);
				} else if (files[i].equals("buff")) {
					initBuffData(is);
				} else if (files[i].equals("tower")) {
					initSoldier(is);
				} else if (files[i].equals("bullet")) {
					initBulletData(is);
				} else if (files[i].equals("enemyTD")) {
					initEnemyTDData(is);
				} else if (files[i].equals("card")) {
					initCardData(is);
				} else {
					// 无尽、试炼、无尽怪物不加载
					// 关卡不加载
					int start = (i == 0 ? 0 : offsetArray[i - 1]);
					is.skip(offsetArray[i] - start);
				}
			}

			is.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		files =null;
		offsetArray = null;
	}

	/**
	 * 打开一个一定格式pak包
	 * 
	 * @param is
	 * @return 包内文件数，格式错误时为-1
	 * @throws Exception
	 */
	public static int openPack(DataInputStream is) throws Exception {
		// The first short, read as a char, must be 'A'. The count short follows, then each name
		// prefixed by a one-byte length and decoded as UTF-8, then one int end offset per entry.
		// When the marker differs, the method returns -1 and leaves files and offsetArray
		// unchanged.
		char start = (char) is.readShort();
		if (start == 'A') {
			short len = is.readShort();
			files = new String[len];
			offsetArray = new int[len];
			for (int i = 0; i < len; i++) {
				int nameLen = is.read();
				byte[] contentBuff = new byte[nameLen];
				is.read(contentBuff);
				files[i] = new String(contentBuff, "UTF-8");
			}
			for (int i = 0; i < len; i++) {
				offsetArray[i] = is.readInt();
			}
			return len;
		} else
			System.out.println("file format error");
		return -1;
	}

	/**
	 * Sizes an array from the largest numeric entry name, so names need not be contiguous.
	 * Example: names "0", "3", "7" give 8. An empty list gives 1, and a non-numeric name throws
	 * NumberFormatException.
	 */
	static int getPackLen(String[] names) {
		int max = 0;
		for (int i = 0; i < names.length; i++) {
			int v = Integer.parseInt(names[i]);
			if (v > max)
				max = v;
		}
		return max + 1;
	}

	/**
	 * int排序
	 * 
	 * @param modle
	 * @param str
	 * @return
	 */
	static int[] strOrder(String[] modle, String[] str) {
		Vector v = new Vector();

		for (int i = 0; i < str.length; i++) {
			for (int j = 0; j < modle.length; j++) {
				if (Integer.parseInt(modle[j]) == Integer.parseInt(str[i])) {
					v.addElement(j + "");
				}
			}
		}
		int index[] = new int[v.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = Integer.parseInt(v.elementAt(i).toString());
		}
		for (int i = 0; i < index.length; i++) {
			for (int j = i + 1; j < index.length; j++) {
				if (index[i] > index[j]) {
					// Three XOR steps exchange the two slots without a temporary. This works
					// because i and j are always different slots.
					index[i] = index[i] ^ index[j];
					index[j] = index[i] ^ index[j];
					index[i] = index[i] ^ index[j];
				}
			}
		}
		return index;
	}

	/**
	 * 定位到包内指定文件，返回其长度
	 * 
	 * @param is
	 * @param name
	 * @return 文件长度，找不到或出错时为-1
	 */
	public static synchronized int searchFile(DataInputStream is, String name) {
		int index = -1;
		try {
			openPack(is);
			for (int i = 0; i < files.length; i++) {
				if (files[i].equals(name)) {
					index = i;
					break;
				}
			}
			if (index == -1)
				return -1;
			int start = (index == 0) ? 0 : offsetArray[index - 1];
			int tLen = offsetArray[index] - start;
			is.skip(start);
			return tLen;
		} catch (Exception e) {
		}
		return -1;
	}

	/** 读取一个数据块：clip、frame、motion、offset */
	public static Object[] getSpecialData(DataInputStream is) throws Exception {
		byte len = is.readByte();
		Object[] obj = new Object[4];
		for (int i = 0; i < len; i++) {
			char flag = is.readChar();
			switch (flag) {
			case 'c':
				obj[DATA_CLIP] = readClipData(is);
				break;
			case 'f':
				obj[DATA_FRAME] = readFrameData(is);
				break;
			case 'm':
				obj[DATA_MOTION] = readMotionData(is);
				break;
			case 'o':
				obj[DATA_OFFSET] = readClipData(is);
				break;
			}
		}
		return obj;
	}

	/**
	 * A mark byte of 0 selects 4 bytes per clip, and any other value selects 8. Then comes a short
	 * count. Example: mark 1 and count 3 read 24 bytes. On a read error, the method returns null
	 * or a partly filled array.
	 */
	static byte[][] readClipData(DataInputStream is) {
		byte[][] clip = null;
		try {
			byte mark = is.readByte();
			int perlen = 0;
			if (mark == 0) {
				perlen = 4;
			} else {
				perlen = 8;
			}
			int clipLen = is.readShort();// 图层数量
			clip = new byte[clipLen][perlen];
			for (int i = 0; i < clipLen; i++) {
				for (int j = 0; j < perlen; j++) {
					clip[i][j] = is.readByte();
				}
			}
		} catch (Exception ex) {
			System.out.println("read ClipData error!");
			ex.printStackTrace();
		}
		return clip;
	}

	/**
	 * Each frame starts with a signed size byte n and holds 4 bytes plus (n-4) groups of five.
	 * Example: n=6 gives 4+2*5=14 bytes. The frame count is a signed byte, so at most 127 frames.
	 */
	static byte[][] readFrameData(DataInputStream is) {
		byte[][] frame = null;
		try {
			int len = is.readByte();// 帧数
			frame = new byte[len][];
			for (int i = 0; i < len; i++) {
				int gLen = (is.readByte() - 4) * 5 + 4;
				frame[i] = new byte[gLen];

				for (int j = 0; j < gLen; j++) {
					frame[i][j] = is.readByte();
				}
			}
		} catch (Exception ex) {
			System.out.println("read frameData error!");
			ex.printStackTrace();
		}
		return frame;
	}

	/**
	 * Always allocates 20 state slots. Each record is a state index, a step count, and 7 bytes per
	 * step. States not listed stay null, and a repeated state replaces the earlier one. A state
	 * outside 0 to 19 throws inside the try, which returns the array filled so far.
	 */
	static byte[][][] readMotionData(DataInputStream is) {
		byte[][][] motion = null;
		try {
			int motionLen = is.readByte();
			motion = new byte[20][][];
			for (int i = 0; i < motionLen; i++) {
				byte state = is.readByte();
				byte count = is.readByte();
				motion[state] = new byte[count][7];
				for (int j = 0; j < count; j++) {
					for (int m = 0; m < 7; m++) {
						motion[state][j][m] = is.readByte();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("read motionData error!");
			ex.printStackTrace();
		}
		return motion;
	}

	/**
	 * Returns null when the file cannot be opened or the name is not found. The length from
	 * searchFile only signals that the entry exists. The entry's own short row count, with a byte
	 * length for each row, drives the reading.
	 */
	static short[][] readArray(String fileName, String name) throws IOException {
		short[][] dat = null;
		DataInputStream is = Tools.openFile(fileName);
		if (is == null) {
			System.out.println("Data[readArray] >> stream is null");
			return null;
		}
		int len = searchFile(is, name);
		if (len == -1) {
			is.close();
			return null;
		}
		try {
			len = is.readShort();
			dat = new short[len][];
			for (int i = 0; i < len; i++) {
				int gLen = is.readByte();
				dat[i] = new short[gLen];
				for (int j = 0; j < gLen; j++) {
					dat[i][j] = is.readShort();
				}
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dat;
	}

	/**
	 * Reads a rectangular table whose row and column counts are each one signed byte, so at most
	 * 127 each. The byte loop counters cover that range. An IOException during reading gives null.
	 */
	static short[][] readArray(String filePath) throws IOException {
		short temp[][];
		byte i, j;
		DataInputStream dis = Tools.openFile(filePath);
		if (dis == null)
			temp = null;
		else
			try {
				temp = new short[dis.readByte()][dis.readByte()];
				for (i = 0; i < temp.length; i++)
					for (j = 0; j < temp[0].length; j++)
						temp[i][j] = dis.readShort();
				dis.close();
			} catch (IOException e) {
				temp = null;
			}
		return temp;
	}

	/**
	 * The file starts with a count of (map id, end offset in shorts) pairs, followed by all
	 * indices. For each pair that does not match, offset takes that pair's end. The matching
	 * pair's length is its end minus the previous pair's end. Example: pairs (1,10),(2,25),(3,40)
	 * with curMapFileName 2 give arrayLen 15, a skip of 20 bytes, then 15 shorts read. If no pair
	 * matches, the result is an empty array.
	 */
	public static short[] getMIndex() throws IOException {
		short[] tileIndices = null;
		int curOffset = 0;
		short offset = 0;
		int arrayLen = 0;
		DataInputStream dis = Tools.openFile("data/tileIndices.dat");
		try {
			short len = dis.readShort();
			for (int i = 0; i < len; i++) {
				short mapName = dis.readShort();
				if (curMapFileName == mapName) {
					curOffset = dis.readShort();
					arrayLen = curOffset - offset;
				} else {
					offset = dis.readShort();
				}
			}
			dis.skip((curOffset-arrayLen) * 2);
			tileIndices = new short[arrayLen];
			for (int i = 0; i < arrayLen; i++) {
				tileIndices[i] = dis.readShort();
			}
			dis.close();
		} catch (Exception ex) {
			System.out.println("tileIndices error!!!!!");
			ex.printStackTrace();
		}
		return tileIndices;
	}


	/**
	 * Each record holds a rank id byte, a comma-separated text parsed into shorts, and a time
	 * short. The ids must lie in 0 to len-1, because the rows are indexed by id.
	 */
	private static void initUnlockTower(DataInputStream dis) {
		try {
			int len = dis.readShort();
			unlockTower = new short[len][];
			rankTime = new short[len];
			for (int i = 0; i < unlockTower.length; i++) {
				int rankId = dis.readByte();
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String str = new String(strBuff, "UTF-8");
				unlockTower[rankId] = Variable.parseShortArray(str, ",");

				rankTime[rankId] = dis.readShort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Record layout: hp short, money short, drop-level text split on commas into bytes, then a
     * drop-odds byte.
     */
    private static void initDeckData(DataInputStream dis) {
		try {
			short len = dis.readShort();			
			Engine.deck = new Deck[len];
			for (short i = 0; i < len; i++) {
				Engine.deck[i] = new Deck();
				Engine.deck[i].hp = dis.readShort();
				Engine.deck[i].getMoney = dis.readShort();
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.deck[i].dropLevel = Variable.parseByteArray(new String(strBuff, "UTF-8"), ",");
				Engine.deck[i].dropOdds = dis.readByte();
			}
		} catch (Exception e) {
			System.out.println("initDeckData data error!");
			e.printStackTrace();
		}
	}
    
    /**
     * The leading text of each record is read only to advance past it. Any exception prints a
     * message and leaves the rows read so far.
     */
    private static void initBuffData(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Engine.buffData = new short[len][];
			for (short i = 0; i < Engine.buffData.length; i++) {		
				Engine.buffData[i] = new short[4];			
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.buffData[i][BUFFDATA_TYPE] = dis.readByte();
				Engine.buffData[i][BUFFDATA_VALUE] = dis.readShort();
				Engine.buffData[i][BUFFDATA_TIME] = dis.readShort();
				Engine.buffData[i][BUFFDATA_INTERVAL] = dis.readShort();
			}	
		} catch (Exception e) {
			System.out.println("initBuffData data error!");
		}
	}
    	/**
    	 * Each bullet's type is its position in the table. The record layout is name text, image
    	 * index short, attack type byte, speed byte and range short.
    	 */
    	static void initBulletData(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Engine.bullet = new Bullet[len];
			for (short i = 0; i < Engine.bullet.length; i++) {			
				Engine.bullet[i] = new Bullet();
				Engine.bullet[i].type = i;
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.bullet[i].name = new String(strBuff, "UTF-8");		
				Engine.bullet[i].imgIndex = dis.readShort();
				Engine.bullet[i].atkType = dis.readByte();
				Engine.bullet[i].speed = dis.readByte();
				Engine.bullet[i].range = dis.readShort();	
			}	
		} catch (Exception e) {
			System.out.println("initBulletData data error!");
			e.printStackTrace();
		}
	}
	 	/**
	 	 * Each card's id is its position in the table, and every card starts not acquired whenever
	 	 * the table is reloaded.
	 	 */
	 	static void initCardData(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Engine.cards = new Card[len];
			for (short i = 0; i < Engine.cards.length; i++) {			
				Engine.cards[i] = new Card();
				Engine.cards[i].id = i;
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.cards[i].name = new String(strBuff, "UTF-8");
				
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.cards[i].info = new String(strBuff, "UTF-8");
				
				Engine.cards[i].modle = dis.readShort();	
				Engine.cards[i].icon = dis.readShort();	
				Engine.cards[i].isAcquire = false;	
			}	
		} catch (Exception e) {
			System.out.println("initCardData data error!");
			e.printStackTrace();
		}
	}
	/**
	 * Each tower's type is its position in the table. The last field is comma-separated text, and
	 * only a text with exactly three parts sets the three power values. Any other count leaves
	 * them at their defaults.
	 */
	static void initSoldier(DataInputStream dis) {
		try {
			short len = dis.readShort();
			Engine.soldier = new Tower[len];
			for (int i = 0; i < Engine.soldier.length; i++) {			
				Engine.soldier[i] = new Tower();
				Engine.soldier[i].type = i;
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.soldier[i].name = new String(strBuff, "UTF-8");
				
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				Engine.soldier[i].info = new String(strBuff, "UTF-8");
				
				Engine.soldier[i].level = dis.readByte();
				Engine.soldier[i].mode = dis.readShort();
				Engine.soldier[i].upgrade = dis.readShort();
				Engine.soldier[i].buffId = dis.readByte();
				Engine.soldier[i].biuIndex = dis.readByte();
				Engine.soldier[i].flashMode = dis.readByte();
				Engine.soldier[i].attack = dis.readShort();
				Engine.soldier[i].aspe = dis.readShort();
				Engine.soldier[i].range = dis.readShort();
				Engine.soldier[i].priceCreate = dis.readShort();
				Engine.soldier[i].priceSell = dis.readShort();
				Engine.soldier[i].dropLevel = dis.readByte();
				Engine.soldier[i].icon = dis.readByte();
				strBuff = new byte[dis.readShort()];
				dis.read(strBuff);
				String str = new String(strBuff, "UTF-8");
				String[] score = Variable.splitString(str, ",");
				if(score.length == 3)
				{
					Engine.soldier[i].atkPow = Byte.parseByte(score[0]);
					Engine.soldier[i].rangePow = Byte.parseByte(score[1]);
					Engine.soldier[i].speedPow = Byte.parseByte(score[2]);
				}
			}	
		} catch (Exception e) {
			System.out.println("Soldier data error!");
			e.printStackTrace();
		}
	}
	
	/**
	 * One row of 9 ints per enemy. Column 0 is read from four bytes, columns 1 to 5 from shorts,
	 * and columns 6 to 8 from bytes, and the leading name text is read only to advance past it.
	 */
	static int[][] enenmyTDData;
	static void initEnemyTDData(DataInputStream dis) {
		try {
			int[] dims = new int[]{dis.readShort(), 9};
			enenmyTDData = new int[dims[0]][dims[1]];
			for (int i = 0; i < enenmyTDData.length; i++) {				
				byte[] strBuff = new byte[dis.readShort()];
				dis.read(strBuff);			
				enenmyTDData[i][0] = dis.readInt();
				enenmyTDData[i][1] = dis.readShort();//walkSpeed
				enenmyTDData[i][2] = dis.readShort();//base
				enenmyTDData[i][3] = dis.readShort();//cur
				enenmyTDData[i][4] = dis.readShort();//encode
				enenmyTDData[i][5] = dis.readShort();//encodeValue
				enenmyTDData[i][6] = dis.readByte();//moveDir
				enenmyTDData[i][7] = dis.readByte();//moveType
				enenmyTDData[i][8] = dis.readByte();//size
			}
		} catch (Exception e) {
			System.out.println("Soldier data error!");
		}
	}
	
	
	/**
	 * Debug dump that prints each enemy row on one line with its values separated by commas.
	 */
	private static void printEnemyTDData()
	{
		for (int i = 0; i < enenmyTDData.length; i++)
		{
			System.out.print("enenmyTDData[" + i + "] : ");
			for (int j = 0; j < enenmyTDData[i].length; j++)
			{
				System.out.print(enenmyTDData[i][j] + ",");
			}
			System.out.println();
		}
	}
	
}
