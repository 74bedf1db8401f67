/*
 * Holds the static state of one tower-defence level and drives it frame by frame. Script values
 * load the level, its enemy types and its wave queue. run() then advances the script, camera,
 * towers, enemies and their draw order, decks, bullets, cards, the challenge timer and the script
 * wait checks. paint() queues the map, units, HUD and whichever overlay is active through Tools at
 * numbered layers. Each overlay (pause menu, shop, win and fail panels, tutorial, card reveal and
 * others) is an init/draw pair: init resets a frame counter, lays out Engine.sysBn and sets the
 * GCanvas system event, and the draw method advances the counter until it clears the event. Script
 * steps register an Event through sender and are completed by finish() once the matching wait
 * condition holds.
 */
package com.alnebex.android_td2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Almost every member is static, so one level's state lives at class level; an instance only keeps
 * the home animation counters and lets run() and paint() be called on it.
 */
public final class Rank {

    /**
     * Subtracted from timeIndex on each unpaused frame in runTime, so a larger value shortens the
     * time between home HP losses in challenge mode; init resets it to 1.
     */
    static byte gameSpeed = 1;
    public static final byte EVENT_NULL = -1;
    public static boolean noEnoughMoney = false;
    static boolean openAll = false;

    static final byte MOVESTEP = 24;
    static final byte NEEDSTAR = 9;
    /**
     * Sprite mode of the start-point marker; initSpriteRes loads it and initStartSprite builds the
     * start Sprite from it.
     */
    static final byte STARTMODE = 50;
    /**
     * Tutorial ids compared against teachId in initTeachButton, drawTeachWindow, drawTeachButton
     * and teachButtonReleased; ids 1 and 2 have no named constant and take the default branches.
     */
    static final byte T_BUILDTOWER = 0;
    static final byte T_OPENSHOP = 3;
    static final byte T_TOUCHDECK = 4;
    static final byte T_TIMEBAR = 5;
    static final byte T_TOUCHGIFT = 6;
    static final byte T_CARD = 7;
    static final byte T_SHINESHOP = 8;
    static short UsedGerId;

    // ///////////////////////////////////////
    // 下面是关卡数据
    // ///////////////////////////////////////

    static byte rankID;
    static String rankName;// 关卡名称
    static String mapDat;// 地图数据
    static String decDat;// 装饰数据

    static String[] image;// 小怪人物图片资源
    /**
     * enemyID, enemyNames and image are parallel arrays indexed by the enemy type byte stored in
     * each wave row; createEnemy reads all three, and image entries must parse as integers there.
     */
    static short[] enemyID;

    static byte weather;// 天气
    static byte rankMusic;// 音乐
    /**
     * Sun currency for building; initRank stores the script value through a short cast, and
     * putTower clamps it at 0 after a purchase.
     */
    static int money;
    /**
     * Only read by checkRes, which compares it against res[1].
     */
    static int energy;
    /**
     * In challenge mode this comes from Data.rankTime and acts as a time budget that runTime
     * drains; otherwise it is the home's hit points read from the script.
     */
    static int homeHpMax;
    /**
     * Starts equal to homeHpMax in initRank; getScore turns it into 0 to 3 stars, and drawHome
     * picks the damage row from it.
     */
    static int curHomeHp;
    static int awardMoney;
    static int awardExp;
    static short deckHp;
    /**
     * addAward always overwrites this with -1 before scoring.
     */
    static short awardEquip_perfect;
    /**
     * Starting money plus the getMoney of every enemy built by createEnemy, so it totals the sun a
     * level can yield.
     */
    static int baseMoney;
    /**
     * Frame counter for the coin animation in drawBuyMoney; 0 restarts the ten-coin sequence.
     */
    static int buyMoneyIndex;
    /**
     * Tutorial anchors indexed by teachPlace: entry 2 is the right-hand anchor, and the other two
     * are used for left placements; drawTeachWindow places the window 125 px above the chosen
     * point.
     */
    static short[][] teachPos = new short[][] {
        new short[] {120, 160},
        new short[] {0, 160},
        new short[] {360, 160},
    };
    /**
     * Frames since the current tutorial step began; several steps wait until it passes 20 before
     * advancing or showing a marker.
     */
    static int teachTime;
    static int teachId;
    /**
     * twIndex and tcIndex count from 0 to twIndexMax and tcIndexMax while teachRule is true, and
     * back to 0 when it is false; the window slide and the text alpha both scale with them.
     */
    static int twIndex; // 教程窗口display index
    static int tcIndex; // 教程按钮display index
    static int twIndexMax = 5;
    static int tcIndexMax = 5;
    static int teachPlace; // 2 = 右, 其它 = 左


    static int teachIndex; // 步骤
    static boolean teachRule; // 为true时教程渐现，为false时渐隐
    /**
     * Soldier index whose bullet images initBulletRes always loads; USETOWER_MODE is the matching
     * sprite mode that initSpriteRes always loads.
     */
    static byte USETOWER_TYPE = 33;// 使用塔卡时创建的植物
    static byte USETOWER_MODE = 11;

    /**
     * Slot in tower used by the tower being created; isNullTile skips this slot so the placement
     * check ignores the tower under construction.
     */
    static byte createTowerIndex;
    static int createTowerType;
    static boolean isCreateing;// 是否进入塔创建状态
    static boolean isCheckCreated;// 检测关卡创建塔
    static byte createDragSkillIndex;

    /**
     * Read once by playRankMusic, which plays the danger track and resets the flag, so each
     * request switches the music a single time.
     */
    public static boolean playDanggerMusic = false;

    // 载入小怪图片
    public static void initEnemyData(short[][] dat) {
        // Each row of dat holds script references for id, name and image; Variable resolves them
        // against Script.exp, and the three arrays are replaced wholesale, so the enemy type
        // indexes used by later wave rows refer to this call's row order.
        int len = dat.length;
        enemyID = new short[len];
        enemyNames = new String[len];
        image = new String[len];
        for (int i = 0; i < len; i++) {
            enemyID[i] = (short) Variable.getInt(dat[i][0], Script.exp, Script.bInt);
            enemyNames[i] = Variable.getString(dat[i][1], Script.exp);
            image[i] = Variable.getString(dat[i][2], Script.exp);
        }
    }

    /**
     * Writes the three enemy arrays to standard output as comma-separated lists; it dereferences
     * them directly, so initEnemyData must have run first.
     */
    private static void printEnemyInfo() {
        System.out.print("enenmyID : ");
        for (int i = 0; i < enemyID.length; i++) {
            System.out.print(enemyID[i] + ",");
        }
        System.out.println();
        System.out.print("enemyNames : ");
        for (int i = 0; i < enemyNames.length; i++) {
            System.out.print(enemyNames[i] + ",");
        }
        System.out.println();
        System.out.print("image : ");
        for (int i = 0; i < image.length; i++) {
            System.out.print(image[i] + ",");
        }
        System.out.println();
    }

    // 关卡数据
    public static void initRank(short[] dat) {
        // dat is read by fixed position: 0 id, 1 name, 2 map, 3 decoration, 4 weather, 5 music, 6
        // money, 7 energy, 8 wave count, 9 home HP, 11 award money, 12 deck HP, 13 equipment
        // award; position 10 is not read. Numeric values pass through byte or short casts, so
        // out-of-range script values wrap.
        rankID = (byte) Variable.getInt(dat[0], Script.exp, Script.bInt);
        rankName = Variable.getString(dat[1], Script.exp);
        mapDat = Variable.getString(dat[2], Script.exp);
        decDat = Variable.getString(dat[3], Script.exp);

        weather = (byte) Variable.getInt(dat[4], Script.exp, Script.bInt);
        rankMusic = (byte) Variable.getInt(dat[5], Script.exp, Script.bInt);

        money = (short) Variable.getInt(dat[6], Script.exp, Script.bInt);
        energy = (short) Variable.getInt(dat[7], Script.exp, Script.bInt);
        waveMax = (short) Variable.getInt(dat[8], Script.exp, Script.bInt);
        // Challenge mode ignores the script's home HP and takes the per-rank time from
        // Data.rankTime instead, which runTime then counts down.
        if (Engine.isChallengeMode()) {
            homeHpMax = Data.rankTime[Engine.gameRank];
        } else {
            homeHpMax = (short) Variable.getInt(dat[9], Script.exp, Script.bInt);
        }
        awardMoney = (short) Variable.getInt(dat[11], Script.exp, Script.bInt);
        deckHp = (short) Variable.getInt(dat[12], Script.exp, Script.bInt);
        awardEquip_perfect = (short) Variable.getInt(dat[13], Script.exp, Script.bInt);

        // 解锁关卡
        if (Engine.isRiskMode()) {
            unlocked_rank = new short[] { (short) (Engine.gameRank + 1) };
        } else {
            unlocked_rank = new short[] {};
        }

        // Fills Engine.soldierActivateStatus, which initSoldierType, initSpriteRes and
        // initBulletRes read when init builds the level.
        Engine.initSoldierActivateStatus();

        // Home HP, the challenge tick counter and the wave number restart here, so initRank must
        // run before each attempt of the level.
        curHomeHp = homeHpMax;
        timeIndex = 24;

        curWave = 0;

    }

    static boolean energyChanged = false;
    /**
     * Ranks unlocked when this level is won; openRank also unlocks the season of each one.
     */
    static short[] unlocked_rank;

    static int maskColor;
    /**
     * maskColor and maskLevel feed the full-screen mask drawn by drawGradualMask while isDrawMask
     * is true.
     */
    static int maskLevel;
    /**
     * Total waves; drawStart shows waveMax - curWave as the remaining count above the start point.
     */
    static int waveMax;
    /**
     * Column indexes of a wave row {enemy type, count, path id}, used for vEnemyData entries and
     * enemyArray.
     */
    private static final byte EMT_ID = 0;
    private static final byte EMT_NUM = 1;
    private static final byte EMT_PATH = 2;

    static Event event;// 关卡的实例引用
    static short pathIndex;// 关卡中指定路径的索引号

    static byte gestureType;
    /**
     * checkReleasedButton completes the pending script event when Button.releasedIndex equals this
     * id while checkReleased is set.
     */
    static short releasedButtonId;
    static boolean checkReleased;
    static boolean checkSelected;
    static String towerName;

    // Card相关数据
    static int showCardIndex;
    /**
     * Position in the cards list, not a card database id; -1 makes drawShowCard draw nothing.
     */
    static int showCardId = -1;
    /**
     * Kinds of the current tap focus: FT_ENEMY and FT_DECK tell how focus is read, FT_NULL means
     * nothing is focused.
     */
    static final byte FT_NULL = 0;
    static final byte FT_ENEMY = 1;
    static final byte FT_DECK = 2;

    // ///////////////////////////////////////////////
    // 下面是关卡运行数据
    static int curWave = 0;
    /**
     * Cleared by showEnemy once every enemy is in ST_MOVE.
     */
    static boolean showEnemy = false;

    /**
     * Start-point sprite, built hidden by initStartSprite and revealed by startBeginRun.
     */
    static Sprite start;
    // ////////////////////////////////////////////////////////////
    // Enemy的变量
    static int enemyWave;
    /**
     * enemyNum is the running count that checkRefreshEnemy compares with enemyMin to release the
     * next wave; enemyMax is the count set by initEnemyWave, and checkTeachDrop reads enemyMax -
     * enemyNum as a kill count.
     */
    static int enemyNum;
    static int enemyMin;
    static int enemyMax;
    static String[] enemyNames;
    /**
     * Wave rows copied from vEnemyData by createEnemy; a row's position is its wave number, and
     * enemies are laid out in enemy in the same order.
     */
    private static byte[][] enemyArray;

    /**
     * init allocates 96 slots; a null slot is free, and getEmptyTowerIndex hands out the first
     * free one.
     */
    static Tower[] tower;// 关卡中所拥有的宠物实例
    static EnemyTD[] enemy;

    /**
     * path[route][point] = {x, y}; setPath stores points shifted by +20 x and -20 y, and
     * Map.getFullTileX/Y snaps them to tile centres before use.
     */
    static short[][][] path;
    /**
     * One row per route: {path id, current point, direction, x, y}; resetMoveData fills columns 1
     * to 4 from the path's first point.
     */
    static short[][] moveData;
    /**
     * Three copies per route of the direction, x and y from moveData, taken once in initMoveData.
     */
    static short[][][] moveShandowData;

    /**
     * Tile centre chosen by the last floor tap; selectFloor records it even when building is
     * refused, so drawNotPut can flash the rejection there.
     */
    static int slcFloorX;
    static int slcFloorY;

    static boolean isMoveScreen, running, isDraggingSkill, isGesture,
            isSelectedFloor, isSelectedTower;
    /**
     * Map objects built by initDeck from map item rows; each deck box spans x..x+w and y-h..y,
     * since y is its bottom edge.
     */
    static Deck[] deck;
    static Engine engine;
    /**
     * {x, y, w, h} of the tower-choice grid from getPutTowerArea.
     */
    static int[] putTowerArea;
    /**
     * Soldier ids per grid cell from getPutTowerIndex, with -1 for the tapped cell and for empty
     * cells.
     */
    static short[] putTowerIndex;
    /**
     * Countdown of the red not-allowed flash; initNotPut sets 9 and drawNotPut lowers it once per
     * frame.
     */
    private static int notPutIndex;

    /**
     * pause stops everything that checks isPause; enemyPause is the lighter pause set by the shop,
     * and it alone also holds the script in run. isAlreadyPause records that a full pause was
     * active before a card overlay opened, so closing that overlay leaves the pause on.
     */
    private static boolean pause;
    private static boolean enemyPause;
    private static boolean isAlreadyPause = false;
    /**
     * Sell animation state; deadIndex -1 means idle, and 0 to 8 are the frames drawTowerSell plays
     * at deadX, deadY.
     */
    private static int deadX, deadY, deadIndex = -1;

    static boolean isDrawMask;// 是否显示遮罩
    /**
     * While true, checkRes completes the pending script event once money, energy and home HP are
     * all below res.
     */
    static boolean isCheckRes;
    static boolean isDrawLabel;
    static byte labelIndex;
    static byte dialogueIndex;
    static boolean showHead;

    // 大怪出现摇晃动画响应
    private static int skewWait;
    /**
     * skewRatio runs from -skewMax up to skewMax in steps of skewSpeed, holding at 0 for skewWait
     * frames; drawSkewImg drives it.
     */
    private static int skewRatio;
    private static int skewMax;
    private static int skewSpeed;

    /**
     * menuEvent is the event chained after the current menu effect, menuIndex counts its frames,
     * menuSpeed is the skew step, and menuSkew moves from -menuSkewMax to +menuSkewMax.
     */
    private static byte menuEvent;
    private static int menuIndex;
    private static int menuSpeed;
    private static int menuSkew;
    private static int menuSkewMax = 10;

    /**
     * When set, the end of the menu effect calls finish, so the script step that started the
     * last-wave banner completes only after the banner leaves.
     */
    private static boolean finishEvent = false;

    /**
     * Reset to 0 by checkCreated when a required tower appears.
     */
    static int gestureIndex;
    /**
     * Frame counter of the touch-me hint; -1 means hidden and values 0 to 39 select its animation
     * stage.
     */
    static int tmIndex = -1;

    /**
     * Grows by 0.2 per frame in drawPutTowerArea from 0.1 after initPutTower, giving the pop-in of
     * the tower choices.
     */
    private static float iconScale;

    /**
     * Number of activated soldier types, set in init; the rank buttons are only built when it is
     * positive.
     */
    static int soldierTypeNum = -1;
    static int generalNum = -1;
    /**
     * Soldier ids offered for building, always ending with a -1 entry added by initSoldierType.
     */
    static short[] soldierType = new short[] {-1};
    static byte show_noEnoughMoney = 0;
    /**
     * When non-null, selectTower only accepts the tower standing at appoint[0], appoint[1] and
     * then sets isSelected, which checkSelected waits for.
     */
    static short[] appoint = null;
    /**
     * Set by startBeginRun; runStart completes the script event when the start animation finishes
     * and clears it.
     */
    static boolean runStart = false;
    /**
     * -1 means the wave number is drawn plainly; 0 to changeRankMax drive the wave-change zoom in
     * drawChangeRank.
     */
    public static int changeRankIndex = -1;
    public static int changeRankMax = 10;
    /**
     * Frames left before the next challenge-mode HP loss; runTime lowers it by gameSpeed and
     * reloads 24.
     */
    static int timeIndex = 24;
    static short[] dialoguePos = new short[2];
    static short[] gesturePos = new short[4];
    /**
     * Tile that checkCreated watches for a finished tower named towerName.
     */
    static short[] createPos = new short[2];
    /**
     * Thresholds for money, energy and home HP in that order, read by checkRes.
     */
    static short[] res = new short[3];
    /**
     * Counts up to 10 during the time-bar intro once menuIndex passes 15.
     */
    static int showTimeBarIndex;

    /**
     * Stores the Engine shared through the static engine field and zeroes the shop counters.
     */
    public Rank(Engine eg) {
        engine = eg;
        initShopNum();
    }

    /**
     * Arrays cover startRank + sum(rankLen) ranks, so startRank 0 with rankLen {10, 10} gives 20
     * entries; only startRank starts unlocked, and scores and deck flags start at their defaults.
     */
    static void initRankData(int startRank, short[] rankLen) {
        int len = startRank;
        for (int i = 0; i < rankLen.length; i++) {
            len += rankLen[i];
        }
        highScore = new int[len];
        rankLock = new boolean[len];
        clearDeck = new boolean[len];
        rankLock[startRank] = true;
    }

    /**
     * Unlocks every season and every rank in place without touching scores.
     */
    static void openAllRank() {
        for (int i = 0; i < Engine.seasonLock.length; i++) {
            Engine.seasonLock[i] = true;
        }
        for (int i = 0; i < rankLock.length; i++) {
            rankLock[i] = true;
        }
    }

    /**
     * Leaves only season 0 and Engine.startRank unlocked; every other entry becomes false.
     */
    static void lockAllRank() {
        for (int i = 0; i < Engine.seasonLock.length; i++) {
            Engine.seasonLock[i] = (i == 0) ? true : false;
        }
        for (int i = 0; i < rankLock.length; i++) {
            rankLock[i] = (i == Engine.startRank) ? true : false;
        }
    }

    /**
     * Drops the per-level arrays and replaces the bullet list, card list and Effect vector with
     * empty ones, so init must allocate tower again before the next run.
     */
    static void free() {
        enemyID = null;
        enemyNames = null;
        image = null;
        path = null;
        tower = null;
        enemy = null;
        deck = null;
        freeBullet();
        freeCards();
        Effect.EffectV = new Vector<int[]>();
    }

    /**
     * Any of four sources pauses the level: the full pause, the shop pause, a pending message, or
     * the deck drop effect.
     */
    public static boolean isPause() {
        return enemyPause || pause || Message.sendpp || Deck.isDropTowerEffect();
    }

    /**
     * Sets only the full pause flag; relievePause is the matching call.
     */
    public static void setPause() {
        pause = true;
    }

    /**
     * Used by initShop so enemies stop while the full pause stays as it was.
     */
    public static void setSparePause() {
        enemyPause = true;
    }

    /**
     * Refuses while Message.sendpp is set and returns false then; freeShop calls this when the
     * shop closes.
     */
    public static boolean relieveSparePause() {
        boolean result = false;
        if (!Message.sendpp) {
            enemyPause = false;
            result = true;
        }
        return result;
    }

    /**
     * Clears all three pause flags at once, including isAlreadyPause, and returns false without
     * changing anything while a message is pending.
     */
    public static boolean relievePause() {
        boolean result = false;
        if (!Message.sendpp) {
            pause = false;
            enemyPause = false;
            isAlreadyPause = false;
            result = true;
        }
        return result;
    }

    // 关卡每帧的逻辑
    public void run() throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {

        // The level script advances only when no shop pause, message, system event, tower
        // placement or skill drag is active and the home still has HP; the full pause flag is not
        // checked here.
        if (!enemyPause && !Message.sendpp && curHomeHp > 0
                && !GCanvas.isSystemEvent() && !isCreateing && !isDraggingSkill) {
            Script.runScript();

        }
        moveSrceen();

        // Towers act before enemies move, enemies are re-sorted after moving, and the script wait
        // checks run last so they see this frame's results.
        runTower();// 运行关卡中的宠物
        runEnemy();// 运行关卡中的小怪
        runEnemySort();// 运行关卡中小怪的排序
        runDeck();
        Engine.screenShake();// 屏摇效果
        checkWaveOver();// 检测小怪波数
        runBullet();// 运行关卡中子弹的效果
        runCards();// 卡片技能
        runTime();
        checkCreated();
        checkReleasedButton();
        checkSelected();
        checkRes();
    }

    /**
     * Column within the current homeMottion row; drawHome advances it and wraps it to 0.
     */
    private int homeIndex;
    /**
     * homeDegrees rises and homeDegreesReverse falls by 3 each frame, turning the two halo copies
     * in opposite directions.
     */
    int homeDegrees = 0;
    int homeDegreesReverse = 180;
    /**
     * One row per damage state 0 to 3, each a loop of sprite columns 0, 1, 2, 1 played by
     * drawHome.
     */
    private int[][] homeMottion = {
        {0, 1, 2, 1},
        {0, 1, 2, 1},
        {0, 1, 2, 1},
        {0, 1, 2, 1},
    };

    // 关卡显示的图片
    public void paint(Canvas c, Paint G) throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {

        // Nothing is drawn outside ST_RANK; within it, later calls at equal layers are queued
        // after earlier ones, and the overlay from drawSystemEvent is queued last.
        if (GCanvas.gameStatus == GCanvas.ST_RANK) {


            Engine.map.panit(c, G, 0);// 绘制地图

            drawTower();// 绘制关卡宠物
            drawEnemy();// 绘制关卡小怪
            drawPutTower();// 绘制关卡物件摆放宠物
            drawDeck();// 绘制关卡积木

            drawRankUI();
            drawStartAndHome();// 绘制起点与主城
            drawGradualMask();
            drawBuy();
            drawNotPut();
            drawBullet();// 子弹部分
            drawCards();// 卡片技能

            drawTimeBar();
            drawTowerSell();

            drawTouchMe(4000);
            drawSystemEvent();
        }
    }

    /**
     * Starts the sell animation at the tower's position; drawTowerSell plays it over the next nine
     * frames.
     */
    static void initTowerSell(int x, int y) {
        deadIndex = 0;
        deadX = x;
        deadY = y;
    }

    /**
     * deadIndex 0 to 3 shows columns 0 to 3 of the 84 px strip with alf 0; 4 to 8 hold column 3
     * while the alpha index falls as (8 - deadIndex) * 20 / 5, so 4 gives 16 and 8 gives 0; at 9
     * the animation ends.
     */
    void drawTowerSell() {
        if (deadIndex != -1) {
            int lev = 2000;
            int alf = 0;
            if (deadIndex > 8) {
                deadIndex = -1;
                return;
            } else if (deadIndex > 3) {
                alf = Tools.ALPHA[((8 - deadIndex) * 20 / 5)];
            }
            int index = Math.min(3, deadIndex);
            Tools.addImage(Tools.D_RANK, 50, deadX, deadY, index * 84, 0, 84,
                    84, alf, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, lev);
            deadIndex++;
        }
    }

    /**
     * Layout of the pause menu buttons. Each row is x, y, w, h, and the row number becomes the
     * button id used by drawMidButton case SYS_MIDMENU.
     */
    private static void initMidMenuButton() {
        // Rows are laid out in sysBn order, so the first three rows are the menu entries and the
        // last two are the 47x46 sound and music toggles.
        short[][] sysBnData = new short[][] {
            {170, 118, 140, 50},
            {170, 168, 140, 50},
            {170, 68, 140, 50},
            {331, 160, 47, 46},
            {331, 208, 47, 46},
        };
        for (int i = 0; i < sysBnData.length; i++) {
            Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                    sysBnData[i][2], sysBnData[i][3], 0);
        }
    }

    /**
     * Shared by the win and fail panels: sysBn[0] sits on the right half and sysBn[1] on the left,
     * matching the two strImg entries those panels draw.
     */
    private static void initPassButton() {
        short[][] sysBnData = new short[][] {
            {240, 227, 115, 46},
            {120, 227, 115, 46},
        };
        for (int i = 0; i < sysBnData.length; i++) {
            Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                    sysBnData[i][2], sysBnData[i][3], 0);
        }
    }

    /**
     * Draws the system buttons for one event. buttonIndex lists which Engine.sysBn entries to
     * draw. When bgImg or strImg has twice as many entries as buttons, the second half holds the
     * pressed images. For example, case SYS_WIN bgImg {1, 0, 51, 50} draws 1 and 0 normally and 51 and
     * 50 when pressed.
     */
    private void drawMidButton(int systemEvent, int layer) {
        // All four image arrays are indexed by the position in buttonIndex, while strOffY is
        // indexed by the button id itself.
        byte[] buttonIndex = null;
        byte[] strImg = null;
        byte[] strOffY = null;
        byte[] bgImg = null;
        // Defaults of null clip rows, so buttons without a clip draw their whole image.
        byte[][] strClip = new byte[Engine.sysBn.length][];
        byte[][] bgClip = new byte[Engine.sysBn.length][];
        // Per button, the index passed to Button.drawIndex; -1 or a missing array skips it.
        byte[] clickIndex = null;

        boolean isChangeStr, isChangeBg, isOffY, isPressed;
        float scale, allScale = 1f;
        int i, alf = 0;
        switch (systemEvent) {
            case GCanvas.SYS_SHOW: {
                buttonIndex = new byte[] {
                    0
                };
                bgImg = new byte[] {
                        1, 51
                };
                strImg = new byte[] {
                    12
                };
                break;
            }
            case GCanvas.SYS_MIDMENU: {
                buttonIndex = new byte[] {
                        2, 0, 1, 3, 4
                };
                strImg = new byte[] {
                        11, 17, 16, 25, 25
                };
                bgImg = new byte[] {
                        18, 19, 19, -1, -1, 68, 69, 69, -1, -1
                };
                // Toggle buttons 3 and 4 crop a 47x46 cell from one image; the row offset of 0 or
                // 46 follows Sound.openSound and Sound.openMusic, so each icon shows the current
                // on or off state.
                strClip = new byte[][] {
                        null, null, null, {0, (byte) (Sound.openSound ? 0 : 46), 47, 46},
                        {47, (byte) (Sound.openMusic ? 0 : 46), 47, 46},
                };
                clickIndex = new byte[] {
                        1, 2, 3, -1, -1
                };
                break;
            }
            case GCanvas.SYS_WIN: {
                buttonIndex = new byte[] {
                    0, 1
                };
                strImg = new byte[] {
                        11, 5
                };
                bgImg = new byte[] {
                        1, 0, 51, 50
                };
                // Win buttons scale with the title animation through winScale, so they grow in
                // with the panel.
                allScale = winScale;
                break;
            }
            case GCanvas.SYS_FAIL: {
                buttonIndex = new byte[] {
                    0, 1
                };
                strImg = new byte[] {
                        6, 5
                };
                bgImg = new byte[] {
                        1, 0, 51, 50
                };
                // failIndex 0 to 9 gives alpha index failIndex * 2; from 10 on alf stays 0.
                if (failIndex < 10) {
                    alf = Tools.ALPHA[(failIndex * 20 / 10)];
                }
                break;
            }
            case GCanvas.SYS_SHOP: {
                buttonIndex = new byte[] {
                        3, 4, 5, 6
                };
                strImg = new byte[] {
                        52, 54, -1, -1
                };
                bgImg = new byte[] {
                        0, 0, 22, 23, 50, 50, 22, 23
                };
                // Indexed by button id, and shop ids reach 6, so the array needs seven entries
                // even though four buttons are drawn.
                strOffY = new byte[] {
                        5, 5, 5, 5, 5, 5, 5
                };
                // Shop buttons follow shopOtherScale, which initShop sets to 0.0001 so they stay
                // collapsed until drawShopOther grows them.
                allScale = shopOtherScale;
                break;
            }
            default:
                break;
        }
        if (buttonIndex == null)
            return;

        // A doubled array means its second half holds the pressed images; shop bgImg has 8 entries
        // for 4 buttons, so it switches, while its 4 strImg entries do not.
        isChangeStr = strImg != null && strImg.length == buttonIndex.length * 2
                ? true
                : false;
        isChangeBg = bgImg != null && bgImg.length == buttonIndex.length * 2
                ? true
                : false;
        isOffY = strOffY != null ? true : false;
        for (i = 0; i < buttonIndex.length; i++) {
            int index = buttonIndex[i];
            // Hides the left arrow (id 5) on the first page and the right arrow (id 6) once
            // UI.nextIndex reaches DW_LEN - 3, the last page start of the drag window.
            if (systemEvent == GCanvas.SYS_SHOP
                    && (index == 5 && UI.nextIndex == 0 || index == 6
                            && UI.nextIndex >= UI.dragWindow[UI.DW_LEN] - 3))// 购买面板小箭头联动
                continue;
            // A pressed button shrinks to 95 percent of its panel scale, so the press reads even
            // without a pressed image.
            isPressed = Engine.sysBn[index].status == Button.BST_PRESSED ? true : false;
            scale = isPressed ? 0.95f : 1f;
            scale *= allScale;
            int bw = Engine.sysBn[index].w;
            int bh = Engine.sysBn[index].h;
            // Images are anchored at the button centre, derived from its top-left corner and size.
            int bx = Engine.sysBn[index].x + bw / 2;
            int by = Engine.sysBn[index].y + bh / 2;

            // -1 in bgImg marks a button with no background, as for the two toggles.
            if (bgImg != null && bgImg[i] != -1) {
                if (isPressed && isChangeBg) {
                    Tools.addImage(Tools.D_MIDMENU, bgImg[buttonIndex.length + i], bx, by,
                            alf, scale, scale, bgClip[i], Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
                } else {
                    Tools
                            .addImage(4, bgImg[i], bx, by, alf, scale, scale,
                                    bgClip[i], (byte) 4, (byte) 0, layer, null);
                }
            }
            if (strImg != null && strImg[i] != -1) {
                if (isPressed && isChangeStr) {
                    Tools.addImage(Tools.D_MIDMENU, strImg[buttonIndex.length + i], bx,
                            by - 5
                                    + (isOffY ? strOffY[index] : 0), alf,
                            scale, scale, strClip[i], Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
                } else {
                    Tools.addImage(Tools.D_MIDMENU, strImg[i], bx, by - 5
                            + (isOffY ? strOffY[index] : 0), alf, scale, scale,
                            strClip[i], Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
                }
            }
            // Only buttons with a non-negative clickIndex draw the extra index image from
            // Button.drawIndex.
            if (clickIndex != null && clickIndex[i] >= 0) {
                Engine.sysBn[index].drawIndex(clickIndex[i], layer, scale);
            }
        }

    }

    /**
     * Each event draws its own panel and then its buttons at layer 6999, above the 5000 panels.
     * Case SYS_PAYPOINT returns early and draws its button inside drawPayPoint. Unlisted events draw
     * nothing.
     */
    public void drawSystemEvent() {
        // Buttons are drawn after the panel at layer 6999, so they always sit above panels queued
        // at the interface layer.
        int systemEvent = GCanvas.getSystemEvent();
        switch (systemEvent) {
            case GCanvas.SYS_SHOW: {
                drawShowTower(Tools.getArray(6, 3, 5), Data.L_INTERFACE);
                break;
            }
            case GCanvas.SYS_BUYMONEY: {
                drawBuyMoney(3000);
                break;
            }
            case GCanvas.SYS_MIDMENU: {
                drawMidMenu(Data.L_INTERFACE);
                break;
            }
            case GCanvas.SYS_BOSSREMIND: {
                drawBossRemind(Data.L_INTERFACE);
                break;
            }
            // These five events share one skew-in, hold, skew-out animation; drawMenuEffect picks
            // the image through drawSkewMenu.
            case GCanvas.SYS_SHOWRANK:
            case GCanvas.SYS_GO:
            case GCanvas.SYS_LASTWAVE:
            case GCanvas.SYS_CLEARDECK:
            case GCanvas.SYS_SHOWTIMEBAR:

                drawMenuEffect(Data.L_INTERFACE);
                break;
            case GCanvas.SYS_ENEMYREMIND: {
                drawEnemyRemind(Data.L_INTERFACE);
                break;
            }

            case GCanvas.SYS_WIN: {
                showWinPass(Data.L_INTERFACE);
                break;
            }
            case GCanvas.SYS_FAIL: {
                showFailPass(Data.L_INTERFACE);
                break;
            }
            case GCanvas.SYS_TEACH: {
                drawTeach();
                break;
            }
            case GCanvas.SYS_SHOP: {
                drawShop(Data.L_INTERFACE);
                break;
            }
            case GCanvas.SYS_USETOWER: {
                drawUseTower(3000);
                break;
            }
            case GCanvas.SYS_PAYPOINT: {
                drawPayPoint(Data.L_INTERFACE);
                return;
            }
            case GCanvas.SYS_SHOWCARD: {
                drawShowCard(Tools.getArray(10, 20, 5), Data.L_INTERFACE);
                break;
            }

            default:
                return;
        }
        drawMidButton(systemEvent, 6999);
    }

    /**
     * Buttons are laid out before the event is raised, so the first menu frame already has its hit
     * areas.
     */
    static void initMidMenu() {
        initMidMenuButton();
        GCanvas.setSystemEvent(GCanvas.SYS_MIDMENU, false, true);
    }

    /**
     * Dims the visible screen and places the menu title; the buttons follow from drawMidButton in
     * drawSystemEvent.
     */
    private void drawMidMenu(int lev) {
        int sx = Map.setOffX + Map.screenWidth / 2;
        int sy = Map.setOffY + 32;
        Tools.addMask(Map.setOffX, Map.setOffY, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0x66000000, lev);
        Tools.addImage(Tools.D_MIDMENU, 15, sx + 22, sy + 11, Tools.HCENTER_TOP, Tools.TRANS_NONE, lev);

    }

    /**
     * Confetti particles for the win panel; the four arrays are indexed together by particle
     * number.
     */
    static int[] titbitsX;
    static int[] titbitsY;
    static int[] titbitsSpeedX;
    static int[] titbitsSpeedY;
    static int titbitsDegrees;

    /**
     * Allocates and spawns num particles and resets their shared rotation.
     */
    static void initTitbits(int num) {
        titbitsX = new int[num];
        titbitsY = new int[num];
        titbitsSpeedX = new int[num];
        titbitsSpeedY = new int[num];
        titbitsDegrees = 0;
        for (int i = 0; i < num; i++) {
            initTitbit(i);
        }
    }

    /**
     * Every particle restarts at (240, 100) with a random velocity; the loop rerolls until at
     * least one component is non-zero, so no particle can stay still forever.
     */
    static void initTitbit(int i) {
        titbitsX[i] = 240;
        titbitsY[i] = 100;
        titbitsSpeedX[i] = Tools.nextInt(-5, 5);
        titbitsSpeedY[i] = Tools.nextInt(-5, 5);
        while (titbitsSpeedX[i] == 0 && titbitsSpeedY[i] == 0) {
            titbitsSpeedX[i] = Tools.nextInt(-5, 5);
            titbitsSpeedY[i] = Tools.nextInt(-5, 5);
        }
    }

    /**
     * Each frame moves every particle, picks a random anchor and grid column, and respawns any
     * particle Tools.isDraw reports off screen; all of them rotate about (240, 160) by
     * titbitsDegrees, which falls 2 per frame.
     */
    static void drawTitbits(int layer) {
        int[] degrees = {
                titbitsDegrees, 240, 160
        };
        for (int i = 0; i < titbitsX.length; i++) {
            titbitsX[i] += titbitsSpeedX[i];
            titbitsY[i] += titbitsSpeedY[i];
            byte anchor = (byte) Tools.nextInt(3);
            if (!Tools.isDraw(titbitsX[i], titbitsY[i], 8, 8, anchor)) {
                initTitbit(i);
                continue;
            }
            Tools.addGridImage(Tools.D_MIDMENU, 45, titbitsX[i], titbitsY[i], 7, 1, Tools
                    .nextInt(6), 0, 0, 0, Tools.HCENTER_VCENTER, anchor, layer, degrees);
        }
        titbitsDegrees -= 2;
    }

    /**
     * winIndex counts win-panel frames; scoreIndex counts frames of the star sequence once
     * drawResult starts.
     */
    static int winIndex, scoreIndex;
    /**
     * Written by drawWinPassUI in its first phase and read by drawMidButton for the win buttons.
     */
    static float winScale;

    /**
     * Lays out the two pass buttons, raises the win event, zeroes both counters and spawns 120
     * confetti particles.
     */
    static void initWinPass() {
        initPassButton();
        GCanvas.setSystemEvent(GCanvas.SYS_WIN, false, true);
        winIndex = 0;
        scoreIndex = 0;
        initTitbits(120);
    }

    /**
     * Draws the dim layer, the panel for the current frame and the confetti, then moves the panel
     * one frame on.
     */
    private void showWinPass(int layer) {
        Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
                Map.screenHeight, 0x33000000, layer);
        drawWinPassUI(winIndex, Tools.getArray(3, 20), layer);
        drawTitbits(layer);
        winIndex++;
    }

    /**
     * Phase 0 grows winScale from 0.5 to 1, fades alpha in, and turns the emblem from indexMax *
     * 30 degrees to 0 while the title drops from 60 px to 0; phase 1 bounces the title through
     * offData, holding each offset two frames, and starts the stars. winScale keeps its last
     * phase-0 value afterwards.
     */
    private void drawWinPassUI(int time, int[] times, int layer) {
        int phase = Tools.getBetweenPhase(time, times);
        int index = Tools.getBetweenIndex(phase, time, times);
        int indexMax = Tools.getPhaseTimeMax(phase, times);

        int alphaId = 20;
        int midX = 240, midY = 140;
        int[] degrees = Tools.getArray(0, midX, midY);
        int[] scalePoint = Tools.getArray(midX, midY);
        int titleOffY = 0;
        switch (phase) {
            case 0:
                winScale = .5f * index / indexMax + .5f;
                alphaId = index * 20 / indexMax;
                degrees[0] = (indexMax - index) * 30;
                titleOffY = (indexMax - index) * 60 / indexMax;
                break;
            case 1: {
                int[] offData = {
                        0, -15, 0, 15, 0, -10, 0, 5
                };
                if (index / 2 < offData.length) {
                    titleOffY = offData[index / 2];
                }
                break;
            }
            default: {
                break;
            }
        }
        int alpha = Tools.ALPHA[alphaId];
        Tools.addImage(Tools.D_MIDMENU, 2, midX, titleOffY + 30, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, alpha,
                winScale, winScale, null, null, scalePoint);
        Tools.addImage(Tools.D_MIDMENU, 9, midX, 84, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, alpha, winScale,
                winScale, null, null, scalePoint);
        Tools.addImage(Tools.D_MIDMENU, 8, midX, midY, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, alpha, winScale,
                winScale, degrees, null, scalePoint);
        if (phase > 0) {
            drawResult(Rank.curScore, 12, 9, layer, winScale);
        }
    }

    /**
     * Starts once winIndex passes 10; star i appears when scoreIndex exceeds i * offTime, only for
     * i below result. With offTime 12 and stopTime 9, star 0 at scoreIndex 1 and 2 gets index 2
     * and 1, scale 3 and 2, alpha index 16 and 18, then at 3 it lands with an effect and a 4-frame
     * shake and stays drawn plainly at full alpha.
     */
    private void drawResult(int result, int offTime, int stopTime, int layer,
            float winScale) {
        int index;
        int alf;
        int[][] starPos = {
                {
                        180, 100
                },
                {
                        240, 90
                },
                {
                        300, 100
                },
        };
        if (winIndex > 10) {
            for (int i = 0; i < result && scoreIndex > i * offTime; i++) {
                float scale;
                float[] skew;
                if (scoreIndex < i * offTime + offTime - stopTime) {
                    index = scoreIndex % offTime;
                    index = offTime - index - stopTime;
                    scale = index * 3f / (offTime - stopTime) + 1f;
                    alf = (offTime - index) * 20 / offTime;
                    skew = new float[] {
                            0.1f * index, -0.1f * index, 2
                    };
                } else {
                    if (scoreIndex == i * offTime + offTime - stopTime) {
                        Effect.addEffect(starPos[i][0], starPos[i][1], 10, 0,
                                layer + 1);
                        Engine.shakeTime = 4;
                    }
                    scale = 0;
                    alf = 20;
                    skew = null;
                }
                Tools.addImage(Tools.D_MIDMENU, 14, starPos[i][0], starPos[i][1],
                        Tools.ALPHA[alf], scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer + 2,
                        null, skew);
            }
            scoreIndex++;
        }
    }

    /**
     * Fail-panel frame counter, also read by drawMidButton to fade the buttons in over the first
     * ten frames.
     */
    static int failIndex;

    /**
     * Plays the fail sound, raises the fail event and reuses the pass button layout.
     */
    static void initFailPass() {
        failIndex = 0;
        initPassButton();
        GCanvas.sound.playMusicFromSoundPool(R.raw.fail);
        GCanvas.setSystemEvent(GCanvas.SYS_FAIL, false, true);
    }

    private void showFailPass(int layer) {
        drawFailPassUI(failIndex, Tools.getArray(5, 15, 3), layer);
        failIndex++;
    }

    /**
     * times {5, 15, 3}: phase 0 drops the text from -320 px to 0 with rotation equal to the
     * offset; phase 1 bounces it through offData two frames per step; phase 2 tilts it from 0 to
     * 30 degrees about (190, 177), and it stays at 30 afterwards.
     */
    private void drawFailPassUI(int time, int[] times, int layer) {
        int phase = Tools.getBetweenPhase(time, times);
        int index = Tools.getBetweenIndex(phase, time, times);
        int indexMax = Tools.getPhaseTimeMax(phase, times);

        int alphaId = 20, midX = 240, midY = 130;
        int strImgIndex = 3, strOffY = 0;
        int[] degrees = Tools.getArray(0, midX, midY);
        int[] scalePoint = Tools.getArray(midX, midY);

        switch (phase) {
            case 0: {
                strOffY = (indexMax - index) * -320 / indexMax;
                alphaId = index * 20 / indexMax;
                degrees[0] = strOffY;
                degrees[1] = midX;
                degrees[2] = midY + strOffY + 47;
                break;
            }
            case 1: {
                int[] offData = {
                        0, 20, 0, -15, 0, 10, 0, -5
                };
                if (index / 2 < offData.length) {
                    strOffY = offData[index / 2];
                }
                degrees[0] = strOffY;
                degrees[1] = 160;
                degrees[2] = midY + strOffY + 47;
                break;
            }
            case 2:
                degrees[0] = index * 30 / indexMax;
                degrees[1] = 190;
                degrees[2] = 177;
                break;
            default:
                degrees[0] = 30;
                degrees[1] = 190;
                degrees[2] = 177;
                break;
        }
        int alpha = Tools.ALPHA[alphaId];
        Tools.addImage(Tools.D_MIDMENU, 10, 240, 87, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, alpha, 0, 0, null, null,
                null);
        Tools.addImage(Tools.D_MIDMENU, strImgIndex, midX, midY + strOffY, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer,
                alpha, 0, 0, degrees, null, null);
    }

    /**
     * Counts frames after the banner reaches its target; each frame lifts the banner 3 px.
     */
    static int lastWaveIndex;

    /**
     * No event is chained; finishEvent makes the end of this banner complete the script event.
     */
    static void initLastWave() {
        initMenuEffect(GCanvas.SYS_LASTWAVE, GCanvas.SYS_NULL, 2, true);
        lastWaveIndex = 0;
        finishEvent = true;
    }

    /**
     * While menuSkew is negative the banner flies from screen centre toward a point 20 px above
     * the first path point: with menuSkewMax 10 and menuSkew -4, index is 6 and x = 240 - (240 -
     * aimX) * 6 / 10. After that it rises from the target, clamped to 49..431 in x and 21..299 in
     * y.
     */
    private void drawLastWave(int alf, int layer) {
        int aimX = Map.getFullTileX(path[0][0][0]);
        int aimY = Map.getFullTileY(path[0][0][1]) - 20;

        int x = Tools.atArea(aimX, 49, 431);
        int y = Tools.atArea(Math.max(aimY - lastWaveIndex * 3, 0), 21, 299);
        float scale = 0;
        int degrees[] = null;
        if (menuSkew < 0) {
            int index = menuSkewMax - Math.abs(menuSkew);
            x = 240 - (240 - aimX) * index / menuSkewMax;
            y = 160 - (160 - aimY) * index / menuSkewMax;

            scale = Math.abs(menuSkew) * .25f;
            degrees = new int[] {
                    Math.abs(menuSkew) * 30, x, y
            };
        }
        if (menuSkew > 0) {
            lastWaveIndex++;
        }
        Tools.addImage(Tools.D_MIDMENU, 44, x, y, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees);
    }

    /**
     * showTowerIndex drives the reveal phases; showTowerId indexes Engine.soldier.
     */
    static int showTowerIndex;
    static int showTowerId;

    /**
     * Plays the win sound and raises SYS_SHOW with a single confirm button.
     */
    static void initShowTower(int towerIndex) {
        showTowerId = towerIndex;
        showTowerIndex = 0;
        initShowTowerButton();
        GCanvas.sound.playMusicFromSoundPool(R.raw.win);
        GCanvas.setSystemEvent(GCanvas.SYS_SHOW, false, true);
    }

    private static void initShowTowerButton() {
        short[] buttonData = new short[] {
                187, 274, 106, 44
        };
        Engine.sysBn[0].init(0, buttonData[0], buttonData[1], buttonData[2],
                buttonData[3], 0);
    }

    /**
     * Draws the full tower panel at fixed positions: icon, name, wrapped description, three stat
     * rows of 1 to 5 pips and the buff name, whose type 0 maps to an empty string.
     */
    private void drawShowTower(int scale, int[] degrees, int layer) {
        int x = 240;
        int y = 6;
        Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth,
                Map.screenHeight, 587201024, layer);
        Tools.addImage(Tools.D_MIDMENU, 21, x, y, 0, scale, scale, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, degrees);

        // 绘制Icon
        int icon = Engine.soldier[showTowerId].icon;
        Tools.addGridImage(Tools.D_MIDMENU, 26, x, 84, 13, 1, icon, 0, 0, 0, Tools.HCENTER_VCENTER,
                Tools.TRANS_NONE, layer, null);

        // 绘制名字
        String name = Engine.soldier[showTowerId].name;
        Tools.addColorString(name, x, 18, Tools.HCENTER_TOP, -1, -9622784, layer, 16);

        // 绘制信息
        String[] info = GCanvas.changeString(
                Engine.soldier[showTowerId].info, 10);
        for (int i = 0; i < info.length; i++) {
            Tools.addString(info[i], x, i * 16 + 130, Tools.HCENTER_TOP, -9622784, layer, 14);
        }

        // 绘制塔的属性
        int[] towerValue = new int[] {
                Engine.soldier[showTowerId].atkPow,
                Engine.soldier[showTowerId].rangePow,
                Engine.soldier[showTowerId].speedPow
        };
        for (int i = 0; i < towerValue.length; i++) {
            int value = Tools.atArea(towerValue[i], 1, 5);
            drawTowerValue(value, 236, i * 22 + 174, 17, layer);
        }

        // 绘制特性
        int buffType = Engine.buffData[Engine.soldier[showTowerId].buffId][Data.BUFFDATA_TYPE];
        String[] buffInfo = {
                "", "减速", "中毒", "冰冻", "灼烧"
        };
        Tools.addColorString(buffInfo[buffType], 261, 245, Tools.LEFT_TOP, 0xFFFF0000,
                0xFFFFFFFF, layer, 15);
    }

    /**
     * Phase 0 flips the panel like a card: Tools.getFloatOff swings index1 through negative and
     * positive values, the width follows |index1|, never below 0.01, and negative values mirror
     * the image. Phase 1 grows it from 0.8 to 1.2 as the skew relaxes and fades the content to
     * alpha index 10; phase 2 settles it from 1.2 to 1 while the content reaches full alpha.
     */
    public void drawShowTower(int[] times, int layer) {
        int x = 240, y = 160, indexMax, index, phase;
        float scale, scv, skv;
        int index1, scaleIndexMax;
        float[] skew;
        phase = Tools.getBetweenPhase(showTowerIndex, times);
        index = Tools.getBetweenIndex(phase, showTowerIndex, times);
        indexMax = Tools.getPhaseTimeMax(phase, times);
        scale = .8f;
        scaleIndexMax = 3;
        switch (phase) {
            case 0: {
                int alphaId = index * 14 / indexMax + 6;
                index1 = Tools.getFloatOff(showTowerIndex, scaleIndexMax,
                        scaleIndexMax);
                scv = Math.max(Math.abs(index1) * scale / scaleIndexMax, .01f);
                skv = Math.abs(index1) * .3f / scaleIndexMax;
                skew = new float[] {
                        0, skv, 4
                };
                Tools.addImage(Tools.D_MIDMENU, 21, x, y, Tools.ALPHA[alphaId], scv, 1,
                        Tools.HCENTER_VCENTER, index1 < 0 ? Tools.TRANS_HORIZONTAL : Tools.TRANS_NONE, layer, null, skew);
                break;
            }
            case 1: {
                skv = (indexMax - index) * .3f / indexMax;
                scv = index * .4f / indexMax + scale;
                skew = new float[] {
                        0, skv, 4
                };
                Tools.addImage(Tools.D_MIDMENU, 21, x, y, 0, scv, scv, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer,
                        null, skew);
                int alphaId = index * 10 / indexMax;
                drawShowTowerContent(x, 5, Tools.ALPHA[alphaId], scv, layer);
                break;
            }
            case 2: {

                scv = (indexMax - index) * .2f / indexMax + 1;
                Tools.addImage(Tools.D_MIDMENU, 21, x, y, 0, scv, scv, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer,
                        null, null);
                int alphaId = index * 10 / indexMax + 10;
                drawShowTowerContent(x, 5, Tools.ALPHA[alphaId], scv, layer);
                break;
            }
            default: {
                Tools.addImage(Tools.D_MIDMENU, 21, x, y, 0, 0, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer,
                        null, null);
                drawShowTowerContent(x, 5, Tools.ALPHA[20], 1, layer);
            }
        }
        showTowerIndex++;
    }

    /**
     * Same layout as the fixed panel, offset by y and drawn with the given alpha and scale; stat
     * values are clamped to 1..5 pips.
     */
    private void drawShowTowerContent(int x, int y, int alpha, float scale,
            int layer) {
        // 绘制Icon
        int icon = Engine.soldier[showTowerId].icon;
        Tools.addGridImage(Tools.D_MIDMENU, 26, x, y + 98, 13, 1, icon, 0, alpha, scale,
                scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null, null,
                null);

        // 绘制名字
        String name = Engine.soldier[showTowerId].name;
        Tools.addColorString(name, x, y + 12 + 10, Tools.HCENTER_TOP, -1, -9622784,
                layer, 16);

        // 绘制信息
        String[] info = GCanvas.changeString(
                Engine.soldier[showTowerId].info, 10);
        for (int i = 0; i < info.length; i++) {
            Tools.addString(info[i], x, y + 145 + i * 16, alpha, scale, scale,
                    Tools.HCENTER_TOP, -9622784, layer, 14, null, null);
        }

        // 绘制塔的属性
        int[] towerValue = new int[] {
                Engine.soldier[showTowerId].atkPow,
                Engine.soldier[showTowerId].rangePow,
                Engine.soldier[showTowerId].speedPow
        };
        for (int i = 0; i < towerValue.length; i++) {
            int value = Tools.atArea(towerValue[i], 1, 5);
            drawTowerValue(value, 228, y + 155 + i * 22 + 21, 17, layer);
        }

        // 绘制特性
        int buffType = Engine.buffData[Engine.soldier[showTowerId].buffId][Data.BUFFDATA_TYPE];
        String[] buffInfo = {
                "", "减速", "中毒", "冰冻", "灼烧"
        };
        Tools.addColorString(buffInfo[buffType], 261, y + 222 + 26, Tools.LEFT_TOP,
                0xFFFF0000, 0xFFFFFFFF, layer, 15);
    }

    /**
     * Draws value pips offX apart, starting at x.
     */
    private void drawTowerValue(int value, int x, int y, int offX, int layer) {
        for (int i = 0; i < value; i++) {
            Tools.addImage(Tools.D_MIDMENU, 74, offX * i + x, y, Tools.LEFT_TOP, Tools.TRANS_NONE, layer);
        }
    }

    /**
     * Plays the warning sound, raises the event and starts a skew of 10 with a 30-frame hold and
     * step 2.
     */
    static void initEnemyRemind() {
        GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
        GCanvas.setSystemEvent(GCanvas.SYS_ENEMYREMIND, false, true);
        initSkewImg(10, 30, 2);
    }

    /**
     * Alpha index is (skewMax - |skewRatio|) * 2, so 0 at either end and 20 while held; the event
     * clears and the pause lifts only when skewRatio reaches skewMax exactly.
     */
    private void drawEnemyRemind(int layer) {
        int alf;
        alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
        drawSkewImg(4, 42, 240, 160, alf, (byte) 4, layer);
        if (skewRatio == skewMax) {
            Rank.relievePause();
            GCanvas.clearSystemEvent();
        }
    }

    /**
     * Same timing as the enemy warning, with a different image.
     */
    static void initBossRemind() {
        GCanvas.sound.playMusicFromSoundPool(R.raw.boss_come);
        GCanvas.setSystemEvent(GCanvas.SYS_BOSSREMIND, false, true);
        initSkewImg(10, 30, 2);
    }

    private void drawBossRemind(int layer) {
        int alf;
        alf = Tools.ALPHA[(skewMax - Math.abs(skewRatio)) * 2];
        drawSkewImg(4, 40, 240, 160, alf, (byte) 4, layer);
        if (skewRatio == skewMax) {
            Rank.relievePause();
            GCanvas.clearSystemEvent();
        }
    }

    /**
     * Starts skewRatio at -skewMax; skewMax should be a multiple of skewSpeed so the ratio lands
     * on 0 for the hold and on skewMax at the end.
     */
    static void initSkewImg(int skewMax, int skewWait, int skewSpeed) {
        Rank.skewMax = skewMax;
        Rank.skewWait = skewWait;
        Rank.skewSpeed = skewSpeed;
        skewRatio = -skewMax;
    }

    /**
     * With skewMax 10, wait 30 and speed 2, the ratio goes -10, -8, ... 0 in five frames, holds at
     * 0 while skewWait counts down, then rises 2 per frame to 10. It changes only at the end of
     * each call, after the image is queued with the current skew.
     */
    static void drawSkewImg(int group, int imgIndex, int x, int y, int alf,
            byte anchor, int layer) {
        float[] skew = {
                skewRatio, 0, 4
        };
        Tools.addImage(group, imgIndex, x, y, alf, 0, 0, anchor, Tools.TRANS_NONE, layer,
                null, skew);
        if (skewWait == 0 && skewRatio < skewMax) {
            skewRatio += skewSpeed;
        }
        if (skewRatio == 0 && skewWait > 0) {
            skewWait--;
        }
        if (skewRatio < 0) {
            skewRatio += skewSpeed;
        }
    }

    /**
     * Sets the event and resets the animation; nextEvent SYS_NULL means the effect ends by
     * releasing the pause instead of chaining.
     */
    static void initMenuEffect(byte systemEvent, byte nextEvent, int speed,
            boolean pause) {
        GCanvas.setSystemEvent(systemEvent, false, pause);
        menuEvent = nextEvent;
        menuIndex = 0;
        menuSpeed = speed;
        menuSkew = -menuSkewMax;
    }

    /**
     * Frames 0 to 5 draw nothing; from frame 6 the skew rises by menuSpeed to 0 and holds there,
     * and after frame 30 it rises to menuSkewMax. With speed 2 and max 10 the image is upright
     * after five drawn frames. ALPHA stays in range only while |menuSkew| stays within
     * menuSkewMax, which holds when speed divides menuSkewMax.
     */
    private void drawMenuEffect(int layer) {
        int alf;
        float[] skew;
        alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
        skew = new float[] {
                menuSkew, 0, 4
        };

        if (menuIndex > 5) {
            drawSkewMenu(alf, skew, layer);
            if (menuSkew < 0) {
                menuSkew += menuSpeed;
            }
        }
        menuIndex++;
        if (menuIndex > 30) {
            if (menuSkew < menuSkewMax) {
                menuSkew += menuSpeed;
            } else {
                // A chained event starts with pause false, so a pause set by the first effect is
                // not set again here.
                GCanvas.clearSystemEvent();
                if (menuEvent != GCanvas.SYS_NULL) {
                    initMenuEffect(menuEvent, GCanvas.SYS_NULL, menuSpeed, false);
                } else {
                    Rank.relievePause();
                    if (finishEvent) {
                        Rank.finish();
                        finishEvent = false;
                    }
                }
            }
        }
    }

    /**
     * Picks the image routine for the active menu event; other events draw nothing here.
     */
    private void drawSkewMenu(int alf, float[] skew, int layer) {
        int systemEvent = GCanvas.getSystemEvent();
        switch (systemEvent) {
            case GCanvas.SYS_SHOWRANK: {
                drawShowRank(alf, skew, layer);
                break;
            }
            case GCanvas.SYS_GO: {
                drawShowGo(alf, skew, layer);
                break;
            }
            case GCanvas.SYS_LASTWAVE: {
                drawLastWave(alf, layer);
                break;
            }
            case GCanvas.SYS_CLEARDECK: {
                drawClearDeck(alf, skew, layer);
                break;
            }
            case GCanvas.SYS_SHOWTIMEBAR: {
                drawShowTimeBar(skew, layer);
                break;
            }
        }
    }

    /**
     * The level intro is followed by the GO banner.
     */
    static void initShowRank() {
        initMenuEffect(GCanvas.SYS_SHOWRANK, GCanvas.SYS_GO, 2, true);
    }

    /**
     * Shows season and rank numbers, both 1-based, either side of a separator image; the ready
     * sound plays only when the skew is 0 at frame 20.
     */
    private void drawShowRank(int alf, float[] skew, int layer) {
        int x = 240;
        int y = 160;
        if (skew[0] == 0 && menuIndex == 20) {
            GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
        }
        Tools.addNum(Engine.gameSeason + 1, Tools.D_MIDMENU, 36, x - 30, y, 10, 0, alf, 0, 0,
                Tools.RIGHT_VCENTER, layer, null, skew);
        Tools.addImage(Tools.D_MIDMENU, 37, x, y, alf, 0, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null, skew);
        Tools.addNum(Engine.getRankIndex() + 1, Tools.D_MIDMENU, 36, x + 30, y, 10, 0, alf, 0,
                0, Tools.LEFT_VCENTER, layer, null, skew);
    }

    /**
     * A standalone GO banner with no follow-up event.
     */
    static void initShowGo() {
        initMenuEffect(GCanvas.SYS_GO, GCanvas.SYS_NULL, 2, true);
    }

    /**
     * Scale is |menuSkew| * 0.25, so 2.5 at either end and 0 during the hold; rotation is applied
     * only while entering, and frame 11 shakes the screen for 4 frames.
     */
    private void drawShowGo(int alf, float[] skew, int layer) {
        float scale;
        int x = 240;
        int y = 160;

        scale = Math.abs(menuSkew) * .25f;
        int[] degrees = null;
        if (menuSkew < 0) {
            degrees = new int[] {
                    Math.abs(menuSkew * 15), x, y
            };
        }
        if (menuIndex == 11) {
            Engine.shakeTime = 4;
        }
        Tools.addImage(Tools.D_MIDMENU, 39, x, y, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees,
                null);
    }

    /**
     * The cleared-deck banner does not pause the level.
     */
    static void initClearDeck() {
        initMenuEffect(GCanvas.SYS_CLEARDECK, GCanvas.SYS_NULL, 2, false);
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
    }

    /**
     * Same motion as the GO banner, drawn near the bottom at y 280.
     */
    private void drawClearDeck(int alf, float[] skew, int layer) {
        float scale;
        int x = 240;
        int y = 280;

        scale = Math.abs(menuSkew) * .25f;
        int[] degrees = null;
        if (menuSkew < 0) {
            degrees = new int[] {
                    Math.abs(menuSkew * 15), x, y
            };
        }
        if (menuIndex == 11) {
            Engine.shakeTime = 4;
        }
        Tools.addImage(Tools.D_MIDMENU, 27, x, y, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees,
                null);
    }

    /**
     * Restarts the hint only when it is idle or at frame 0, so a hint already playing is not
     * reset.
     */
    static void initTouchMe() {
        if (tmIndex <= 0) {
            tmIndex = 0;
        }
    }

    /**
     * Frames 0 to 9 fade and grow image 0 while it moves up-left by 20 px; 10 to 14 wobble it by
     * ±3 degrees; 15 to 24 show nothing; 25 to 34 and 35 to 39 do the same with image 1 toward the
     * upper right; frame 40 hides it. It is anchored above the last point of path 0 and clamped to
     * 36..444 and 24..296.
     */
    static void drawTouchMe(int layer) {
        if (tmIndex == -1)
            return;
        short[][] pathLine = path[0];
        int aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
        int aimY = Map.getFullTileX(pathLine[pathLine.length - 1][1]) - 40;
        int alf = 0;
        float scale = 0.0f;
        int[] degrees = null;
        int x = aimX;
        int y = aimY;
        int imgId = 0;
        if (tmIndex < 10) {
            alf = Tools.ALPHA[(tmIndex * 20 / 10)];
            scale = tmIndex * 0.1f + 0.01f;
            x += tmIndex * -20 / 10;
            y += tmIndex * -20 / 10;
        } else if (tmIndex < 15) {
            degrees = new int[] {
                    new int[] {
                            1, 0, -1, 0
                    }[GCanvas.gameTime % 4] * 3, aimX, aimY
            };
            x -= 20;
            y -= 20;
        } else if (tmIndex < 25) {
            tmIndex++;
            return;
        } else if (tmIndex < 35) {
            imgId = 1;
            int index = tmIndex - 25;
            alf = Tools.ALPHA[(index * 20 / 10)];
            scale = index * 0.1f + 0.01f;
            x += index * 20 / 10;
            y += index * -20 / 10;
        } else if (tmIndex < 40) {
            imgId = 1;
            degrees = new int[] {
                    new int[] {
                            1, 0, -1, 0
                    }[GCanvas.gameTime % 4] * 3, aimX, aimY
            };
            x += 20;
            y -= 20;
        } else {
            tmIndex = -1;
            return;
        }
        x = Tools.atArea(x, 36, 444);
        y = Tools.atArea(y, 24, 296);
        Tools.addGridImage(Tools.D_MIDMENU, 46, x, y, 2, 1, imgId, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE,
                layer, degrees);
        tmIndex++;
    }

    /**
     * shopIndex counts frames within the current shopState; shopFocus is the selected card slot.
     */
    static int shopIndex;
    static int shopState;
    static int shopFocus;
    /**
     * States advance in this order; each lasts until shopIndex exceeds its Max value.
     */
    static final byte SHOP_DOWN = 0;
    static final byte SHOP_STRETCH = 1;
    static final byte SHOP_SHOWMENU = 2;
    static final byte SHOP_SHOWOTHER = 3;
    static final byte SHOP_SHOWEND = 4;
    static final byte SHOP_MAX = 3;
    static final byte SHOP_TOWER = 0;
    static final byte SHOP_MONEY = 1;
    static final byte SHOP_SKILL = 2;
    /**
     * With max 5, SHOP_DOWN draws shopIndex 0 to 5 and switches on the sixth increment.
     */
    static int shopIndexDownMax = 5;
    static int shopIndexStretchMax = 8;
    static int shopIndexMenuMax = 5;
    static int shopIndexOtherMax = 3;
    /**
     * Three counters zeroed by initShopNum; the shop tutorial lowers shopNum[0].
     */
    static int[] shopNum;
    /**
     * Written by drawShopOther and drawShopWindow and read by drawMidButton to scale the shop
     * buttons.
     */
    private static float shopOtherScale;
    // 商店信息
    private static String[] shopInfo = {
            "立刻增加1000阳光，造塔升级全靠它！|一次购买即可获得10个，另外赠送所有道具一个。",
            "变身出传说中威力无比的荆棘女王！|一次购买即可获得10个，另外赠送所有道具一个。",
            "对地图上的所有怪物造成巨大的伤害！|一次购买即可获得10个，另外赠送所有道具一个。",
            "将任意植物升到第三级！|一次购买即可获得10个，另外赠送所有道具一个。 ",
            "恢复你的向日葵血量，这可是3星过关的保证！|一次购买即可获得10个，另外赠送所有道具一个。",
            "需支付信息费4元| ",
    };

    /**
     * Uses the lighter shop pause, so enemies stop while the full pause stays unchanged, and opens
     * the card drag window with its layout values.
     */
    static void initShop() {
        setSparePause();
        shopFocus = 0;
        shopIndex = 0;
        shopState = SHOP_DOWN;
        shopOtherScale = 0.0001f;
        GCanvas.setSystemEvent(GCanvas.SYS_SHOP, false, false);
        initShopButton();
        UI.initDragWindow(UI.WT_SHOP, 0, 5, 0, 0, 0, 0,
                140, 106, 80);

    }

    /**
     * Rows map to sysBn ids: 0 to 2 are the card slots, 3 and 4 the bottom buttons, 5 and 6 the
     * page arrows that drawMidButton hides at either end.
     */
    static void initShopButton() {
        short[][] sysBnData = new short[][] {
                {37, 68, 127, 130},
                {177, 68, 127, 130},
                {317, 68, 127, 130},
                {47, 274, 115, 46},
                {326, 274, 115, 46},
                {5, 141, 38, 58},
                {437, 141, 38, 58},
        };
        for (int i = 0; i < sysBnData.length; i++) {
            Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                    sysBnData[i][2], sysBnData[i][3], 0);
        }
    }

    /**
     * Replaces the array, so any earlier counts are dropped.
     */
    static void initShopNum() {
        shopNum = new int[3];
        for (int i = 0; i < shopNum.length; i++) {
            shopNum[i] = 0;
        }
    }

    /**
     * Fails with false for a bad index, an unacquired card or a zero count before anything
     * changes. Past those checks freeShop runs, so the shop closes even when the card's own check
     * then refuses. Cards 0, 2, 3 and 4 are paid here on success; card 1 returns true unpaid, and
     * useTowerButtonReleased takes the card when the tower is placed.
     */
    static boolean useCard(int cardIndex) throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        boolean result = false;
        if (cardIndex < 0 || cardIndex >= Engine.cards.length)
            return result;
        Card card = Engine.cards[cardIndex];
        if (!card.isAcquire)// 未获得
            return result;
        if (card.num < 1) {
            GCanvas.setInfo(new String[] {
                "数量不足，请先购买再使用"
            });
            return result;
        }
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
        freeShop();
        switch (cardIndex) {
            case 0: {
                // Buying sun is refused at 5000 or more; if the level was already fully paused,
                // isAlreadyPause keeps it paused after the coin animation.
                if (Rank.money >= 5000) {
                    GCanvas.setInfo(new String[] {
                        "阳光充足,快种植植物防守吧！"
                    });
                    return result;
                }
                // 增加阳光
                if (Rank.pause) {
                    isAlreadyPause = true;
                }
                initBuyMoney();
                break;
            }
            case 1: {
                if (!canUseTower()) {
                    GCanvas.setInfo(new String[] {
                        "没有空余的位置了！"
                    });
                    return result;
                }
                if (Rank.pause) {
                    isAlreadyPause = true;
                }
                initUseTower();
                return true;
            }
            case 2: {
                if (!canKillAllEnemy()) {
                    GCanvas.setInfo(new String[] {
                        "怪物还没出现呢！"
                    });
                    return result;
                }
                Rank.killAllEnemy();// 杀死所有怪物
                Engine.cards[2].isRemind = false;
                break;
            }
            case 3: {
                if (!canUpgradeTower()) {
                    GCanvas.setInfo(new String[] {
                        "没有需要升级的植物！"
                    });
                    return result;
                }
                // 升级
                if (Rank.pause) {
                    isAlreadyPause = true;
                }
                initUpgradeTower();
                break;
            }
            case 4: {
                if (Engine.isChallengeMode()) {
                    GCanvas.setInfo(new String[] {
                        "无法使用！"
                    });
                    return result;
                }
                // The heal card restores one HP and plays its effect at the end of the first
                // route's path.
                if (Rank.curHomeHp >= Rank.homeHpMax) {
                    GCanvas.setInfo(new String[] {
                        "向日葵非常健康！"
                    });
                    return result;
                }
                // 使用向日葵
                Rank.curHomeHp++;
                short[][] pathLine = path[moveData[0][0]];
                int homeX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
                int homeY = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
                Effect.addEffect(homeX, homeY, 19, 0, Data.L_EFECT);
                break;
            }
            default:
                return result;
        }
        Engine.cards[cardIndex].num--;
        result = true;
        return result;
    }

    /**
     * Returns false with no focus; a focused card at 50 or more gets a notice. Otherwise the
     * message request id is the 1-based slot, shopFocus + 1, and the count is not changed here.
     */
    static boolean payShop() {
        boolean result = false;
        if (shopFocus < 0)
            return result;
        if (Engine.cards[shopFocus].num >= 50) {
            GCanvas.setInfo(new String[] {
                "道具数量足够多了哟！亲~"
            });
        } else {
            GCanvas.msg.toSendState(shopFocus + 1);
            result = true;
        }
        return result;
    }

    /**
     * Clears the event, lifts only the shop pause and removes the drag window.
     */
    @SuppressWarnings("static-access")
    static void freeShop() {
        GCanvas.clearSystemEvent();
        Rank.relieveSparePause();
        UI.removeDragWindow();
    }

    /**
     * Every state change restarts the frame counter at 0.
     */
    static void setShopSate(byte state) {
        shopState = state;
        shopIndex = 0;
    }

    /**
     * The state advances on the frame after the counter passes the limit; moving to SHOP_SHOWOTHER
     * plays the menu sound.
     */
    static void checkShopIndex() {
        switch (shopState) {
            case SHOP_DOWN: {
                if (shopIndex > shopIndexDownMax) {
                    setShopSate(SHOP_STRETCH);
                }
                break;
            }
            case SHOP_STRETCH: {
                if (shopIndex > shopIndexStretchMax) {
                    setShopSate(SHOP_SHOWMENU);
                }
                break;
            }
            case SHOP_SHOWMENU: {
                if (shopIndex > shopIndexMenuMax) {
                    setShopSate(SHOP_SHOWOTHER);
                    GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
                }
                break;
            }
            case SHOP_SHOWOTHER: {
                if (shopIndex > shopIndexOtherMax) {
                    setShopSate(SHOP_SHOWEND);
                }
                break;
            }
        }
    }

    /**
     * Once the animation ends, the drag window group is drawn inside a centred 420 px clip so
     * pages outside it are cut off.
     */
    private void drawShop(int layer) {
        drawShopBg(layer);
        drawShopMenu(layer);
        drawShopOther(layer);
        if (shopState == SHOP_SHOWEND) {
            int w = 420, h = GCanvas.SCREEN_HEIGHT;
            int x = GCanvas.SCREEN_WIDTH / 2 - w / 2, y = 0;
            Tools.addClip(x, y, w, h, Data.L_INTERFACE);
            UI.drawWindowGroup();
            Tools.restoreClip(Data.L_INTERFACE);
        }

        shopIndex++;
        checkShopIndex();
    }

    /**
     * During SHOP_DOWN the top edge slides from -295 to 0: shopIndex 2 gives offY 118 and y -177.
     * During SHOP_STRETCH scaleY steps through the bounce table every two frames and stays at its
     * last entry, and the text background moves with 220 * scaleY.
     */
    public static void drawShopBg(int layer) {
        int offY = 295, alf = 0;
        int[] degrees = null;
        float scaleX = 1, scaleY = 1;
        if (shopState == SHOP_DOWN) {
            offY = shopIndex * 295 / shopIndexDownMax;
        }
        int x = 240, y = offY - 295;
        // 拉伸效果
        if (shopState == SHOP_STRETCH) {
            float[] scale = {
                    1.1f, 1.0f, 0.95f, 1.0f, 1.05f, 1.0f
            };
            scaleY = scale[Math.min(shopIndex / 2, scale.length - 1)];
        }
        // 背景图片
        Tools.addImage(Tools.D_SHOP, 0, x, y + 37, alf, scaleX, scaleY, Tools.HCENTER_TOP, Tools.TRANS_NONE,
                layer, degrees);
        // 文字
        Tools.addImage(Tools.D_SHOP, 9, x, y - 10, alf, scaleX, scaleY, Tools.HCENTER_TOP, Tools.TRANS_NONE,
                layer, degrees);
        // 文字背景
        int off = (int) (220f * scaleY);
        Tools.addImage(Tools.D_SHOP, 1, x, y + off, alf, scaleX, scaleY, Tools.HCENTER_TOP, Tools.TRANS_NONE,
                layer, degrees);
    }

    /**
     * Each slot grows in height with index / 3, clamped to 0..3, plus 0.001 so the scale never
     * reaches 0; the focused slot uses a 170 px clip, the others 130 px.
     */
    private void drawShopMenu(int layer) {
        int index, x, y;
        float scaleY;
        if (shopState < SHOP_SHOWMENU || shopState == SHOP_SHOWEND)
            return;

        int clip[];
        int[] startIndex = {
                0, 1, 2
        };
        for (int i = 0; i < startIndex.length; i++) {
            index = Tools.atArea(shopIndex - startIndex[i], 0, 3);
            x = i * 140 + 100;
            y = 220;
            if (shopState == SHOP_SHOWMENU) {
                scaleY = index / 3f + .001F;
            } else {
                scaleY = 1;
            }
            if (i == shopFocus) {
                clip = Tools.getArray(0, 0, 140, 170);
                Tools.addImage(Tools.D_SHOP, 2, x, y, clip,
                        Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer, 1,
                        scaleY, null);
            } else {
                clip = Tools.getArray(0, 0, 140, 130);
                Tools.addImage(Tools.D_SHOP, 2, x, y, clip,
                        Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer, 1,
                        scaleY, null);
            }
        }
    }

    /**
     * Over shopIndex 0 to 3, shopOtherScale steps through 0.1, 0.33, 0.67 and 1, widening the card
     * strip, its five cards and their counts.
     */
    private void drawShopOther(int layer) {
        if (shopState < SHOP_SHOWOTHER || shopState == SHOP_SHOWEND)
            return;

        shopOtherScale = Tools
                .atArea(shopIndex * 1f / shopIndexOtherMax, .1f, 1.1f);
        float scaleX = shopOtherScale;
        if (shopIndex > shopIndexOtherMax + 1) {
            scaleX = 1;
        }
        Tools.addImage(Tools.D_SHOP, 12, 240, 4, 0, scaleX, 1, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer,
                null);
        int x;
        for (int i = 0; i < 5; i++) {
            x = i * 140 + 100;
            Tools.addGridImage(Tools.D_SHOP, 6, x, 65, 1, 5, 0, i, scaleX, 1, Tools.HCENTER_TOP, Tools.TRANS_NONE,
                    layer, null);
            Tools.addGridImage(Tools.D_SHOP, 15, x, 95 - ((i == 4) ? 30 : 0), 3, 2, i % 3,
                    i / 3, scaleX, 1, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, null);
            Tools.addImage(Tools.D_SHOP, 5, x, 200, 0, scaleX, 1, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
            Tools.addNum(Engine.cards[i].num, Tools.D_SHOP, 13, x + 21, 200, 10, 0, scaleX, 1,
                    Tools.HCENTER_VCENTER, layer, null);
        }

        drawShopInfo(shopFocus, layer);
    }

    /**
     * Lines of one entry are split on | and drawn 25 px apart from (40, 230); an out-of-range
     * index draws nothing.
     */
    private static void drawShopInfo(int index, int layer) {
        String[] str;
        int x, y;
        if (index < 0 || index >= shopInfo.length)
            return;
        str = Variable.splitString(shopInfo[index], "|");
        x = 40;
        y = 230;
        for (int i = 0; i < str.length; i++) {
            int size = 15;
            Tools.addString(str[i], x, i * 25 + y, Tools.LEFT_TOP, 0xFFFFFFFF, layer, size);
        }
    }

    /**
     * Draws one card page at offX for the drag window, with the focused slot taller; it also sets
     * shopOtherScale to 1 so the shop buttons appear at full size.
     */
    public static void drawShopWindow(int index, int offX) {
        int clip[];
        int x = offX + 30 + 70;
        int y = 220;
        float scaleY = 0;
        int layer = Data.L_INTERFACE;
        if (index == shopFocus) {
            clip = Tools.getArray(0, 0, 140, 170);
            Tools.addImage(Tools.D_SHOP, 2, x, y, clip, Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer, 1, scaleY, null);
        } else {
            clip = Tools.getArray(0, 0, 140, 130);
            Tools.addImage(Tools.D_SHOP, 2, x, y, clip, Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer, 1, scaleY, null);
        }
        shopOtherScale = 1;
        float scaleX = shopOtherScale;
        if (shopIndex > shopIndexOtherMax + 1) {
            scaleX = 1;
        }
        Tools.addImage(Tools.D_SHOP, 12, 240, 4, 0, scaleX, 1, Tools.HCENTER_TOP, Tools.TRANS_NONE,
                layer, null);
        Tools.addGridImage(Tools.D_SHOP, 6, x, 65, 1, 5, 0, index, scaleX, 1,
                Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, null);
        Tools.addGridImage(Tools.D_SHOP, 15, x, 95 - ((index == 4) ? 30 : 0), 3, 2, index
                % 3, index / 3, scaleX, 1, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, null);
        Tools.addImage(Tools.D_SHOP, 5, x, 200, 0, scaleX, 1, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
        Tools.addNum(Engine.cards[index].num, Tools.D_SHOP, 13, x + 21, 200, 10, 0, scaleX, 1,
                Tools.HCENTER_VCENTER, layer, null);

        drawShopInfo(shopFocus, layer);

    }

    // 充值界面
    static void initPayPoint() {
        // Reuses the shop's background animation counters but raises SYS_PAYPOINT, which draws its
        // own single button.
        shopIndex = 0;
        shopState = SHOP_DOWN;
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
        GCanvas.setSystemEvent(GCanvas.SYS_PAYPOINT, false, true);
        initPayPointButton();

    }

    /**
     * A single 83x82 pay button as sysBn[0].
     */
    static void initPayPointButton() {
        short[][] sysBnData = new short[][] {
                {199, 238, 83, 82},
        };
        for (int i = 0; i < sysBnData.length; i++) {
            Engine.sysBn[i].init(i, sysBnData[i][0], sysBnData[i][1],
                    sysBnData[i][2], sysBnData[i][3], 0);
        }
    }

    /**
     * Clears the event and lifts both pauses.
     */
    static void freePayPoint() {
        GCanvas.clearSystemEvent();
        Rank.relievePause();
    }

    /**
     * Uses checkSMSIndex, which stops at SHOP_SHOWOTHER, so shopIndex keeps counting there and
     * drives the phases of drawPayPointOther.
     */
    private void drawPayPoint(int layer) {

        drawShopBg(layer);
        drawPayPointInfo(layer);
        drawPayPointOther(Tools.getArray(3, 3, 3), layer);

        shopIndex++;
        checkSMSIndex();
    }

    /**
     * Only sysBn[0] is drawn: a base image and a five-frame grid animated every three ticks.
     */
    private void drawPayPointButton(float allScale, int layer) {
        boolean isPressed;
        int bw, bh, bx, by;
        int i, j;
        for (i = 0; i < 1; i++) {
            j = 0;
            isPressed = Engine.sysBn[j].status == Button.BST_PRESSED ? true : false;

            bw = Engine.sysBn[j].w;
            bh = Engine.sysBn[j].h;
            bx = Engine.sysBn[j].x + bw / 2;
            by = Engine.sysBn[j].y + bh / 2;

            Tools.addImage(Tools.D_SHOP, 19, bx, 320, allScale, allScale, Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer);
            Tools.addGridImage(Tools.D_SHOP, 16, bx, by, 5, 1, GCanvas.gameTime / 3 % 5,
                    0, allScale, allScale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
        }
    }

    /**
     * Grows the info image's height over three frames during SHOP_SHOWMENU, then keeps full size;
     * the button uses the same scale.
     */
    private void drawPayPointInfo(int layer) {
        int index;
        if (shopState < SHOP_SHOWMENU)
            return;
        index = Tools.atArea(shopIndex, 0, 3);
        int x = 240;
        float scaleY;
        if (shopState == SHOP_SHOWMENU) {
            scaleY = index / 3f + .001F;
        } else {
            scaleY = 1;
        }
        Tools.addImage(Tools.D_SHOP, 18, x, 98, 0, 1, scaleY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);

        drawPayPointButton(scaleY, layer);
    }

    /**
     * times {3, 3, 3}: the text slides up from 160 px below, then the gift drops from 200 px
     * above, then the gift steps through frames 0 to 2 and stays on frame 2.
     */
    private void drawPayPointOther(int[] times, int layer) {
        if (shopState < SHOP_SHOWOTHER)
            return;

        int phase = Tools.getBetweenPhase(shopIndex, times);
        int index = Tools.getBetweenIndex(phase, shopIndex, times);
        int indexMax = Tools.getPhaseTimeMax(phase, times);
        int strOffY = 0, giftOffY = 0, giftIndex = 0;
        switch (phase) {
            case 0:
                strOffY = (indexMax - index) * 160 / indexMax;
                giftOffY = -200;
                break;
            case 1:
                giftOffY = (indexMax - index) * -200 / indexMax;
                break;
            case 2:
                giftIndex = Tools.atArea(index, 0, 2);
                break;
            default:
                break;
        }
        Tools.addGridImage(Tools.D_SHOP, 20, 252, giftOffY + 194, 1, 3, 0, giftIndex, Tools.HCENTER_VCENTER,
                Tools.TRANS_NONE, layer);
        Tools.addImage(Tools.D_SHOP, 22, 286, strOffY + 145, Tools.LEFT_TOP, Tools.TRANS_NONE, layer);
        drawShopInfo(5, layer);
    }

    /**
     * Same transitions as checkShopIndex without the SHOP_SHOWEND step or the sound.
     */
    private void checkSMSIndex() {
        switch (shopState) {
            case SHOP_DOWN: {
                if (shopIndex > shopIndexDownMax) {
                    setShopSate(SHOP_STRETCH);
                }
                break;
            }
            case SHOP_STRETCH: {
                if (shopIndex > shopIndexStretchMax) {
                    setShopSate(SHOP_SHOWMENU);
                }
                break;
            }
            case SHOP_SHOWMENU: {
                if (shopIndex > shopIndexMenuMax) {
                    setShopSate(SHOP_SHOWOTHER);
                }
                break;
            }
        }
    }

    // 新手教程
    public static void initTeach(int id, int pos) {
        // teachId and teachPlace are assigned before initTeachButton, which reads both; the shop
        // tutorial opens the drag window up front because its second step draws the shop.
        teachRule = true;
        teachId = id;
        teachPlace = pos;
        teachIndex = 0;
        twIndex = 0;
        tcIndex = 0;
        teachTime = 0;
        initTeachButton(teachPos[pos]);
        switch (teachId) {
            case T_OPENSHOP: {
                UI.initDragWindow(UI.WT_SHOP, 0, 5, 0, 0, 0,
                        0, 140, 106, 80);
                break;
            }
        }
        GCanvas.setSystemEvent(GCanvas.SYS_TEACH, false, true);
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
    }

    /**
     * Card id taught by the card tutorial; -1 until initTeachCard sets it.
     */
    static int teachCardId = -1;

    // 卡片教程
    public static void initTeachCard(int id, int pos, int cardId) {
        // Same setup as initTeach, also recording which card the tutorial covers.
        teachRule = true;
        teachId = id;
        teachPlace = pos;
        teachIndex = 0;
        twIndex = 0;
        tcIndex = 0;
        teachTime = 0;
        teachCardId = cardId;
        initTeachButton(teachPos[pos]);
        switch (teachId) {
            case T_OPENSHOP: {
                UI.initDragWindow(UI.WT_SHOP, 0, 5, 0, 0, 0,
                        0, 140, 106, 80);
                break;
            }
        }
        GCanvas.setSystemEvent(GCanvas.SYS_TEACH, false, true);
        GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
    }

    /**
     * Only starts the fade-out; runTeachRule calls freeTeach once both counters reach 0.
     */
    private static void closeTeach() {
        teachRule = false;
    }

    /**
     * finish completes the script event that started the tutorial before the pause lifts.
     */
    public static void freeTeach() {
        GCanvas.clearSystemEvent();
        finish();
        relievePause();
    }

    /**
     * The step logic runs after drawing, so counter changes take effect on the next frame.
     */
    private void drawTeach() {
        drawTeachWindow();
        drawTeachButton();
        runTeachRule();
    }

    /**
     * The window slides in from 240 px beyond its anchor, from the right for place 2 and from the
     * left otherwise: twIndex 0 gives the full 240 px offset and twIndexMax gives 0. Left
     * placements are drawn with trans 1.
     */
    private void drawTeachWindow() {
        int x, y;
        int alf = 0;

        int scale = 0;
        int layer = Data.L_INTERFACE;
        int[] degrees = null;
        float[] skew = null;
        y = teachPos[teachPlace][1] - 125;
        // 位置是左的话，窗口会在左边。为右则在右边。
        switch (teachPlace) {
            case 2: {
                x = teachPos[teachPlace][0] + (twIndexMax - twIndex) * 240
                        / twIndexMax;
                break;
            }
            default: {
                x = teachPos[teachPlace][0] - (twIndexMax - twIndex) * 240
                        / twIndexMax;
                break;
            }
        }

        byte trans = teachPlace == 2 ? 0 : (byte) 1;
        int tcAlf = Tools.ALPHA[(tcIndex * 20 / tcIndexMax)];

        switch (teachId) {
            case T_OPENSHOP: {
                drawTeachShop(x, y, tcAlf, scale, trans, layer);
                break;
            }
            case T_CARD: {
                drawTeachCard(x, y, tcAlf, scale, trans, layer);
                break;
            }
            case T_BUILDTOWER: {
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);

                // Image per build step, indexed by teachIndex 0 to 4; step 2 moves on to step 3 by
                // itself after 20 frames and restarts the text fade.
                int[] tcImg = new int[] {
                        0, 0, 1, 2, 2
                };
                Tools.addImage(Tools.D_TEACH, tcImg[teachIndex], x, y + 35, tcAlf, scale,
                        scale, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer, degrees, skew);
                switch (teachIndex) {
                    case 2: {
                        if (teachTime > 20) {
                            teachIndex = 3;
                            tcIndex = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);
                Tools
                        .addImage(15, teachId, x, y + 35, alf, scale, scale,
                                (byte) 3, (byte) 0, layer, degrees, skew);
                break;
            }
        }
    }

    /**
     * Step 0 shows the intro window, step 1 the card reveal, step 2 a hint window, and step 3 the
     * card's own overlay for buy-sun or place-tower.
     */
    private void drawTeachCard(int x, int y, int alf, float scale, byte trans,
            int layer) {

        int[] degrees = null;
        float[] skew = null;
        switch (teachIndex) {
            case 0: {
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);
                Tools
                        .addImage(15, teachId, x, y + 35, alf, scale, scale,
                                (byte) 3, (byte) 0, layer, degrees, skew);
                break;
            }

            case 1: {
                drawShowCard(Tools.getArray(10, 20, 5), Data.L_INTERFACE);
                break;
            }
            case 2: {
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);
                Tools
                        .addImage(15, 12, x, y + 35, alf, scale, scale, (byte) 3, (byte) 0,
                                layer, degrees, skew);
                break;
            }

            case 3: {
                switch (teachCardId) {
                    case 0: { // 买阳光
                        drawBuyMoney(Data.L_INTERFACE);
                        break;
                    }
                    case 1: { // 使用塔卡
                        drawUseTower(layer);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Step 1 plays the shop opening; when it reaches SHOP_SHOWEND the window moves to the right
     * anchor, sysBn[0] becomes a 44x32 button below it and sysBn[1] the first card slot. Step 2
     * fades in a mask over 10 frames behind the hint.
     */
    private void drawTeachShop(int x, int y, int alf, float scale, byte trans,
            int layer) {
        int[] degrees = null;
        float[] skew = null;
        System.out.println("Rank[drawTeachShop] >> teachIndex = " + teachIndex);
        switch (teachIndex) {
            case 0: {
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);
                Tools
                        .addImage(15, teachId, x, y + 35, alf, scale, scale,
                                (byte) 3, (byte) 0, layer, degrees, skew);

                break;
            }
            case 1: {
                drawShop(layer);
                drawMidButton(GCanvas.SYS_SHOP, layer);
                System.out.println("shopState = " + shopState + ", shopIndex = " + shopIndex);
                if (shopState == SHOP_SHOWEND) { // 点击塔卡
                    twIndex = 0;
                    tcIndex = 0;
                    teachPlace = 2;
                    teachTime = 0;

                    short[] pos = teachPos[teachPlace];
                    int[] pos1 = new int[] {
                            pos[0] + 46, pos[1] + 252, 44, 32
                    };
                    Engine.sysBn[0].init(0, pos1[0], pos1[1], pos1[2], pos1[3],
                            0);
                    Engine.sysBn[1].init(1, 37, 68, 127, 130, 0);
                    teachIndex++;
                    break;
                }
                break;
            }
            case 2: {
                drawShop(layer); // 画商店
                drawMidButton(GCanvas.SYS_SHOP, layer); // 画商店按钮
                Tools.addMask(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, Tools.ALPHA[Math.min(10,
                        teachTime)], layer);
                Tools.addImage(Tools.D_TEACH, 10, x, y, alf, scale, scale, Tools.HCENTER_TOP, trans,
                        layer, degrees, skew);
                Tools
                        .addImage(15, 9, x, y + 35, alf, scale, scale, (byte) 3, (byte) 0,
                                layer, degrees, skew);

                break;
            }
            case 3: {
                drawShop(layer); // 画商店
                drawMidButton(GCanvas.SYS_SHOP, layer); // 画商店按钮
                break;
            }

            case 4: {
                drawUseTower(layer);
                break;
            }
        }
    }

    /**
     * Steps both counters by one per frame toward the target; during the fade-out, reaching 0 on
     * both ends the tutorial.
     */
    private void runTeachRule() {
        if (teachRule) {
            twIndex = Tools.nearToNum(twIndex, twIndexMax, 1);
            tcIndex = Tools.nearToNum(tcIndex, tcIndexMax, 1);
        } else {
            twIndex = Tools.nearToNum(twIndex, 0, 1);
            tcIndex = Tools.nearToNum(tcIndex, 0, 1);
            if (twIndex == 0 && tcIndex == 0) {
                freeTeach();
            }
        }
        teachTime++;
    }

    /**
     * Clears the system buttons, then places sysBn[0] as the continue button 80 px below the
     * anchor for build and default tutorials, and sysBn[1] as the tap target each tutorial asks
     * for; the gift tutorial also changes the deck at (300, 180) to its gift model.
     */
    private static void initTeachButton(short[] teachPos) {
        int startX = Rank.teachPos[teachPlace][0] + (teachPlace == 2 ? 240
                : -240);
        int startY = Rank.teachPos[teachPlace][1] - 125;

        int[] pos0;
        Button.removeSystemButton();
        pos0 = new int[] {
                teachPos[0], teachPos[1] + 80, 85, 40
        };
        switch (teachId) {
            case T_BUILDTOWER: {
                Engine.sysBn[0].init(0, pos0[0], pos0[1], pos0[2], pos0[3], 0);
                Engine.sysBn[1].init(1, 120, 120, 40, 40, 0);
                break;
            }
            case T_OPENSHOP: {
                short[] buttonData = Data.buttonData[Data.B_RANK_SHOP];
                Engine.sysBn[1].init(1, buttonData[0], buttonData[1], buttonData[2], buttonData[3], 0);
                break;
            }
            case T_TOUCHDECK: {
                Engine.sysBn[1].init(1, 120, 160, 40, 40, 0);
                break;
            }
            case T_TIMEBAR: {
                Engine.sysBn[1].init(1, 180, 0, 120, 40, 0);
                break;
            }
            case T_TOUCHGIFT: {
                Engine.sysBn[1].init(1, 280, 120, 80, 80, 0);
                changeDeckModle(300, 180, 46, 47);
                break;
            }
            case T_CARD: {
                Engine.sysBn[1].init(1, 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0);
                break;
            }
            case T_SHINESHOP: {
                Engine.sysBn[1].init(1, 0, 280, 120, 40, 0);
                break;
            }
            default: {
                Engine.sysBn[0].init(0, pos0[0], pos0[1], pos0[2], pos0[3], 0);
                break;
            }
        }
    }

    /**
     * Expects a deck covering (x, y); getDeck returns -1 when none does.
     */
    private static void changeDeckModle(int x, int y, int imgIndex, int dbId) {
        int deckIndex = getDeck(x, y);
        deck[deckIndex].changeModle((short) imgIndex, dbId);
    }

    /**
     * Nothing is drawn until the text has fully faded in. The continue button pulses only when
     * sysBn[1] is absent or has id 0; each tutorial then marks its tap target, some steps only
     * after 20 frames.
     */
    private void drawTeachButton() {
        if (Engine.sysBn == null || tcIndex < tcIndexMax)
            return;
        Button sysBn = Engine.sysBn[0];
        if (sysBn != null && sysBn.w > 0 && sysBn.h > 0
                && (Engine.sysBn[1] == null || Engine.sysBn[1].id == 0)) {
            int i = GCanvas.gameTime / 2 % 4;
            float scale = new float[] {
                    0.96f, 0.98f, 1, 0.98f
            }[i];
            Tools.addImage(Tools.D_TEACH, 11, sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2, 0,
                    scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 5001, null);
        }
        sysBn = Engine.sysBn[1];
        switch (teachId) {
            case T_BUILDTOWER: {
                drawSelectMark(sysBn.x + Map.tileWidth / 2, sysBn.y + Map.tileHight / 2,
                        1000);
                break;
            }
            case T_OPENSHOP: {
                switch (teachIndex) {
                    case 0:
                    case 2:
                    case 3: {
                        drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
                                Data.L_INTERFACE);
                        break;
                    }
                    case 4: {
                        if (teachTime > 20) {
                            drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
                                    Data.L_INTERFACE);
                        }
                        break;
                    }
                }
                break;
            }
            case T_TOUCHDECK: {
                drawSelectMark(sysBn.x + Map.tileWidth / 2, sysBn.y + Map.tileHight / 2,
                        1000);
                break;
            }
            case T_TIMEBAR:
            case T_SHINESHOP: {
                drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2, 1000);
                break;
            }
            case T_TOUCHGIFT: {
                drawSelectMark(sysBn.x + Map.tileWidth, sysBn.y + Map.tileHight, 1000);
                break;
            }
            case T_CARD: {
                switch (teachIndex) {
                    case 2: {
                        drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
                                Data.L_INTERFACE);
                        break;
                    }
                    case 3: {
                        if (teachTime > 20) {
                            drawSelectMark(sysBn.x + sysBn.w / 2, sysBn.y + sysBn.h / 2,
                                    Data.L_INTERFACE);
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Routes a tutorial button release to the handler for the current tutorial; build, shop, gift
     * and card tutorials keep their own step counters.
     */
    public static void teachButtonReleased() throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        switch (teachId) {
            case T_BUILDTOWER: { // 建塔
                buildTowerButtonReleased();
                break;
            }
            case T_OPENSHOP: { // 商店
                teachShopButtonReleased();
                break;
            }
            case T_TOUCHDECK: {
                selectFocus(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                closeTeach();
                break;
            }
            case T_TIMEBAR: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.button);
                freeTeach();
                break;
            }
            case T_TOUCHGIFT: {
                touchGiftButtonReleased();
                break;
            }
            case T_CARD: {
                cardTeachButtonReleased();
                break;
            }
            case T_SHINESHOP: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                freeTeach();
                initShop();
                break;
            }
        }
    }

    /**
     * Step 0 picks up the taught card; step 1 waits until the reveal passes frame 15, then moves
     * the card into the panel and places the hint on its slot, 45 px per card id. Step 2 prepares
     * buy-sun or clears a tile at (400, 200) for the tower card, and step 3 places the tower and
     * closes. Steps 1 and 2 return early, so only steps 0 and 3 reach the shared increment.
     */
    private static void cardTeachButtonReleased() throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        switch (teachIndex) {
            case 0:

                showCardId = getCardIndex(teachCardId);
                showCardIndex = 0;
                Engine.cards[teachCardId].isAcquire = true;
                GCanvas.sound.playMusicFromSoundPool(R.raw.pickup);
                break;
            case 1: {

                if (showCardIndex > 15) {
                    cards.get(showCardId).intoCardPanel();
                    short[] buttonData = Data.buttonData[Data.B_RANK_CARDPANEL];
                    Engine.sysBn[1].init(1, buttonData[0] + teachCardId * 45, buttonData[1], 40,
                            40, 0);
                    teachIndex++;
                }
            }
                return;

            case 2: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                switch (teachCardId) {
                    case 0: { // 买阳光
                        buyMoneyIndex = 0;
                        teachIndex++;
                        break;
                    }
                    case 1: { // 使用塔卡
                        teachTime = 0;
                        useTowerIndex = 0;
                        Engine.sysBn[1].init(1, 400, 200, 40, 40, 0);
                        int putTowerIndex = getTower(Engine.sysBn[1].x,
                                Engine.sysBn[1].y);
                        if (putTowerIndex != -1) {
                            sellTower(putTowerIndex);
                        }
                        teachIndex++;
                        break;
                    }
                    default: {
                        teachIndex++;
                        break;
                    }
                }
                return;
            }

            case 3: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.button);
                int putTowerIndex = getTower(Engine.sysBn[1].x, Engine.sysBn[1].y);
                if (putTowerIndex != -1) {
                    sellTower(putTowerIndex);
                }
                useTowerButtonReleased(Engine.sysBn[1].x, Engine.sysBn[1].y);
                closeTeach();
            }
        }
        teachIndex++;
    }

    /**
     * Step 0 selects the floor and moves the hint 40 px left; step 1 builds there, moves the hint
     * right and continues into default, which resets the fade and advances; step 2 jumps to 3 and
     * advances to 4; step 3 advances; step 4 upgrades the selected tower and closes.
     */
    private static void buildTowerButtonReleased() throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        switch (teachIndex) {
            case 0: {
                selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                Engine.sysBn[1].init(1, Engine.sysBn[1].x - 40, Engine.sysBn[1].y,
                        40, 40, 0);
                teachIndex++;
                break;
            }
            case 1: {
                createAndPutNewTower(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y,
                        40, 40, 0);

            }
            default: {
                tcIndex = 0;
                teachTime = 0;
                teachIndex++;
                break;
            }
            case 2: {
                teachIndex = 3;
                selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y,
                        40, 40, 0);
                teachIndex++;
                break;
            }
            case 3: {
                selectUnit(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                Engine.sysBn[1].init(1, Engine.sysBn[1].x + 40, Engine.sysBn[1].y,
                        40, 40, 0);
                teachIndex++;
                break;
            }
            case 4: {
                UI.updateTower(Rank.selectUnitIndex);
                closeTeach();
                break;
            }
        }
    }

    /**
     * Step 0 closes the hint and opens the real shop; step 2 focuses the first card and moves the
     * hint to the bottom button; step 3 spends one from shopNum[0] and points at (240, 240); step
     * 4 clears that tile and places the tower. Every call advances teachIndex, including step 1,
     * which has no case.
     */
    private static void teachShopButtonReleased() {
        switch (teachIndex) {
            case 0: {
                freeTeach();
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                initShop();
                break;
            }
            case 2: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.button);
                shopFocus = 0;
                Engine.sysBn[1].init(1, 189, 274, 115, 46, 0);
                break;
            }
            case 3: {
                shopNum[0]--;
                GCanvas.sound.playMusicFromSoundPool(R.raw.entermenu);
                teachTime = 0;
                useTowerIndex = 0;
                Engine.sysBn[1].init(1, 240, 240, 40, 40, 0);
                break;
            }
            case 4: {
                GCanvas.sound.playMusicFromSoundPool(R.raw.button);
                int putTowerIndex = getTower(Engine.sysBn[1].x, Engine.sysBn[1].y);
                if (putTowerIndex != -1) {
                    sellTower(putTowerIndex);
                }
                useTowerButtonReleased(Engine.sysBn[1].x, Engine.sysBn[1].y);
                freeTeach();
                break;
            }
        }
        teachIndex++;
    }

    /**
     * Step 0 focuses the gift deck and closes; any later step resets the fade and advances.
     */
    private static void touchGiftButtonReleased() throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        switch (teachIndex) {
            case 0: {

                selectFocus(Engine.sysBn[1].x + 20, Engine.sysBn[1].y + 20);
                closeTeach();
                break;
            }
            default: {
                tcIndex = 0;
                teachTime = 0;
                teachIndex++;
                break;
            }
        }
    }

    /**
     * Two mirrored halves of a 50x100 frame form the mark; its frame column changes every 3 ticks
     * over 4 frames. The arrow moves diagonally by |gameTime % 40 - 20|, 0 to 20 px and back, and
     * is always queued at the interface layer whatever lay is.
     */
    public static void drawSelectMark(int x, int y, int lay) {
        Tools.addImage(Tools.D_TEACH, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50,
                0, 50, 100, Tools.RIGHT_VCENTER, Tools.TRANS_NONE, lay);
        Tools.addImage(Tools.D_TEACH, 47, x, y, GMIDlet.gameIndex % 12 / 3 * 50,
                0, 50, 100, Tools.LEFT_VCENTER, Tools.TRANS_HORIZONTAL, lay);
        int offXY = Math.abs(GCanvas.gameTime % 40 - 20);
        Tools.addImage(Tools.D_TEACH, 46, x + offXY, (y - 17) + offXY, Tools.LEFT_TOP, Tools.TRANS_NONE, Data.L_INTERFACE); // 绘制箭头
    }

    /**
     * True on the given rank and wave when enemyMax - enemyNum equals index + 1.
     */
    public static boolean checkTeachDrop(int rank, int wave, int index) {
        return Engine.gameRank == rank && curWave == wave
                && enemyMax - enemyNum == index + 1;
    }

    /**
     * Creates a moving card at (x, y), starts its show animation and adds it to the level.
     */
    public static void teachDrop(int x, int y, byte cardId) {
        Card card = new Card(cardId);
        card.init(Sprite.ST_MOVE, x, y);
        card.initShow();
        addCards(card);
    }

    /**
     * Only cards 0 to 4 that the player has not yet acquired get the reveal.
     */
    static boolean canShowCard(int cardIndex) {
        int dbId = Rank.cards.get(cardIndex).id;
        return !Engine.cards[dbId].isAcquire && dbId < 5;
    }

    /**
     * The reveal takes a full-screen button, so any tap dismisses it.
     */
    static void initShowCard(int cardIndex) {
        showCardId = cardIndex;
        showCardIndex = 0;
        initShowCardButton();
        GCanvas.setSystemEvent(GCanvas.SYS_SHOWCARD, false, true);
    }

    private static void initShowCardButton() {
        Engine.sysBn[0].init(0, 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0);
    }

    /**
     * The first call sends the card toward (240, 170); until it arrives showCardIndex is held at
     * 1. Phases 0 and 1 only count frames; phase 2 fades and scales the panel from 0.5 to 1 and
     * stops the card sprite on its last frame; phase 3 adds one sparkle per frame.
     */
    private void drawShowCard(int[] times, int layer) {
        if (showCardId < 0)
            return;
        if (showCardIndex == 0) {
            GCanvas.sound.playMusicFromSoundPool(R.raw.showcard);
        }
        int phase, index, indexMax, alphaId, alpha, mx, my;
        int[] degrees, scalePoint;
        float[] skew;
        float scaleX, scaleY;
        mx = 240;
        my = 160;
        Card card = cards.get(showCardId);
        if (showCardIndex == 0) {
            card.setTargetSite(mx, 170);
        }
        if (!card.isSite(mx, 170)) {
            showCardIndex = 1;
            return;
        }

        phase = Tools.getBetweenPhase(showCardIndex, times);
        index = Tools.getBetweenIndex(phase, showCardIndex, times);
        indexMax = Tools.getPhaseTimeMax(phase, times);
        scaleX = 0;
        scaleY = 0;
        skew = null;
        degrees = null;
        scalePoint = null;
        alphaId = 20;
        switch (phase) {
            case 0: {
                showCardIndex++;
                return;
            }
            case 1: {
                showCardIndex++;
                return;
            }
            case 2: {
                if (index == indexMax) {
                    card.s.setStatus(Sprite.ST_STOP);
                }
                alphaId = index * 20 / indexMax;
                scaleY = .5f * index / indexMax + .5f;
                scaleX = scaleY;
                break;
            }
            case 3: {
                addShowTowerEffect(1);
                break;
            }
            default:
                break;
        }
        alpha = Tools.ALPHA[alphaId];
        Tools.addImage(Tools.D_SHOP, 2, mx, my, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, alpha, scaleX, scaleY,
                degrees, skew, scalePoint);
        Tools.addGridImage(Tools.D_SHOP, 6, mx, 115, 1, 5, 0, card.id, alpha, scaleX,
                scaleY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees, skew, scalePoint);
        Tools.addGridImage(Tools.D_SHOP, 7, mx, 200, 1, 5, 0, card.id, alpha, scaleX,
                scaleY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees, skew, scalePoint);
        showCardIndex++;
    }

    /**
     * Each effect lands at a random point in the box 100..380 by 40..280.
     */
    private static void addShowTowerEffect(int num) {
        int x, y;
        for (int i = 0; i < num; i++) {
            x = Tools.nextInt(100, 380);
            y = Tools.nextInt(40, 280);
            Effect.addEffect(x, y, 25, 0, Data.L_EFECT);
        }
    }

    /**
     * A tower with upgrade -1 is treated as fully upgraded.
     */
    static boolean canUpgradeTower() {
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null && tower[i].upgrade != -1)
                return true;
        }
        return false;
    }

    /**
     * Sets Tower.isUpgradeCard and covers the screen with one button, so the next tap picks a
     * tower.
     */
    static void initUpgradeTower() {
        Tower.isUpgradeCard = true;
        GCanvas.setSystemEvent(GCanvas.SYS_UPGRADECARD, false, true);
        initUpgradeTowerButton();
    }

    static void initUpgradeTowerButton() {
        Engine.sysBn[0].init(0, 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0);
    }

    /**
     * Snaps the tap to a tile, shifts it by the map offset and snaps again before matching tower
     * positions; the last match wins. Taps on empty or fully upgraded tiles keep the overlay open.
     * A hit upgrades to the top level and lifts the pause unless one was active before.
     */
    static void upgradeTowerButtonReleased(int x, int y) {
        int fullTileX = Map.getFullTileX(x);
        int fullTileY = Map.getFullTileY(y);
        int dx = Map.getFullTileX(Map.setOffX + fullTileX);
        int dy = Map.getFullTileY(Map.setOffY + fullTileY);
        int selectTowerIndex = -1;
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null && tower[i].s.x == dx
                    && tower[i].s.y == dy) {
                selectTowerIndex = i;
            }
        }
        if (selectTowerIndex == -1) {
            return;
        }

        if (tower[selectTowerIndex].upgrade == -1) {
            return;
        }
        UI.updateTowerToLevelMax(selectTowerIndex);
        Tower.isUpgradeCard = false;
        GCanvas.clearSystemEvent();
        if (!isAlreadyPause) {
            relievePause();
        }
    }

    /**
     * Frame counter of the tower-card overlay.
     */
    static int useTowerIndex;

    /**
     * Scans every tile centre on screen and stops at the first one where the card's tower may go.
     */
    static boolean canUseTower() {
        int x, y;
        for (int i = 0; i < GCanvas.SCREEN_WIDTH; i += Map.tileWidth) {
            for (int j = 0; j < GCanvas.SCREEN_HEIGHT; j += Map.tileHight) {
                x = Map.getFullTileX(i);
                y = Map.getFullTileY(j);
                if (canPutTowerOfShop(x, y))
                    return true;
            }
        }
        return false;
    }

    static void initUseTower() {
        useTowerIndex = 0;
        GCanvas.setSystemEvent(GCanvas.SYS_USETOWER, false, true);
        initUseTowerButton();
    }

    /**
     * One full-screen button, so any tap is passed to useTowerButtonReleased.
     */
    static void initUseTowerButton() {
        Engine.sysBn[0].init(0, 0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, 0);
    }

    /**
     * Ignores taps on tiles where the tower cannot go, leaving the overlay open. Otherwise it
     * spends one of card 1 and builds soldier 33 in the first free slot; the tower array must have
     * a free slot.
     */
    static void useTowerButtonReleased(int x, int y) {
        int index;
        short[] ss = Data.buttonData[Data.B_RANK_CARDPANEL];
        index = 1;
        x = Map.getFullTileX(x);
        y = Map.getFullTileY(y);

        if (!canPutTowerOfShop(x, y)) {
            return;
        }
        Engine.cards[index].num--;
        GCanvas.sound.playMusicFromSoundPool(R.raw.update);
        createTowerIndex = getEmptyTowerIndex();
        tower[createTowerIndex] = new Tower(createTowerIndex);

        tower[createTowerIndex].initFromSoldier(Engine.soldier[33]);
        tower[createTowerIndex].init(Sprite.ST_STOP, x, y);
        GCanvas.clearSystemEvent();
        if (!isAlreadyPause) {
            relievePause();
        }
    }

    /**
     * For the first 20 frames the title zooms in over 5 frames and holds; afterwards every legal
     * tile shows a blinking marker that grows from 0.01 to 1 over 5 frames.
     */
    private void drawUseTower(int layer) {
        int alf, index;
        float scale;
        int x, y;
        if (useTowerIndex < 20) {
            index = Math.min(useTowerIndex, 5);
            alf = Tools.ALPHA[(index * 20 / 5)];
            scale = index / 5f;
            Tools.addImage(Tools.D_MIDMENU, 71, 240, 160, alf, scale, scale,
                    Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
        } else {
            index = Math.min(useTowerIndex - 20, 5);
            alf = Tools.ALPHA[(index * 20 / 5)];
            scale = index / 5f + .01f;

            for (int j = 0; j < GCanvas.SCREEN_WIDTH; j += Map.tileWidth) { // x
                for (int k = 0; k < GCanvas.SCREEN_HEIGHT; k += Map.tileHight) { // y
                    x = Map.getFullTileX(j);
                    y = Map.getFullTileY(k);

                    if (!canPutTowerOfShop(x, y)) {
                        continue;
                    }
                    Tools.addImage(Tools.D_RANK, 8, x, y,
                            GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40, scale, scale,
                            Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 999);
                }
            }
        }
        useTowerIndex++;
    }

    /**
     * Restarts the coin animation; drawBuyMoney clears the event itself.
     */
    static void initBuyMoney() {
        buyMoneyIndex = 0;
        GCanvas.setSystemEvent(GCanvas.SYS_BUYMONEY, false, true);
    }

    /**
     * Ten coins start 4 frames apart and each flies for 10 frames from (240, 160) to (40, 280);
     * coin i at phase p is at x = 40 + (10 - p) * 20. Each landing adds 100 money, 1000 in all,
     * and the event ends on the frame the last coin passes phase 10, buyMoneyIndex 47.
     */
    static void drawBuyMoney(int layer) {
        int endX, startX, phase;
        int endY, startY;
        int x, y;
        int alf;
        int mottion = 10;
        endX = 40;
        endY = 280;
        startX = 240 - endX;
        startY = 160 - endY;
        for (int i = 0; i < 10; i++) {
            phase = buyMoneyIndex - i * 4;
            if (i == 9 && phase > mottion) {
                freeBuyMoney();
                return;
            }
            if (phase > mottion)
                continue;
            if (phase < 0)
                continue;
            if (phase == mottion) {
                GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
                money += 100;
            }
            x = endX + (mottion - phase) * (200) / mottion;
            y = endY + (mottion - phase) * -(120) / mottion;
            alf = Tools.ALPHA[(mottion - phase) * 20 / mottion];
            drawGetMoney(100, x, y, alf, layer);
        }
        buyMoneyIndex++;
    }

    /**
     * Queues the coin image and its amount, offset 9 px right and 7 px down.
     */
    static void drawGetMoney(int money, int x, int y, int alf, int lev) {
        Tools.addImage(Tools.D_RANK, 51, x, y, alf, Tools.HCENTER_TOP, Tools.TRANS_NONE, lev);
        int size = 10;
        Tools.addNum(money, Tools.D_RANK, 2, x + 9, y + 7, size, -1, alf, Tools.HCENTER_TOP, lev);
    }

    /**
     * Clears the event and lifts the pause unless it was already active before the card was used.
     */
    static void freeBuyMoney() {
        GCanvas.clearSystemEvent();
        if (!isAlreadyPause) {
            relievePause();
        }
    }

    /**
     * Hits every visible, living enemy for 1000; enemies with more health survive.
     */
    static void killAllEnemy() throws IllegalArgumentException,
            SecurityException, IllegalAccessException, NoSuchFieldException {
        if (enemy == null)
            return;
        for (int i = 0; i < enemy.length; i++) {
            if (!enemy[i].s.visible)
                continue;
            if (enemy[i].isDead())
                continue;
            enemy[i].hurt(1000, -1, -1, -1);
        }
    }

    /**
     * True as soon as one visible enemy is alive; false with no enemy array.
     */
    static boolean canKillAllEnemy() {
        boolean result = false;
        if (enemy == null)
            return result;
        for (int i = 0; i < enemy.length; i++) {
            if (!enemy[i].s.visible)
                continue;
            if (enemy[i].isDead())
                continue;
            return true;
        }
        return result;
    }

    private void drawBuy() {

    }

    /**
     * rankLock marks unlocked ranks and clearDeck marks ranks where every deck was cleared; both
     * are indexed by rank.
     */
    static boolean[] rankLock;
    static boolean[] clearDeck;

    /**
     * highScore keeps each rank's best star count; enemySort lists enemy indexes in drawing and
     * targeting order.
     */
    static int[] highScore, enemySort;
    public static boolean isChangeRank;

    // 初始化排序
    static void initEnemySort() {
        // Starts in creation order; runEnemySort reorders it each frame.
        if (enemy == null)
            return;
        enemySort = new int[enemy.length];
        for (int i = 0; i < enemy.length; i++) {
            enemySort[i] = enemy[i].index;
        }
    }

    // 运行排序
    static void runEnemySort() {
        // An exchange sort that puts larger (curRing, curPoint, movePos) first, compared in that
        // order; equal enemies keep their places. It is skipped while paused, and one sort costs
        // about n²/2 comparisons per frame.
        int temp;
        if (isPause() || enemy == null) return;
        for (int i = 0; i < enemySort.length - 1; i++) {
            for (int j = i + 1; j < enemySort.length; j++) {
                if (enemy[enemySort[i]].curRing <= enemy[enemySort[j]].curRing
                        && (enemy[enemySort[i]].curRing != enemy[enemySort[j]].curRing || enemy[enemySort[i]].curPoint <= enemy[enemySort[j]].curPoint)
                        && (enemy[enemySort[i]].curRing != enemy[enemySort[j]].curRing || enemy[enemySort[i]].curPoint != enemy[enemySort[j]].curPoint || enemy[enemySort[i]].movePos < enemy[enemySort[j]].movePos)) {
                    temp = enemySort[i];
                    enemySort[i] = enemySort[j];
                    enemySort[j] = temp;
                }
            }
        }
    }

    // ///////////////////////////////////////////////
    // 卡片逻辑
    // ///////////////////////////////////////////////
    public static ArrayList<Card> cards = new ArrayList<Card>();// 关卡动态卡片

    /**
     * Cards dropped in the level, drawn in list order, so later cards appear on top.
     */
    static void addCards(Card card) {
        cards.add(card);
    }

    static void freeCards() {
        cards.clear();
    }

    /**
     * A removed card drops out of the list and i is decreased, so the card shifted into its place
     * still runs this frame.
     */
    static void runCards() {
        for (int i = 0; i < cards.size(); i++) {

            if (cards.get(i).isRemove) {
                cards.remove(i);
                i--;
            } else {
                cards.get(i).run();
            }
        }
    }

    static void drawCards() {
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).paint();
        }
    }

    /**
     * Searches from the end of the list so the topmost card is picked, and picks up only that one.
     */
    static boolean selectCards(int x, int y) {
        boolean result;
        for (int i = cards.size() - 1; i >= 0; i--) {

            if (cards.get(i).isHit(x, y)) {
                cards.get(i).pickUp(i);
                result = true;
                return result;
            }
        }
        result = false;
        return result;
    }

    /**
     * Returns the list position of the first card with this database id, or -1.
     */
    static int getCardIndex(int cardId) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).id == cardId) {
                return i;
            }
        }
        return -1;
    }

    // ///////////////////////////////////////////////
    // 子弹逻辑
    // ///////////////////////////////////////////////
    public static ArrayList<Bullet> bullet = new ArrayList<Bullet>();// 关卡动态子弹

    /**
     * Replaces the list instead of clearing it.
     */
    static void freeBullet() {
        bullet = new ArrayList<Bullet>();
    }

    /**
     * Bullets already off screen are removed before moving; the others move once, and nothing
     * moves while paused.
     */
    static void runBullet() {
        if (isPause())
            return;
        for (int i = 0; i < bullet.size(); i++) {
            if (bullet.get(i).outScreen()) {
                bullet.remove(i);
                i--;
            } else {
                bullet.get(i).move();
            }
        }

    }

    /**
     * Draws in list order, so newer bullets appear above older ones.
     */
    static void drawBullet() {

        for (int i = 0; i < bullet.size(); i++) {
            bullet.get(i).paint();
        }

    }

    // ///////////////////////////////////////////////
    // 积木逻辑
    // ///////////////////////////////////////////////
    static int deckMax, curDeck;

    /**
     * curDeck counts against deckMax; addAward marks the rank cleared when curDeck reaches
     * deckMax.
     */
    static void initDeckNum(int num) {
        curDeck = 0;
        deckMax = num;

    }

    /**
     * Each item row gives a deck's type, position and flip; its object type supplies image, size,
     * offsets and a draw level scaled by y. A null item array only prints a stack trace and leaves
     * deck as it was.
     */
    static void initDeck(short[][] decData, short[][] objData) {
        int objIndex;

        if (decData == null) {
            (new GameException("deck data is null")).printStackTrace();
            return;
        }
        deck = new Deck[decData.length];

        for (int i = 0; i < deck.length; i++) {

            deck[i] = new Deck();

            deck[i].type = decData[i][Map.ITEM_TYPE];
            deck[i].x = decData[i][Map.ITEM_X];
            deck[i].y = decData[i][Map.ITEM_Y];
            deck[i].trans = (byte) decData[i][Map.ITEM_TR];

            objIndex = Map.getObjIndex(deck[i].type);
            deck[i].objIndex = objIndex;
            deck[i].imgIndex = objData[objIndex][Map.OBJ_IMG];
            deck[i].drawLevel = Map.getDeckDrawLevel(objData[objIndex][Map.OBJ_DL],
                    deck[i].y);
            deck[i].addX = objData[objIndex][Map.OBJ_ADDX];
            deck[i].addY = objData[objIndex][Map.OBJ_ADDY];
            deck[i].w = objData[objIndex][Map.OBJ_W];
            deck[i].h = objData[objIndex][Map.OBJ_H];

            deck[i].init(i);
        }
    }

    /**
     * Runs every deck once per frame; a null array is skipped.
     */
    static void runDeck() throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        if (deck != null) {
            for (int i = 0; i < deck.length; i++) {
                deck[i].run();
            }
        }
    }

    /**
     * Decks are queued in array order, and the drop-tower effect is queued after all of them.
     */
    static void drawDeck() {
        if (deck != null) {
            for (int i = 0; i < deck.length; i++) {
                deck[i].paint();

            }
            Deck.drawDropTowerEff();
        }
    }

    /**
     * Index of the focused enemy or deck; focusType says which array it belongs to.
     */
    static short focus;
    static byte focusType;

    /**
     * -1 with FT_NULL means nothing is focused.
     */
    static void clearFocus() {
        focus = -1;
        focusType = FT_NULL;
    }

    /**
     * Enemies are tried before decks. Any hit, including a tap that clears the current focus,
     * stops the towers aimed at the previous target, so they stand idle until they aim again.
     */
    static boolean selectFocus(int x, int y) {
        boolean result = false, isSelectFocus;
        byte lastFocusType;
        int lastFocus;
        lastFocusType = focusType;
        lastFocus = focus;
        isSelectFocus = false;

        if (selectEnemy(x, y) || selectDeck(x, y)) {
            isSelectFocus = true;
        }
        if (isSelectFocus) {
            if (lastFocusType == Rank.FT_ENEMY) {
                stopEnemyFocusTower(lastFocus);
            }
            if (lastFocusType == Rank.FT_DECK) {
                stopDeckFocusTower(lastFocus);
            }
            result = true;
        }
        return result;
    }

    /**
     * Both checks need a non-negative focus, since selectEnemy and selectDeck reset it to -1 when
     * toggling off.
     */
    static boolean isEnemyFocus() {
        return focusType == FT_ENEMY && focus > -1;
    }

    static boolean isDeckFocus() {
        return focusType == FT_DECK && focus > -1;
    }

    /**
     * Hits a one-tile box centred on each attackable enemy; tapping the enemy already in focus
     * clears the focus instead.
     */
    static boolean selectEnemy(int x, int y) {
        int ew, eh;
        ew = Map.tileWidth;
        eh = Map.tileHight;
        if (enemy != null) {
            for (short i = 0; i < Rank.enemy.length; i++) {
                if (enemy[i] == null || !enemy[i].canAttack()) continue;
                if (Tools.hit(x, y, 1, 1, enemy[i].s.x - ew / 2,
                        enemy[i].s.y - eh / 2, ew, eh)) {
                    if (Rank.focusType == Rank.FT_ENEMY && Rank.focus == i) {
                        Rank.focusType = FT_NULL;
                        Rank.focus = -1;
                        return true;
                    }
                    Rank.focusType = FT_ENEMY;
                    Rank.focus = i;
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Hits the box from y - h to y of each visible deck; tapping the focused deck again clears it.
     */
    static boolean selectDeck(int x, int y) {
        if (deck != null) {
            for (byte i = 0; i < deck.length; i++) {
                if (!deck[i].visible) {
                    continue;
                }
                if (Tools.hit(x, y, 1, 1, deck[i].x, deck[i].y - deck[i].h,
                        deck[i].w, deck[i].h)) {
                    if (Rank.focusType == Rank.FT_DECK && Rank.focus == i) {
                        Rank.focusType = FT_NULL;
                        Rank.focus = -1;
                        return true;
                    }
                    Rank.focusType = FT_DECK;
                    Rank.focus = i;

                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Unlike selectDeck this ignores visibility and returns the first deck whose box contains the
     * point, or -1.
     */
    static int getDeck(int x, int y) {
        if (deck != null) {
            for (byte i = 0; i < deck.length; i++) {
                if (Tools.hit(x, y, 1, 1, deck[i].x, deck[i].y - deck[i].h,
                        deck[i].w, deck[i].h)) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Stops every tower aimed at the enemy at index lastFocus.
     */
    private static void stopEnemyFocusTower(int lastFocus) {
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] == null) continue;
            if (tower[i].aimType == Tower.AT_ENEMY && tower[i].aimIndex == lastFocus) {
                tower[i].s.setStatus(Sprite.ST_STOP);
            }
        }

    }

    /**
     * Stops every tower aimed at the deck at index lastFocus.
     */
    private static void stopDeckFocusTower(int lastFocus) {
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] == null) continue;
            if (tower[i].aimType == Tower.AT_DECK && tower[i].aimIndex == lastFocus) {
                tower[i].s.setStatus(Sprite.ST_STOP);
            }
        }
    }

    /**
     * Cell of the choice grid under the tapped tile, left empty in the menu.
     */
    static int slcFloorIndex;

    /**
     * Ignored once a script-appointed tower has been selected. When the build menu is open, the
     * tap only closes it; otherwise the tap is converted to a map tile, and a tower there takes
     * priority over opening the build menu.
     */
    static void selectUnit(int x, int y)
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        if (isSelected)
            return;
        if (isSelectedFloor) {

            isSelectedFloor = false;
            Log.v("selectUnit", "isSelectedFloor = " + isSelectedFloor);
        } else {

            // 地板
            int dx, dy;
            dx = Map.getFullTileX(Map.setOffX + x);
            dy = Map.getFullTileY(Map.setOffY + y);

            isSelectedTower = selectTower(dx, dy);

            if (isSelectedTower)
                return;

            isSelectedFloor = selectFloor(dx, dy);
        }
    }

    /**
     * Like selectUnit without the isSelected guard and without opening the build menu, so it only
     * selects towers for the upgrade card.
     */
    static void selectUnitOfUpgradeCard(int x, int y)
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {

        if (isSelectedFloor) {

            isSelectedFloor = false;
            Log.v("selectUnit", "isSelectedFloor = " + isSelectedFloor);
        }
        int dx, dy;
        dx = Map.getFullTileX(Map.setOffX + x);
        dy = Map.getFullTileY(Map.setOffY + y);

        isSelectedTower = selectTower(dx, dy);

    }

    /**
     * A legal tile plays the menu sound and opens the choice grid; an illegal one starts the
     * not-allowed flash. Either way the tile is recorded first.
     */
    static boolean selectFloor(int dx, int dy) {

        slcFloorX = dx;
        slcFloorY = dy;

        boolean result;
        if (canPutDownTower(dx, dy)) {

            GCanvas.sound.playMusicFromSoundPool(R.raw.towermenu);
            removeNotPut();
            initPutTower();
            result = true;
        } else {
            initNotPut();
            result = false;
        }
        return result;
    }

    static boolean isSelected;
    static byte selectUnitIndex = -1;

    /**
     * With appoint set, only the appointed tower can be selected, and selecting it sets isSelected
     * for checkSelected.
     */
    static boolean selectTower(int dx, int dy) {

        for (int i = 0; i < Rank.tower.length; i++) {
            if (Rank.tower[i] == null)
                continue;
            if (Rank.tower[i].s.x != dx || Rank.tower[i].s.y != dy)
                continue;
            if (appoint != null) {
                if (appoint == null)
                    continue;
                if (Rank.tower[i].s.x != appoint[0]
                        || Rank.tower[i].s.y != appoint[1])
                    continue;
            }
            selectUnitIndex = (byte) i;
            Rank.tower[i].initSelect();
            if (appoint != null) {
                isSelected = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Clears the selection flag on the tower and the index; a missing or empty selection is
     * ignored.
     */
    static void selectUnitReleased() {
        if (selectUnitIndex == -1 || Rank.tower[selectUnitIndex] == null)
            return;
        Rank.tower[selectUnitIndex].isSelect = false;
        selectUnitIndex = -1;
    }

    /**
     * The tapped tile's cell is its offset from the grid origin in 40 px cells: tile (200, 180)
     * with origin (140, 160) gives column 1, row 0, cell 1.
     */
    private static void initPutTower() {
        putTowerArea = getPutTowerArea();
        slcFloorIndex = (slcFloorX - putTowerArea[0]) / towerIconOff
                + ((slcFloorY - putTowerArea[1]) / towerIconOff)
                * towerIconColMax;
        putTowerIndex = getPutTowerIndex(slcFloorIndex, soldierType,
                putTowerArea[0], putTowerArea[1]);
        iconScale = .1f;
    }

    /**
     * soldierType length counts the -1 entry. With length 4, w = 120, rows = 2, h = 80 and offH =
     * 60; the grid is centred on the tile and clamped inside the screen, keeping 40 px clear at
     * the bottom.
     */
    public static int[] getPutTowerArea() {
        int len = soldierType.length;
        int w = Math.min(len, towerIconColMax) * towerIconOff;
        int row = (len - 1) / towerIconColMax + 1;
        int h = row * towerIconOff;
        int offH = row / 2 * towerIconOff + towerIconOff / 2;
        int x = Tools.atArea(slcFloorX - (towerIconColMax * towerIconOff) / 2, 0, GCanvas.SCREEN_WIDTH
                - w);
        int y = Tools.atArea(slcFloorY - offH, 0, GCanvas.SCREEN_HEIGHT - h - 40);
        return new int[] {
                x, y, w, h
        };
    }

    /**
     * Needs at least one soldier before the -1 entry; otherwise it logs the length and draws
     * nothing.
     */
    private void drawPutTower() {
        if (!isSelectedFloor)
            return;

        if (soldierType.length <= 1) {
            System.out.println("drawPutTower soldierType error: len = "
                    + soldierType.length);
            return;
        }
        drawPutTowerArea(slcFloorIndex, putTowerIndex, putTowerArea[0],
                putTowerArea[1], Data.L_INTERFACE);
    }

    /**
     * Side of one grid cell in pixels.
     */
    static byte towerIconOff = 40;

    /**
     * Number of grid columns.
     */
    static byte towerIconColMax = 3;

    /**
     * Fills whole rows: (n / 3) * 3 + 3 cells. The tapped cell and cells after the last soldier
     * get -1, and the closing -1 entry is never copied. For soldierIndex {0, 3, 6, -1} and
     * slcIndex 1 the result is {0, -1, 3, 6, -1, -1}.
     */
    private static short[] getPutTowerIndex(int slcIndex,
            short[] soldierIndex, int x, int y) {
        int len = (soldierIndex.length / towerIconColMax) * towerIconColMax
                + towerIconColMax;
        short[] putTowerIndex = new short[len];
        int index = 0;
        for (int i = 0; i < putTowerIndex.length; i++) {
            if (i == slcIndex || index >= soldierIndex.length - 1) {
                putTowerIndex[i] = -1;
                continue;
            }
            putTowerIndex[i] = soldierIndex[index];
            index++;
        }
        return putTowerIndex;
    }

    /**
     * Each -1 cell draws the blinking floor marker at the tapped tile, not at its own cell. Icons
     * use grid row 1 when money is below the build price. iconScale goes 0.1, 0.3 ... 1.1, then
     * stays at 1.
     */
    private void drawPutTowerArea(int index, short[] putTowerIndex, int x,
            int y, int lev) {

        for (int i = 0; i < putTowerIndex.length; i++) {
            int offX = i % towerIconColMax * towerIconOff + towerIconOff / 2;
            int offY = i / towerIconColMax * towerIconOff + towerIconOff / 2;
            if (putTowerIndex[i] == -1) {
                Tools.addImage(Tools.D_RANK, 8, slcFloorX, slcFloorY,
                        GCanvas.gameTime / 3 % 2 == 0 ? 0 : 40, 0, 40, 40,
                        iconScale, iconScale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 999);
            } else {
                drawTowerIcon(
                        Rank.money >= Engine.soldier[putTowerIndex[i]].priceCreate,
                        Engine.soldier[putTowerIndex[i]].icon, x + offX, y
                                + offY, iconScale, lev,
                        Engine.soldier[putTowerIndex[i]].priceCreate);
            }
        }
        if (iconScale < 1.0f) {
            iconScale += .2;
        } else {
            iconScale = 1f;
        }
    }

    /**
     * Row 0 of the icon grid is the affordable look and row 1 the unaffordable one.
     */
    private void drawTowerIcon(boolean fullMoney, int icon, int x, int y,
            float scale, int layer, int money) {
        Tools.addGridImage(Tools.D_RANK, 25, x, y, 13, 2, icon, (fullMoney ? 0 : 1),
                scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, null);
    }

    // ///////////////////////////////////////////////
    // 塔逻辑
    // ///////////////////////////////////////////////

    static void createTower(int towerIndex, int type, byte st, int x, int y) {
        // Overwrites the slot, so the caller must pass a free index.
        tower[towerIndex] = new Tower(towerIndex);
        tower[towerIndex].initFromSoldier(Engine.soldier[type]);
        tower[towerIndex].init(st, x, y);
    }

    /**
     * pos holds x, y pairs; each tower is moved half a tile right and up and takes the next free
     * slot.
     */
    static void createSomeTower(int type, short[] pos) {
        int num = pos.length / 2;
        for (int i = 0; i < num; i++) {
            createTowerIndex = getEmptyTowerIndex();
            int x = pos[i * 2] + Map.tileWidth / 2;
            int y = pos[i * 2 + 1] - Map.tileHight / 2;
            createTower(createTowerIndex, type, Sprite.ST_STOP, x, y);
        }
    }

    /**
     * Snaps the point to a tile centre and returns the first tower standing exactly there, or -1.
     */
    static int getTower(int x, int y) {
        int fullTileX = Map.getFullTileX(x);
        int fullTileY = Map.getFullTileY(y);
        for (int i = 0; i < Rank.tower.length; i++) {
            if (Rank.tower[i] == null)
                continue;
            if (Rank.tower[i].s.x != fullTileX
                    || Rank.tower[i].s.y != fullTileY)
                continue;
            return i;
        }
        return -1;
    }

    /**
     * Refunds priceSell, starts the sell animation at the tower and frees its slot.
     */
    static void sellTower(int index) {
        GCanvas.sound.playMusicFromSoundPool(R.raw.sell);
        Rank.money += Rank.tower[index].priceSell;
        initTowerSell(tower[index].s.x, tower[index].s.y);
        tower[index] = null;
    }

    /**
     * Returns the first null slot, or -1 when all are taken.
     */
    static byte getEmptyTowerIndex() {
        for (int i = 0; i < Rank.tower.length; i++) {
            if (Rank.tower[i] == null)
                return (byte) i;
        }
        return -1;
    }

    static void removeTower(int index) {
        Rank.tower[index] = null;
    }

    /**
     * Charges the build price of the tower in createTowerIndex, clamping money at 0, and ends
     * creation mode and the build menu.
     */
    static void putTower()
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        Log.v("putTower", "tower = " + Rank.tower[createTowerIndex]);
        Rank.money -= Rank.tower[createTowerIndex].priceCreate;
        GCanvas.sound.playMusicFromSoundPool(R.raw.update);
        if (Rank.money < 0) {
            Rank.money = 0;
        }
        isCreateing = false;
        isSelectedFloor = false;
        Log.v("putTower", "isSelectedFloor = " + isSelectedFloor);
    }

    /**
     * A tile is legal when no other tower stands on it, it is off every path segment, it is not a
     * reserved bottom tile, and outside challenge mode it is outside the shop button area above
     * the home.
     */
    static boolean canPutDownTower(int x, int y) {
        if (!isNullTile(x, y))
            return false;
        if (!isNotEnemyPath(x, y))
            return false;
        if (!isCanPutPoint(x, y)) return false;
        if (!Engine.isChallengeMode() && !isNotStart(x, y)) return false;
        return true;
    }

    /**
     * Checks the last point of path 0, rejecting the 40x40 area at (x - 20, y - 60), the spot
     * where resetRankButton places the shop button.
     */
    private static boolean isNotStart(int x, int y) {
        short[][] pathLine = path[0];
        int aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
        int aimY = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
        return !Tools.inArea(new int[]{aimX - 20, aimY - 60, 40, 40 }, new int[] {
                x, y
        });
    }

    /**
     * Six reserved tile centres on row y 300, three at each side.
     */
    private static short[][] notPutPoint = {{20, 300}, {60, 300}, {100, 300},
                                            {460, 300}, {420, 300}, {380, 300}};

    private static boolean isCanPutPoint(int x, int y) {
        for (int i = 0; i < notPutPoint.length; i++) {
            if (x == notPutPoint[i][0] && y == notPutPoint[i][1]) return false;
        }
        return true;
    }

    /**
     * Each path segment's bounding box is widened by 1 px on every side, so a tile centre lying on
     * the segment falls inside and is refused; with no path every tile passes.
     */
    private static boolean isNotEnemyPath(int x, int y) {
        if (path == null) return true;
        int x1, y1, x2, y2, px, py, pw, ph;
        for (int i = 0; i < path.length; i++) {
            for (int j = 1; j < path[i].length; j++) {
                x1 = Map.getFullTileX(path[i][j - 1][0]);
                y1 = Map.getFullTileY(path[i][j - 1][1]);
                x2 = Map.getFullTileX(path[i][j][0]);
                y2 = Map.getFullTileY(path[i][j][1]);
                px = Math.min(x1, x2) - 1;
                py = Math.min(y1, y2) - 1;
                pw = Math.abs(x1 - x2) + 2;
                ph = Math.abs(y1 - y2) + 2;
                if (Tools.inArea(new int[] {px, py, pw, ph}, new int[] {x, y})) return false;
            }
        }
        return true;
    }

    /**
     * Skips the slot being created, so a tower being dragged does not block its own tile.
     */
    private static boolean isNullTile(int x, int y) {
        for (int i = 0; i < Rank.tower.length; i++) {
            if (i == createTowerIndex)
                continue;
            if (Rank.tower[i] == null)
                continue;
            if (Rank.tower[i].s.x != x || Rank.tower[i].s.y != y)
                continue;
            return false;
        }
        return true;
    }

    /**
     * Shop-placed towers also avoid living decks and every tower, including the one being created,
     * and must be above y 280.
     */
    private static boolean canPutTowerOfShop(int x, int y) {
        return canPutDownTower(x, y) && isNotDeck(x, y) && isNotTower(x, y) && y < 280;
    }

    /**
     * Compares a one-tile box around (x, y) with each living deck's box.
     */
    private static boolean isNotDeck(int x, int y) {
        boolean result = true;
        for (int i = 0; i < deck.length; i++) {
            if (deck[i].isDead()) continue;
            if (Tools.hit(x - Map.tileWidth / 2, y - Map.tileHight / 2, Map.tileWidth, Map.tileHight,
                    deck[i].x, deck[i].y - deck[i].h, deck[i].w, deck[i].h)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * True when no tower stands exactly on (x, y).
     */
    private static boolean isNotTower(int x, int y) {
        boolean result = true;
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] == null) continue;
            if (tower[i].s.x == x && tower[i].s.y == y) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Empty slots are skipped.
     */
    private void runTower()
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {

        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null) tower[i].run();
        }
    }

    private void drawTower() {
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] != null) {
                tower[i].paint();
            }
        }
    }

    // ///////////////////////////////////////////////
    // 怪物逻辑
    // ///////////////////////////////////////////////

    static void initEnemyWave() {
        // Releases the first two waves at once, or only wave 0 when there is one; with counts {8,
        // 6, 10}, enemyWave becomes 1, enemyNum 14 and enemies 0 to 13 are refreshed.
        if (Rank.enemyArray.length < 2) {
            enemyWave = Rank.enemyArray.length - 1;
        } else {
            enemyWave = 1;
        }
        enemyMin = 10;
        enemyMax = enemyNum = Rank.getEnemyNum(enemyWave);
        for (int i = 0; i <= enemyWave; i++) {
            refreshEnemy(i);
        }
    }

    /**
     * Total enemies in waves 0 through wave inclusive.
     */
    static int getEnemyNum(int wave) {
        int num = 0;
        for (int i = 0; i <= wave; i++) {
            num += Rank.enemyArray[i][EMT_NUM];
        }
        return num;
    }

    /**
     * Once enemyNum is at or below enemyMin, the next wave is released, its size is added, and
     * enemyMin becomes that wave's size; continuing the example, at enemyNum 10 wave 2 adds 10 and
     * enemyMin becomes 10. It stops after the last wave.
     */
    static void checkRefreshEnemy() {
        if (Rank.enemyArray == null)
            return;
        if (enemyWave >= Rank.enemyArray.length - 1)
            return;
        if (enemyNum <= enemyMin) {
            enemyWave++;
            enemyNum += Rank.enemyArray[enemyWave][EMT_NUM];
            enemyMin = getEnemyMin(enemyWave);
            refreshEnemy(enemyWave);
        }
    }

    /**
     * Marks the contiguous block of enemies belonging to wave, starting after all earlier waves.
     */
    static void refreshEnemy(int wave) {
        int start = 0, end;

        for (int i = 0; i < wave; i++) {
            start += Rank.enemyArray[i][EMT_NUM];
        }
        end = start + Rank.enemyArray[wave][EMT_NUM];
        for (int i = start; i < end; i++) {
            Rank.enemy[i].refresh = true;
        }
    }

    /**
     * A single-wave level returns 0, so no further release can trigger.
     */
    static int getEnemyMin(int wave) {
        int len = 0;
        if (Rank.enemyArray.length >= 2) {
            len = Rank.enemyArray[wave][EMT_NUM];
        }
        return len;
    }

    /**
     * Marks the wave's block of enemies ready, using the same offsets as refreshEnemy.
     */
    static void setAtStart(int wave) {
        int start = getStart(wave);
        int end = start + Rank.enemyArray[wave][EMT_NUM];
        for (int i = start; i < end; i++) {
            Rank.enemy[i].ready = true;
        }
    }

    /**
     * Number of enemies in all waves before wave, which is the first index of that wave's block.
     */
    static int getStart(int wave) {
        int start = 0;
        for (int i = 0; i < wave; i++) {
            start += Rank.enemyArray[i][EMT_NUM];
        }
        return start;
    }

    /**
     * Releases waves before running enemies, so a wave freed this frame moves this frame.
     */
    private void runEnemy()
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        checkRefreshEnemy();
        if (Rank.enemy != null) {
            for (int i = 0; i < Rank.enemy.length; i++) {
                Rank.enemy[i].run();
            }
            showEnemy();
        }
    }

    /**
     * Clears showEnemy once every enemy has started moving.
     */
    private void showEnemy() {
        if (showEnemy && showEnemyOver()) {
            showEnemy = false;
        }
    }

    /**
     * Returns false on the first enemy not in ST_MOVE.
     */
    private boolean showEnemyOver() {
        boolean result;
        for (int i = 0; i < Rank.enemy.length; i++) {
            if (Rank.enemy[i].s.curStatus != Sprite.ST_MOVE) {
                result = false;
                return result;
            }
        }
        result = true;
        return result;
    }

    private void drawEnemy() {
        if (Rank.enemy != null) {
            for (int i = 0; i < Rank.enemy.length; i++) {
                Rank.enemy[i].paint();
            }
        }
    }

    /**
     * pos holds x, y pairs; each point is shifted 20 px right and 20 px up, so {0, 40} becomes
     * (20, 20).
     */
    static void setPath(int id, short[] pos) {
        Rank.path[id] = new short[pos.length / 2][2];
        for (int i = 0; i < Rank.path[id].length; i++) {
            Rank.path[id][i][0] = (short) (pos[i * 2] + 20);
            Rank.path[id][i][1] = (short) (pos[i * 2 + 1] - 20);
        }
    }

    /**
     * Tools.nextInt(1) chooses between two half-size groups of random types and one full-size
     * group. The count is always even, so the halves are exact: wave 12 gives 14 enemies, two
     * groups of 7. Even waves use path 0 and odd waves path 1.
     */
    public static void addEndLessEnemyData() {
        int temp = Tools.nextInt(1);
        byte[][] team;
        int len = enemyID.length - 1;
        int num = getEndLessNum();
        if (temp == 0) {
            team = new byte[][]{new byte[]{(byte) Tools.nextInt(len), (byte) (num / 2)}
                    , new byte[]{(byte) Tools.nextInt(len), (byte) (num / 2)}};

        } else {
            team = new byte[][]{new byte[]{(byte) Tools.nextInt(len), (byte) num}};
        }
        for (int i = 0; i < team.length; i++) {
            vEnemyData.addElement(new byte[] {team[i][EMT_ID], team[i][EMT_NUM], (byte) (curWave % 2 == 0 ? 0 : 1)});
        }
    }

    /**
     * (curWave / 5) * 2 + 10, capped at 100: waves 0 to 4 give 10, 5 to 9 give 12.
     */
    public static int getEndLessNum() {
        return Math.min(100, (curWave / 5) * 2 + 10);
    }

    /**
     * Values are stored as bytes, so id, num and pathID must fit in a byte.
     */
    public static void addEnemy(int id, int num, int pathID) {
        vEnemyData.addElement(new byte[] {(byte) id, (byte) num, (byte) pathID});
    }

    /**
     * Pending wave rows; createEnemy turns them into enemies and then empties the queue.
     */
    private static Vector<byte[]> vEnemyData = new Vector<byte[]>();

    /**
     * Enemies are laid out in queue order, each row's block following the previous one. Each enemy
     * is pushed back against its facing by GAP * j + 8 with j counted over all enemies, so later
     * groups wait further back, and the shifted coordinate becomes its base. Boss or general
     * enemies turn on the reminder of card 2.
     */
    static void createEnemy() {
        Tools.freeTranImage();
        if (vEnemyData.size() == 0) {
            System.out.println("没有敌人数据");
            return;
        }
        byte[] dat;
        byte emy_id, emy_num, emy_path;
        boolean hasBoss = false;
        int len = 0;
        for (int i = 0; i < vEnemyData.size(); i++) {
            len += vEnemyData.elementAt(i)[EMT_NUM];
        }
        Rank.enemy = new EnemyTD[len];
        int start = 0, end = 0;
        for (int i = 0; i < vEnemyData.size(); i++) {
            dat = vEnemyData.elementAt(i);
            emy_id = dat[EMT_ID];
            emy_num = dat[EMT_NUM];
            emy_path = dat[EMT_PATH];
            end += emy_num;
            if (i > 0) {
                start += vEnemyData.elementAt(i - 1)[EMT_NUM];
            }
            for (int j = start; j < end; j++) {
                Rank.enemy[j] = new EnemyTD();
                short id = Rank.enemyID[emy_id];
                short imageIndex = (short) Integer.parseInt(Rank.image[emy_id]);
                String name = Rank.enemyNames[emy_id];
                Rank.enemy[j].init(id, imageIndex, emy_path, name, j, i);
                if (Rank.enemy[j].isUnique || Rank.enemy[j].isGeneral) hasBoss = true;
                // 按朝向把同一批怪物依次排开
                switch (Rank.enemy[j].s.dir) {
                    case Sprite.DIR_UP: {
                        Rank.enemy[j].s.y += EnemyTD.GAP * j + 8;
                        Rank.enemy[j].base = Rank.enemy[j].s.y;
                        break;
                    }
                    case Sprite.DIR_RIGHT: {
                        Rank.enemy[j].s.x -= EnemyTD.GAP * j + 8;
                        Rank.enemy[j].base = Rank.enemy[j].s.x;
                        break;
                    }
                    case Sprite.DIR_DOWN: {
                        Rank.enemy[j].s.y -= EnemyTD.GAP * j + 8;
                        Rank.enemy[j].base = Rank.enemy[j].s.y;
                        break;
                    }
                    case Sprite.DIR_LEFT: {
                        Rank.enemy[j].s.x += EnemyTD.GAP * j + 8;
                        Rank.enemy[j].base = Rank.enemy[j].s.x;
                        break;
                    }
                    default:
                        break;
                }
                baseMoney += Rank.enemy[j].getMoney;
            }
        }
        Engine.cards[2].isRemind = hasBoss;
        enemyArray = new byte[vEnemyData.size()][3];
        vEnemyData.copyInto(enemyArray);
        initEnemyWave();
        vEnemyData.removeAllElements();
        initEnemySort();
    }

    /**
     * Draws the bottom panel, the money count and the buttons, then the panel card slots 45 px
     * apart from x 130 for all but the last three cards.
     */
    private void drawRankUI() {
        int drawLevel = 3000;
        Tools.addImage(Tools.D_RANK, 11, 0, 320, Tools.LEFT_BOTTOM, Tools.TRANS_NONE, drawLevel);
        Tools.addNum(Rank.money, Tools.D_RANK, 0, 73, 305, 10, 0, Tools.HCENTER_VCENTER, drawLevel);
        UI.drawButton(drawLevel);

        if (Engine.cards == null) {
            try {
                throw new GameException("卡片数据异常");
            } catch (GameException e) {
                e.printStackTrace();
            }
        } else {
            for (int i = 0; i < Engine.cards.length - 3; i++) {
                drawCardOfPanel(i, 130 + i * 45, 280, drawLevel);
            }
        }
    }

    /**
     * Unacquired cards leave an empty slot; acquired ones show their icon and count.
     */
    private void drawCardOfPanel(int index, int x, int y, int layer) {
        Card card = Engine.cards[index];
        if (!card.isAcquire)
            return;
        Tools.addGridImage(Tools.D_RANK, 31, x + 20, y + 40 + 8, 5, 1, card.icon, 0,
                Tools.HCENTER_BOTTOM, Tools.TRANS_NONE, layer);
        Tools.addNum(card.num, Tools.D_RANK, 2, x + 39, y + 39, 10, 0, Tools.RIGHT_BOTTOM, layer);
    }

    /**
     * Card 0 is flagged while money is under 500, card 2 while any general or flying enemy exists,
     * and every other card never.
     */
    private boolean isCardRemind(int i) {
        boolean result = true;
        switch (i) {
            case 0: {
                if (Rank.money >= 500) {
                    result = false;
                }
                break;
            }
            case 2: {
                for (int j = 0; j < Rank.enemy.length; j++) {
                    if (Rank.enemy[j].isGeneral || Rank.enemy[j].isFly) {
                        return result;
                    }
                }
                result = false;
                break;
            }
            default: {
                result = false;
                break;
            }
        }
        return result;
    }

    // ////////////////////////////////////////////////////
    // 地图逻辑
    // ////////////////////////////////////////////////////

    static int adjustX = Map.screenWidth / 2;
    /**
     * adjustX and adjustY are half the screen, so the camera centres on posX, posY.
     */
    static int adjustY = Map.screenHeight / 2;
    static byte SCEEN_MOVE = 32;
    static int posX, posY;

    /**
     * Centres the camera on posX, posY, clamped to the map; a map narrower or shorter than the
     * screen gets a negative, centring offset.
     */
    public static void adjustScreen() {
        Map.setOffX = (short) (posX - adjustX);
        Map.setOffX = (short) Math.max(Map.setOffX, 0);
        if (Map.mapW >= Map.screenWidth) {
            Map.setOffX = (short) Math.min(Map.setOffX, Map.mapW - Map.screenWidth);
        } else {
            Map.setOffX = (Map.mapW - Map.screenWidth) / 2;
        }

        Map.setOffY = (short) (posY - adjustY);
        Map.setOffY = (short) Math.max(Map.setOffY, 0);
        if (Map.mapH >= Map.screenHeight) {
            Map.setOffY = (short) Math.min(Map.setOffY, Map.mapH - Map.screenHeight);
        } else {
            Map.setOffY = (Map.mapH - Map.screenHeight) / 2;
        }
    }

    /**
     * Moves the camera 32 px per frame toward its target and snaps once within 32: a 200 px move
     * goes 32, 64 ... 192, then 200 on the seventh frame. Reaching the target completes the
     * pending script event.
     */
    public void moveSrceen() {
        if (!isMoveScreen)
            return;

        if (Math.abs(posX - Map.setOffX - adjustX) > SCEEN_MOVE) {
            if (posX - Map.setOffX - adjustX >= SCEEN_MOVE) {
                Map.setOffX += SCEEN_MOVE;
            } else {
                Map.setOffX -= SCEEN_MOVE;
            }
        } else {
            Map.setOffX = (short) (posX - adjustX);
        }
        Map.setOffX = (short) Math.max(Map.setOffX, 0);
        if (Map.mapW >= Map.screenWidth) {
            Map.setOffX = (short) Math.min(Map.setOffX, Map.mapW - Map.screenWidth);
        } else {
            Map.setOffX = (Map.mapW - Map.screenWidth) / 2;
        }

        if (Math.abs(posY - Map.setOffY - adjustY) > SCEEN_MOVE) {
            if (posY - Map.setOffY - adjustY >= SCEEN_MOVE) {
                Map.setOffY += SCEEN_MOVE;
            } else {
                Map.setOffY -= SCEEN_MOVE;
            }
        } else {
            Map.setOffY = (short) (posY - adjustY);
        }
        Map.setOffY = (short) Math.max(Map.setOffY, 0);
        if (Map.mapH >= Map.screenHeight) {
            Map.setOffY = (short) Math.min(Map.setOffY, Map.mapH - Map.screenHeight);
        } else {
            Map.setOffY = (Map.mapH - Map.screenHeight) / 2;
        }
        if (isMoveScreen && checkMoveScreen()) {
            isMoveScreen = false;

            finish();
        }

    }

    /**
     * Computes the same clamped target as moveSrceen and reports whether the camera is on it.
     */
    public boolean checkMoveScreen() {
        boolean result = false;
        int tempx = (short) (posX - adjustX);
        tempx = (short) Math.max(tempx, 0);
        if (Map.mapW >= Map.screenWidth) {
            tempx = (short) Math.min(tempx, Map.mapW - Map.screenWidth);
        } else {
            tempx = (short) (Map.mapW - Map.screenWidth) / 2;
        }
        int tempy = (short) (posY - adjustY);
        tempy = (short) Math.max(tempy, 0);
        if (Map.mapH > Map.screenHeight) {
            tempy = (short) Math.min(tempy, Map.mapH - Map.screenHeight);
        } else {
            tempy = (Map.mapH - Map.screenHeight) / 2;
        }
        if (Map.setOffX == tempx && Map.setOffY == tempy) {
            result = true;
        }
        return result;
    }

    // ///////////////////////////////////////////////
    // 特殊逻辑
    // ///////////////////////////////////////////////

    static void createAndPutNewTower(int x, int y)
            throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {

        // UI decides whether the tap chose an affordable tower; only then is the tower built on
        // the selected tile and paid for through putTower.
        if (!UI.decideCreateTowerRealsed(Map.setOffX + x, Map.setOffY + y)) {
            return;
        }

        createTowerIndex = getEmptyTowerIndex();
        Effect.addEffect(slcFloorX, slcFloorY, 18, 0, 0);
        Effect.addEffect(slcFloorX, slcFloorY, 19, 0, Data.L_EFECT);
        createTower(createTowerIndex, createTowerType, Sprite.ST_STOP, slcFloorX,
                slcFloorY);
        putTower();
    }

    /**
     * Flag that init resets to false.
     */
    static boolean rankEnd;

    // 关卡成功逻辑

    static void rankEnd() throws IllegalArgumentException, SecurityException,
            IllegalAccessException, NoSuchFieldException {
        // Drops the selection, plays the win music, records scores and unlocks, then opens the win
        // panel.
        selectUnitIndex = -1;
        Sound.playmusic(R.raw.win, false);
        addAward();
        initWinPass();
    }

    /**
     * Keeps the better of this run's stars and the stored best.
     */
    private static int getHighScore(int gamerank) {
        return Rank.curScore > highScore[gamerank] ? Rank.curScore
                : highScore[gamerank];
    }

    /**
     * Returns the 1-based number of the first rank with no stars; from index 23 on, a scored rank
     * returns 21; 0 means every rank has stars.
     */
    public static byte getOpenRank() {
        for (int i = 0; i < highScore.length; i++) {
            if (highScore[i] == 0)
                return (byte) (i + 1);
            if (i == 23 || i == 24) return 21;
        }
        return 0;
    }

    /**
     * The order matters: this run's stars feed the best score, the best scores feed the total, and
     * the total decides boss unlocks before the record is written. A deck-clear flag, once true,
     * stays true.
     */
    private static void addAward() {
        awardEquip_perfect = -1;
        curScore = getScore();

        highScore[Engine.gameRank] = getHighScore(Engine.gameRank);

        allScore = getAllScore();

        if (!clearDeck[Engine.gameRank]) {
            clearDeck[Engine.gameRank] = curDeck >= deckMax;
        }
        openRank();
        openBossRank(allScore);
        Record.writeDB();
    }

    /**
     * Sums best scores over unlocked ranks only.
     */
    private static int getAllScore() {
        int score = 0;
        for (int i = 0; i < rankLock.length; i++) {
            if (rankLock[i]) score += highScore[i];
        }
        return score;
    }

    /**
     * Only risk mode unlocks the ranks listed in unlocked_rank, with their seasons.
     */
    private static void openRank() {
        // 解锁关卡
        if (Engine.isRiskMode()) {
            for (int i = 0; i < unlocked_rank.length; i++) {
                rankLock[unlocked_rank[i]] = true;
                openSeason(unlocked_rank[i]);
                System.out.println("关卡解锁 >> rank = " + unlocked_rank[i]);
            }
        }
    }

    /**
     * Unlocks the season that contains gameRank.
     */
    private static void openSeason(int gameRank) {
        int season = Engine.getSeasonIndex(gameRank);
        Engine.seasonLock[season] = true;
        System.out.println("季节解锁 >> season = " + season);
    }

    /**
     * Every 9 stars in total unlock one more boss rank: 20 stars unlocks Engine.getGameRank(4, 0)
     * and Engine.getGameRank(4, 1). It stops at the first rank beyond the lock array.
     */
    private static void openBossRank(int allScore) {
        for (int i = 9; i <= allScore; i += 9) {
            int rank = Engine.getGameRank(4, (i / 9) - 1);
            if (rank >= Rank.rankLock.length) {
                System.out.println("openBossRank error! rank = " + rank + ", rank len = " + Rank.rankLock.length);
                break;
            }
            if (!Rank.rankLock[rank]) {
                Rank.rankLock[rank] = true;
                System.out.println("BOSS关解锁 >> rank = " + rank);
            }
        }
    }

    // ///////////////////////////////////////////////
    // 设置关卡中单位状态
    // ///////////////////////////////////////////////

    private static void initNotPut() {
        // Nine frames of red-cross flashing.
        notPutIndex = 9;
    }

    /**
     * Hides the red cross at once.
     */
    private static void removeNotPut() {
        notPutIndex = 0;
    }

    /**
     * Shows the red cross two of every three 3-tick spans while the countdown lasts.
     */
    private void drawNotPut() {
        if (notPutIndex > 0 && GCanvas.gameTime / 3 % 3 != 0) {
            Tools.addImage(Tools.D_RANK, 22, slcFloorX, slcFloorY, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, 2000);
        }
        if (notPutIndex > 0) {
            notPutIndex--;
        }
    }

    // ///////////////////////////////////////////////
    // 星级逻辑
    // ///////////////////////////////////////////////

    static int curScore;
    /**
     * allScore is the star total from getAllScore, used for boss unlocks.
     */
    static int allScore;
    static final byte WAVE_MAX = 2;

    /**
     * Stars are the highest threshold curHomeHp still meets. Normally the thresholds are {0, 1,
     * max/2, max}: max 10 and HP 6 give {0, 1, 5, 10} and 2 stars. In challenge mode max/10 and
     * max/5 replace them, so 300 with 45 left gives 2.
     */
    private static int getScore() {
        int[] value;
        if (Engine.isChallengeMode()) {
            value = new int[]{0, 1, homeHpMax / 10, homeHpMax / 5};
        } else {
            value = new int[]{0, 1, homeHpMax / 2, homeHpMax};
        }
        int i;
        for (i = value.length - 1; i >= 0; i--) {
            if (curHomeHp >= value[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * A pending danger request wins and is consumed; otherwise rankMusic picks one of six tracks,
     * and a negative value plays nothing.
     */
    public static void playRankMusic() {
        if (playDanggerMusic) {
            Sound.playmusic(R.raw.bgm_danger, true);
            playDanggerMusic = false;
        } else if (Rank.rankMusic >= 0) {
            int[] bgmList = {
                        R.raw.bgm_open, R.raw.bgm_01, R.raw.bgm_02, R.raw.bgm_03,
                        R.raw.bgm_04, R.raw.bgm_chooserank
            };
            Sound.playmusic(bgmList[rankMusic], true);
        }
    }

    // ///////////////////////////////////////////////

    public void init() throws IOException {

        // Builds the map, loads images unless the level is restarting, allocates 96 tower slots
        // and resets the level flags. deck must already be set, since its length is read.
        // Challenge mode opens with the time-bar intro, other modes with the rank intro; both
        // chain into GO.
        Engine.map.createMap(mapDat, decDat);

        if (!Engine.restart) {
            initRankEXRes();
            initSpriteRes();
            initBulletRes();
        }

        tower = new Tower[96];
        soldierTypeNum = getSoldierNum();
        Map.weatherId = weather;

        rankEnd = false;
        relievePause();
        GCanvas.clearSystemEvent();
        if (soldierTypeNum > 0) {
            Rank.initRankButton();
        }
        gameSpeed = 1;

        baseMoney = money;
        running = false;
        rankEnd = false;
        pause = false;
        isCheckCreated = false;
        showEnemy = false;
        isMoveScreen = false;
        isCreateing = false;
        isDraggingSkill = false;
        isGesture = false;
        isCheckCreated = false;
        isDrawLabel = false;

        isSelected = false;
        isSelectedFloor = false;
        appoint = null;

        playDanggerMusic = false;

        focus = 0;
        focusType = FT_NULL;

        initDeckNum(deck.length);

        Rank.playRankMusic();

        loadRankSound();

        if (Engine.isChallengeMode()) {
            initShowTimeBar();
        } else {
            initShowRank();
        }

    }

    /**
     * The card-reveal sound is loaded only if some card is still unacquired; the pickup sound is
     * always loaded.
     */
    private void loadRankSound() {
        for (int i = 0; i < Engine.cards.length; i++) {
            if (!Engine.cards[i].isAcquire) {
                Sound.loadSoundPoolRes(R.raw.showcard);
                break;
            }
        }
        Sound.loadSoundPoolRes(R.raw.pickup);
    }

    /**
     * Opens the fail panel directly.
     */
    private void initTestSystem() throws IOException {
        initFailPass();
    }

    private void initRankEXRes() throws IOException {
    }

    /**
     * Collects button ids, with the shop button only outside challenge mode, into one short array
     * for UI.initButton.
     */
    public static void initRankButton() {
        Vector<int[]> buttonVector = new Vector<int[]>();
        buttonVector.addElement(new int[] {
            Data.B_RANK_MIDMENU, Data.B_RANK_SPEED, Data.B_RANK_STOP, Data.B_RANK_SHOP2, Data.B_RANK_CARDPANEL
        });
        if (!Engine.isChallengeMode()) {
            buttonVector.addElement(new int[] {
                Data.B_RANK_SHOP
            });
        }
        int buttonlength = 0;
        for (int i = 0; i < buttonVector.size(); i++) {
            int[] dat = buttonVector.elementAt(i);
            buttonlength += dat.length;
        }
        int index = 0;
        short[] buttonarray = new short[buttonlength];
        for (int i = 0; i < buttonVector.size(); i++) {
            int[] dat = buttonVector.elementAt(i);
            for (int j = 0; j < dat.length; j++) {
                buttonarray[index] = (short) dat[j];
                index++;
            }
        }
        UI.initButton(buttonarray);
    }

    /**
     * Moves the shop button to 20 px left of and 60 px above the home tile and rebuilds the full
     * button set; challenge mode keeps its buttons.
     */
    public static void resetRankButton() {
        if (!Engine.isChallengeMode()) {
            short[][] pathLine = path[0];
            int x = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
            int y = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
            Data.buttonData[Data.B_RANK_SHOP][0] = (short) (x - 20);
            Data.buttonData[Data.B_RANK_SHOP][1] = (short) (y - 60);
            UI.initButton(new short[] {
                    Data.B_RANK_MIDMENU, Data.B_RANK_SPEED, Data.B_RANK_STOP, Data.B_RANK_SHOP, Data.B_RANK_SHOP2,
                    Data.B_RANK_CARDPANEL
            });
        }
    }

    /**
     * Counts real soldier ids, so the closing -1 is excluded.
     */
    private int getSoldierNum() {
        int num = 0;
        initSoldierType();
        for (int i = 0; i < Rank.soldierType.length; i++) {
            if (Rank.soldierType[i] != -1) {
                num++;
            }
        }
        Log.v("getSoldierNum", "num = " + num);
        return num;
    }

    /**
     * Only every third entry of soldierActivateStatus is inspected, and its index is used as the
     * soldier id; the list always ends with -1.
     */
    private void initSoldierType() {
        Vector<Short> v = new Vector<Short>();
        for (short i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
            if (Engine.soldierActivateStatus[i] == 1) {
                v.addElement(i);
            }
        }
        v.addElement((short) -1);
        Rank.soldierType = new short[v.size()];
        for (int i = 0; i < Rank.soldierType.length; i++) {
            Rank.soldierType[i] = v.elementAt(i);
        }
    }

    /**
     * Collects sprite names as strings without duplicates: the tower-card and start modes, one per
     * card from 51, the modes of active soldiers and of soldiers that decks can drop, and enemy
     * images. All are loaded into D_SPRITE in one call.
     */
    private void initSpriteRes() throws IOException {
        Vector<String> v = new Vector<String>();
        v.addElement("" + USETOWER_MODE);
        v.addElement("" + STARTMODE);
        int i;
        for (i = 0; i < Engine.cards.length; i++) {
            v.addElement((i + 51) + "");
        }
        for (i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
            if (Engine.soldierActivateStatus[i] == 0) continue;
            String modle = "" + Engine.soldier[i].mode;
            if (!v.contains(modle)) v.addElement(modle);
        }
        for (i = 0; i < deck.length; i++) {
            ArrayList<Integer> dropList = deck[i].getDropList();
            for (int j = 0; j < dropList.size(); j++) {
                String modle = "" + Engine.soldier[dropList.get(j)].mode;
                if (!v.contains(modle)) v.addElement(modle);
            }
        }
        for (i = 0; i < image.length; i++) {
            String modle = "" + image[i];
            if (!v.contains(modle)) v.addElement(modle);
        }
        String[] str = new String[v.size()];
        v.copyInto(str);
        Tools.loadImages(Tools.D_SPRITE, str);
    }

    /**
     * Each bullet uses three consecutive image indexes from its imgIndex; those for the tower-card
     * soldier, active soldiers and deck drops are loaded without duplicates.
     */
    static void initBulletRes() throws IOException {

        Vector<String> v = new Vector<String>();
        int biuIndex = Engine.soldier[USETOWER_TYPE].biuIndex;
        int img = Engine.bullet[biuIndex].imgIndex;
        int i, j, k;
        for (i = img; i < img + 3; i++) {
            if (!v.contains(i + "")) {
                v.addElement(i + "");
            }
        }

        for (i = 0; i < Engine.soldierActivateStatus.length; i += 3) {
            if (Engine.soldierActivateStatus[i] == 0)
                continue;
            biuIndex = Engine.soldier[i].biuIndex;
            for (int j2 = 0; j2 < 3; j2++) {
                String modle = "" + (Engine.bullet[biuIndex].imgIndex + j2);
                if (!v.contains(modle)) {
                    v.addElement(modle);
                }
            }
        }
        for (i = 0; i < deck.length; i++) {
            ArrayList<Integer> dropList = deck[i].getDropList();
            for (j = 0; j < dropList.size(); j++) {
                biuIndex = Engine.soldier[dropList.get(j)].biuIndex;
                img = Engine.bullet[biuIndex].imgIndex;
                for (k = img; k < img + 3; k++) {
                    if (!v.contains(k + "")) {
                        v.addElement(k + "");
                    }
                }
            }
        }
        String[] str = new String[v.size()];
        v.copyInto(str);
        Tools.loadImages(Tools.D_BULLET, str);
    }

    /**
     * Turns every tower that faces elsewhere to face down and stops it, leaving towers already
     * facing down as they were.
     */
    private void resetTowerDir() {
        for (int i = 0; i < tower.length; i++) {
            if (tower[i] == null)
                continue;
            if (tower[i].s.dir != Sprite.DIR_DOWN) {
                tower[i].s.setStatus(Sprite.ST_STOP);
                tower[i].s.dir = Sprite.DIR_DOWN;
            }
        }
    }

    /**
     * Stores the script event and path index that finish later reports.
     */
    static void sender(Event e, short path) {
        event = e;
        pathIndex = path;
    }

    /**
     * Does nothing without an event; the event is cleared after reporting, so each registration
     * completes once.
     */
    static void finish() {
        if (event == null)
            return;
        event.setEnd(Rank.pathIndex);
        Rank.event = null;
    }

    /**
     * Only while running; once every enemy is dead, towers turn down and the script event
     * completes. An empty enemy array passes at once.
     */
    void checkWaveOver() {
        if (!running)
            return;
        if (Rank.enemy == null)
            return;
        for (int i = 0; i < Rank.enemy.length; i++) {
            if (!Rank.enemy[i].isDead())
                return;
        }
        resetTowerDir();
        finish();
        running = false;
    }

    // ///////////////////////////////////////////////
    // 路径逻辑
    // ///////////////////////////////////////////////

    static void initMoveData(short[] pathID) {
        // Every route starts at its path's first point, and all three shadow entries copy its
        // direction, x and y.
        moveData = new short[pathID.length][5];
        moveShandowData = new short[pathID.length][3][3];
        for (int i = 0; i < moveData.length; i++) {
            moveData[i][0] = pathID[i];
            resetMoveData(i);
        }
        for (int i = 0; i < moveShandowData.length; i++) {
            for (int j = 0; j < moveShandowData[i].length; j++) {
                moveShandowData[i][j][0] = moveData[i][2];
                moveShandowData[i][j][1] = moveData[i][3];
                moveShandowData[i][j][2] = moveData[i][4];
            }
        }
    }

    /**
     * Puts route i back on point 0 at the path start.
     */
    static void resetMoveData(int i) {
        moveData[i][1] = 0;
        moveData[i][3] = path[moveData[i][0]][0][0];
        moveData[i][4] = path[moveData[i][0]][0][1];
        getNextDir(i);
    }

    // 根据当前路径点与下一点求方向，到达终点时为-1
    private static void getNextDir(int i) {
        // Only axis-aligned steps set a direction; a step that changes both x and y leaves the
        // previous value.
        int curPoint = moveData[i][1];
        int pathID = moveData[i][0];
        if (curPoint >= path[pathID].length - 1) {
            moveData[i][2] = -1;
        } else {
            int ox = path[pathID][curPoint][0];
            int oy = path[pathID][curPoint][1];
            int ox1 = path[pathID][curPoint + 1][0];
            int oy1 = path[pathID][curPoint + 1][1];
            if (ox == ox1) {
                moveData[i][2] = oy1 > oy ? Sprite.DIR_DOWN : Sprite.DIR_UP;
            } else if (oy == oy1) {
                moveData[i][2] = ox1 > ox ? Sprite.DIR_RIGHT : Sprite.DIR_LEFT;
            }
        }
    }

    /**
     * Takes the direction of the first segment of path 0 and plays the start effect at the first
     * tile rotated by (dir * 90 + 180) % 360.
     */
    public static void showStart() {
        int aimX = Map.getFullTileX(path[0][0][0]);
        int aimY = Map.getFullTileY(path[0][0][1]);
        int ox = path[0][0][0];
        int oy = path[0][0][1];
        int ox1 = path[0][1][0];
        int oy1 = path[0][1][1];
        byte dir = Sprite.DIR_UP;
        if (ox == ox1) {
            if (oy1 > oy) {
                dir = Sprite.DIR_DOWN;
            } else {
                dir = Sprite.DIR_UP;
            }
        } else if (oy == oy1) {
            if (ox1 > ox) {
                dir = Sprite.DIR_RIGHT;
            } else {
                dir = Sprite.DIR_LEFT;
            }
        }
        Effect.addEffect(aimX, aimY, 23, (dir * 90 + 180) % 360, 0, 0, 1000);
    }

    // ///////////////////////////////////////////////
    // 计时条（挑战模式）
    // ///////////////////////////////////////////////

    public void initShowTimeBar() throws IOException {
        // Step 1 makes the skew-in take twice as long as the other banners.
        showTimeBarIndex = 0;
        initMenuEffect(GCanvas.SYS_SHOWTIMEBAR, GCanvas.SYS_GO, 1, true);
    }

    /**
     * The banner is scaled and faded only for the first ten frames; frame 11 shakes the screen.
     */
    private void drawShowTimeBar(float[] skew, int layer) {
        int y = 25;
        int alf = 0;
        float scale = 0;
        if (skew[0] == 0 && menuIndex == 20) {
            GCanvas.sound.playMusicFromSoundPool(R.raw.readygo);
        }
        if (menuIndex <= 10) {
            scale = Math.abs(menuSkew) * .25f;
            alf = Tools.ALPHA[(menuSkewMax - Math.abs(menuSkew)) * 2];
        }
        int[] degrees = null;
        if (menuIndex == 11) {
            Engine.shakeTime = 4;
        }
        Tools.addImage(Tools.D_CHOOSEBOSS, 7, 208, y, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees, null);
        Tools.addNum(curHomeHp, Tools.D_CHOOSEBOSS, 8, 272, y, 11, 0, alf, scale, scale, Tools.HCENTER_VCENTER, layer, degrees, null);
        if (menuIndex > 15 && showTimeBarIndex < 10) {
            showTimeBarIndex++;
        }
    }

    /**
     * Outside the intro, challenge mode draws the timer with the remaining home HP.
     */
    public void drawTimeBar() {
        if (Engine.isChallengeMode() && GCanvas.getSystemEvent() != GCanvas.SYS_SHOWTIMEBAR) {
            int y = 25;
            int layer = Data.L_INTERFACE;
            int alf = 0;
            int scale = 0;
            int[] degrees = null;
            Tools.addImage(Tools.D_CHOOSEBOSS, 7, 208, y, alf, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees, null);
            Tools.addNum(curHomeHp, Tools.D_CHOOSEBOSS, 8, 272, y, 11, 0, alf, scale, scale, Tools.HCENTER_VCENTER, layer, degrees, null);
        }
    }

    // ///////////////////////////////////////////////
    // 起点与主城
    // ///////////////////////////////////////////////

    static void initStartSprite() {
        // The start sprite sits on the first tile of path 0 and stays hidden until the first wave
        // starts.
        System.out.println("Rank.initStartSprite");
        short[][] pathLine = path[0];
        int x = Map.getFullTileX(pathLine[0][0]);
        int y = Map.getFullTileX(pathLine[0][1]);
        start = new Sprite(STARTMODE);
        start.x = x;
        start.y = y;
        start.visible = false;
    }

    /**
     * Plays the cry on attack frame 7 or rush frame 5; the script event completes when either
     * animation ends while runStart is set.
     */
    static void runStart() {
        if (start.curStatus == Sprite.ST_ATTACK && start.index == 7 || start.curStatus == Sprite.ST_RUSH && start.index == 5) {
            GCanvas.sound.playMusicFromSoundPool(R.raw.ah);
        }
        if (runStart && (start.endThisState(Sprite.ST_ATTACK, (byte) 8) || start.endThisState(Sprite.ST_RUSH, (byte) 9))) {
            runStart = false;
            finish();
        }
    }

    /**
     * Challenge mode has no start animation and completes at once; otherwise the first call
     * reveals the sprite with its attack animation and later calls use the rush animation.
     */
    static void startBeginRun() {
        if (Engine.isChallengeMode()) {
            finish();
        } else {
            runStart = true;
            if (start.visible) {
                start.setStatus(Sprite.ST_RUSH);
            } else {
                start.setStatus(Sprite.ST_ATTACK);
                start.visible = true;
            }
        }
    }

    /**
     * Draws each route's start and home, layered by y so lower objects appear in front.
     */
    private void drawStartAndHome() {
        if (!Engine.isChallengeMode() && moveData != null) {
            for (int i = 0; i < moveData.length; i++) {
                short[][] pathLine = path[moveData[i][0]];
                int aimX = Map.getFullTileX(pathLine[0][0]);
                int aimY = Map.getFullTileY(pathLine[0][1]);
                drawStart(aimX, aimY, aimX > 240, aimY + Data.L_ROLE);
                aimX = Map.getFullTileX(pathLine[pathLine.length - 1][0]);
                aimY = Map.getFullTileX(pathLine[pathLine.length - 1][1]);
                drawHome(aimX, aimY);
            }
        }
    }

    /**
     * Advances and draws the shared start sprite, then the remaining wave count above it.
     */
    private void drawStart(int x, int y, boolean trans, int layer) {
        if (start != null) {
            runStart();
            start.run();
            start.paint(0);
        }
        drawChangeRank(waveMax - curWave, x - 5, y + 15, layer);
    }

    /**
     * Challenge mode advances the wave at once; otherwise drawChangeRank advances it at the peak
     * of its animation.
     */
    public static void initChangeRank() {
        if (Engine.isChallengeMode()) {
            curWave++;
        } else {
            changeRankIndex = 0;
            isChangeRank = true;
        }
    }

    // 剩余波数的数字，切换时先放大淡出再缩回
    private void drawChangeRank(int wave, int x, int y, int layer) {
        // While changing, index 0 to 10 grows the number from scale 1 toward 3 with alpha index
        // index * 2; at index 10 the wave advances, then the index falls back to 0 and returns to
        // -1. Nothing is drawn while the start sprite is hidden.
        if (start.visible) {
            if (changeRankIndex == -1) {
                Tools.addNum(wave, Tools.D_RANK, 5, x, y - 35, 10, 0, 0, 0, 0, Tools.HCENTER_VCENTER, layer, null, null);
            } else {
                float scale = 0;
                int alf = 0;
                if (changeRankIndex > 0) {
                    scale = changeRankIndex * 0.2f + 1.0f;
                    alf = Tools.ALPHA[changeRankIndex * 20 / changeRankMax];
                }
                Tools.addNum(wave, Tools.D_RANK, 5, x, y - 35, 10, 0, alf, scale, scale, Tools.HCENTER_VCENTER, layer, null, null);
                if (isChangeRank) {
                    if (changeRankIndex < changeRankMax) {
                        changeRankIndex++;
                    } else {
                        isChangeRank = false;
                        curWave++;
                    }
                }
                if (!isChangeRank) {
                    if (changeRankIndex > 0) {
                        changeRankIndex--;
                    } else {
                        changeRankIndex = -1;
                    }
                }
            }
        }
    }

    /**
     * Two copies of the halo turn in opposite directions at 3 degrees per frame.
     */
    private void drawHomeBg(int x, int y, int layer) {
        homeDegrees += 3;
        int[] degrees = {homeDegrees, x, y};
        Tools.addImage(Tools.D_RANK, 4, degrees[1], degrees[2], 0, 0, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees);
        homeDegreesReverse -= 3;
        int[] degrees1 = {homeDegreesReverse, x, y};
        Tools.addImage(Tools.D_RANK, 4, degrees1[1], degrees1[2], 0, 0, 0, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, layer, degrees1);
    }

    /**
     * The damage state rises for HP below max, below two thirds and below one third; HP 5 of 9
     * gives state 2. Healthy homes animate every 4 ticks, damaged ones every 2. In state 0, during
     * ticks 48 to 79 of each 80, the frame stops advancing once it reaches column 1.
     */
    private void drawHome(int x, int y) {
        int state = 0;
        int speed = 4;
        if (curHomeHp < homeHpMax) {
            state++;
        }
        if (curHomeHp < homeHpMax * 2 / 3) {
            state++;
            speed = 2;
        }
        if (curHomeHp < homeHpMax / 3) {
            state++;
            speed = 2;
        }
        // 血量未危险时，在每80帧的后段停在第二帧上
        if ((GCanvas.gameTime % 80 < 48 || homeMottion[state][homeIndex] != 1 || state == 2)
                && GCanvas.gameTime % speed == 0 && ++homeIndex >= homeMottion[state].length) {
            homeIndex = 0;
        }
        drawHomeBg(x, y - 15, y + Data.L_ROLE);
        Tools.addGridImage(Tools.D_RANK, 10, x, Map.tileHight / 2 + y - 4, 3, 4, homeMottion[state][homeIndex], state, Tools.HCENTER_BOTTOM,
                Tools.TRANS_NONE, y + Data.L_ROLE);
        drawHomeHp(x, Map.tileHight / 2 + y - 60 - 22, y + Data.L_ROLE);
    }

    /**
     * The bar is kept at least 2 px from the top and flips between two frames every 4 ticks, with
     * the number dropping 3 px on the second.
     */
    private void drawHomeHp(int x, int y, int layer) {
        int max = Math.max(2, y);
        Tools.addGridImage(Tools.D_RANK, 18, x, max, 1, 2, 0, GCanvas.gameTime / 4 % 2, 0, 0, Tools.HCENTER_TOP, Tools.TRANS_NONE, layer,
                null);
        Tools.addNum(curHomeHp, Tools.D_RANK, 20, x, max + 10 + (GCanvas.gameTime / 4 % 2 == 1 ? 3 : 0), 10, 1, Tools.HCENTER_TOP, layer);
    }

    // 挑战模式下主城血量随时间减少
    void runTime() {
        // At speed 1 an HP point is lost every 25 frames: 24 frames count down, and the 25th
        // subtracts and reloads. At 0 HP the fail panel opens.
        if (Engine.isChallengeMode() && !isPause()) {
            if (timeIndex > 0) {
                timeIndex -= gameSpeed;
            } else {
                curHomeHp--;
                timeIndex = 24;
                if (curHomeHp <= 0) {
                    curHomeHp = 0;
                    initFailPass();
                }
            }
        }
    }

    /**
     * Covers the visible screen with maskColor at maskLevel while isDrawMask is set.
     */
    private void drawGradualMask() {
        if (isDrawMask) {
            Tools.addMask(Map.setOffX, Map.setOffY, Map.screenWidth, Map.screenHeight, maskColor, maskLevel);
        }
    }

    // ///////////////////////////////////////////////
    // 脚本等待条件
    // ///////////////////////////////////////////////

    private void checkCreated() {
        // Once no tower is being created, the wait ends when a tower named towerName that has
        // finished its put animation stands at createPos.
        if (isCheckCreated && !isCreateing) {
            for (int i = 0; i < tower.length; i++) {
                if (tower[i] == null || tower[i].s.curStatus == Sprite.ST_PUT || tower[i].s.x != createPos[0]
                        || tower[i].s.y != createPos[1] || !tower[i].name.equals(towerName)) {
                    continue;
                }
                finish();
                isCheckCreated = false;
                isGesture = false;
                gestureIndex = 0;
                return;
            }
        }
    }

    /**
     * Clears every selection and gesture flag when the awaited button is released, then completes
     * the event.
     */
    private void checkReleasedButton() {
        if (checkReleased && Button.releasedIndex == releasedButtonId) {
            checkReleased = false;
            isGesture = false;
            isSelected = false;
            isSelectedFloor = false;
            for (int i = 0; i < tower.length; i++) {
                if (tower[i] != null) {
                    tower[i].isSelect = false;
                }
            }
            selectUnitIndex = -1;
            finish();
        }
    }

    /**
     * Completes the event once the appointed tower has been selected.
     */
    private void checkSelected() {
        if (checkSelected && appoint != null && isSelected) {
            checkSelected = false;
            isGesture = false;
            finish();
        }
    }

    /**
     * All three values must be below their thresholds together; one alone does not end the wait.
     */
    private void checkRes() {
        if (isCheckRes && money < res[0] && energy < res[1] && curHomeHp < res[2]) {
            isCheckRes = false;
            finish();
        }
    }

}
