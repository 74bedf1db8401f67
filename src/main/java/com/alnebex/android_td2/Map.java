/*
 * Keeps one tile map in static state and draws it, along with placed decorations and screen
 * effects (clouds, rain, sunlight, flashes, fireworks). createMap sets up in order: it clears old
 * data, makes a ring-buffer bitmap sized for the screen, reads every tile layer from map.pak, then
 * reads decorations and loads their images. Each frame, panit copies the visible part of the ring
 * buffer to the canvas and then queues the foreground effects. Tiles are stored column by column
 * (cell = column * mapSize_hight + row). Each cell byte holds an image index in its low 6 bits and
 * a transform in its top 2 bits.
 */
package com.alnebex.android_td2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Map {

	/**
	 * ITEM_* constants are column indices into each decData row, and OBJ_* constants are column
	 * indices into each objData row.
	 */
	public static final byte ITEM_TYPE = 0;

	public static final byte ITEM_X = 1;

	public static final byte ITEM_Y = 2;

	public static final byte ITEM_TR = 3;

	public static final byte OBJ_ID = 0;

	public static final byte OBJ_IMG = 1;

	public static final byte OBJ_DL = 2;

	public static final byte OBJ_ADDX = 3;

	public static final byte OBJ_ADDY = 4;

	public static final byte OBJ_W = 5;

	public static final byte OBJ_H = 6;

	static final byte SS_STOP = 0;

	static final byte SS_MOVE = 1;

	static byte sceneState;

	static int mapSize_width;

	static int mapSize_hight;////多少个tile

	static int screenWidth;

	static int screenHeight;

	static byte tileHight;

	static byte tileWidth;

	/** Map数据 */
	static byte mData[][];

	/** Map属性数据 */
	static short mProperties[][];

	static String mName[][];

	static int offsetX;

	static int offsetY;

	static int mapW;

	static int mapH;

	static int layer;

	static int weatherId = 0;

	int weatherIndex;

	static int setOffX, setOffY;

	public static byte CLNUM = 8;

	/**
	 * Only the screen size is recorded here, so createMap must run before panit draws anything.
	 */
	public Map(int cx, int cy) {
		screenWidth = cx;
		screenHeight = cy;
		setOff(0, 0);
	}

	void weatherFree() {
		cloudFree();
		rainFree();
		flPos = null;
		flStart = 0;
	}

	/**
	 * weatherIndex goes back to 0, so the next drawCloud or drawRain call builds its particles
	 * again.
	 */
	public void free() {
		mapBuffer = null;
		mData = null;
		mProperties = null;
		mName = null;
		weatherId = 0;
		weatherIndex = 0;
		weatherFree();
		System.gc();
	}

	/**
	 * free nulls mapBuffer first, so createMapBuff always makes a new buffer and sets
	 * isBufferNull, and the first drawMapBuffer then fills the whole buffer.
	 */
	public void createMap(String name_Map, String name_Deck) throws IOException {

		free();
		createMapBuff();
		loadMapDat(name_Map);
		loadDecorationDat(name_Deck);// 装饰物
		initWeather();// 天气
		offsetX = 0;
		offsetY = 0;
	}

	void loadDecorationDat(String Name) throws IOException {// 装饰物读取
		decData = Data.readArray("data/deck.pak", Name);
		Rank.initDeck(decData, objData);// 关卡区分计算坐标 & 装饰物等级。
		loadDeckImg();
		decData = null;
	}

	/**
	 * Tools.createImage receives mName, which holds one image-name array per layer as read by
	 * loadMap.
	 */
	void loadMapDat(String Name) throws IOException {// 读取地图数据
		loadMap(Name);
		Tools.createImage(mName);
	}

	/**
	 * If the name is not found, or a read fails, mData stays null (free has cleared it), and panit
	 * then draws nothing.
	 */
	public void loadMap(String name) throws IOException {
		DataInputStream r = Tools.openFile("data/map.pak");
		try {
			int idx = Data.searchFile(r, name);
			if (idx == -1) { // 不存在
				System.out.println("/data/map.pak文件不在~~~~");
				return;
			}

			// Read as unsigned through bToi, so a stored byte of 0xC8 gives 200 rather than -56.
			layer = bToi(r.readByte());
			mData = new byte[layer][];
			mProperties = new short[layer][];
			mName = new String[layer][];

			for (int k = 0; k < layer; k++) {
				// Each layer rewrites these shared sizes, so after the loop they hold the values
				// from the last layer.
				mapSize_width = bToi(r.readByte());// 地图size_width
				mapSize_hight = bToi(r.readByte());// 地图size_hight
				tileWidth = r.readByte();
				tileHight = r.readByte();
				mapW = mapSize_width * tileWidth;
				mapH = mapSize_hight * tileHight;
				int len = mapSize_width * mapSize_hight;// 长度
				mData[k] = new byte[len];
				r.read(mData[k]);
				len = r.readShort();// 图片数量
				mName[k] = new String[len];
				mProperties[k] = new short[len];
				for (int i = 0; i < len; i++) {// 图片数据读取
					byte bt[] = new byte[r.readByte()];
					r.read(bt);
					mName[k][i] = new String(bt);
					mProperties[k][i] = r.readShort();
				}
			}
		} catch (IOException e) {
			System.out.println("************* Read Map Error !!! ******************");
		} finally {
			r.close();
		}
	}

	/** 得到一个x方向的标准坐标 */
	static int getFullTileX(int x) {
		// Snaps a pixel to the centre of its tile; with tileWidth 32, x = 70 gives 64 + 16 = 80.
		return (x / tileWidth * tileWidth + tileWidth / 2);
	}

	/** 得到一个y方向的标准坐标 */
	static int getFullTileY(int y) {
		return (y / tileHight * tileHight + tileHight / 2);
	}

	public void panit(Canvas g, Paint p, int offX) {
		if (mData != null) {
			// The scroll position passed in adds setOffX to offX, and setOffY is used unchanged
			// for y.
			drawMapBuffer(g, p, offX + setOffX, setOffY);
			drawMapFG();
		}
	}

	public void drawMapFG() {
		drawWeather();
		drawScreenFlash();
	}

	/** 绘制Map黑边 */
	private void drawBlackSide() {

		// These are the bar widths that centre a map smaller than the screen; for example, a
		// 480-wide screen and a 416-wide map give a 32-pixel black bar on each side.
		int tempw = (screenWidth - mapW) / 2;

		int temph = (screenHeight - mapH) / 2;
		if (tempw > 0) {
			Tools.addRect(setOffX, setOffY, tempw, screenHeight, true, Tools.LEFT_TOP, 0xFF000000, Data.L_FG);
			Tools.addRect(setOffX + mapW + tempw, setOffY, tempw, screenHeight, true, Tools.LEFT_TOP, 0xFF000000, Data.L_FG);
		}
		if (temph > 0) {
			Tools.addRect(setOffX, setOffY, screenWidth, temph, true, Tools.LEFT_TOP, 0xFF000000, Data.L_FG);
			Tools.addRect(setOffX, setOffY + mapH + temph, screenWidth, temph, true, Tools.LEFT_TOP, 0xFF000000, Data.L_FG);
		}
	}

	// --------------------------------装饰物--------------------------------
	static short objData[][];// OBJ
	static short decData[][];// DEC

	/**
	 * Linear search on the ID column, returning the first matching row or -1. The caller must make
	 * sure objData is not null.
	 */
	static int getObjIndex(int objId) {// 查找装饰物索引
		for (int i = 0; i < objData.length; i++) {
			if (objData[i][OBJ_ID] == objId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Mode 0 and mode 2 use fixed layers, while modes 1 and 3 sort by the y passed in. Mode 3
	 * sorts 18 units earlier. Any other mode returns hOffset unchanged.
	 */
	static int getDeckDrawLevel(int mode, int hOffset) {// h5用到map_deck_drawLevel的方法修改
		int level = hOffset;
		switch (mode) {
		case 0:// 后景
			level = Data.L_BG;
			break;
		case 1:// y坐標
			level += Data.L_ROLE;
			break;
		case 2:// 前景
			level = Data.L_FG;
			break;
		case 3:// 活动塔，高度的一半
			level += Data.L_ROLE;
			level -= 18;
			break;
		default:
			break;
		}
		return level;
	}

	public void drawDecorations() {
		if (decData != null) {// 有装饰物
			for (int i = 0; i < decData.length; i++) {
				short dId = decData[i][ITEM_TYPE];
				short dx = (short) (decData[i][ITEM_X] + offsetX);
				short dy = (short) (decData[i][ITEM_Y] + offsetY);
				byte dTr = (byte) decData[i][ITEM_TR];
				// Decorations whose type has no objData row are skipped without drawing.
				int objIdx = getObjIndex(dId);
				if (objIdx != -1) {
					short aX = objData[objIdx][OBJ_ADDX];// 偏移X
					short aY = objData[objIdx][OBJ_ADDY];// 偏移Y
					short imgId = objData[objIdx][OBJ_IMG];

					short objLevel = objData[objIdx][OBJ_DL];

					// The mode stored in OBJ_DL is replaced by the draw level worked out from the
					// decoration's screen y.
					objLevel = (short) getDeckDrawLevel(objLevel, dy);

					Tools.addImage(Tools.D_DECK, imgId, dx + aX, dy + aY, Tools.LEFT_BOTTOM, dTr, objLevel);
				}
			}
		}
	}

	/**
	 * Collects the image IDs of decorations that have a known type, as strings with duplicates
	 * removed, so each image is loaded once.
	 */
	void loadDeckImg() throws IOException {
		if (decData != null) {
			Vector<String> v = new Vector<String>();
			for (int i = 0; i < decData.length; i++) {
				int idx = getObjIndex(decData[i][ITEM_TYPE]);
				if (idx >= 0) {
					String sub = objData[idx][OBJ_IMG] + "";
					if (!v.contains(sub)) {
						v.addElement(sub);
					}
				}
			}
			String aImg[] = new String[v.size()];
			v.copyInto(aImg);
			Tools.loadImages(Tools.D_DECK, aImg);
		}
	}

	// --------------------------------------天气系统----------------------------------

	void initWeather() {

	}

	/** 画天气 */
	void drawWeather() {

	}

	/**
	 * The unsigned shift clears the sign bit, so the result lies in 0..i-1. i must be positive, or
	 * the % throws ArithmeticException.
	 */
	public static int random(int i) {
		return (Tools.rnd.nextInt() >>> 1) % i;
	}

	/** 云类系统 */
	public static int[][] clPos;

	public static int[][] clSpeed;

	/**
	 * type holds the frame chosen for each cloud (0 or 1), which indexes imgDat_cloud.
	 */
	int[] type;

	byte[][] imgDat_cloud;

	public void initCloud() {// 云初始化
		clPos = new int[CLNUM][2];
		clSpeed = new int[CLNUM][2];
		type = new int[CLNUM];
		for (int i = 0; i < CLNUM; i++) {
			// The start x lands in a random eighth of the screen, plus jitter inside that eighth.
			// screenWidth must be at least 8 so that random gets a positive bound.
			clPos[i][0] = setOffX + (screenWidth / 8 * random(8)) + random(screenWidth / 8);
			clPos[i][1] = setOffY + random(mapH);

			clSpeed[i][0] = Tools.nextInt(2, 3);
			clSpeed[i][1] = 0;

			type[i] = random(2);
		}

		// Each row is a source rectangle {x, y, w, h} within image 6. The two frames sit side by
		// side, at x 0 and x 120.
		imgDat_cloud = new byte[][] { { 0, 0, 120, 35 }, { 120, 0, 84, 25 } };
	}

	/**
	 * drawCloud and drawRain share weatherIndex. A value of 0 means "not built yet", so whichever
	 * of them runs first after free does the setup.
	 */
	public void drawCloud(int dl) {// 画云
		if (weatherIndex == 0)
			initCloud(); // 云初始化
		for (int i = 0; i < CLNUM; i++) {
			clPos[i][0] += clSpeed[i][0];
			Tools.addImage(Tools.D_RANK, 6, clPos[i][0], clPos[i][1], imgDat_cloud[type[i]], Tools.LEFT_TOP, Tools.TRANS_HORIZONTAL,
					dl);
			// A cloud that has passed the right edge by more than 120 pixels reappears one full
			// screen plus 120 pixels to the left, so it drifts in from off screen.
			if ((clPos[i][0] > setOffX + (screenWidth + 120))) {// 超出后，随机出现新的云
				clPos[i][0] = setOffX + (screenWidth / 8 * random(8)) + random(screenWidth / 8) - screenWidth - 120;
				clPos[i][1] = setOffY + random(mapH);
				clSpeed[i][0] = Tools.nextInt(2, 3);
				type[i] = random(2);
			}
		}
		weatherIndex++;
	}

	public void cloudFree() {
		clPos = null;
		clSpeed = null;
		type = null;
		imgDat_cloud = null;
	}

	// aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa阳光
	static byte indexSun0 = -2;

	static byte indexSun1 = 2;

	static byte indexSun2 = -3;

	static byte indexSun3 = 4;

	static byte indexSun4 = -2;

	static byte indexSun5 = -3;

	static boolean isSun0 = false;

	static boolean isSun1 = false;

	static boolean isSun2 = false;

	static boolean isSun3 = false;

	static boolean isSun4 = false;

	static boolean isSun5 = false;

	void drawSunshine(int dl) {
		Tools.addImage(Tools.D_RANK, 41, setOffX - 3, setOffY - 20 + indexSun0, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		Tools.addImage(Tools.D_RANK, 41, setOffX - 3, setOffY - 12 + indexSun1, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		Tools.addImage(Tools.D_RANK, 42, setOffX - 3, setOffY - 2 + indexSun2, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		Tools.addImage(Tools.D_RANK, 41, setOffX - 3, setOffY + 8 + indexSun3, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		Tools.addImage(Tools.D_RANK, 42, setOffX - 3, setOffY + 20 + indexSun4, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		Tools.addImage(Tools.D_RANK, 41, setOffX - 3, setOffY + 34 + indexSun5, Tools.LEFT_TOP, Tools.TRANS_NONE, dl);
		// Beams move only on frames where gameTime is a multiple of 3, which slows the bob to a
		// third of the frame rate.
		if (GCanvas.gameTime % 3 == 0) {// 是否调节频率
			moveSun(isSun0, indexSun0, (byte) 1, (byte) -4, (byte) 0);
			moveSun(isSun1, indexSun1, (byte) 3, (byte) -4, (byte) 1);
			moveSun(isSun2, indexSun2, (byte) 4, (byte) -2, (byte) 2);
			moveSun(isSun3, indexSun3, (byte) 3, (byte) -1, (byte) 3);
			moveSun(isSun4, indexSun4, (byte) 4, (byte) -3, (byte) 4);
			moveSun(isSun5, indexSun5, (byte) 2, (byte) -4, (byte) 5);
		}
	}

	/**
	 * Java passes is and index by value, so the switch on type writes the results back to the
	 * matching static pair. The value runs from min-1 to max+1: with min -4 and max 3, moving up
	 * from 3 gives 4, and the next call turns it back down to 3.
	 */
	public static void moveSun(boolean is, byte index, byte max, byte min, byte type) {
		if (index > max) {
			is = false;
		} else if (index < min) {
			is = true;
		}
		byte newIndex;
		if (is) {
			newIndex = (byte) (index + 1);
		} else {
			newIndex = (byte) (index - 1);
		}
		switch (type) {
		case 0:

			isSun0 = is;
			indexSun0 = newIndex;
			break;
		case 1:
			isSun1 = is;
			indexSun1 = newIndex;
			break;
		case 2:
			isSun2 = is;
			indexSun2 = newIndex;
			break;
		case 3:
			isSun3 = is;
			indexSun3 = newIndex;
			break;
		case 4:
			isSun4 = is;
			indexSun4 = newIndex;
			break;
		case 5:
			isSun5 = is;
			indexSun5 = newIndex;
			break;
		}
	}

	// aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa下雨
	short rainData[][];

	int rainIndex;

	byte rndNum[];

	int bjIndex;

	public void initRainData() {// 飘雪、雨的相关变量初始化
		// Sixty drops, each stored as {x, y, frame}, placed at random over the visible area.
		int num = 60;
		rainData = new short[num][3];
		weatherIndex = 0;
		for (int i = 0; i < rainData.length; i++) {
			rainData[i][0] = (short) (setOffX + Tools.nextInt(screenWidth));
			rainData[i][1] = (short) (setOffY + Tools.nextInt(screenHeight));
			rainData[i][2] = (short) Tools.nextInt(2);
		}

		// rainFlash picks from this table to set how many blinks a flash lasts.
		rndNum = new byte[] { 1, 1, 1, 1, 2, 2, 2, 2 };
		bjIndex = 0;

	}

	/**
	 * 飘雪、雨
	 */

	public void drawRain(int dl) {
		if (weatherIndex == 0)
			initRainData();
		for (int i = 0; i < rainData.length; i++) {
			byte speed = 20;

			// Each frame a drop moves 8 pixels right and 20 down, which keeps the streaks slanted.
			rainData[i][0] += 8;
			rainData[i][1] += speed;// X,Y的位置移动与加大，一多一少，形成欧型

			// Drops that pass the right edge by 10 pixels, or the bottom by one step, are placed
			// again at random on screen.
			if (rainData[i][0] >= setOffX + screenWidth + 10 || rainData[i][1] >= setOffY + screenHeight + speed) {
				rainData[i][0] = (short) (setOffX + Tools.nextInt(screenWidth));
				rainData[i][1] = (short) (setOffY + Tools.nextInt(screenHeight));
				rainData[i][2] = (short) Tools.nextInt(2);
			}
			// The frame field times 6 gives the source x, so each drop uses one 6x12 slice of
			// image 13.
			Tools.addImage(Tools.D_RANK, 13, rainData[i][0], rainData[i][1], rainData[i][2] * 6, 0, 6, 12, Tools.LEFT_BOTTOM, Tools.TRANS_HORIZONTAL, dl);
		}

		weatherIndex++;
	}

	/**
	 * Once every 40 calls, a chance roll can start a flash. Its blink count comes from rndNum, and
	 * color -1 is 0xFFFFFFFF, opaque white in ARGB.
	 */
	void rainFlash() {
		if (++bjIndex == 40) {
			bjIndex = 0;
			if (Tools.percent(Tools.nextInt(50))) {
				setScreenFlash(rndNum[Tools.nextInt(7)], -1);
			}

		}
	}

	void rainFree() {
		rainData = null;
		rndNum = null;
		bjIndex = 0;
	}

	// aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa闪电
	static boolean isScreenFlash;

	static byte screenFlashTime = 0;

	static int screenFlashColor = 0xFF000000;

	/**
	 * setScreenFlash stores twice the blink count, and the rectangle is drawn only on odd values.
	 * With time 2, the counter goes 4→3 (draw), 2, 1 (draw), 0, so the screen blinks twice.
	 */
	public void drawScreenFlash() {
		if (screenFlashTime != 0) {
			screenFlashTime--;
			if (screenFlashTime % 2 != 0)
				Tools.addRect(setOffX, setOffY, screenWidth, screenHeight, true, Tools.LEFT_TOP, screenFlashColor, Data.L_FG);
		}
	}

	static void setScreenFlash(int time, int color) {// 天雷特效
		screenFlashTime = (byte) (time * 2);
		screenFlashColor = color;
	}

	// ////aaaaaaaaaaaaaafffffffffffffffffffffffffffffffffffffffffffffffffff---烟花
	static int flStart = 0;

	/**
	 * Each particle row is {x, y, frame, fall speed, burst dx, drift dx, burst dy}.
	 */
	static short flPos[][];

	public static void drawProtechny(int x, int y) {

		int num = 40;
		int r = screenWidth;
		// When flStart is 0, the burst is created at (x, y) but not drawn that frame. The spread
		// in y shrinks as |burst dx| grows, so particles thrown far sideways rise or fall less.
		if (flStart == 0) {
			flPos = new short[num][7];
			for (int i = 0; i < flPos.length; i++) {
				flPos[i][0] = (short) x;
				flPos[i][1] = (short) y;
				flPos[i][2] = (short) Tools.nextInt(7);

				flPos[i][3] = (short) (1 + Tools.nextInt(5));
				flPos[i][4] = (short) ((r / 2 - Tools.nextInt(r)));
				flPos[i][5] = (short) (2 - Tools.nextInt(5));
				flPos[i][6] = (short) (((r / 2 - Math.abs(flPos[i][4]) + 1) / 2 - Tools.nextInt(((r / 2 - Math.abs(flPos[i][4]) + 1)))));
			}
		} else if (flStart < 5) {
			for (int i = 0; i < flPos.length; i++) {
				flPos[i][0] += flPos[i][4] / 4;
				flPos[i][1] += ((flPos[i][6]) > 0 ? 1 : -1) * (flPos[i][6]) * (flPos[i][6]) / 16;
			}
		} else {
			// After the burst, each particle drifts sideways by its drift value plus random
			// jitter, and falls by its own speed.
			for (int i = 0; i < flPos.length; i++) {
				flPos[i][0] += flPos[i][5] + (1 - Tools.nextInt(3)) + 6 + Tools.nextInt(4);
				flPos[i][1] += flPos[i][3];

			}
		}
		if (flStart > 0) {// 画
			for (int i = 0; i < flPos.length; i++) {

				Tools.addImage(Tools.D_RANK, 19, flPos[i][0], flPos[i][1], flPos[i][2] * 13, 0, 13, 12, Tools.LEFT_TOP,
						Tools.TRANS_NONE, Data.L_EFECT);
				// The animation frame loops through 0 to 6, moving 13 pixels along the strip each
				// time.
				if (++flPos[i][2] >= 7) {
					flPos[i][2] = 0;
				}
			}
		}
		// The counter restarts at 0 once it passes a bound drawn again each call from
		// Tools.nextInt(200, 240), which begins a new burst.
		if (++flStart > Tools.nextInt(200, 240))
			flStart = 0;
	}

	public static void setOff(int offx, int offy) {
		setOffX = offx;
		setOffY = offy;

	}

	public boolean canRun(int i, int j) {

		return true;
	}

	/**
	 * Converts pixels to a column-major cell index. For example, with 32-pixel tiles and a map 10
	 * tiles high, (70, 40) gives 2*10 + 1 = 21. Indexes outside the layer return -1, the same
	 * value as a stored 0xFF byte.
	 */
	public static byte inMapData(int x, int y, int index) {
		int mapIndex = (x / tileWidth * mapSize_hight + y / tileHight);
		return (mapIndex >= 0 && mapIndex < mData[index].length) ? mData[index][mapIndex] : (byte) -1;
	}

	/**
	 * Marks the cell as empty (-1). There is no range check, so the point must lie inside the
	 * layer.
	 */
	public static void setMapData(int x, int y, int index) {
		int mapIndex = (x / tileWidth * mapSize_hight + y / tileHight);
		mData[index][mapIndex] = -1;
	}

	/** Map变形 */
	public static int getTrans(int data) {
		return data >> 6 & 0x03;
	}

	/** 关于二的取一位 */
	public static int get2nd(int data) {
		// Shifting left by 1 and then right by 7 moves bit 6 down to bit 0; for example, 0x40
		// gives 1.
		return data << 1 >> 7 & 0x01;
	}

	/** Map取前面值 */
	public static int getLow(int data) {
		return data & 0x3F;// 00111111
	}

	/** Byte -> int */
	static int bToi(byte value) {
		int result;

		result = (int) value;

		if (result < 0)
			// 如果结果小于0，即有符号的时候.最前面不补1
			result = 256 + result;

		return result;
	}

	public static int getIndex(int data) {
		return data & 0x3F;// 00111111
	}

	public int getIndex(int x, int y, int index) {
		return getIndex(inMapData(x, y, index));
	}

	private int repaint(int data, int index) {
		int type = -1;
		if (data != -1)
			type = 0;
		else
			type = -1;
		return type;
	}

	public void drawTile() {// 画背景
		Engine.drawColorScreenBG(0xFF000000, 0);

		// n is the cell at the top-left of the view, found from the scroll offset with the same
		// column-major formula as inMapData.
		int n = setOffX / tileWidth * mapSize_hight + setOffY / tileHight;

		// Two extra tiles in each direction cover partial tiles at both edges of the screen.
		int nw = screenWidth / tileWidth + 2;

		int nh = screenHeight / tileHight + 2;
		int x, y;
		for (int j = 0; j < nw; j++) {
			int s = n + mapSize_hight * j;
			for (int i = s; i < s + nh; i++) {
				// Cells outside the first layer's array are skipped. The first layer's length is
				// the bound used for every layer.
				if (i >= mData[0].length || i < 0) {
					continue;
				}
				x = (offsetX
						+ i
						/ mapSize_hight
						* tileHight
						+ tileHight
						/ 2);

				y = (offsetY
						+ i
						% mapSize_hight
						* tileWidth
						+ tileWidth
						/ 2);
				for (int k = 0; k < layer; k++) {
					int dataTemp = getLow(mData[k][i]);
					switch (repaint(mData[k][i], k)) {
					case 0:
						int group = Tools.mapGroup + k;
						int lev = 0;
						Tools.addImage(group, dataTemp, x, y, 0, 0, tileWidth, tileHight, Tools.HCENTER_VCENTER,
								(byte) getTrans(mData[k][i]), lev);
						break;

					case -1:
						break;
					}
				}
			}
		}
	}

	// ----------------------------map_buffer层相关-------------------------
	Bitmap mapBuffer;

	Canvas bufferG;

	boolean isBufferNull;

	int bufferWidth, bufferHeight;

	/**
	 * Sets tile sizes to Data.TILESIZE before sizing the buffer. The buffer holds one tile more
	 * than the screen needs on each axis; for example, a 480-wide screen with 32-pixel tiles gives
	 * (15 + 1) * 32 = 512.
	 */
	void createMapBuff() {
		isBufferNull = true;

		if (mapBuffer == null) {
			tileWidth = Data.TILESIZE;
			tileHight = Data.TILESIZE;
			bufferWidth = ((screenWidth + tileWidth - 1) / tileWidth + 1) * tileWidth;
			bufferHeight = ((screenHeight + tileHight - 1) / tileHight + 1) * tileHight;
			mapBuffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);

			bufferG = new Canvas(mapBuffer);

		}

	}

	int lastStartX, lastStartY, lastEndX, lastEndY;

	/**
	 * Clips to the target area, then places the bitmap so that buffer point (bufferX, bufferY)
	 * lands on screen point (x, y).
	 */
	void drawBuffer(Canvas g, int bufferX, int bufferY, int w, int h, int x, int y) {

		if (mapBuffer != null) {
			setClip(g, x, y, w, h);
			g.drawBitmap(mapBuffer, x - bufferX, y - bufferY, null);

			restoreClip(g);

		} else {
			setClip(g, 0, y, screenWidth, screenHeight);

		}
	}

	/**
	 * The buffer is a ring: tile (col, row) always sits at (col*tileWidth mod bufferWidth,
	 * row*tileHight mod bufferHeight). So scrolling only redraws the columns and rows that newly
	 * came into view, not the whole buffer.
	 */
	void drawMapBuffer(Canvas g, Paint p, int screenX, int screenY) {

		int startX = screenX / tileWidth;
		int endX = startX + (screenWidth + tileWidth - 1) / tileWidth;
		int startY = screenY / tileHight;
		int endY = startY + (screenHeight + tileHight - 1) / tileHight;

		if (isBufferNull) {
			isBufferNull = false; // 整个buffer都更新
			updateBuffer(bufferG, p, startX, startY, endX, endY);

			lastStartX = startX;
			lastStartY = startY;
			lastEndX = endX;
			lastEndY = endY;
		}

		if (lastStartX != startX) { // 左右移出需更新的部分
			int uStartX, uEndX;
			// When the view scrolls right, the columns after the old end are drawn. When it
			// scrolls left, the columns before the old start are drawn. Either way, the slots they
			// fill held tiles that have just left the view.
			if (lastStartX < startX) {
				uStartX = lastEndX + 1;
				uEndX = endX;
			} else {
				uStartX = startX;
				uEndX = lastStartX - 1;
			}
			updateBuffer(bufferG, p, uStartX, startY, uEndX, endY);

			lastStartX = startX;
			lastEndX = endX;
		}
		if (lastStartY != startY) { // 上下移出需更新的部分
			int uStartY, uEndY;
			if (lastStartY < startY) {
				uStartY = lastEndY + 1;
				uEndY = endY;
			} else {
				uStartY = startY;
				uEndY = lastStartY - 1;
			}
			updateBuffer(bufferG, p, startX, uStartY, endX, uEndY);

			lastStartY = startY;
			lastEndY = endY;
		}

		// 画屏
		int x1 = screenX % bufferWidth;
		int y1 = screenY % bufferHeight;
		int x2 = (screenWidth + screenX) % bufferWidth;
		int y2 = (screenHeight + screenY) % bufferHeight;
		if (x2 > x1) { // 水平向不拆分
			if (y2 > y1) { // 垂直向不拆分
				drawBuffer(g, x1, y1, screenWidth, screenHeight, 0, 0);
			} else { // 垂直向拆分
				drawBuffer(g, x1, y1, screenWidth, screenHeight - y2, 0, 0);
				drawBuffer(g, x1, 0, screenWidth, y2, 0, screenHeight - y2);
			}
		} else { // 水平向拆分
			if (y2 > y1) { // 垂直向不拆分
				drawBuffer(g, x1, y1, screenWidth - x2, screenHeight, 0, 0);
				drawBuffer(g, 0, y1, x2, screenHeight, screenWidth - x2, 0);
			} else { // 垂直向拆分
				drawBuffer(g, x1, y1, screenWidth - x2, screenHeight - y2, 0, 0);
				drawBuffer(g, x1, 0, screenWidth - x2, y2, 0, screenHeight - y2);
				drawBuffer(g, 0, y1, x2, screenHeight - y2, screenWidth - x2, 0);
				drawBuffer(g, 0, 0, x2, y2, screenWidth - x2, screenHeight - y2);
			}
		}

	}

	// 画到缓冲Buffer上
	void updateBuffer(Canvas g, Paint p, int startX, int startY, int endX, int endY) {

		// A season index of 4 is replaced by the rank index divided by 3 when choosing the
		// background image.
		int mapImg = Engine.getSeasonIndex(Engine.gameRank);
		if (mapImg == 4) {// 上夜战了
			int index = Engine.getRankIndex();
			mapImg = Engine.getRankIndex() / 3;
			System.out.println("index = " + index);

		}
		System.out.println("******************************************mapImg = " + mapImg);

		// Buffer coordinates wrap with the same modulo as drawMapBuffer, so tiles drawn here line
		// up with where they are read from.
		int y = (startY * tileHight) % bufferHeight;
		for (int i = startY; i <= endY; i++) {

			int x = ((startX * tileWidth) % bufferWidth);
			for (int j = startX; j <= endX; j++) {
				// The background is drawn under each updated tile only, so the tiles overlay it
				// and the rest of the buffer keeps what it holds.
				setClip(g, x, y, tileWidth, tileHight);
				Tools.drawClipImage(g, mapImg + 240 * 60, 0, 0, 0, 0, 480, 320, Tools.LEFT_TOP, Tools.TRANS_NONE, 0, 0.0F, 0.0F, null, null, null, -1);
				restoreClip(g);
				for (int k = 0; k < layer; k++) {

					// inMapData is fed the tile's top-left pixel, so it returns the cell (j, i)
					// directly.
					int mapIndex = inMapData(j * tileWidth, i * tileHight, k);
					int dataTemp = getIndex(mapIndex);
					int transData = getTrans(mapIndex);
					// The cast to byte makes both an out-of-range cell and a stored 0xFF count as
					// empty. On layer 0, an empty cell gets a rectangle drawn instead of a tile.
					if ((byte) mapIndex != -1) {

						setClip(g, x, y, tileWidth, tileHight);
						Tools.drawClipImage(g, (Tools.mapGroup + k) * Tools.GRUOP_MAX + dataTemp, x, y, 0, 0, tileWidth, tileHight, Tools.LEFT_TOP, transData,
								0, 0.0F, 0.0F, null, null, null, -1);
						restoreClip(g);
					} else if (k == 0) {
						setClip(g, x, y, tileWidth, tileHight);
						p.setColor(0x000000);
						g.drawRect(x, y, x + tileWidth, y + tileHight, p);
						restoreClip(g);
					}
				}

				x += tileWidth;
				if (x >= bufferWidth) {
					x -= bufferWidth;
				}
			}
			y += tileHight;
			if (y >= bufferHeight)
				y -= bufferHeight;
		}
	}

	/** 取Pro层高 */
	public static short getLayer(int index) {
		// Maps 0, 1 and 2 to the background, role and effect layers; any other value gets L_MAX.
		int level = index;
		switch (level) {// 常用
		case 0:
			level = Data.L_BG;
			break;
		case 1:
			level = Data.L_ROLE;
			break;
		case 2:
			level = Data.L_EFECT;
			break;
		default:
			level = Data.L_MAX;
			break;
		}
		return (short) level;
	}

	/**
	 * Every setClip call must be matched by restoreClip, because clipRect stays on the canvas
	 * until the save is undone.
	 */
	public static void setClip(Canvas canvas, int x, int y, int w, int h) {
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	public static void restoreClip(Canvas canvas) {
		canvas.restore();
	}

}
