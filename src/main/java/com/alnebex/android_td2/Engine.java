package com.alnebex.android_td2;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public final class Engine {

	/**	两种游戏模式，探险，挑战*/
	final static byte
		MODE_RISK = 0,
		MODE_CHALLENGE = 1;
	
	/**	游戏季节：春，夏，秋，冬*/
	final static byte 
		GS_AUTUMN=2,
		GS_WINTER=3,
		GS_SPRING=0,
		GS_SUMMER=1,
		GS_MAX=4;
	
	/**
	 * Assigns me first and takes canvas from GCanvas.me, so GCanvas must be constructed before the
	 * engine; the map is sized to the screen constants and Rank receives this engine.
	 */
	public Engine() {
		me = this;
		canvas = GCanvas.me;
		map=new Map(GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT);
		rank=new Rank(this);
	}
	
	public static Map map; // 地图
	public static Rank rank; // 战场
	public static  short[]roleTeam;
	public static Engine me; // 游戏引擎的顶层类
	GCanvas canvas;
	/**
	 * Nonzero means screenShake moves the view; a positive value counts down once per call, while
	 * a negative value is never decremented and shakes until it is reset.
	 */
	static int shakeTime; // 震屏时间
	/**
	 * Set true by setRankEnd and cleared once a rank has been initialised again.
	 */
	static boolean isChangMap ; // 是否需要设置新地图内容
	/**
	 * Each value selects one case in sourceManager(byte); the values must stay distinct because
	 * they are switch labels.
	 */
	final static byte				// 资源切换状态
		SM_INITMENU = 0 ,
		SM_MENU_MORE = 1 ,			
		SM_MORE_MENU = 2 ,
		SM_MENU_SEASON = 3 ,
		SM_MENU_HELP = 4 ,
		SM_MENU_ABOUT = 5 ,
		SM_HELP_MENU = 6 ,
		SM_ABOUT_MENU = 7 ,
		SM_SEASON_MENU = 10 ,
		SM_SEASON_CHOOSERANK = 11 ,
		SM_SEASON_HELP = 13 ,
		SM_CHOOSERANK_RANK = 20 ,
		SM_CHOOSERANK_SEASON = 22 ,
		SM_CHOOSERANK_HELP = 23 ,
		SM_MENU_CHOOSEBOSS = 30 ,
		SM_CHOOSEBOSS_RANK = 31 ,
		SM_CHOOSEBOSS_MENU = 33 ,
		SM_RANK_CHOOSERANK = 21 ,
		SM_RANK_SEASON = 12 ,
		SM_RANK_CHOOSEBOSS = 32 ,
		SM_RANK_RANK = 40 ,
		SM_RESTART=41;
	/**
	 * Set false when a load is scheduled and true after its task has finished, including the state
	 * change.
	 */
	static boolean 
		loadCompleted ; // 资源读取是否完成
	static Card[] cards;
	static Tower[]soldier;
	/**
	 * One entry per soldier; 1 marks the soldier as usable and 0 as unavailable.
	 */
	static short[]	// 炮塔状态值
		soldierActivateStatus;
	
	static Deck[]deck;
	/**
	 * gameRank is the global rank number, and startRank is the number of the first rank taken from
	 * the mode configuration.
	 */
	static int // 模式，季节，当前关
		gameMode=0,
		gameSeason=0,
		gameRank=0,
		startRank=0;
	
	public static boolean gameFinish= false;
	/**
	 * Replaced with 0 by initGame.
	 */
	public static int money = 9999;

	static short[][] buffData;
	/**
	 * Number of ranks in each season; SM_INCHOOSEBOSS uses season slot 4 for challenge mode, so
	 * that slot's ranks follow all the season ranks.
	 */
	static short[] rankLen;

	static Button[] sysBn; // 系统按钮

	/**
	 * SM_Rank, SM_RankToRank and SM_Rank_Restart set all ten entries to true.
	 */
	static boolean[] layer = new boolean[10]; //显示层数
	/**	子弹管理器*/
	static Bullet[] bullet;

	static final byte					// 文件名索引
		F_BOMB = 2,
		F_MAP = 0,
		F_SPRITE = 1,
		F_EFF = 3,
		F_FG = 4;

	/**
	 * Stored as twice the requested flash count; drawScreenFlash draws only on odd values.
	 */
	static byte 
		screenFlashTime = 0;
	private static byte
		nextState; // 加载完成后切换到的画面状态
	static int
		screenFlashColor = 0xff000000;
	static boolean 
		isRiskMode() {
			return gameMode==MODE_RISK;
		}

		static boolean 
		isChallengeMode() {
			return gameMode==MODE_CHALLENGE;
		}

		/**
		 * true means the season can be played; initSeason unlocks only index 0.
		 */
		static boolean[]seasonLock;

		/**
		 * Shake step in pixels, also used as the margin for the shake clamp.
		 */
		static int shakeWave = 2;
		/**
		 * true only while SM_Rank_Restart runs; the SM_RESTART case clears it afterwards.
		 */
		public static boolean restart = false;


		/**
		 * Null-safe count of ranks in the current season; returns 0 before initGame has loaded
		 * rankLen.
		 */
		static int rankLenght() {
			return rankLen==null ? 0 : (int)rankLen[gameSeason];
		}

		
		/**
		 * Removes startRank and the earlier seasons' lengths to get the position inside the
		 * season. Example with startRank 0 and rankLen {10,12,8,9,5}: risk mode, season 2,
		 * gameRank 25 gives 25-10-12 = 3; challenge mode, gameRank 40 gives 40-39 = 1. The result
		 * can be negative when gameRank lies before the season.
		 */
		static int getRankIndex() {
			int index = gameRank-startRank;
			
			if ( isRiskMode() )
				for ( int i=0; i<gameSeason; ++i )
					index -= rankLen[i];
			
			if ( isChallengeMode() )
				for ( int i=0; i<rankLen.length-1; ++i )
					index -= rankLen[i];
			
			return index;
		}
		
		/**
		 * Subtracts season lengths until the remainder turns negative. With rankLen {10,12,8,9,5},
		 * rank 25 goes to 15, then 3, then -5, so it returns 2; rank 44 never turns negative and
		 * returns rankLen.length.
		 */
		static int getSeasonIndex(int rank) {
			int index = rank-startRank;
			int i=0;
			while ( i<rankLen.length ) {
				index-=rankLen[i];
				if (index<0) break;
				++i;
			}
			return i;
		}
		
		/**
		 * Inverse of getRankIndex: with rankLen {10,12,8,9,5}, season 2 index 3 gives
		 * startRank+22+3, and season 4 index 0 gives startRank+39.
		 */
		static int getGameRank(int season, int gameIndex) {
			int len = 0;
			for ( int i=0; i<season; ++i )
				len += rankLen[i];
			return startRank + gameIndex + len;
		}

		
		
		/**
		 * The byte cast keeps only the low 8 bits, so ids above 127 wrap to negative rank numbers;
		 * Event.isChangeMap is cleared so the same change is not triggered twice.
		 */
		public static void setRankEnd(int id)
		{
			GCanvas.setST( GCanvas.ST_PASS_EFFECT, 1 );
			isChangMap = true;
			gameRank = (byte)id;
			Event.isChangeMap = false;
		}

		
		
		
		/**
		 * Called once per frame. A positive timer counts down and draws on odd values, so
		 * setScreenFlash(3, c) gives 6, and the frames at 5, 3 and 1 flash. A negative odd timer
		 * never decrements and so draws on every frame.
		 */
		static void drawScreenFlash() {
			if ( screenFlashTime!=0 ){
				if ( screenFlashTime>0 ) --screenFlashTime;
				if ( screenFlashTime%2!=0 )
					Tools.addRect(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, true, Tools.LEFT_TOP, screenFlashColor, Data.L_MASK);
			}
		}


		
		/**
		 * color indexes six ARGB values (white, red, blue, yellow, green, black), so it must be 0
		 * to 5. Because time*2 is cast to byte, times above 63 wrap.
		 */
		static void setScreenFlash(int time,int color){
			screenFlashTime = (byte)(time*2);
			screenFlashColor = new int[] { 0xffffffff, 0xffff0000, 0xff0000ff, 0xffffff00, 0xff00ff00 , 0xff000000 }[color];
		}

		
		/**
		 * Adds one shake step to the vertical offset, then clamps it so the view stays within
		 * shakeWave pixels beyond the top and bottom of the map's pixel height.
		 */
		static void screenShake() {
			if ( shakeTime != 0 ) {
				if ( shakeTime>0 )
					--shakeTime;
				Map.setOffY += getShakeY();
				
				Map.setOffY = (short)Math.max(Map.setOffY, -shakeWave);
				Map.setOffY = (short)Math.min(Map.setOffY, Map.mapSize_hight*Map.tileHight - Map.screenHeight+shakeWave);
			}
		}
		
		/**
		 * The sign alternates with the parity of GMIDlet.gameIndex.
		 */
		public static int getShakeY() {
			return GMIDlet.gameIndex%2==0 ? shakeWave : -shakeWave;
		}
		
//********************************************************************************************************************
		
		public static void setGameFinish()
		{
			// Uses the same pass-effect transition as setRankEnd, but marks the whole game
			// finished instead of choosing a next rank.
			GCanvas.setST( GCanvas.ST_PASS_EFFECT, 1 );
			gameFinish = true;
		}

		/**
		 * The loading screen is set before scheduling, and nextState is stored for cases such as
		 * SM_MENU_MORE that read it.
		 */
		public static void sourceManager(byte type, byte state) {
			GCanvas.setST(GCanvas.ST_LOADING, 1);
			nextState = state;
			sourceManager(type);
		}
		/**
		 * Loads nothing itself: it clears buttons, resets the load progress fields and puts the
		 * canvas into ST_LOADNEXT with the requested switch type in SM_TYPE.
		 */
		public static void tonextST(byte type) 
		{
			UI.clearButton();
			GCanvas.loadIndex = 0;
			GCanvas.loadFinish = false;
			GCanvas.setST(GCanvas.ST_LOADNEXT, 0);
			GCanvas.SM_TYPE = type;
		}

		/**
		 * Holds the newest load Timer only until sourceManager returns.
		 */
		static Timer timer;

		/**
		 * The actual loading runs later on a Timer thread after GMIDlet.sleepTime. loadCompleted
		 * stays false until the whole switch has run, including the screen state change, so the
		 * drawing side can keep the loading screen up until then. Exceptions are only printed; the
		 * next state is still set, so a failed load still leaves the loading screen. The task then
		 * cancels its own Timer, so each load's thread ends with it.
		 */
		public static void sourceManager(final byte state) {
			// Cleared before scheduling, so anything polling the flag sees false at once rather
			// than after the delay.
			loadCompleted = false;
			// The task keeps its own reference because the timer field is nulled below, before the
			// task runs.
			final Timer own = timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					switch (state) {
					case SM_INITMENU:
						try {
							SM_initMainMenu();
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					case SM_MENU_MORE:
						// Loads nothing and goes straight to the state stored by the two-argument
						// overload.
						GCanvas.setST(nextState, 1);
						break;
					case SM_MENU_HELP:
						try {
							SM_OUTMENU();
							SM_INHELP();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_HELP, 1);
						break;
					case SM_HELP_MENU:
						try {
							SM_OUTHELP();
							SM_INMENU();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_MENU, 1);
						break;
					case SM_MENU_ABOUT://从菜单切换到关于
						// Needs no try here because SM_INABOUT catches its own IOException.
						SM_OUTMENU();
						SM_INABOUT();
						GCanvas.setST(GCanvas.ST_ABOUT, 1);
						break;
					case SM_ABOUT_MENU://从关于切换到菜单
						try {
							SM_OUTABOUT();
							SM_INMENU();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_MENU, 1);
						break;
					case SM_MENU_SEASON://从开始游戏切换到季节
						try {
							SM_OUTMENU();
							SM_INSEASON();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_SEASON, 1);
						break;
					case SM_SEASON_MENU://从季节切换到菜单
						try {
							SM_OUTSEASON();
							SM_INMENU();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_MENU, 1);
						break;
					case SM_SEASON_CHOOSERANK:
						try {
							SM_OUTSEASON();
							SM_INCHOOSERANK();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_CHOOSERANK, 1);
						break;
					case SM_SEASON_HELP:
						try {
							SM_OUTSEASON();
							SM_INHELP();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_HELP, 1);
						break;
					case SM_CHOOSERANK_SEASON:
						try {
							SM_OUTCHOOSERANK();
							SM_INSEASON();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_SEASON, 1);
						break;
					case SM_CHOOSERANK_RANK:
						try {
							SM_OUTCHOOSERANK();
							// SM_Rank also declares reflection exceptions, so each one is caught;
							// like the IOException, they are only printed before entering ST_RANK.
							SM_Rank();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_RANK, 1);
						break;
					case SM_CHOOSERANK_HELP:
						try {
							SM_OUTCHOOSERANK();
							SM_INHELP();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_HELP, 1);
						break;
					case SM_MENU_CHOOSEBOSS:
						try {
							SM_OUTMENU();
							SM_INCHOOSEBOSS();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_CHOOSEBOSS, 1);
						break;
					case SM_CHOOSEBOSS_MENU:
						try {
							SM_OUTCHOOSEBOSS();
							SM_INMENU();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_MENU, 1);
						break;
					case SM_CHOOSEBOSS_RANK:
						try {
							SM_OUTCHOOSEBOSS();
							SM_Rank();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_RANK, 1);
						break;
					case SM_RANK_RANK:
						try {
							// No SM_OUT step is run here: SM_RankToRank frees only per-rank data
							// and keeps the rank UI image groups loaded.
							SM_RankToRank();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_RANK, 1);
						break;
					case SM_RANK_CHOOSERANK:
						try {
							SM_OUTRANK();
							SM_INCHOOSERANK();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_CHOOSERANK, 1);
						break;
					case SM_RANK_SEASON:
						try {
							SM_OUTRANK();
							SM_INSEASON();
						} catch (IOException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_SEASON, 1);
						break;
					case SM_RANK_CHOOSEBOSS:
						try {
							SM_OUTRANK();
							SM_INCHOOSEBOSS();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						}
						GCanvas.setST(GCanvas.ST_CHOOSEBOSS, 1);
						break;
					case SM_RESTART:
						try {
							SM_Rank_Restart();
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (NoSuchFieldException e) {
							e.printStackTrace();
						}
						// Cleared after the restart has fully reinitialised the rank.
						restart = false;
						GCanvas.setST(GCanvas.ST_RANK, 1);
						
						break;
					}
					loadCompleted = true;
					// Ends this load's Timer thread; the local reference is used because the field
					// may already be null.
					own.cancel();
				}
			}, GMIDlet.sleepTime);

			// The task still reaches its Timer through own.
			timer = null;
		}

		
		/**
		 * Resets the menu animation and selection indices before the buttons are rebuilt, then
		 * loops the opening music.
		 */
		private static void SM_INMENU() throws IOException {

			GCanvas.menuWhether = false;
			GCanvas.menuStepIndex = 0;
			Tools.loadImages(Tools.D_OPEN);
			UI.initMenuButton();
			GCanvas.menuFrameTime = -1;
			GCanvas.menuIndex = 0;
			Sound.playmusic(R.raw.bgm_open, true);
		}
		private static void SM_OUTMENU() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_OPEN);
		}
		private static void SM_INHELP() throws IOException {

			Tools.loadImages(Tools.D_HELP);
			// Drag window kinds used here: 0 for seasons, 1 for rank choice, 2 for boss choice, 3
			// for help.
			UI.initDragWindow(3,
					0,                    //startIndex
					3,                    //sliderX
					0,                    //sliderY
					0,                     //areaX,
					0,                     //areaY,
					0,                     //backgroundX,
					480,                   //areaW,
					320,                    //areaH,
					80                    //dragSpeed
					);
			UI.initHelpButton();
		}
		private static void SM_OUTHELP() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_HELP);
			UI.removeDragWindow();
		}
		/**
		 * Entering the season screen always resets to spring in risk mode at spring's first rank,
		 * which equals startRank.
		 */
		private static void SM_INSEASON() throws IOException {
			Tools.loadImages(Tools.D_SEASON);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_RANK);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_BOSS);
			UI.initDragWindow(0,
					0,                    //startIndex
					4,                    //sliderX
					0,                    //sliderY
					0,                     //areaX,
					0,                     //areaY,
					0,                     //backgroundX,
					90,                   //areaW,
					320,                    //areaH,
					20,                    //dragSpeed
					3
					);
			UI.initSeasonButton();
			gameSeason = GS_SPRING;
			gameMode = MODE_RISK;
			gameRank = getGameRank( gameSeason, 0 );
			Sound.playmusic(R.raw.bgm_chooserank, true);
		}
		private static void SM_OUTSEASON() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_SEASON);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_RANK);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_BOSS);
			Tools.removeImageGroup(Tools.D_SPRITE);
			UI.removeDragWindow();
		}
		


		private static void SM_INABOUT() {
			try {
			Tools.loadImages(Tools.D_ABOUT);
			UI.initAboutButton();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		private static void SM_OUTABOUT() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_ABOUT);
			UI.removeDragWindow();
			
		}
		/**
		 * Frees the rank, saves the record, and reloads D_UI_PUBLIC, which SM_Rank removed.
		 */
		private static void SM_OUTRANK() throws IOException {
			UI.clearButton();
			free();
			Record.writeDB();
			Tools.loadImages(Tools.D_UI_PUBLIC);
		}
		private static void SM_INCHOOSERANK() throws IOException {
			Tools.loadImages(Tools.D_CHOOSERANK);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_RANK);
			// startIndex is clamped because getRankIndex can be negative. The area width splits
			// 360 pixels evenly with integer division: 12 ranks give 30 each. A season with zero
			// ranks would divide by zero.
			UI.initDragWindow(1,
					Math.max(0, Engine.getRankIndex()),  //startIndex
					rankLen[gameSeason],                          //sliderX
					0,                           //sliderY
					0,                          //areaX,
					0,                          //areaY,
					0,                          //backgroundX,
					360/rankLen[gameSeason],                        //areaW,
					320,                         //areaH,
					10,                          //dragSpeed
					2
					);
			UI.initChooseRankButton();
			Sound.playmusic(R.raw.bgm_chooserank, true);
		}
		private static void SM_OUTCHOOSERANK() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_CHOOSERANK);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_RANK);
			Sound.playmusic(R.raw.bgm_open, true);
			UI.removeDragWindow();
		}
		private static void SM_INCHOOSEBOSS() throws IOException {
			Tools.loadImages(Tools.D_CHOOSEBOSS);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_BOSS);
			Tools.loadImages(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			
			UI.initChooseBossButton();
			
			// Season slot 4 holds the challenge ranks, so rankLen needs at least five entries.
			// gameSeason is set before the drag window because rankLenght reads it.
			gameMode = MODE_CHALLENGE;
			gameSeason = 4;
			gameRank = getGameRank( gameSeason, 0 );
			UI.initDragWindow(2,
					0,             //startIndex
					rankLenght(),  //sliderX
					0,             //sliderY
					0,             //areaX,
					0,             //areaY,
					0,             //backgroundX,
					480,           //areaW,
					106,           //areaH,
					80             //dragSpeed
					);
			Sound.playmusic(R.raw.bgm_chooserank, true);
		}
		private static void SM_OUTCHOOSEBOSS() {
			UI.clearButton();
			Tools.removeImageGroup(Tools.D_CHOOSEBOSS);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_BOSS);
			Tools.removeImageGroup(Tools.D_PUBLIC_SEASON_BOSS_RANK);
			UI.removeDragWindow();
		}
		public static void SM_Rank() throws IOException, IllegalArgumentException,
		SecurityException, IllegalAccessException, NoSuchFieldException {
			// Order matters: leftover UI is removed, the script for gameRank is loaded, images are
			// loaded, rank.init runs, and then init events run. Script load errors are only
			// printed, so the rank still initialises.
			UI.removeDragWindow();
		
			Tools.removeImageGroup(Tools.D_HELP);
			Tools.removeImageGroup(Tools.D_UI_PUBLIC);
			
			// 关卡开始前的准备工作
			gameFinish = false;
			Map.setOff(0, 0);
			GCanvas.gameTime = 0;
			for ( char i=0; i<layer.length; ++i)
				layer[i]=true;
			
			// 读取脚本***********************************************************
			try {
				System.out.println( "SM_Rank ******************************** loadScript" );
				Script.loadScript( gameRank );
			}catch (Exception e){
				e.printStackTrace();
			}
			
			// 读取图片*************************************************************
			Tools.loadImages(Tools.D_EFFECT);
			Tools.loadImages(Tools.D_RANK);
			Tools.loadImages(Tools.D_MIDMENU);
			Tools.loadImages(Tools.D_SHOP);
			Tools.loadImages(Tools.D_TEACH);
			Tools.loadImages(Tools.D_MAP);
			// *********************************************************************
			
			if ( isChallengeMode() )
				Tools.loadImages(Tools.D_CHOOSEBOSS, new String[]{ "7", "8" } );
			
			
			rank.init();
			isChangMap = false;
			// 执行完所有初始化事件
			while (!Script.runInitEvent());
			Rank.adjustScreen();
			Rank.playRankMusic();
		}
		/**
		 * Unlike SM_Rank, this keeps the map offset and the map, effect and UI images. It saves
		 * the record after the new rank is initialised.
		 */
		public static void SM_RankToRank() throws IOException, IllegalArgumentException,
		SecurityException, IllegalAccessException, NoSuchFieldException {
			freeToNextRank();

			gameFinish = false;
			GCanvas.gameTime = 0;
			for ( char i=0; i<layer.length; ++i)
				layer[i]=true;
			try {
				System.out.println( "SM_RankToRank ******************************** loadScript" );
				Script.loadScript( gameRank );
			}catch (Exception e){
				e.printStackTrace();
			}
				rank.init();
				isChangMap = false;
				while (!Script.runInitEvent()) ;
	
				Rank.adjustScreen();
				Record.writeDB();
			
			Rank.playRankMusic();
		}
		
		
		/**
		 * One-time startup load. The ten system buttons are created here, global script errors are
		 * only printed, and the record is read after Data.loadDB.
		 */
		public static void SM_initMainMenu() throws IOException {
			Tools.loadImages(Tools.D_OPEN);
			UI.init();
			Tools.loadImages(Tools.D_UI_PUBLIC);
			Tools.loadImages(Tools.D_LOAD);
			Map.objData=Data.readArray("data/Def_Obj.dat");
			Data.loadDB();
			Data.loadEffData();
			sysBn=new Button[10]; 
			for(int a=0;a<sysBn.length;a++)
			{
				sysBn[a]=new Button();
			}
			try {
				Script.loadGlobalScript();
			} catch ( Exception e) {
			e.printStackTrace();
			}
			
			Record.readDB();
			Data.loadSpriteData();
			Record.readSmsDB();
		}
		
	/**
	 * Frees only the rank state and keeps every image group, then reloads the same gameRank's
	 * script and rebuilds the rank buttons.
	 */
	public static void SM_Rank_Restart() throws IOException, IllegalArgumentException,
			SecurityException, IllegalAccessException, NoSuchFieldException {
				restart = true;
				
				Rank.free();
				
				gameFinish = false;
				Map.setOff(0, 0);
				GCanvas.gameTime = 0;
				for ( char i=0; i<layer.length; ++i)
					layer[i]=true;
				
				// 读取脚本***********************************************************
				try {
					System.out.println( "SM_Rank_Restart ******************************** loadScript" );
					Script.loadScript( gameRank );
				}catch (Exception e){
					e.printStackTrace();
				}
				
				rank.init();
				isChangMap = false;
				while (!Script.runInitEvent());
				Rank.adjustScreen();
				Rank.initRankButton();
			}
	
	
	/**
	 * dat holds three script expression ids: the first rank, the loader delay and the per-season
	 * rank counts. Script variables must be initialised before they are evaluated. initSeason and
	 * Rank.initRankData need rankLen, so they run last. startRank is truncated to byte and
	 * sleepTime to short.
	 */
	static void initGame( short[] dat ) {
		gameFinish = false;
		//总金钱
		money = 0;
		
		Script.initScriptVar();	// 脚本变量初始化，全局变量应在载入脚本前初始化
		
		// 读取模式配置文件，各种配置参数
		startRank = (byte)Variable.getInt(dat[0], Script.gExp, Script.gBInt);
			GMIDlet.sleepTime = (short)Variable.getInt(dat[1], Script.gExp, Script.gBInt);
		
		rankLen = Variable.getArray(dat[2], Script.gArray);
		
		Rank.selectUnitIndex = -1;
		
		Tools.initOverallAlpha();
		Tools.initXfremodes();
		
		initSeason();
		
		Rank.initRankData( startRank, rankLen );
	}

	/**
	 * Each entry in a rank's unlock list is a soldier index. A rank past the end of the table gets
	 * a new short[1] whose only entry is 0, so only soldier 0 is enabled. soldier must already be
	 * set, and listed indices must be below its length.
	 */
	static void initSoldierActivateStatus() {
		short[] temp;
		if ( gameRank >= Data.unlockTower.length )
			 temp = new short[1];
		else
			 temp = Data.unlockTower[gameRank];
		
		soldierActivateStatus = new short[soldier.length];
		if ( temp != null ) {
			for ( int i=0; i<temp.length; ++i )
				soldierActivateStatus[temp[i]] = 1;//设置可用为1，其余默认为0
		}
	}

	/**
	 * Sized to rankLen, so the challenge slot also gets a lock entry.
	 */
	static void initSeason() {
		seasonLock = new boolean[rankLen.length];	// 解锁的季节设定
		for ( int i=0; i<seasonLock.length; ++i )
			seasonLock[i] = i==0 ? true : false;//默认只有第一个季节可以玩
	}
	
	/**
	 * Releases the same runtime state as free, but removes only the sprite, bullet and deck
	 * images, so the next rank reuses the rest.
	 */
	static void freeToNextRank() {
		map.free();
		Rank.free();
		Script.free();
		Effect.EffectV.removeAllElements();
		
		Tools.removeImageGroup( Tools.D_SPRITE );
		Tools.removeImageGroup( Tools.D_BULLET );
		Tools.removeImageGroup( Tools.D_DECK );
	}
	static void free() {
		map.free();
		Rank.free();
		Script.free();
		Effect.EffectV.removeAllElements();
		
		Tools.removeImageGroup( Tools.D_MAP );
		Tools.removeImageGroup( Tools.D_EFFECT );
		Tools.removeImageGroup( Tools.D_SPRITE );
		Tools.removeImageGroup( Tools.D_BULLET );
		Tools.removeImageGroup( Tools.D_DECK );
		Tools.removeImageGroup( Tools.D_MIDMENU );
		Tools.removeImageGroup( Tools.D_RANK );
		Tools.removeImageGroup( Tools.D_TEACH );
		Tools.removeImageGroup( Tools.D_SHOP );
	}
	
	
	/**
	 * Centres the filled ellipse on (x, y): x 100 with w 40 starts at 80.
	 */
	static void drawShandow( int x, int y, int w, int h, int color, int drawLevel ) {
		Tools.addARC( x - w/2, y - h/2, w, h, 0, 360, true, Tools.LEFT_TOP, color, drawLevel );
	}
	
	static void drawColorScreenBG( int color, int drawLevel ) {
		// Extends 20 pixels beyond the top and bottom of the screen, so a vertical shake does not
		// uncover an edge.
		Tools.addRect( Map.setOffX, Map.setOffY -20, Map.screenWidth, Map.screenHeight +40, true, Tools.LEFT_TOP, color, drawLevel );
	}
	
	/**
	 * A state with no motion data falls back to state 0's frame count; a role with no data at all
	 * returns 0.
	 */
	public static int getMotionLength(short roleType, byte state) {
		if ( Data.spriteMotionData[roleType]!=null )
			return ( Data.spriteMotionData[roleType][state]!=null )? Data.spriteMotionData[roleType][state].length : Data.spriteMotionData[roleType][0].length;
		return 0;
	}
	
	/**
	 * Multiplies 100 by 1.9 once per level above 1, truncating each step: level 3 gives 100, then
	 * 190, then 361.
	 */
	public static int getExpMax(int level)
	{
		int e=100;
		for( int lev=level; lev-1 !=0; lev--)
		{
			e=(e*19)/10;
		}
		if (level==1) e=100;
		return e;
	}

	/**
	 * A missing state entry is retried with state 0 by recursion before reading the frame value at
	 * index.
	 */
	public static byte getMotinVaule(short motionIndex, byte st, byte quality, int index ) {
		// 没有该状态的动作配置时，使用状态0的配置
		if ( Data.spriteMotionData[motionIndex]!=null )
			return ( Data.spriteMotionData[motionIndex][st]!=null )?
			(byte)Tools.getMotionValue( Data.spriteMotionData[motionIndex][st][index], quality ) : getMotinVaule( motionIndex, (byte)0, quality, index );
		return 0;
	}
	
	/**
	 * Enables every third soldier (indices 0, 3, 6 and so on) and leaves the rest at 0.
	 */
	static void initTestData() {
		soldierActivateStatus = new short[soldier.length];
		for ( int i=0; i<soldierActivateStatus.length; ++i ) {
			if ( i%3==0 )
				soldierActivateStatus[i] = 1;
		}
	}

	static void loadTeachRes() throws IOException {
	}

	/**
	 * Compares every current UI button with every listed id, so listing an id twice has no further
	 * effect.
	 */
	static void setButtonLock( short[] button, boolean isLock ) {
		for ( int i=0; i<UI.getButtonSize(); ++i )
			for ( int j=0; j<button.length; ++j )
				if ( UI.getButton(i).id==button[j] )
					UI.getButton(i).isHold = isLock;
	}



}
