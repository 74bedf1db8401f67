/*
 * Runs the game's screens as a state machine on a SurfaceView. Each call to paint advances the
 * shared frame counter gameTime, runs any pending fade, and dispatches on gameStatus to one screen
 * routine. Most routines queue images and rectangles through Tools, and Tools.drawAll renders
 * everything queued at the end of the frame. Screen changes go through setST, which switches at
 * once, switches with a fade, or parks the request while a load is running. Touch input is
 * converted to the 480x320 logical layout and passed to UI; key codes are mapped to button ids per
 * screen. The static state (gameStatus, index, systemEvent, remindEvent, the pointer fields) is
 * shared with other game classes.
 */
package com.alnebex.android_td2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

public final class GCanvas extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener,
		GestureDetector.OnGestureListener {

	/**
	 * Set to the most recently constructed instance in the constructor, so static code can reach
	 * the view.
	 */
	static GCanvas me;
	private DrawThread dt;

	private SurfaceHolder sfh;
	private Paint paint;
	private GestureDetector detector;
	
	static boolean isFree = true;
	/**
	 * Recomputed every fifth frame in paint as 1000 divided by DrawThread.slpTime.
	 */
	private long fps = 0;
	public static Resources res;
	/**
	 * Created in the constructor and painted every frame by paint with the argument 7000.
	 */
	static Message msg;
	
	/**
	 * Row height in logical pixels; chooseDraw and drawInfo space their text lines with it.
	 */
	public static int strHeight = 20;

	Engine engine;
	static Sound sound;
	static int MaxVol;
	static int currentVol;
	
	/**
	 * In full-screen mode each axis gets its own factor (type 0 gives the horizontal one, any
	 * other type the vertical one), so the layout stretches to fill the screen. Otherwise both
	 * axes use the smaller factor and the aspect ratio is kept. Example: a 960x540 screen gives
	 * 2.0 and 1.6875, and the shared factor is 1.6875.
	 */
	public static float getScalePercent(int type){
		
		if(isFullScreen ){
			if(type == 0)
				return scaleWidthPercent;
			else
				return scaleHeightPercent;
		}
		else
			return scalePercent;
	}
	
	/**
	 * The order matters here: res must be assigned before any routine decodes resources.
	 * GMIDlet.screenWidth, GMIDlet.screenHeight and GMIDlet.audiomanage must already be set before
	 * this constructor runs.
	 */
	public GCanvas(Context context)throws IOException {
		super(context);
		me = this;
		// 初始化..............................
		engine = new Engine();
		sound = new Sound(context);
		res = getResources();												// 加载资源文件
		// 获取SurfaceHoler对象
		sfh = this.getHolder();
		// 为SurfaceView添加状态监听
		sfh.addCallback(this);
		// Paint对象初始化
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setAntiAlias(true);
		// The detector's gesture callbacks below do nothing and return false; onTouch hands it
		// every event, and when onTouch returns false Android goes on to call onTouchEvent, which
		// does the actual input handling.
		detector = new GestureDetector(this);
		setKeepScreenOn(true);		
		setFocusable(true);
		setLongClickable(true);												// 可长按选项
		
		setOnTouchListener(this);
		detector.setIsLongpressEnabled(true);
		//调整缩放比例
		scaleWidthPercent = GMIDlet.screenWidth/1.f/SCREEN_WIDTH ;
		scaleHeightPercent = GMIDlet.screenHeight/1.f/SCREEN_HEIGHT;
		scalePercent =Math.min(scaleHeightPercent, scaleWidthPercent);
		
		//初始化音量
		currentVol = GMIDlet.audiomanage
					.getStreamVolume(AudioManager.STREAM_MUSIC);
		msg = new Message();
	}

	/**
	 * Negative codes for the direction and soft keys; getKey folds the digit keys onto them.
	 */
	public static final int KEY_UP = -1, KEY_DOWN = -2, KEY_LEFT = -3,
			KEY_RIGHT = -4, KEY_OK = -5, KEY_LS = -6, KEY_RS = -7, KEY_BACK = -11;

	// 按键码
	final public static byte KEY_0 = 48, KEY_1 = 49, KEY_2 = 50, KEY_3 = 51,
			KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_7 = 55, KEY_8 = 56,
			KEY_9 = 57, KEY_STAR = 42, KEY_POUND = 35;
	
	/**
	 * Set in the constructor and read only through getScalePercent.
	 */
	private static float scaleWidthPercent;
	private static float scaleHeightPercent;
	static float scalePercent;

	/**
	 * Incremented once per paint; animations derive their frame from it with division and modulo.
	 */
	static int gameTime = 0;

	/**
	 * Values of gameStatus. showNotify and hideNotify pause only when gameStatus is positive, so
	 * ST_OPEN and the negative start-up screens are never switched to ST_PAUSE.
	 */
	protected final static byte
			
			ST_OPEN = 0, // 打开..........................
			ST_LOADING = 1, // 加载..........................
			ST_MENU = 2, // 菜单..........................
			ST_MIDMENU = 3, // 暂停菜单..........................
			ST_SETUP = 4, // 设置..........................
			ST_HELP = 5, // 帮助..........................
			ST_ABOUT = 6,// 关于..........................
			ST_PLAY = 7, // 游戏开始..........................
			ST_OVER = 8, // 游戏失败..........................
			ST_PAUSE = 9, // 应用中断..........................
			ST_SAVE = 12, // 保存..........................
			ST_START_EFFECT = 13, // 开场效果..........................
			ST_PASS_EFFECT = 14, // 通-出下一关
			ST_READY = 15, // 准备开局................
			ST_PASS_GAME = 16, // 通关
			ST_QUIT = 17, // 退出界面
			ST_BACK = 18, // 返回界面
			ST_READ = 27,
			ST_SEASON = 37, // 选季节界面
			ST_SYSTEM = 29,
			ST_SELL = 52, // 商店
			ST_RANK = 39, // 进入某一章
			ST_CHOOSERANK = 98, // 选关界面
			ST_CHOOSEBOSS = 97, // 选boss
			ST_PP = 99,
			ST_LOADOPEN = -1, // 加载游戏画面
			ST_ISSOUND = -2, // 是否开启声音界面
			ST_INFO = -3, // 游戏信息说明界面
			ST_CP = -4, // 公司信息显示
			ST_SP = -5,// 声明
			ST_LOADNEXT = 61;// 过关后加载下一段资源

	// -----------------------------------------------------------------------------

	final static byte
			// 系统事件常量
			SYS_NULL = 0,
			SYS_TALK = 2, // 打开对话
			SYS_TEXT = 3, // 打开信息提示框
			SYS_CHOOSE = 4, // 打开选择框
			SYS_LOADRES = 5,
			SYS_MIDMENU = 11,
			SYS_BUYMONEY = 8,
			SYS_SHOW = 7,
			SYS_BUYENEMY = 9,
			SYS_BUYHP = 10,
			SYS_SHOWRANK = 13, // 显示排行榜
			SYS_BOSSREMIND = 12,
			SYS_ENEMYREMIND = 16,
			SYS_CLEARDECK = 17, // 清理卡组提示
			SYS_FAIL = 19,
			SYS_WIN = 18, SYS_GO = 14, SYS_LASTWAVE = 15, SYS_NEWECORD = 33, SYS_NORECORD = 32,
			SYS_PAYPOINT = 26,
			SYS_UPGRADECARD = 27, // 升级
			SYS_SHOWCARD = 28,
			SYS_SHOWTIMEBAR = 24,
			SYS_CHANGEWAVE = 20, // 切换波次
			SYS_USETOWER = 25,
			SYS_SHOP = 23, // 开始商店
			SYS_TEACH = 21,
			SYS_TOUCHME = 22;

	// 按键常量
	public static final int TVKEY_UP = 19, TVKEY_DOWN = 20, TVKEY_LEFT = 21,
			TVKEY_RIGHT = 22;
	// 设置手机屏幕的宽、高
	public static final int SCREEN_WIDTH = 480, SCREEN_HEIGHT = 320;

	// ///////////////////////////////////////////////////////////////////////////////
	static byte gameStatus = ST_SP; // 游戏状态..................................
	/**
	 * setST copies gameStatus here before changing it, so this holds the previous screen.
	 */
	static byte lastStatus = gameStatus;

	/**
	 * Per-screen frame counter that setST resets to 0. The splash screens count it up to their
	 * timeouts, drawPassEffect uses it as the square size step, and drawLoadMode also uses it as
	 * its sprite frame and wraps it.
	 */
	static int index = 0;

	/**
	 * Taken from the view size when the surface is created.
	 */
	static int ScreenW = 0;
	static int ScreenH = 0;

	static boolean isFullScreen = true;

	/**
	 * Clears no paint flags and forces anti-aliasing and bitmap filtering on every draw made
	 * through the canvas once paint installs it.
	 */
	static PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	/**
	 * helpIndex is the help page at rest, helpNextIndex mirrors UI.nextIndex, and helpScale is a
	 * signed page-turn fraction that the help routines keep within -1..1 once settled.
	 */
	static int helpIndex = 0;
	static int helpNextIndex = 0;
	static float helpScale = 0.f;
	static float helpPageSpeed = 0.3f;
	/**
	 * Loading-screen frame counter. On frame 0 drawLoad loads its images and, in ST_LOADNEXT,
	 * paint first calls Engine.sourceManager.
	 */
	static int loadIndex = 0;
	/**
	 * While false, setST parks requests instead of applying them. drawLoad sets it back to true
	 * after enough frames.
	 */
	static boolean loadFinish = true;
	
	public static boolean confirmKey = false ;

	// ---------------------通用常量-----------------
	static byte SM_TYPE;
	
	/**
	 * Values of remindEvent; systemRemindDraw draws only RMD_INFO.
	 */
	static final byte RMD_NULL = 0 ;
	static final byte RMD_INFO = 1;

	private static final int BUFFERTIME = 4;
	static final int GAP = 16;

	/**
	 * Folds keypad digits 2, 8, 4, 6 and 5 onto up, down, left, right and OK, and also maps KEY_LS
	 * to OK. Any other code is returned unchanged. Example: 52 (the digit 4) returns KEY_LEFT, -3.
	 */
	public static int getKey(int keyCode) {

		switch (keyCode) {
		case KEY_UP:
		case KEY_2:
			keyCode = KEY_UP;
			break;
		case KEY_DOWN:
		case KEY_8:
			keyCode = KEY_DOWN;
			break;
		case KEY_LEFT:
		case KEY_4:
			keyCode = KEY_LEFT;

			break;
		case KEY_RIGHT:
		case KEY_6:
			keyCode = KEY_RIGHT;

			break;
		case KEY_OK:
		case KEY_5:
			keyCode = KEY_OK;
			break;
		case KEY_LS:
			keyCode = KEY_OK;
			break;
		default:
			break;
		}

		return keyCode;
	}

	/**
	 * The stored pair is not cleared after it is replayed. runLater replays whatever pair was
	 * stored last, and before any setLater call both fields are 0, meaning ST_OPEN with mode 0.
	 */
	private static byte laterST;
	private static int laterWith;

	/**
	 * Mode 0 switches at once with no fade. Mode 1 switches at once and then fades in over the new
	 * screen. Mode 2 keeps drawing the current screen while fading to black, and paint switches to
	 * nextStatus when the fade ends. Any other mode leaves gameStatus and the fade state
	 * unchanged.
	 */
	public static void setST(byte nextStatus, int with) {
		// While a load is still running, any state change except ST_LOADNEXT is parked in
		// laterST/laterWith. runLater replays it once loading and Engine.loadCompleted are both
		// done, and not again while the fade it started is running. Only the most recent parked
		// request survives.
		if (!loadFinish && nextStatus != ST_LOADNEXT) {
			setLater(nextStatus, with);
			return;
		}
		// Resets run on every applied change, including when the mode is unknown: the frame
		// counter, the queued effects and Rank.gestureIndex.
		index = 0;
		lastStatus = gameStatus;
		withStatus = (byte) with;
		Effect.EffectV = new Vector<>();
		Rank.gestureIndex = 0;
		switch (withStatus) {
		case 0:
			gameStatus = nextStatus;
			// Clearing isSkip also cancels a fade that was still running from an earlier change.
			GCanvas.isSkip = false;
			break;
		case 1:
			gameStatus = nextStatus;
			// nextStatus equals the new status, so when the fade ends paint reassigns the same
			// status and only clears the fade.
			GCanvas.nextStatus = nextStatus;
			GCanvas.alfIndex = 0;
			GCanvas.isSkip = true;
			break;
		case 2:
			GCanvas.nextStatus = nextStatus;
			GCanvas.alfIndex = 0;
			GCanvas.isSkip = true;
			break;
		}

		confirmKey = false ;
		Tools.printImageGroup();
	}
	
	private static void setLater(byte nextStatus, int with) {
		laterST = nextStatus;
		laterWith = with;
	}
	
	/**
	 * Called only from the ST_LOADNEXT branch of paint, so a parked request is replayed only while
	 * that screen is showing.
	 */
	private static void runLater() {
		if (loadFinish && Engine.loadCompleted && !isSkip) {
			setST(laterST, laterWith);
		}
	}

	/**
	 * menuFrameTime drives the plant-jump timing and starts at -1. menuIndex drives the title
	 * drop-in phases. menuWhether says whether the setup buttons are opening, and menuIndexMax is
	 * the length of their slide in frames.
	 */
	public static int menuFrameTime = -1;
	public static int menuIndex = 0;
	static boolean menuWhether = false;
	private static int menuIndexMax = 5;
	/**
	 * Width of each strip in drawOpenEft and half the cell size in drawPassEffect.
	 */
	static byte side = 15; // 遮罩快大小

	/**
	 * Highlighted row in chooseDraw.
	 */
	static int choice;
	/**
	 * Frame counter of the strip reveal; drawOpenEft sets it back to 0 when the reveal is
	 * finished.
	 */
	static byte openIndex;

	static byte COL_MAX = 12;
	static byte ROW_MAX = 2;

	static char[][] talkInfo = new char[2][];

	// 顶部右测显示
	public static byte infoTime;
	private static byte infoTimeMax = 7;

	/**
	 * Last MotionEvent action. The help paging settles a page on its own only when this is not
	 * ACTION_MOVE.
	 */
	public static int touchEventAction = -1;

	/**
	 * Last touch position, already converted to the logical 480x320 layout.
	 */
	public static int[] getXY = new int[2]; // 触屏数据
	/**
	 * Set to true on entry to ctrlSystemEvent. A handler clears it when the key is not used.
	 */
	static boolean ctrlSysSuccess = false;

	// //////////////////////触屏箭头
	private static boolean pointerVisible = true;
	private static int pointerMissTime = 240;
	private static int pointerIndex;
	static int px = 240;
	static int py = 160;
	private static int pressTimeBuffer = 4;
	/**
	 * Screens on which runPointer and drawPointer do nothing.
	 */
	private static final int[] noPointerState = { ST_SEASON, ST_CHOOSERANK, ST_CHOOSEBOSS, ST_CP, ST_SP, ST_INFO, ST_MENU, ST_HELP, ST_ABOUT,
		ST_SETUP , ST_ISSOUND};
	/**
	 * One flag per direction: 0 up, 1 down, 2 left, 3 right, as runPointer reads them.
	 */
	private static boolean[] pressed = new boolean[4];
	private static int speedIndex;
	/**
	 * getSpeed adds one entry from each table, both indexed by speedIndex and clamped to the last
	 * entry. Example: speedIndex 3 gives 6 + 4 = 10 pixels per frame.
	 */
	private static int[] baseSpeed = { 0x0002, 0x0002, 0x0004, 0x0006, 0x000a };
	private static int[] baseASpeed = { 0x0001, 0x0001, 0x0002, 0x0004, 0x0006,
			0x000a, 0x0012, 0x001c, 0x0028 };
	/**
	 * Five trailing positions for the pointer shadow; getShandowData updates them each frame.
	 */
	static int[][] shandowData = new int[5][2];
	
	/**
	 * Characters per line when the info banner holds a single entry.
	 */
	public static final int INFO_MAX = 12;

	Bitmap logo ;

	/**
	 * Thirty particles created lazily by drawFireStar. Per particle: x, y, clip row, rise speed,
	 * sway amount and sway phase.
	 */
	short[][] fireStarData;
	byte drawOverIndex = 0;

	/**
	 * Source rectangles in the sheet (x, y, width, height), chosen by particle field 2.
	 */
	private byte[][] clipData = { { 0, 0, 24, 24 }, { 24, 0, 18, 18 },
			{ 42, 0, 12, 12 }, { 42, 12, 12, 12 } };

	/**
	 * Frame order: install the filter and scale, save, advance gameTime, run the fade, dispatch
	 * the current screen, draw system and remind overlays, move and draw the pointer, then render
	 * the queue with Tools.drawAll. The scale is applied before save, so restore keeps it for the
	 * rest of the frame.
	 */
	protected void paint(Canvas g) throws IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException, FileNotFoundException {
		paint.reset();

		g.setDrawFilter(pfd);

		// The scale call is skipped when both factors are exactly 1.
		if(getScalePercent(0)!=1 || getScalePercent(1)!=1)
		g.scale(getScalePercent(0), getScalePercent(1));
		// ///////////////////////////////////////////////////
		g.save();
		gameTime++;

		Engine.drawScreenFlash();
		Effect.drawEffect();
		// The fade is resolved before the dispatch, so on the frame a mode-2 fade ends the new
		// screen is already the one that gets drawn.
		if (isSkip) {
			if (drawChangeStatusEffect()) {
				gameStatus = nextStatus;
				isSkip = false;
				alfIndex = 0;
			}
		}

		msg.paint(7000);
		
		switch (gameStatus) {
		case ST_OPEN:
			drawOpen(0) ;
			break;
		case ST_MENU:
			menuDraw(Tools.getArray(5, 10), 0) ;
			break;
		case ST_OVER:
			// drawCleanScreen paints straight onto the canvas now, while queued images are
			// rendered later by Tools.drawAll, so they land on top of this fill.
			drawCleanScreen(g, 0xff000000, paint);
			drawOver(Map.setOffX, Map.setOffY);
			break;
		case ST_PAUSE:
			pauseDraw(g,paint);
			break;
		case ST_QUIT:
			drawCleanScreen(g, 0xff000000, paint);
			drawQuit(Map.setOffX, Map.setOffY);
			break;
		case ST_RANK:
			Engine.rank.run();
			Engine.rank.paint(g,paint);
			break;
		case ST_SETUP:
			drawMenuStep(Tools.getArray(5, 10), 0);
			break;
		case ST_HELP:
			drawHelp();
			break;

		case ST_PASS_GAME:
			drawCleanScreen(g, 0xff000000, paint);
			drawPassGame();
			break;
		case ST_ABOUT:
			drawAbout();
			break;
		case ST_CHOOSERANK:
			drawChooseRank();
			break;
		case ST_CHOOSEBOSS:
			drawChooseBoss();
			break;

		case ST_START_EFFECT:
			drawStartEffect();
			break;
		case ST_PASS_EFFECT:
			drawPassEffect(g);
			break;
		case ST_LOADING:
			drawLoad(Map.setOffX, Map.setOffY);
			break;
		case ST_SEASON:
			drawChooseSeason(g);
			break;
		case ST_ISSOUND:
			drawSound();
			break;
		case ST_CP:
			drawCP(g,paint);
			break;
		case ST_SP:
			drawSP(g,paint);
			break;
		// On its first frame this screen asks Engine.sourceManager for the resources chosen by
		// SM_TYPE, then polls runLater every frame.
		case ST_LOADNEXT : 
			if(loadIndex == 0)
				Engine.sourceManager(SM_TYPE);
			runLater();
			drawLoad(Map.setOffX, Map.setOffY);break;
		case ST_INFO:
			drawInfo(g,paint);
			break;
		}
		

		// System and remind overlays are not drawn on the pause screen.
		if (gameStatus != ST_PAUSE) {
			systemEventDraw();
			systemRemindDraw();
		}
		runPointer();
		drawPointer();
		
		if(gameTime % 5 == 0)
			fps = 1000 / DrawThread.slpTime;
		
		Tools.drawAll(g, paint);

		g.restore();
		
	}

	// ///////////////////////////菜单生命区//////////////////////////////////////////
	private void drawAbout() {
		int layer = 0;
		Tools.addImage(Tools.D_ABOUT, 0, 0, 0, Tools.LEFT_TOP, Tools.TRANS_NONE, layer);
		UI.drawButton(layer);
	}

	private void drawHelp() {
		/*--------------------图片生命区---------------------*/
		Tools.addImage(Tools.D_HELP, 11, 0, 0, Tools.LEFT_TOP, Tools.TRANS_NONE, 0);
		Tools.addImage(Tools.D_HELP, 12, 240, 2, Tools.HCENTER_TOP, Tools.TRANS_NONE, 0);
		UI.drawWindowGroup();
		UI.drawButton(0);
		/*---------------------------------------------------*/
	}

	private void drawOver(int setOffX, int setOffY) {
	}

	private void drawQuit(int setOffX, int setOffY) {
	}

	// -----------------------Start Open Effect--------------
	static boolean drawOpenEft() {
		// 480/15+1 gives 33 strips. Strip i starts shrinking once openIndex reaches i: it loses 3
		// pixels per frame while its left edge moves right, so it is gone 5 frames later. The last
		// strip is gone once openIndex passes 15/3+33 = 38. On the next call the counter resets
		// and true is returned once.
		byte hyp = (byte) (SCREEN_WIDTH / side + 1);
		byte speed = 3;
		if (openIndex <= side / speed + hyp) {
			for (int i = 0; i < hyp; i++) {
				if (openIndex >= i)
					Tools.addRect(Map.setOffX + (openIndex - i) * speed + side * i,
							Map.setOffY, Math.max(0, side - (openIndex - i) * speed),
							SCREEN_HEIGHT, true, Tools.LEFT_TOP,
							0xff000000, 9999);
				else
					Tools.addRect(Map.setOffX + side * i, Map.setOffY , side, SCREEN_HEIGHT,
							true, Tools.LEFT_TOP, 0xff000000,
							9999);

			}
			openIndex++;
			return false;

		} else {
			openIndex=0;
			return true;
		}

	}

	/**
	 * When the reveal ends, the game switches to ST_PLAY with a mode-1 fade-in.
	 */
	private void drawStartEffect() {
		if (GCanvas.drawOpenEft())
			setST(ST_PLAY, 1);

	}

	/**
	 * Cells are 30 pixels, giving 11 rows and 17 columns, and each cell holds a centred black
	 * square that grows 4 pixels per frame. Example: at index 8 a square is 32 pixels and covers
	 * its cell. After that the whole screen is filled and the next step is chosen by
	 * Engine.gameFinish.
	 */
	private void drawPassEffect(Canvas g) {

		int n = 4;
		if (index <= 8) {
			int si = side*2;
			for (int i = 0; i < SCREEN_HEIGHT /si + 1; i++) {
				for (int j = 0; j < SCREEN_WIDTH / si + 1; j++) {
					Tools.addRect(Map.setOffX + j * si + si / 2 - (index * n / 2),
							Map.setOffY + i * si + si / 2 - (index * n / 2),
							index * n, index * n, true, Tools.LEFT_TOP, 0xff000000,
							8000);
				}
			}

		} else {
			Tools.addRect(Map.setOffX, Map.setOffY, SCREEN_WIDTH,
					SCREEN_HEIGHT, true, Tools.LEFT_TOP, 0xff000000, 8000);

			if (Engine.gameFinish) {

				setST(ST_PASS_GAME, 1);
			} else {
				Engine.tonextST(Engine.SM_CHOOSERANK_RANK);
			}
		}
		index++;
	}

	/**
	 * Restores the screen saved in pauseSt by showNotify or hideNotify and resumes music; the key
	 * itself is not examined.
	 */
	void pauseCtrl(int key){
		gameStatus = GCanvas.pauseSt ;
		Sound.playCurMusic();
	}

	/**
	 * Which half of the help book the touch is on, relative to the centre x 240.
	 */
	static boolean isTouchLeft;
	static boolean isTouchRight;
	
	/**
	 * When the finger is not moving, Tools.nearToNum is given the current scale, a target of +1
	 * when the target page comes before the current one (otherwise -1) and the step helpPageSpeed.
	 * The page is committed only when the magnitude reaches exactly 1, and the scale then rests at
	 * -1.
	 */
	private static void runLeft(){
		if(touchEventAction!=MotionEvent.ACTION_MOVE)
		{
			if(helpNextIndex< helpIndex)
				helpScale = Tools.nearToNum(helpScale , 1.f , helpPageSpeed) ;
			else
				helpScale = Tools.nearToNum(helpScale , -1.f , helpPageSpeed) ;
			if(Math.abs(helpScale)==1)
			{
				helpIndex = UI.nextIndex ;
				helpScale = -1 ;
			}
		}
	} 
	
	/**
	 * Mirror of runLeft for the right half: the targets are swapped and the resting scale after a
	 * commit is +1.
	 */
	private static void runRight(){
		if(touchEventAction!=MotionEvent.ACTION_MOVE)
		{
			if(helpNextIndex> helpIndex)
				helpScale = Tools.nearToNum(helpScale , -1.f , helpPageSpeed) ;
			else
				helpScale = Tools.nearToNum(helpScale , 1.f , helpPageSpeed) ;
			if(Math.abs(helpScale)==1)
			{	
				helpIndex = UI.nextIndex ;
				helpScale = 1 ;
			}
		}
	} 
	/**
	 * Only the window UI has selected is drawn. If the touch x is exactly 240, neither half is
	 * drawn.
	 */
	static void drawHelpWindow(int type, int windowX){
		if(type ==UI.windowIndex) {
			helpNextIndex = UI.nextIndex ;
			int windowBaseX = 240  ;
			drawHelpBase(windowBaseX);
			isTouchLeft = UI.px < windowBaseX ;
			isTouchRight = UI.px > windowBaseX ;
			if(isTouchLeft){				
				runLeft();
				drawHelpLeft(helpIndex, helpNextIndex, windowBaseX, helpScale);
			}
			if(isTouchRight){		
				runRight();
				drawHelpRight(helpIndex, helpNextIndex, windowBaseX, helpScale);
			}
					
		}
	}
	
	/**
	 * During a press or drag the scale follows the finger: (UI.dx - 240) / 173. Example: dx 326
	 * gives about 0.50. Drags farther than 173 pixels give magnitudes above 1, which drawHelpPage
	 * clamps.
	 */
	private static void drawHelpBase(int windowBaseX){
		int windowSize = UI.dx - windowBaseX ;
		int windowMaxSize = 173 ;
		if( touchEventAction == MotionEvent.ACTION_MOVE ||touchEventAction == MotionEvent.ACTION_DOWN )
			helpScale = windowSize*1.f/windowMaxSize;
	}
	
	/**
	 * Each help page p has a left image 2p (type 0) and a right image 2p+1 (type 1). The left side
	 * stacks a still underlayer (the previous page's left half while turning), the current right
	 * half, and then the turning half. A negative scale turns the current left half; a positive
	 * scale brings in the previous page's right half. On page 0 a mirrored current left half is
	 * used instead.
	 */
	private static void drawHelpLeft(int helpIndex, int nextHelpIndex, int windowBaseX,
			float helpScale) {
		boolean isStop = Math.abs(helpScale) == 1;
		if (isStop) {
			drawHelpPage(GCanvas.helpIndex, 0, 0, 0, 1);
		} else {
			if (GCanvas.helpIndex > 0) {
				drawHelpPage(GCanvas.helpIndex - 1, 0, 0, 0, 1);
			}
		}

		drawHelpPage(GCanvas.helpIndex, 1, 0, 1, 1);

		if (!isStop) {
			if (helpScale < 0) {
				drawHelpPage(helpIndex, 0, 0, 0, helpScale);
			}
			if (helpScale > 0) {
				if (helpIndex > 0) {
					drawHelpPage(helpIndex - 1, 1, 0, 1, helpScale);
				} else {
					drawHelpPage(helpIndex, 0, 1, 1, helpScale);
				}
			}
		}

	}

	/**
	 * Mirror of drawHelpLeft. It uses the next page instead of the previous one, and the last page
	 * is UI.dragWindow[UI.DW_LEN] - 1.
	 */
	private static void drawHelpRight(int helpIndex, int nextHelpIndex, int windowBaseX,
			float helpScale) {
		boolean isStop = Math.abs(helpScale) == 1;
		if (isStop) {
			drawHelpPage(GCanvas.helpIndex, 1, 0, 1, 1);
		} else {
			if (GCanvas.helpIndex < UI.dragWindow[UI.DW_LEN] - 1) {
				drawHelpPage(GCanvas.helpIndex + 1, 1, 0, 1, 1);
			}
		}

		drawHelpPage(GCanvas.helpIndex, 0, 0, 0, 1);

		if (!isStop) {
			if (helpScale > 0) {
				drawHelpPage(helpIndex, 1, 0, 1, helpScale);
			}
			if (helpScale < 0) {
				if (helpIndex < UI.dragWindow[UI.DW_LEN] - 1) {
					drawHelpPage(helpIndex + 1, 0, 0, 0, helpScale);
				} else {
					drawHelpPage(helpIndex, 1, 1, 0, helpScale);
				}
			}
		}
	}

	/**
	 * For a partial turn (0 < |scale| < 1) the extra settings are {0, pp, 2} with pp = -(1 - |s|)
	 * / (2|s|) times the sign of s. Example: s = 0.5 gives pp = -0.5, and s = -0.5 gives 0.5. At
	 * rest the settings stay null. Only the horizontal scale shrinks, clamped to 1, around
	 * (240,160).
	 */
	private static void drawHelpPage(int helpPageIndex, int type, int position,
			int pageNum, float helpPageScale) {
		float[]set = null;
		if(Math.abs(helpPageScale)>0 && Math.abs(helpPageScale)<1){
			int windowMaxSize = 173 ;
			float fix = helpPageScale / Math.abs(helpPageScale) ;
			float diff = (1 - Math.abs(helpPageScale)) * windowMaxSize *.5f; 
				float curSize = -Math.abs(helpPageScale)*windowMaxSize;
		
			float pp = diff/curSize*fix ;
			
			set = new float[]{0,pp,2};
		}
		float scale = Math.min(Math.abs(helpPageScale), 1);
		int temp = helpPageIndex * 2;
		byte  anchor = (pageNum == 0) ? (byte) 7 : (byte) 1;
		Tools.addGridImage(Tools.D_HELP, temp+type, 240, 160,1, 1, 0, 0, 0,
				Math.abs(scale), 1,  anchor , (position == 0) ?Tools.TRANS_NONE:Tools.TRANS_HORIZONTAL, 0, null,set, null);
	}

	
	// //////////////////////////////////////////////////////////////////////////////////
	private void drawChooseSeason(Canvas c) {
		drawUIBg();
		Tools.addImage(Tools.D_PUBLIC_SEASON_RANK, 17, 0, SCREEN_HEIGHT, Tools.LEFT_BOTTOM, Tools.TRANS_NONE, Data.L_INTERFACE);
		Tools.addImage(Tools.D_PUBLIC_SEASON_RANK, 22, SCREEN_WIDTH, SCREEN_HEIGHT, Tools.RIGHT_BOTTOM, Tools.TRANS_NONE, Data.L_INTERFACE);
		UI.drawWindowGroup();
		UI.drawButton(Data.L_INTERFACE);
		drawUITitle(true);
	}
	
	/**
	 * windowX is an angle in degrees, and the windows sit on an ellipse of radius 100 by 50 around
	 * (240,155). Scale runs from 1 at the front (cos 1) to 0.5 at the back (cos -1). Example: 90
	 * degrees gives (340,155) at scale 0.75. Adding y to the layer draws nearer windows over
	 * farther ones.
	 */
	static void drawSeasonWindow(int windowIndex, int windowX) {
		boolean unLock = Engine.seasonLock[windowIndex];

		int layerMask ;
		if (unLock)
			layerMask = Data.L_INTERFACE+10;
		else
			layerMask = Data.L_INTERFACE;
		
		boolean isSelect = windowIndex == UI.windowIndex ;
		int alphaIndex = isSelect ? 0 : 10;
		float[] set = null;

		int value = windowIndex;
		double windowPi = (windowX * Math.PI) / 180;
		double sin = Math.sin(windowPi);
		double cos = Math.cos(windowPi);
		float scale = (float) ((1+cos)/4+0.5f) ;
		int radius = 100;
		int x = (int) (radius * sin);
		int y = (int) (radius * cos / 2);
		
		int startPointX = 240 + x;
		int startPointY = 155 + y;
		int[] touch = new int[]{startPointX, startPointY};

		Tools.addImage(Tools.D_SEASON,value*2, startPointX , startPointY , 0,
				scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask+startPointY, null,set,
				touch);
		
		Tools.addImage(Tools.D_SEASON,value*2+1, startPointX , startPointY ,Tools.ALPHA[alphaIndex] ,
				scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask+startPointY, null,set,
				touch);
		
		// The lock overlay is drawn when Engine.seasonLock is false for this window.
		if(!unLock)
			Tools.addImage(Tools.D_PUBLIC_SEASON_BOSS,30, startPointX , startPointY ,0 ,
					scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask+startPointY+1, null,set,
					touch);
	}

	private void drawUIBg() {
		int temp = 8, layerMask = 0, offX = Map.setOffX, offY = Map.setOffY;
		Tools.addImage(Tools.D_UI_PUBLIC, temp, offX, offY, Tools.LEFT_TOP, Tools.TRANS_NONE, layerMask);
	}

	/**
	 * Scale cycles 0.96, 0.98, 1, 0.98, with each value held 2 frames (8 frames per cycle).
	 */
	private void drawUITitle(boolean hasBG) {
		int temp = gameTime / 2 % 4;
		int offY = 55 ;
		float scaleY ;
		
		float []titleScale = new float []{0.96f,0.98f,1f,0.98f} ;
		scaleY = titleScale[temp];
		if(hasBG)
			Tools.addImage(Tools.D_PUBLIC_SEASON_RANK, 14, Map.setOffX + 240, offY, 0, scaleY, scaleY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 7000, null);
		Tools.addImage(Tools.D_PUBLIC_SEASON_BOSS_RANK, 0, Map.setOffX + 240, offY, 0, scaleY, scaleY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 7000,
				null);
	}


	private void drawChooseBoss() {
		drawUIBg();
		Tools.addImage(Tools.D_CHOOSEBOSS, 0, 0, 0, Tools.LEFT_TOP, Tools.TRANS_NONE, Data.L_INTERFACE);
		Tools.addImage(Tools.D_CHOOSEBOSS, 1, 0, SCREEN_HEIGHT, Tools.LEFT_BOTTOM, Tools.TRANS_NONE, Data.L_INTERFACE);
		drawUITitle(false);
		UI.drawWindowGroup();
		UI.drawButton(5100);

	}

	/**
	 * Drawn only within twice UI.dragWindow[UI.DW_MW] of the centre. The alpha index falls
	 * linearly with distance: (480 - |x|) * ALPHA_MAX / 480. Example: windowX 120 gives three
	 * quarters of ALPHA_MAX.
	 */
	static void drawBossWindow(int windowIndex , int windowX){
		if(Math.abs(windowX)<UI.dragWindow[UI.DW_MW]*2)
		{
			float scale = 0;
			float[] set = null;
			
			int alphaIndex = (480 - Math.abs(windowX))*Tools.ALPHA_MAX/480;
			boolean unLock = Rank.rankLock[Engine.getGameRank(Engine.gameSeason , windowIndex)] ;
			int layerMask = Data.L_INTERFACE;
			int coverLayer ;
			if(unLock)
				coverLayer = layerMask;
			else
				coverLayer = Data.L_INTERFACE-20;
			int [] rotate = null ;
			int bgImg = Tools.D_CHOOSEBOSS ;
			int gameRank = Engine.getGameRank(Engine.gameSeason , windowIndex) ;
			int [] touch = new int[]{windowX+240,80} ;
			int offY = 25 ;
			/*---------------------变量区------------------------------*/
			Tools.addImage(bgImg, 4,  240+windowX+2, 110, Tools.ALPHA[alphaIndex], scale,
					scale, Tools.HCENTER_TOP, Tools.TRANS_NONE, coverLayer, rotate,set,touch);
			
			// The first value advances 5 per frame, wraps every 72 frames and is offset per
			// window; the image position follows it.
			int []meToFlash = new int[]{(gameTime%72+windowIndex)*5, 240+windowX, 170 };
			Tools.addImage(bgImg, 3, 240+windowX, 170, Tools.ALPHA[alphaIndex], scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
					coverLayer,meToFlash,set,touch);
			Tools.addImage(bgImg, 2, 240+windowX, 65, Tools.ALPHA[alphaIndex], scale,
					scale, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask, rotate,set,touch);
						
			// Twelve entries indexed by windowIndex, so windowIndex must be 0..11. Entries 14 and
			// 22 use the fixed images 10 and 11; any other entry is drawn as that sprite from the
			// sprite sheet.
			int [] modleData = new int []{ 40 , 41 , 42 , 43 , 44 , 45 , 46 , 47 ,14 , 22, 48 , 49 } ;
			int sx = 240+windowX;
			int baseY = offY+240;
			
			switch(modleData[windowIndex]){
			case 14:
				Tools.addImage(bgImg,10, sx,240, Tools.ALPHA[alphaIndex], scale, scale,Tools.HCENTER_BOTTOM,Tools.TRANS_NONE,layerMask, rotate,set,touch);
				break;
			case 22:
				Tools.addImage(bgImg,11, sx,240,  Tools.ALPHA[alphaIndex], scale, scale,Tools.HCENTER_BOTTOM,Tools.TRANS_NONE,layerMask, rotate,set,touch);
				break;
			default:
				int mode = modleData[windowIndex];
				int curIndex = 1;
				sx += Engine.getMotinVaule((short)mode,(byte)4,Sprite.M_ADJUSTX, curIndex) * -1;
				int sy = Engine.getMotinVaule((short)mode,(byte)4,Sprite.M_ADJUSTX, curIndex) * -1 + 265;
				if(mode == 48)
					sy+=30;
				float heroScale ;
				if(mode<40){
					heroScale = 2*scale;
				}
				else
					heroScale = scale;
				
				// The x position is moved by half the clip width of the frame being drawn.
				Tools.addImage(Tools.D_SPRITE,mode, 
						sx + Data.spriteClipData[mode][curIndex][2]/2, 
						sy,
								Tools.ALPHA[alphaIndex], heroScale, heroScale, Data.spriteClipData[mode][curIndex],
								(byte)(mode<40?5:2),Tools.TRANS_NONE,layerMask,rotate);
				break; 						
			}
									
			Tools.addImage(bgImg, 6, 240+windowX, 228, Tools.ALPHA[alphaIndex], scale, scale, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask,rotate,set,touch);
			if(Rank.highScore[gameRank]>0)
			Tools.addImage(bgImg, 5, 282+windowX-10, 269, Tools.ALPHA[alphaIndex], scale, scale,Tools.LEFT_BOTTOM,Tools.TRANS_NONE,layerMask,rotate,set,touch);
			
			// A window whose rankLock entry is false shows the star requirement panel. Otherwise
			// it shows the deck-clear badge when earned, plus the stored time from Data.rankTime.
			if(!Rank.rankLock[gameRank]){
				drawUnlockBossWindow(windowIndex, windowX, offY, alphaIndex, scale, touch,
						rotate, Data.L_INTERFACE+10);
			}
			else {
				if(Rank.clearDeck[gameRank])
					Tools.addImage(Tools.D_CHOOSERANK,3,336+windowX-10, 269,Tools.ALPHA[alphaIndex], scale, scale,Tools.LEFT_BOTTOM,Tools.TRANS_NONE,layerMask,rotate,set,touch);
				
				Tools.addImage(bgImg, 7, 148+windowX, 253, Tools.ALPHA[alphaIndex], scale,
						scale, Tools.LEFT_VCENTER, Tools.TRANS_NONE, layerMask, rotate,set,touch);
				Tools.addNum(Data.rankTime[gameRank],bgImg, 8, 211+windowX, 253,11, 0, Tools.ALPHA[alphaIndex], scale, scale, Tools.LEFT_VCENTER,
						layerMask, rotate, set, touch);
			}
			
			// Name pulse over a 12-frame cycle: 1, 1.05, 1, 0.95, each held 3 frames.
			float[] dir = new float[] {1, 1.05f , 1 , .95f} ;
			float nameScale = dir[gameTime/3%4] * scale;

			Tools.addGridImage(bgImg,31, SCREEN_WIDTH/2 + windowX, 200/2, 1, 12, 0, (windowIndex),Tools.ALPHA[alphaIndex], nameScale, nameScale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, Data.L_INTERFACE+10, rotate, set, touch);
			
			drawWindowMask(windowX, offY, scale, scale, rotate,set,Data.L_INTERFACE-10);
		}
	}

	/**
	 * The requirement is 9 stars per window position. Example: window 2 needs 27. The earned count
	 * shown is capped at that number, so the panel reads "have / need" with a separator glyph from
	 * grid column 10.
	 */
	private static void drawUnlockBossWindow(int windowIndex, int windowX,
			int offY, int alphaIndex, float scale, int[] touch, int[] rotate, int layerMask) {
		Tools.addImage(Tools.D_PUBLIC_SEASON_BOSS,30, 240+windowX,80+offY+60, Tools.ALPHA[alphaIndex], scale, scale,Tools.HCENTER_VCENTER,Tools.TRANS_NONE,layerMask,rotate,null,touch);
		Tools.addImage(Tools.D_CHOOSEBOSS, 22,240+windowX - 112+50,offY+230, Tools.ALPHA[alphaIndex], scale,
					scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask, rotate,null,touch);				
		int needStar = (windowIndex+1)*9 ;
		Tools.addNum(Math.min(Rank.allScore,needStar),Tools.D_UI_PUBLIC, 12, 240+windowX+ -2, 80+offY+150,11, -5, Tools.ALPHA[alphaIndex], scale, scale, Tools.RIGHT_VCENTER,
				layerMask, rotate, null, touch);
		Tools.addGridImage(Tools.D_UI_PUBLIC,12, 240+windowX+ 8, 80+offY+150,11, 1, 10, 0,Tools.ALPHA[alphaIndex], scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask, rotate, null, touch);
		Tools.addNum(needStar,Tools.D_UI_PUBLIC, 12, 240+windowX+ 18, 80+offY+150,11, -5, Tools.ALPHA[alphaIndex], scale, scale, Tools.LEFT_VCENTER,
				layerMask, rotate, null, touch);
	}
	
	
	private void drawChooseRank() {
		drawUIBg();
		Tools.addImage(Tools.D_PUBLIC_SEASON_RANK, 17, 0, SCREEN_HEIGHT, Tools.LEFT_BOTTOM, Tools.TRANS_NONE, Data.L_INTERFACE);
		Tools.addImage(Tools.D_PUBLIC_SEASON_RANK, 22, SCREEN_WIDTH, SCREEN_HEIGHT, Tools.RIGHT_BOTTOM, Tools.TRANS_NONE, Data.L_INTERFACE);
		UI.drawWindowGroup();
		drawUITitle(true);
		UI.drawButton(Data.L_INTERFACE);
	}

	/**
	 * Same ellipse idea as drawSeasonWindow, with radius 120 by 40 around (240,160). Alpha scales
	 * with depth and is halved again for windows not selected. Example: windowX 180 gives scale
	 * 0.5, and alpha ALPHA_MAX/2 when selected or ALPHA_MAX/4 when not.
	 */
	static void drawRankWindow(int windowIndex , int windowX){
		boolean isSelect = windowIndex == UI.windowIndex ;
		float scale = 0;
		float[] set = null;
		int[] rotate = null;
		int gameRank = Engine.getGameRank(Engine.gameSeason , windowIndex) ;
		boolean unLock = Rank.rankLock[gameRank] ;
		int alphaIndex = Tools.ALPHA_MAX;
		
		double windowPi = (windowX * Math.PI) / 180;
		double sin = Math.sin(windowPi);
		double cos = Math.cos(windowPi);
		
		scale = (float) (1+cos)/4 + .5f;
		if(isSelect)
			alphaIndex = (int) (alphaIndex*scale) ;
		else
			alphaIndex = (int) (alphaIndex*scale)/2 ;
		
		int r = 120 ;
		
		int x = (int) (r*sin) ;
		int y = (int) (r*cos/ 3) ;
		
		int startPointX = 240+x ;
		int startPointY = 160+y ;
		
		int [] touch = new int[]{startPointX,startPointY} ;
		
		int layerMask = startPointY+Data.L_INTERFACE;

		Tools.addImage(Tools.D_CHOOSERANK,isSelect? 28:7, startPointX, startPointY, Tools.ALPHA[alphaIndex],  scale,scale,Tools.HCENTER_VCENTER,Tools.TRANS_NONE, layerMask,rotate,set);
		
		if(Rank.clearDeck[gameRank])
		{
			Tools.addImage(Tools.D_CHOOSERANK, 10,startPointX, startPointY-(int)(15*scale),  Tools.ALPHA[alphaIndex],  scale,scale,Tools.HCENTER_VCENTER,Tools.TRANS_NONE, layerMask,rotate,set);
			Tools.addImage(Tools.D_CHOOSERANK, 24,startPointX-7, startPointY+22,  Tools.ALPHA[alphaIndex],  scale,scale,Tools.RIGHT_BOTTOM,Tools.TRANS_NONE, layerMask,rotate,set,touch);
			Tools.addImage(Tools.D_CHOOSERANK, 24,startPointX+7, startPointY+22,  Tools.ALPHA[alphaIndex],  scale,scale,Tools.LEFT_BOTTOM,Tools.TRANS_HORIZONTAL, layerMask,rotate,set,touch);
		}
		
		int score = Rank.highScore[gameRank];
		drawRankScore(score, startPointX, startPointY + (int)(20*scale), alphaIndex, scale, layerMask);
		
		Tools.addNum(windowIndex,Tools.D_CHOOSERANK,6, startPointX, startPointY - 30,9, 0,Tools.ALPHA[alphaIndex], scale, scale,Tools.HCENTER_TOP,layerMask,rotate,set,touch);
		
		// For a locked rank the lock image sits two layers above the window.
		if(!unLock)
			Tools.addImage(Tools.D_CHOOSERANK, 11,startPointX, startPointY,  Tools.ALPHA[alphaIndex],0f,0f,Tools.HCENTER_VCENTER,Tools.TRANS_NONE, layerMask+2,null);
	}
		

	/**
	 * score is a star count drawn as three stars: left, raised centre (one layer higher) and
	 * right. Stars with i < score are filled and the rest empty. Example: 2 gives two filled stars
	 * and one empty; 0 draws nothing; values above 3 fill all three.
	 */
	static void drawRankScore(int score,int startPointX, int startPointY ,int alphaIndex , float scale, int layerMask){
		if(score > 0){
			int [][] position = new int[][]{
					{-15, 0}, {0, -10}, {15, 0}
			} ;
			for(int i = 0 ; i < position.length ; i++){
				int bmp = 8 ; 
				if (i >= score)
					bmp = 9 ;
				Tools.addImage(Tools.D_CHOOSERANK, bmp,startPointX + (int)(position[i][0]*scale), startPointY+(int)(position[i][1]*scale),
						Tools.ALPHA[alphaIndex],scale,scale,Tools.HCENTER_VCENTER,Tools.TRANS_NONE, layerMask+(i==1?1:0),null,null);
			}
		}
		
	}

	/**
	 * A non-positive scale is treated as 1. The 210x150 translucent black mask is centred on 240 +
	 * windowX and starts at offY + 75.
	 */
	static void drawWindowMask(int windowX,int offY,float scaleX,float scaleY, int []rotate, float[] set,int layerMask){
		if(scaleX <=0 || scaleY <= 0){
			scaleX = 1 ;
			scaleY = 1 ;
		}
				
		int addW = (int)(210*scaleX);
		int addH = (int)(150*scaleY);
		Tools.addMask(240-addW/2+windowX, offY+75, addW, addH, 0x66000000, layerMask, rotate, set);
	}
	
	/**
	 * An out-of-range lock_num draws nothing. Icons are 30 pixels apart and centred as a row.
	 * Example: 3 towers start at 210 + windowX, then 240 and 270.
	 */
	static void drawUnlockTower(int lock_num , int windowX, int y, int layerMask, int temp, int[] rotate) {
		if (lock_num < Data.unlockTower.length) {

			short unts[] = Data.unlockTower[lock_num];
			float scale = 0;
			float[] set = null;
			int towerW = 30;
			int startX = ((SCREEN_WIDTH - (unts.length * towerW)) / 2 + windowX + towerW / 2);
			for (int i = 0; i < unts.length; i++) {
				int hid = unts[i];
				int uix = startX + i * towerW;
				Tools.addGridImage(Tools.D_CHOOSERANK, 5, uix, y, 13, 1, Engine.soldier[hid].icon,
						0, temp, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
						layerMask, rotate, set, null);
			}
		}
	}

	private void initFireStarData() {
		fireStarData = new short[30][6];
		for (int i = 0; i < fireStarData.length; i++)
			initPerFireData(i);
	}

	/**
	 * The start y uses bounds 320 and 420, i.e. at or below the bottom edge of the layout.
	 */
	private void initPerFireData(int id) {
		fireStarData[id][0] = (short) Tools.nextInt(35, 765);
		fireStarData[id][1] = (short) Tools.nextInt(320, 420);
		fireStarData[id][2] = (short) Tools.nextInt(3);
		fireStarData[id][3] = (short) Tools.nextInt(4, 9);
		fireStarData[id][4] = (short) Tools.nextInt(0, 4);
		fireStarData[id][5] = (short) Tools.nextInt(0, 16);
	}

	/**
	 * Particles are created on first use. Each frame a particle sways, rises by its speed and is
	 * re-created once y reaches 0 or less.
	 */
	public void drawFireStar(int layer) {
		if (fireStarData == null)
			initFireStarData();
		for (int i = 0; i < fireStarData.length; i++) {
			// 左右摆动,每16帧一个周期
			if (fireStarData[i][5] >= 8)
				fireStarData[i][0] += fireStarData[i][4];
			else
				fireStarData[i][0] -= fireStarData[i][4];
			if (++fireStarData[i][5] >= 16)
				fireStarData[i][5] = 0;
			fireStarData[i][1] -= fireStarData[i][3];
			if (fireStarData[i][1] <= 0)
				initPerFireData(i);
			Tools.addImage(Tools.D_SEASON, 19, fireStarData[i][0], fireStarData[i][1], clipData[fireStarData[i][2]], Tools.LEFT_TOP,
					Tools.TRANS_NONE, layer);
		}
	}

	/**
	 * Fade step 0..14 into alfCol.
	 */
	static byte alfIndex;
	static byte withStatus;
	/**
	 * Fifteen black shades whose alpha rises in steps of 0x11 up to opaque.
	 */
	static int alfCol[] = { 0x11000000, 0x22000000, 0x33000000, 0x44000000,
			0x55000000, 0x66000000, 0x77000000, 0x88000000, 0x99000000,
			0xaa000000, 0xbb000000, 0xcc000000, 0xdd000000, 0xee000000,
			0xff000000 };
	/**
	 * True while a fade runs; paint calls drawChangeStatusEffect every frame until it finishes.
	 */
	static boolean isSkip;
	static byte nextStatus = ST_SP;

	/**
	 * Mode 1 walks alfCol backwards, from opaque to faint, so the new screen fades in. Other modes
	 * walk forwards, to black. Example: mode 1 with alfIndex 0 draws 0xff000000. The 15th call
	 * resets the step and returns true.
	 */
	public static boolean drawChangeStatusEffect() {
		boolean isOver = false ;
		int index = (withStatus == 1) ?  alfCol.length - 1-alfIndex : alfIndex;
		
		Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight,
				true, (byte)13, alfCol[index], 8000);
		alfIndex++;
		if(alfIndex >=  alfCol.length)
		{
			alfIndex  = 0 ;
			isOver = true;
		}
		return isOver ;
	}

	/**
	 * option and title feed chooseDraw. infoStr holds the banner text, with each entry split into
	 * two char arrays by UI.changeString.
	 */
	static String speaker, title;
	static String[] option;
	static char[][][] infoStr;

	static void initChoose(String title, String[] ops, boolean useRS) {
	}

	/**
	 * On the first frame Engine.sourceManager starts the menu resources. The splash bitmap is
	 * decoded and drawn straight onto the canvas each frame, under the queued fade. After 20
	 * frames it moves on to ST_CP with a fade-in.
	 */
	private void drawSP(Canvas g , Paint p) {
		if(index == 0){
			Engine.sourceManager(Engine.SM_INITMENU);
		}
		drawCleanScreen(g, 0xffffffff, p);
		Bitmap sp = BitmapFactory.decodeResource(res, R.drawable.sp);
		g.drawBitmap(sp, Map.setOffX+(GCanvas.SCREEN_WIDTH - sp.getWidth()) / 2, Map.setOffY
				+ (GCanvas.SCREEN_HEIGHT - sp.getHeight()) / 2, null);
		index++;
		if (index >= 20) {
			setST(ST_CP, 1);
			sp.recycle();
		}
	}

	/**
	 * Shown for 20 frames, then the two sound-choice buttons are created before switching to
	 * ST_ISSOUND.
	 */
	private void drawCP(Canvas g , Paint p) {
		drawCleanScreen(g, 0xff000000, p);
		Bitmap cp = BitmapFactory.decodeResource(res, R.drawable.cp);
		g.drawBitmap(cp, Map.setOffX+(GCanvas.SCREEN_WIDTH - cp.getWidth()) / 2, Map.setOffY
				+ (GCanvas.SCREEN_HEIGHT - cp.getHeight()) / 2, null);
		index++;
		if (index >= 20) {
			UI.initButton(new short[] { Data.B_SOUND_OPEN, Data.B_SOUND_CLOSE });
			setST(ST_ISSOUND, 1);
			cp.recycle();
		}
	}

	/**
	 * Leaves only after at least 35 frames and once Engine.loadCompleted is true, so a slow load
	 * keeps this screen up.
	 */
	private void drawInfo(Canvas g , Paint p) {
		drawCleanScreen(g, 0xffffffff, p);
		Bitmap info = BitmapFactory.decodeResource(res, R.drawable.info);
		g.drawBitmap(info, Map.setOffX+(GCanvas.SCREEN_WIDTH - info.getWidth()) / 2, Map.setOffY
				+ (GCanvas.SCREEN_HEIGHT - info.getHeight()) / 2, null);
		index++;
		if (index >= 35 && Engine.loadCompleted) {
			UI.initButton(new short[] { Data.B_SOUND_OPEN, Data.B_SOUND_CLOSE });
			setST(ST_ISSOUND, 1);
			info.recycle();
		}
	}

	/**
	 * The prompt at image 14 blinks: it shows when gameTime/3 % 4 < 2, i.e. 6 of every 12 frames.
	 */
	private void drawOpen(int layerMask) {
		int menuHeight = 320 ;
		int gapH = 0 ;
		int bmp = 3 ;
		drawMenuBG(bmp, layerMask);
		Tools.addImage(Tools.D_OPEN, 0, Map.setOffX+240, Map.setOffY +137, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask, null);
		int plantFps = 9;
		if(isJump(menuFrameTime, plantFps)){
			// menuJumpPlant advances on the second frame of each jump slot, so the next jump lifts
			// the next plant; drawMenuPlant wraps it by the plant count.
			drawMenuPlant(menuJumpPlant, gapH , menuHeight, layerMask) ;
			if(menuFrameTime%plantFps==1)
				menuJumpPlant++;
		}
		else
			drawMenuPlant(-1, gapH , menuHeight, layerMask) ;
		
		drawMenuFlower(3,177,80,layerMask);
		
		if(gameTime/3%4 < 2)
			Tools.addImage(Tools.D_OPEN, 14, Map.setOffX+240, Map.setOffY+190, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask,null);

		menuFrameTime++ ;
	}
	
	/**
	 * The local index shadows the static one. In phase 0 the title's vertical scale grows linearly
	 * from about 0.01. In phase 1 it bounces through 1.1, 0.95, 1.05 and 0.98, each held 2 frames.
	 * For later frames scaleY stays 0 as passed to Tools.
	 */
	private void menuDraw(int []times, int layerMask){
		int phase = Tools.getBetweenPhase(menuIndex, times) ;
		int index = Tools.getBetweenIndex(phase, menuIndex, times) ;
		int indexMax = Tools.getPhaseTimeMax(phase,times);
		
		int menuHeight = 320 ;
		int gapH = 0 ;
		int bmp = 3 ;
		drawMenuBG(bmp, layerMask);
		Tools.addImage(Tools.D_OPEN, 0, Map.setOffX+240, Map.setOffY +137, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask, null);
		int plantFps = 9;
		if(isJump(menuFrameTime, plantFps)){
			drawMenuPlant(menuJumpPlant, gapH , menuHeight, layerMask) ;
			if(menuFrameTime%plantFps==1)
				menuJumpPlant++;
		}
		else
			drawMenuPlant(-1, gapH , menuHeight, layerMask) ;
		
		drawMenuFlower(3,177,80,layerMask);
		float scaleY = 0 ;
		switch(phase){
		case 0:
			scaleY = index*1.f/indexMax + 0.01f ;
			break;
		case 1:
			float []dir = new float[] {1.1f , .95f ,1.05f ,.98f } ;
			int temp_t = index/2 ;
			if(temp_t < dir.length)
				scaleY = dir[temp_t];
			break;
		}
		Tools.addImage(Tools.D_OPEN, 13, Map.setOffX+240, Map.setOffY , 0, 1, scaleY, Tools.HCENTER_TOP, Tools.TRANS_NONE, layerMask, null);

		UI.drawButton(layerMask+100);
		menuIndex++;
		menuFrameTime++ ;
	}

	private int menuJumpPlant =0 ;
	/**
	 * Slot numbers, in units of the caller's frame step within a 68-slot cycle, at which a plant
	 * jumps.
	 */
	private int []plantJumpData = new int[]{8, 15,22,26,29,33,45,52,58,65};
	
	/**
	 * The cycle is 68 * fps frames (612 for fps 9). A frame jumps when it is in the first two
	 * frames of a slot whose number is in plantJumpData. Example: frames 72 and 73 fall in slot 8
	 * and jump, frame 74 does not. The initial -1 gives slot 0 and no jump.
	 */
	private boolean isJump(int frameTime, int fps) {
		boolean jumpFrame = false ;
		int temp = 1 ;
		int i = frameTime%((67+temp)*fps) ;
		if(i%fps<=temp){			
			int time = i/fps ;			
			for(int j = 0 ; j< plantJumpData.length; j++){
				if(time==plantJumpData[j]){
					jumpFrame = true;
					break;
				}
			}
		}
		return jumpFrame ;
		
	}

	/**
	 * The background cycles images 10, 11 and 12, changing every fps frames.
	 */
	private void drawMenuBG(int fps, int layerMask) {
		Tools.addImage(Tools.D_OPEN, gameTime/fps%3+10, Map.setOffX, Map.setOffY, Tools.LEFT_TOP, Tools.TRANS_NONE, layerMask,null);
	}
	
	/**
	 * In Java -1 % 6 is -1, so passing -1 lifts no plant. Each plant bobs by 0 or 1 pixel every 3
	 * frames, offset by its index so neighbours alternate, and the chosen plant is raised 45
	 * pixels.
	 */
	private void drawMenuPlant(int downIndex, int gapH, int menuHeight, int layerMask) {
		downIndex %= plantData.length;
		for(int i = 0 ; i < plantData.length ; i++){
			int yAdd = 0;
			int moveTimeDiv = 3 ;
			yAdd = (gameTime/moveTimeDiv+i)%2 ;

			int addY = (downIndex==i?-45:0) ;
			Tools.addImage(Tools.D_OPEN, i+21,plantData[i][0]+gapH , addY+(plantData[i][1]+(menuHeight+yAdd)), Tools.LEFT_BOTTOM, Tools.TRANS_NONE, plantData[i][2]+layerMask,null);
		}
		
	}
	
	/**
	 * Per plant: x, y offset added to the menu height, and layer offset. The image id is the row
	 * index plus 21.
	 */
	private int[][] plantData = {
			{-40,20,10},
			{79,12,20},
			{163,51,30},
			{270,17,20},
			{325,6,10},
			{369,7,0}
	};
	
	/**
	 * Four-frame grid animation that changes frame every fps frames.
	 */
	private void drawMenuFlower(int fps, int gapX, int gapY, int layerMask) {
		int index = gameTime/fps %4;
		Tools.addGridImage(Tools.D_OPEN, 8, gapX, gapY, 4, 1, index,0, Tools.LEFT_TOP, Tools.TRANS_NONE, layerMask);
	}
	/*-----------------菜单---------------------*/
	public static void initMenuStep(){
		// Opening and closing toggle here. On closing, the counter is clamped to menuIndexMax, so
		// the slide back starts from fully open instead of first counting down through the bounce
		// frames.
		menuWhether = !menuWhether;
		if(!menuWhether)
			if(menuStepIndex >menuIndexMax )
				menuStepIndex = menuIndexMax ;
		UI.initMenuStepButton();
		setST(ST_SETUP,0);
	}
	
	private void drawMenuStep(int []times, int layerMask){
		menuDraw(times, layerMask);
		drawStepButton(layerMask+50);
		
	}

	/**
	 * Rises every frame while the setup buttons are open and falls to 0 while they close.
	 */
	static int menuStepIndex;
	
	/**
	 * Below menuIndexMax the buttons slide: scaleY = index/5, e.g. 3 gives 0.6. After that they
	 * bounce through dir[min((index-5)/2, 5)] and rest at 1 from index 15. At scale 1 the buttons
	 * sit at y 82, 122, 162 and 202, and the icon frame shows whether music or sound is on.
	 */
	private void drawStepButton(int layerMask) {
		float scaleX = 1 ;
		float scaleY ;
		if(menuStepIndex < menuIndexMax)
			scaleY = menuStepIndex *1.f / menuIndexMax;
		else{
			int temp = Math.min((menuStepIndex-menuIndexMax)/2 , 5) ;
			float[]dir = new float[] {1.1f , 1 , .95f ,1f,1.02f,1} ;
			scaleY = dir[temp] ;
		}
		int [] buttonId = new int[]{Data.B_MENU_MUSIC,Data.B_MENU_SOUND,Data.B_MENU_HELP,Data.B_MENU_ABOUT} ;
		int [] img = new int[]{Sound.openMusic?0:5 , Sound.openSound?1:4 , 2 , 3} ;
		if(menuWhether || menuStepIndex!=0)
		for(int i = 0 ; i < buttonId.length ; i++){
			int pos = i * 40+55 ;
			int x = 450;
			int y = (int)(pos *scaleY)+27;
			int []set = new int[] {(pos - y + 27)*5, x, y} ;
			Button btn = UI.getButtonById(buttonId[i]);
			float sX = btn.scaleX, sY = btn.scaleY ;
			Tools.addGridImage(Tools.D_OPEN, 2, x, y, 6, 1, img[i], 0, scaleX*sX, (scaleY)*sY,Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layerMask, set);
		}
		if (menuWhether)
			menuStepIndex++;
		else if (menuStepIndex > 0)
			menuStepIndex--;
	}
	
	/**
	 * Three text lines are centred 20 pixels apart from y 130, after Map.setOff(0, 0) sets the map
	 * offset to zero.
	 */
	private void drawPassGame() {
		Map.setOff(0, 0);
		drawMenuBG();
		String []str = new String[]{"已通关","敬请期待下一部","感谢使用！"} ;
		for(int i = 0 ; i < str.length ; i++){
			Tools.addString(str[i],240,130+i*20,Tools.HCENTER_VCENTER, 0xffffffff,20, 18);
		}

		index++;
	}
		
	public void drawMenuBG() {
		Engine.drawColorScreenBG(0xff000000, 0);
	}

	/**
	 * Draws straight onto the canvas, which is already scaled, so this fills the whole 480x320
	 * logical area.
	 */
	public void drawCleanScreen(Canvas c, int col, Paint p) {
		p.setStyle(Paint.Style.FILL);
		p.setColor(col);
		c.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, p);
	}

	/**
	 * Ceiling division gives the piece count. Example: 17 characters with maxChar 7 give pieces of
	 * 7, 7 and 3. An empty string gives an empty array. The count is stored in a byte, so keep it
	 * within 127.
	 */
	public static String[] changeString(String info ,int maxChar ){

		final byte len = (byte) ((info.length()+maxChar-1)/maxChar) ;
		
		String data[] = new String[len] ;
		
		for(int i = 0 ; i < len ; i++) 
			data[i]=info.substring(i*maxChar, Math.min(i*maxChar+maxChar, info.length())) ;
		return data;
	}
	
	/**
	 * Only one system event can be active. While one is set, the call is refused and returns
	 * false, so callers must call clearSystemEvent first. When pause is set, Rank.setPause runs
	 * before the event is stored.
	 */
	public static boolean setSystemEvent(byte event,boolean useOtherButton , boolean pause){
				
		final boolean isOK ;
		if(isSystemEvent()){
			isOK = false ;
			System.out.println("event = " + event + ", 系统事件设置失败！当前事件 >> systemEvent = "+systemEvent);
		}
		else{
			isOK = true;
			if(pause)
				Rank.setPause();
			GCanvas.systemEvent = event;
			GCanvas.useOtherButton = useOtherButton;
		}
		return isOK;
	}
	
	public static byte getSystemEvent(){
		return systemEvent ;
	}
	
	/**
	 * Also removes the buttons that belong to the system event.
	 */
	public static void clearSystemEvent(){
		systemEvent = SYS_NULL ;
		Button.removeSystemButton();
	}
	
	public static boolean isSystemEvent(){
		return systemEvent != SYS_NULL;
	}
	
	public static boolean useOtherButton;
	private static byte systemEvent;
	/**
	 * Of all the system events, only SYS_CHOOSE is drawn here, on the talk layer.
	 */
	private void systemEventDraw() {

		int offX = Map.setOffX;
		int offY = Map.setOffY;
		int layer = Data.L_TALK;
		switch(systemEvent){
		case SYS_CHOOSE:
			chooseDraw(offX, offY, layer);
			break;
		}
	}

	public static void initTalk(int icon, int pos, int face, String title, String text, boolean isBattle,
			boolean isBI) {
	}

	public static void drawTalk(int x, int y, int lev) {
	}
	
	private static void drawSpeaker(int offX, int offY, int layer) {

	}
	
	private static void drawHeadIcon(int offX, int offY, int layer) {
	}


	static void drawTalkBox(int offX, int offY, int layer) {
	}
	
	void talkCtrl(int keyCode) {
		switch (keyCode) {
		case KEY_OK:
			talkkeyPressed = true;
			break;
		}
	}
	
	static boolean talkkeyPressed;
	static boolean keyPressed;
	
	static int iconID, iconPos, faceID;
	static int startIndex, endIndex;
	
	public static final int chooseMax = 7 ;
	
	//按钮																		
	static boolean canUseRS;
	/**
	 * The box is 7 characters of 20 pixels plus margins (144 wide) and one 20-pixel row per
	 * option. Example: 3 options give height 64 at y 128, with the highlight row 19 high whose
	 * colour cycles through four shades every frame. title must not be null; the literal text
	 * "null" turns the title box off.
	 */
	public void chooseDraw(int offX, int offY, int layer){
		int lineWidth =strHeight ;
		int xGap = 2 ;
		int maxCharNum = 7 ;
		int w = lineWidth*maxCharNum + xGap*2 ;
		int h = option.length*strHeight + xGap*2;
		int setOffX = offX+(SCREEN_WIDTH-w)/2;
		int setOffY = offY+(SCREEN_HEIGHT-h)/2;
		
		int[] back = { 0xff533727, 0xff684531, 0xff7c523a, 0xff684531 };
		Tools.addRect(setOffX + 3,setOffY + 3 + strHeight * choice, w - 6,
				(h - 7) / option.length, true, Tools.LEFT_TOP,back[gameTime % back.length], layer);
		
		for (int i = 0; i < option.length; i++) {
			Tools.addString(option[i], w / 2 + setOffX,
					setOffY + xGap + strHeight / 2 + strHeight * i, Tools.HCENTER_VCENTER,
					i == choice ? 0xffffffff : 0xff000000, layer, 18);
		}
		
		if(!title.equals("null")){
			drawTalkBox(offX,offY + SCREEN_HEIGHT, layer);
			UI.drawString(title, offX+10, offY+SCREEN_HEIGHT-42, 20, 0xff000000, layer, COL_MAX, (byte)0);
		}
		
		
	}
	
	public static boolean isRmdEvent(){
		return remindEvent != RMD_NULL ;
	}
	
	public static void clearRmdEvent(){
		remindEvent = RMD_NULL;
	}
	
	static Button []remindButton;
	static byte remindEvent ;
	
	/**
	 * Each row needs six values, which are passed in order to Button.init.
	 */
	public static void initRmdButton(int [][]data){
		final int len  = data.length ;
		remindButton = new Button[len] ;
		for(int i= 0 ; i < len ; i++){
			remindButton[i] = new Button();
			remindButton[i].init(data[i][0], data[i][1], data[i][2], data[i][3], data[i][4], data[i][5]);
		}
	}
	
	private void systemRemindDraw() {
		switch (remindEvent) {
		case RMD_INFO:
			drawInfo(Map.setOffX, Map.setOffY, Data.L_INFO);
			break;
		}
	}
	
	
	/**
	 * Resets the slide, splits each line with UI.changeString, raises the info reminder and
	 * installs one button covering the whole 480x320 layout.
	 */
	public static void setInfo(String []str){
		infoTime = 0;
		infoStr = new char[str.length][2][];
		for(int i = 0 ; i < str.length ; i++)
			UI.changeString(str[i], infoStr[i]);
		remindEvent = RMD_INFO;
		setInfoButton();
	}
	
	private static void setInfoButton(){
		int[][] ctlC = {
				{ 0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, 0 }
		};
		GCanvas.initRmdButton(ctlC);
	}
	
	/**
	 * A single entry wraps every 12 characters. Example: 30 characters give (30+11)/12 = 3 lines,
	 * 72 pixels high. The banner and its text slide in by addX[infoTime].
	 */
	public void drawInfo(int x, int y, int layer) {
		if(infoStr!=null){
			int num = infoStr.length ;
			if(num == 1){
				int len = infoStr[0][0].length;
				num = (len+ INFO_MAX -1)/ INFO_MAX;
			}
			int fontGap = strHeight+4;
			int h = fontGap *num ;
			int setOffX , setOffY;
			setOffX = x;
			setOffY = y + 160;
			
			Tools.addRect(addX[infoTime] + setOffX, setOffY - h/2 - 3, SCREEN_WIDTH,h + 6, true, Tools.LEFT_TOP,0x7F7F7F7F , layer);
			int strX = setOffX+240+addX[infoTime] ;
			int strY = setOffY - h/2 + strHeight/2 ;
			for(int i = 0 ; i <  infoStr.length ; i++){
				Tools.addChars(infoStr[i], strX, fontGap*i+strY,strHeight, fontGap, (infoStr.length==1)?INFO_MAX:99, strHeight, Tools.HCENTER_TOP, layer);
			}
			// The slide stops at step 3, where addX is 0, so the banner rests in place.
			if(infoTime!=3)
			infoTime++;

			if (infoTime == infoTimeMax) 
				clearRmdEvent();	
		}
	}

	/**
	 * Pauses only when not already paused, no Message.sendpp request is pending and the status is
	 * positive. The current screen is saved in pauseSt for pauseCtrl to restore. hideNotify below
	 * applies the same rule.
	 */
	public void showNotify() {
		if (gameStatus != ST_PAUSE && !Message.sendpp && gameStatus > 0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
	}

	public void hideNotify() {
		if (gameStatus != ST_PAUSE && !Message.sendpp && gameStatus > 0) {
			Sound.pauseCurMusic();
			pauseSt = gameStatus;
			gameStatus = ST_PAUSE;
		}
	}

	/**
	 * Pulse over a 12-frame cycle: 1, 1.03, 1, 0.97, each held 3 frames.
	 */
	void pauseDraw(Canvas g, Paint p) {
		float[] scale = { 1.0f, 1.03f, 1.0f, 0.97f };
		int index = gameTime / 3 % 4;
		Tools.addImage(Tools.D_LOAD, 1, 240, 160, 0, scale[index], scale[index], Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 0, null);
	}

	/**
	 * Dividing by the scale factors maps screen pixels to the logical layout. Example: x 300 at a
	 * factor of 2.0 becomes 150. Returning true keeps the rest of the gesture coming to this view.
	 * Exceptions thrown by the release handler are printed and do not stop input.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		getXY[0] = (int) (event.getX() / getScalePercent(0));
		getXY[1] = (int) (event.getY() / getScalePercent(1));
		touchEventAction = event.getAction();
		switch (touchEventAction) {
		case MotionEvent.ACTION_DOWN:
			UI.ctrlGame_Pressed(getXY[0], getXY[1]);
			break;
		case MotionEvent.ACTION_UP:
			try {
				UI.ctrlGame_Released(getXY[0], getXY[1]);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			UI.ctrlGame_Dragged(getXY[0], getXY[1]);
			break;
		}
		return true;
	}

	/**
	 * Digit keys 1, 2 and 3 press the in-game speed, stop and mid-menu buttons.
	 */
	public static void ctrlGame(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			UI.ctrlButton(Data.B_RANK_SPEED);
			break;
		case KeyEvent.KEYCODE_2:
			UI.ctrlButton(Data.B_RANK_STOP);
			break;
		case KeyEvent.KEYCODE_3:
			UI.ctrlButton(Data.B_RANK_MIDMENU);
			break;
		}
	}

	//非即时按键ctrl
	public  static void ctrl(int keyCode){
		// Routes a key by the current screen. Screens not listed ignore keys here.
		switch(gameStatus){
		case ST_ISSOUND:
			ctrlIsSound(keyCode);
			break;
		case ST_MENU:
			ctrlMenu(keyCode);
			break;
		case ST_SETUP:
			ctrlSetup(keyCode);
			break;
		case ST_HELP:
			ctrlHelp(keyCode);
			break;
		case ST_ABOUT:
			ctrlAbout(keyCode);
			break;
		case ST_SEASON:
			ctrlSeason(keyCode);
			break;
		case ST_CHOOSEBOSS :
			ctrlChooseBoss(keyCode);
			break;
		case ST_CHOOSERANK:
			ctrlChooseRank(keyCode);
			break;
		}
	}

	private static void ctrlIsSound(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_7:
			UI.ctrlButton(Data.B_SOUND_OPEN);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlButton(Data.B_SOUND_CLOSE);
			break;
		}
	}
	
	private static void ctrlMenu(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_MENU_EXIT);
			break;
		case KeyEvent.KEYCODE_0:
			UI.ctrlButton(Data.B_MENU_STEP);
			break;
		case KeyEvent.KEYCODE_7:
			UI.ctrlButton(Data.B_MENU_TO_SEASON);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlButton(Data.B_MENU_CHOOSEBOSS);
			break;
		}
	}
	
	private static void ctrlSetup(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			UI.ctrlButton(Data.B_MENU_MUSIC);
			break;
		case KeyEvent.KEYCODE_2:
			UI.ctrlButton(Data.B_MENU_SOUND);
			break;
		case KeyEvent.KEYCODE_3:
			UI.ctrlButton(Data.B_MENU_HELP);
			break;
		case KeyEvent.KEYCODE_4:
			UI.ctrlButton(Data.B_MENU_ABOUT);
			break;
		// Unmatched keys fall back to the main-menu mapping, so back, 0, 7 and 9 also work on the
		// setup screen.
		default:
			ctrlMenu(keyCode);
			break;
		}

	}

	private static void ctrlHelp(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_HELP_MENU);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			UI.ctrlButton(Data.B_HELP_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			UI.ctrlButton(Data.B_HELP_RIGHT);
			break;
		}
	}
	
	private static void ctrlAbout(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_ABOUT_MENU);
			break;
		}
	}

	private static void ctrlSeason(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_SEASON_TO_MENU);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlButton(Data.B_SEASON_TO_HELP);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			UI.ctrlButton(Data.B_SEASON_TO_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			UI.ctrlButton(Data.B_SEASON_TO_RIGHT);
			break;
		case KeyEvent.KEYCODE_ENTER:
			UI.ctrlButton(Data.B_SEASON_TO_RANKCHOOSE);
			break;
		}
	}

	private static void ctrlChooseRank(int keyCode){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_RANKCHOOSE_TO_SEASON);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlButton(Data.B_RANKCHOOSE_TO_HELP);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			UI.ctrlButton(Data.B_RANKCHOOSE_TO_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			UI.ctrlButton(Data.B_RANKCHOOSE_TO_RIGHT);
			break;
		case KeyEvent.KEYCODE_ENTER:
			UI.ctrlButton(Data.B_RANKCHOOSE_TO_START);
			break;
		}
	}
	private static void ctrlChooseBoss(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UI.ctrlButton(Data.B_CHOOSEBOSS_MENU);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlButton(Data.B_CHOOSEBOSS_HELP);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			UI.ctrlButton(Data.B_CHOOSEBOSS_LEFT);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			UI.ctrlButton(Data.B_CHOOSEBOSS_RIGHT);
			break;
		case KeyEvent.KEYCODE_ENTER:
			UI.ctrlButton(Data.B_CHOOSEBOSS_RANK);
			break;
		}
	}

	/**
	 * ctrlShow and ctrlPaypoint have no default branch, so for those events an unmatched key still
	 * leaves ctrlSysSuccess true.
	 */
	public static void ctrlSystemEvent(int keyCode) {
		ctrlSysSuccess = true;
		switch (systemEvent) {
		case SYS_SHOW:
			ctrlShow(keyCode);
			break;
		case SYS_MIDMENU:
			ctrlMidmenu(keyCode);
			break;
		case SYS_SHOP:
			ctrlShop(keyCode);
			break;
		case SYS_PAYPOINT:
			ctrlPaypoint(keyCode);
			break;
		default:
			ctrlSysSuccess = false;
			break;
		}
	}

	private static void ctrlDefault(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER: {
			Button sysBn = Engine.sysBn[0];
			// The break is inside the if, so when there is no single usable confirm button,
			// control falls into default.
			if (sysBn.w > 0 && sysBn.h > 0 && (Engine.sysBn[1] == null || Engine.sysBn[1].id == 0)) {
				UI.ctrlSystemButton(0);
				break;
			}
		}
		// 没有可用的确认按钮时视为未处理
		default:
			ctrlSysSuccess = false;
			break;
		}
	}

	/**
	 * Back and 7 both press system button 3 and, if a Message.sendpp request is pending, clear it
	 * and call Rank.relievePause. Digits 1, 2, 3, 8 and 9 press buttons 0, 1, 2, 4 and 5.
	 */
	private static void ctrlShop(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_7:
			UI.ctrlSystemButton(3);
			if (Message.sendpp) {
				Message.sendpp = false;
				Rank.relievePause();
			}
			break;
		case KeyEvent.KEYCODE_1:
			UI.ctrlSystemButton(0);
			break;
		case KeyEvent.KEYCODE_2:
			UI.ctrlSystemButton(1);
			break;
		case KeyEvent.KEYCODE_3:
			UI.ctrlSystemButton(2);
			break;
		case KeyEvent.KEYCODE_8:
			UI.ctrlSystemButton(4);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlSystemButton(5);
			break;
		default:
			ctrlSysSuccess = false;
			break;
		}
	}

	private static void ctrlPaypoint(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_7:
			UI.ctrlSystemButton(0);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlSystemButton(1);
			break;
		}
	}
	
	/**
	 * Back and 1 press system button 2; 2, 3, 7 and 9 press buttons 0, 1, 3 and 4.
	 */
	private static void ctrlMidmenu(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_1:
			UI.ctrlSystemButton(2);
			break;
		case KeyEvent.KEYCODE_2:
			UI.ctrlSystemButton(0);
			break;
		case KeyEvent.KEYCODE_3:
			UI.ctrlSystemButton(1);
			break;
		case KeyEvent.KEYCODE_7:
			UI.ctrlSystemButton(3);
			break;
		case KeyEvent.KEYCODE_9:
			UI.ctrlSystemButton(4);
			break;
		default:
			ctrlSysSuccess = false;
			break;
		}
	}

	private static void ctrlShow(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_8:
			UI.ctrlSystemButton(0);
			break;
		}
	}

	static String[] loadInfo;
	
	private void drawLoad(int x, int y) {
	   
		// On the first frame a random sprite model is picked and its images are loaded. A failed
		// load is only printed: the later getImage null checks skip drawing anything that is
		// missing.
		if(loadIndex == 0){
			try {
				loadModle = Tools.nextInt(0, 12);
				Tools.loadImages(Tools.D_EFFECT,new String[]{"26"}) ;
				Tools.loadImages(Tools.D_SPRITE,new String[]{loadModle+""});
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		int bmp ;
		bmp = 0 ;
		Tools.addImage(Tools.D_LOAD, bmp, 0, 0,Tools.LEFT_TOP, Tools.TRANS_NONE, 0);
		int addX = SCREEN_WIDTH/2-210/2 , addY = SCREEN_HEIGHT- 65  ;
		Tools.addImage(Tools.D_LOAD, bmp+2, addX, addY, 0, 0,210,31, Tools.LEFT_TOP, Tools.TRANS_NONE, 0);
		int frameMax  = 5 ;
		int aI = 31;
		// The filled bar width is Tools.atArea(loadIndex, 0, 5) scaled so that 5 gives the full
		// 210 pixels. Example: 2 gives 84.
		int addW = Tools.atArea(loadIndex, 0, frameMax)*210/frameMax ;
		Tools.addImage(Tools.D_LOAD, bmp+2, addX, addY, 0, aI,addW,31, Tools.LEFT_TOP, Tools.TRANS_NONE, 0);
		Bitmap bmap = Tools.getImage(Tools.D_EFFECT, 26);
		if(bmap!=null && (loadIndex%8 == 0)){
			Effect.addEffect(240, 180, 26, 0, Data.L_EFECT);
		}
		int picW = 120 ;
		int picH  = 80;
		// The picture alternates between source rows 0 and 80 every 2 frames.
		Tools.addImage(Tools.D_LOAD, 7, 240, 160, 0, picH*((loadIndex/2)%2),picW, picH, Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, 0);
		int layerMask = Data.L_ROLE ;
		drawLoadMode(240,130,layerMask) ;
		
		// Becomes true once loadIndex passes 5, which lets setST apply changes again and lets
		// runLater fire.
		if(loadIndex>frameMax&&!loadFinish)
			loadFinish = true;
		loadIndex++;
	}

	/**
	 * Plays motion status 8 of the chosen sprite without mirroring. The static index is the frame
	 * counter and wraps at the motion length.
	 */
	private void drawLoadMode(int x, int y, int layerMask) {
		Bitmap img = Tools.getImage(Tools.D_SPRITE, loadModle);
		if (img != null) {
			short mode = (short) loadModle;
			byte status = 8;
			boolean mir = false;
			int sx = x + Engine.getMotinVaule(mode, status, mir ? Sprite.M_ADJUSTXDGX : Sprite.M_ADJUSTX, index) * -1;
			int sy = y + Engine.getMotinVaule(mode, status, Sprite.M_ADJUSTY, index) * -1;
			int motionLen = Engine.getMotionLength(mode, status);
			int curIndex = Engine.getMotinVaule(mode, status, Sprite.M_CURINDEX, index);
			Tools.addImage(Tools.D_SPRITE, mode, Data.spriteClipData[mode][curIndex][2] / 2 + sx, sy, 0, 0f, 0f,
					Data.spriteClipData[mode][curIndex], Tools.HCENTER_BOTTOM, !mir ? Tools.TRANS_NONE : Tools.TRANS_HORIZONTAL, layerMask, null);
			if (++index >= motionLen)
				index = 0;
		}
	}
	
	/**
	 * Sprite id chosen on each load's first frame; -1 before any load.
	 */
	private int loadModle = -1 ;
	
	static byte removeCG = -1;
	
	static byte pauseSt;

	/**
	 * Horizontal slide offsets of the info banner, indexed by infoTime.
	 */
	int []addX = new int []{
		240,120,60,0,-60,-120,-240,-480
	};

	private void drawSound() {
		Engine.drawColorScreenBG(0xff000000, 0);

		Tools.addImage(Tools.D_OPEN, 6, 240, 160,Tools.HCENTER_VCENTER,Tools.TRANS_NONE, 0);
		
		UI.drawButton(0);
	}

	/**
	 * The gesture callbacks below do nothing and return false; input is handled in onTouchEvent.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Whatever the detector returns decides whether Android goes on to call onTouchEvent.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * A new DrawThread is created each time the surface appears, marked as viewing, and started.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		ScreenW = getWidth();
		ScreenH = getHeight();
		dt = new DrawThread(this, getHolder());
		dt.isViewOn = true;
		if (!dt.isAlive())
			dt.start();
	}

	/**
	 * Clears isViewOn for the draw thread and pauses music.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		dt.isViewOn = false;
		Sound.pauseCurMusic();
	}

	public static boolean isUsePointer() {
		for (int i = 0; i < noPointerState.length; i++) {
			if (gameStatus == noPointerState[i])
				return false;
		}
		return true;
	}

	/**
	 * Runs once the movement buffer is used up: it drops all presses and the acceleration, counts
	 * down the idle frames and hides the pointer when they run out.
	 */
	private static void resetPointer() {
		for (int i = 0; i < pressed.length; i++)
			pressed[i] = false;
		speedIndex = 0;
		if (pointerMissTime > 0)
			pointerMissTime--;
		else
			pointerVisible = false;
	}

	/**
	 * Each press grants 4 frames of movement, and a repeated press refills them. The position is
	 * clamped to 0..480 by 0..320.
	 */
	static void runPointer() {
		if (isUsePointer()) {
			if (pressTimeBuffer > 0) {
				pressTimeBuffer--;
				if (pressed[0])
					py -= getSpeed();
				if (pressed[1])
					py += getSpeed();
				if (pressed[2])
					px -= getSpeed();
				if (pressed[3])
					px += getSpeed();
				px = Math.max(0, px);
				px = Math.min(SCREEN_WIDTH, px);
				py = Math.max(0, py);
				py = Math.min(SCREEN_HEIGHT, py);
			} else {
				resetPointer();
			}
		}
	}

	private static int getSpeed() {
		int speed = baseSpeed[Math.min(speedIndex, baseSpeed.length - 1)];
		int aSpeed = baseASpeed[Math.min(speedIndex, baseASpeed.length - 1)];
		return speed + aSpeed;
	}

	/**
	 * A repeat of the same direction raises speedIndex by two, while a new direction starts from
	 * 1. Example: speeds of 3, then 10, then 20 pixels per frame. After the buffer expires,
	 * resetPointer clears the presses, so the next press starts slow again. A hidden pointer
	 * reappears with its intro animation.
	 */
	static void pressed(int id) {
		if (isUsePointer()) {
			if (!pressed[id])
				speedIndex = 0;
			else
				speedIndex++;
			for (int i = 0; i < pressed.length; i++)
				pressed[i] = id == i;
			pressTimeBuffer = 4;
			pointerMissTime = 240;
			speedIndex++;
			if (!pointerVisible) {
				pointerIndex = 0;
				pointerVisible = true;
			}
		}
	}

	/**
	 * The shadow trail is drawn one layer lower per step behind the pointer. For the first 5
	 * frames after appearing the pointer uses the larger 41x54 intro frames, then it loops a
	 * 6-frame cycle.
	 */
	static void drawPointer() {
		if (isUsePointer() && pointerVisible) {
			getShandowData();
			for (int i = 0; i < shandowData.length; i++) {
				Tools.addImage(Tools.D_LOAD, 3, shandowData[i][0] + 2, shandowData[i][1] + 2, i * 25 + 150, 0, 25, 31, Tools.LEFT_TOP,
						Tools.TRANS_NONE, 8000 - i);
			}
			if (pointerIndex >= 5)
				Tools.addImage(Tools.D_LOAD, 3, px, py, gameTime % 6 * 25, 0, 25, 31, Tools.LEFT_TOP, Tools.TRANS_NONE, 8000);
			else
				Tools.addImage(Tools.D_LOAD, 3, px - 7, py - 13, pointerIndex * 41, 31, 41, 54, Tools.LEFT_TOP, Tools.TRANS_NONE, 8000);
			pointerIndex++;
		}
	}

	// 逐步逼近目标坐标,每次最多移动8
	static int getXY(int s, int aim) {
		int tmp = s;
		// Farther than 16 away, the value jumps to 16 short of the target; closer, it steps by 8,
		// 4, 2 or 1. Example: from 0 toward 100 it goes 84, 92, 100. An equal value is returned
		// unchanged.
		if (Math.abs(tmp - aim) > 16) {
			if (tmp < aim)
				tmp = aim - 16;
			else
				tmp = aim + 16;
		} else {
			int gap = Math.abs(tmp - aim);
			if (gap >= 8)
				tmp = s + (tmp >= aim ? -8 : 8);
			else if (gap >= 4)
				tmp = s + (tmp < aim ? 4 : -4);
			else if (gap >= 2)
				tmp = s + (tmp < aim ? 2 : -2);
			else if (gap >= 1)
				tmp = s + (tmp < aim ? 1 : -1);
		}
		return tmp;
	}

	/**
	 * The first shadow follows the pointer and each later one follows the shadow before it, so the
	 * trail lags by one step per shadow.
	 */
	static void getShandowData() {
		shandowData[0][0] = getXY(shandowData[0][0], px);
		shandowData[0][1] = getXY(shandowData[0][1], py);
		for (int i = 1; i < shandowData.length; i++) {
			shandowData[i][0] = getXY(shandowData[i][0], shandowData[i - 1][0]);
			shandowData[i][1] = getXY(shandowData[i][1], shandowData[i - 1][1]);
		}
	}

	/**
	 * Back acts only on the first event, not on repeats: it pauses through Rank.setSparePause and
	 * opens GMIDlet.me.dialog. Enter acts as a tap at the pointer position.
	 */
	static void ctrlPointer(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				Rank.setSparePause();
				GMIDlet.me.dialog();
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			UI.ctrlGame_All(px, py);
			break;
		}
	}
}
