/*
 * A tower unit in a tower-defense game. It copies its stats from a template tower, then uses the
 * shared static state in Rank (enemies, decks, focus, money, pause) to pick a target on each run
 * call, turn toward it and fire bullets on the sprite's attack frames. It also keeps timed buffs
 * and draws itself each frame with an upgrade marker, a buff badge and an animated selection ring
 * that holds sell and upgrade icons. Call initFromSoldier, then init, before run or paint, because
 * both of those use the sprite that initFromSoldier creates.
 */
package com.alnebex.android_td2;

public class Tower 
{
	/**
	 * The aim type says which array aimIndex points into: AT_ENEMY means Rank.enemy and AT_DECK
	 * means Rank.deck.
	 */
	static final byte AT_ENEMY = 0;
	static final byte AT_DECK = 1;
	
	byte biuIndex;
	String name;
	String info;
	short mode;
	int biuSound;
	int hitSound;
	byte space;
	byte speedPow; // 攻击速度
	byte atkPow; // 攻击力
	byte rangePow; // 攻击范围
	short pathIndex;
	public static final byte LEVEL_MAX = 3;
	/**
	 * Multiplies ff by g/100 once for each level above 1, with integer division at every step. For
	 * example ff=100, g=150, l=3 gives 150 and then 225. If l is 1 or less, or g is 0, ff comes
	 * back unchanged.
	 */
	static int growFormula(int ff, int g, int l)
	{
		if(g == 0)return ff;
		int gg = ff;
		for(int i = 1 ; i < l ; i++)
		{
			gg = gg * g / 100;
		}
		ff = gg;
		return ff;
	}
	public Tower()
	{
		super();
	}
	/**
	 * The id shifts the blink phase of the upgrade marker in drawUpgradeIcon, so towers do not
	 * blink in step.
	 */
	public Tower(int id)
	{
		super();
		this.id = id;
	}
	/**
	 * Builds a new sprite from the template's mode and copies its stats, but the range is cut to
	 * three quarters (a range of 120 becomes 90). Sounds are chosen from biuIndex and loaded here,
	 * so this must run before the first attack.
	 */
	public void initFromSoldier(Tower o)
	{
		s = new Sprite(o.mode);
		this.name = o.name;
		this.info = o.info;
		this.mode = o.mode;
		this.type = o.type;
		this.attack = o.attack;
		this.aspe = o.aspe;
		this.range = (short)(o.range * 3 / 4);
		this.priceCreate = o.priceCreate;
		this.priceSell = o.priceSell;
		this.upgrade = o.upgrade;
		this.level = o.level;
		this.flashMode = o.flashMode;
		this.buffId = o.buffId;
		this.dropLevel = o.dropLevel;
		this.biuIndex = o.biuIndex;
		initBiuSound();
		Sound.loadSoundPoolRes(biuSound);
		Sound.loadSoundPoolRes(hitSound);
	}
	/**
	 * A sound of -1 means none, and attackEnemy skips playing it. Cases that set no space keep the
	 * value the field already had.
	 */
	private void initBiuSound()
	{
		switch(biuIndex)
		{
		case Data.BIU_WANDOU: biuSound = R.raw.sound_wandou;hitSound = R.raw.hit;space = 15;break;
		case Data.BIU_YUMI: biuSound = R.raw.sound_yumi;hitSound = R.raw.hit_firenova;space = 15;break;
		case Data.BIU_HUODOU: biuSound = R.raw.sound_duochongjian;hitSound = R.raw.hit_sanyecao;space = 15;break;
		case Data.BIU_YEZI: biuSound = R.raw.sound_sanyecao;hitSound = R.raw.hit_sanyecao;break;
		case Data.BIU_JIGUANG: biuSound = R.raw.sound_jiguang;hitSound = -1;space = 8;break;
		case Data.BIU_DIAN: biuSound = R.raw.sound_dianji;hitSound = R.raw.sound_dianji;break;
		case Data.BIU_FIRENOVA1:
		case Data.BIU_FIRENOVA2:
		case Data.BIU_FIRENOVA3:biuSound = R.raw.sound_mogu;hitSound = R.raw.hit_firenova;break;
		case Data.BIU_ICE:
		case Data.BIU_LVQIU:biuSound = R.raw.sound_bingwandou;hitSound = R.raw.hit_douzi;space = 15;break;
		case Data.BIU_YELLOWSTAR:biuSound = R.raw.sound_wandou;hitSound = R.raw.hit_firenova;break;
		case Data.BIU_BLUESTAR:biuSound = R.raw.sound_wandou;hitSound = R.raw.hit_nova;break;
		case Data.BIU_ICENOVA1:
		case Data.BIU_ICENOVA2:
		case Data.BIU_ICENOVA3:biuSound = R.raw.sound_mogu;hitSound = R.raw.hit_nova;break;
		case Data.BIU_HUOZHU:biuSound = R.raw.sound_lajiao;hitSound = R.raw.sound_lajiao;space = 18;break;
		default:biuSound = -1;hitSound = -1;space = 0;break;
		}
	}
	int id;
	static boolean isUpgradeCard;
	int type; // 类型
	int towerIndex;
	Sprite s; // 单元sprite
	Event event; // 事件
	short leftMoney, rightMoney;
	byte level; // 等级
	byte icon, leftIcon, rightIcon;
	int leftOffX, leftOffY, rightOffX, rightOffY;
	boolean isSelect;
	short range, buffId; // 攻击范围
	short priceCreate, priceSell, upgrade, attack, aspe; // 创建费用,出售费用
	byte aimType, flashMode, dropLevel; // 目标类型,攻击闪烁模式
	/**
	 * -1 means there is no target; clearDeadTarget and getAim reset it to -1.
	 */
	int aimIndex = -1; // 目标
	int attackFrequency;
	/**
	 * For each buff type, [0] holds the value and [1] holds the remaining time in frames.
	 */
	short[][] buff = new short[Data.BUFF_MAX][2];

	int buffImage = -1;
	int tempFrame = 0;
	int buffImageId = 0, lastBuffImageId = 0;

	/**
	 * rangeIndex animates the selection ring from 0 up to rangeMax and back. rangeSpace is the
	 * sideways distance of the sell and upgrade icons.
	 */
	int rangeIndex, rangeMax = 6;
	short rangeSpace = 40;

	short getRange()
	{
		return range;
	}
	short getSpeed()
	{
		return aspe;
	}
	short getAttack()
	{
		return attack;
	}
	/**
	 * Gives the sprite's current facing angle, or 0 when the sprite does not rotate.
	 */
	int getDegrees()
	{
		return s != null && s.degrees != null ? s.degrees[0] : 0;
	}
	
	
	
	// 获取buff状态值
	short getBuffVaule(int buffType)
	{
		// Returns 0 unless the buff has both a nonzero value and a nonzero time.
		return buff != null && buff[buffType][0] != 0 && buff[buffType][1] != 0? buff[buffType][0] : 0;
	}
	// 增加buff
	void addBuff(byte buffType, int buffVaule, int buffTime)
	{
		//给buffType对应的项设置增益系数和持续时间
		if(!canAddBuff(buffType, buffVaule))return;
		// The duration is turned into frames with Data.PERFRAME and cast to short.
		buff[buffType][0] = (short)buffVaule;
		buff[buffType][1] = (short)(buffTime * Data.PERFRAME);
	}
	/**
	 * The current buff is replaced only when it has run out or the new value is not smaller. For
	 * example, with 20 still active, 15 is refused and 20 is accepted.
	 */
	boolean canAddBuff(byte buffType, int buffVaule)
	{
		//当前时间大于0说明存在buff 判断新的buff值是否不小于原buff值 如果是则可以被替换
		return buff != null && (buff[buffType][1] <= 0 || buff[buffType][0] <= buffVaule);
	}
	/**
	 * The sprite's sx and sy are shifted by the position only after setMotionVaules has set them.
	 * Rotating flash modes get a degrees array of {angle, x, y} that starts at 180.
	 */
	public void init(byte st, int sx, int sy)
	{
		s.x = sx;
		s.y = sy;
		s.setMotionVaules((byte)0, false);
		s.sx += s.x;
		s.sy += s.y;
		s.level = level;
		s.nextStatus = s.curStatus = st;
		s.dir = Sprite.DIR_DOWN;
		s.index = 0;
		s.visible = true;
		s.isGeneral = false;
		s.frameTimes = 0;
		
		s.flashMode = flashMode;
		attackFrequency = 0;
		switch (flashMode)
		{
		case Sprite.FM_DEGREES:
		case Sprite.FM_DEGREESCHANNELING:
			s.degrees = new int[] {180, s.x, s.y};
			break;
		}
		setOffDegrees();
	}

	private void setOffDegrees()
	{
		int type = this.type / 3;
		s.offDegrees = 180;
	}
	
	/**
	 * Order matters: first drop a dead target, then choose a target, turn to it, count down or
	 * start an attack, fire on the attack frame, and only then advance the sprite.
	 */
	void run() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException
	{
		if(Rank.isPause())return;
		clearDeadTarget();
		getAim();
		setFace();
		runAttackFrequency();
		
		if(s.attackFrame)
		{
			attackEnemy();
		}
		s.run();
	}
	/**
	 * The target stops the sprite and is dropped once the unit it points to is dead.
	 */
	void clearDeadTarget()
	{
		if (aimIsDeck())
		{
			if (Rank.deck[aimIndex].isDead())
			{
				s.setStatus(Sprite.ST_STOP);
				aimIndex = -1;
			}
		}
		else if (aimIsEnemy())
		{
			if (Rank.enemy[aimIndex].isDead())
			{
				s.setStatus(Sprite.ST_STOP);
				aimIndex = -1;
			}
		}
	}
	/**
	 * Deck targets are aimed at their hit point, while enemies are aimed at their sprite position.
	 */
	void setFace()
	{
		if(aimIndex == -1)return;
		if(aimIsDeck())
		{
			s.setFace(Rank.deck[aimIndex].hitX, Rank.deck[aimIndex].hitY);
		}
		else if(aimIsEnemy())
		{
			s.setFace(Rank.enemy[aimIndex].s.x, Rank.enemy[aimIndex].s.y);
		}
	}
	/**
	 * Counts the active buffs and, unless the game is paused, lowers their time by gameSpeed. Buff
	 * time therefore only runs while the tower is painted. The badge frame depends on the count:
	 * one buff, two or three, or four or more.
	 */
	void drawBuff()
	{
		if(buff == null)return;
		int time = 0;
		short buffImageIndex = -1;
		for(int i = 0 ; i < buff.length ; i++)
		{
			if(buff[i][0] == 0 || buff[i][1] <= 0)continue;
			time++;
			if(!Rank.isPause() && buff[i][1] > 0)buff[i][1] -= Rank.gameSpeed;
		}
		if(time == 1)buffImageIndex = 0;
		else if(time > 1 && time < 4)buffImageIndex = 41;
		else if(time >= 4)buffImageIndex = 82;
		if(buffImageIndex != -1)
		{
			Tools.addImage(Tools.D_RANK, 26, s.x + 12, s.y - Map.tileHight / 2 - 45, buffImageIndex, 0, 41, 49, Tools.LEFT_TOP, Tools.TRANS_NONE, s.y + Data.L_ROLE);
		}
	}
	
	/**
	 * Counts the entries that are not -1. A null array returns -1, which is different from 0 for
	 * an array with no entries set.
	 */
	public static int getNum(int[] obj)
	{
		int count = 0;
		if(obj == null)return -1;
		for(int i = 0 ; i < obj.length ; i++)
		{
			if(obj[i] == -1)continue;
			count++;
		}
		return count;
	}
	boolean aimIsEnemy()
	{
		return aimType == AT_ENEMY && aimIndex != -1;
	}
	/**
	 * A deck target only counts while that deck is still the player's focus.
	 */
	boolean aimIsDeck()
	{
		return aimType == AT_DECK && aimIndex != -1 && aimIndex == Rank.focus;
	}
	/**
	 * Moving to a new focus target cancels an attack animation that is already playing.
	 */
	private void targetFocus(byte aimType)
	{
		if(aimIndex != Rank.focus || this.aimType != aimType)
		{
			this.aimType = aimType;
			aimIndex = Rank.focus;
			if (s.isAttack())
			{
				s.setStatus(Sprite.ST_STOP);
			}
		}
	}
	private boolean canTargetFocus()
	{
		return targetDeckFocus() || targetEnemyFocus();
	}
	
	/**
	 * The player's focus is cleared when the focused deck is hidden or dead, but not when it is
	 * only out of range.
	 */
	private boolean targetDeckFocus()
	{
		if(!Rank.isDeckFocus())return false;
		if(!canAttack(Rank.deck[Rank.focus]))
		{
			Rank.focusType = Rank.FT_NULL;
			Rank.focus = -1;
			return false;
		}
		if(!inAttackRange(Rank.deck[Rank.focus].hitX, Rank.deck[Rank.focus].hitY, s.x, s.y, getRange(), Rank.deck[Rank.focus].offRange))return false;
		targetFocus(AT_DECK);
		return true;
	}
	private boolean targetEnemyFocus()
	{
		if(!Rank.isEnemyFocus())return false;
		if(!canAttack(Rank.enemy[Rank.focus]))
		{
			Rank.focusType = Rank.FT_NULL;
			Rank.focus = -1;
			return false;
		}
		if(!inAttackRange(Rank.enemy[Rank.focus].s.x, Rank.enemy[Rank.focus].s.y, s.x, s.y, getRange(), EnemyTD.OFFRANGE))return false;
		targetFocus(AT_ENEMY);
		return true;
	}
	
	/**
	 * The focus is tried first, deck before enemy. A fresh scan happens only when no focus applies
	 * and the sprite is stopped, so a target is kept through its attack animation. Mode 12 uses
	 * setNoBuffAim instead.
	 */
	void getAim()
	{
		if (!canTargetFocus() && s.curStatus == Sprite.ST_STOP)
		{
			if(Rank.enemy == null)
			{
				aimIndex = -1;
				return;
			}
			boolean hasAim;
			if(mode != 12)
			{
				hasAim = setNormalAim();
			}
			else
			{
				hasAim = setNoBuffAim();
			}
			
			if(!hasAim)aimIndex = -1;
		}
		
	}
	/**
	 * Takes the first enemy in Rank.enemySort order that is not the focus, can be attacked and is
	 * in range. The focused enemy is handled by targetEnemyFocus.
	 */
	private boolean setNormalAim()
	{
		for(int i = 0 ; i < Rank.enemySort.length ; i++)
		{
			int aimIndex = Rank.enemySort[i];
			if(Rank.enemy[aimIndex].isFocus())continue;
			if(!canAttack(Rank.enemy[aimIndex]))continue;
			if(!Tower.inAttackRange(Rank.enemy[aimIndex].s.x, Rank.enemy[aimIndex].s.y, s.x, s.y, getRange(), EnemyTD.OFFRANGE))continue;
			this.aimIndex = aimIndex;
			aimType = AT_ENEMY;
			return true;
		}
		return false;
	}
	/**
	 * Prefers the first in-range enemy that has no poison time left, and otherwise falls back to
	 * the first in-range enemy. For example, with order [4,7] where 4 is poisoned, 7 is chosen; if
	 * both are poisoned, 4 is chosen.
	 */
	private boolean setNoBuffAim()
	{
		int firstInRange = -1;
		for(int i = 0 ; i < Rank.enemySort.length ; i++)
		{
			int aimIndex = Rank.enemySort[i];
			if(Rank.enemy[aimIndex].isFocus())continue;
			if(!canAttack(Rank.enemy[aimIndex]))continue;
			if(!Tower.inAttackRange(Rank.enemy[aimIndex].s.x, Rank.enemy[aimIndex].s.y, s.x, s.y, getRange(), EnemyTD.OFFRANGE))continue;
			if(firstInRange == -1)firstInRange = aimIndex;
			int[] buff_poison = Rank.enemy[aimIndex].buff[Data.BUFF_POISON];
			if(buff_poison == null || buff_poison[1] <= 0)
			{
				this.aimIndex = aimIndex;
				aimType = AT_ENEMY;
				return true;
			}
		}
		if(firstInRange > -1)
		{
			this.aimIndex = firstInRange;
			aimType = AT_ENEMY;
			return true;
		}
		return false;
	}
	
	public static boolean canAttack(EnemyTD enemyTD)
	{
		return enemyTD.s.visible && !enemyTD.isDead();
	}
	public static boolean canAttack(Deck deck)
	{
		return deck.visible && !deck.isDead();
	}
	/**
	 * A target is in range when it lies within the tower range plus the target's extra range.
	 */
	static boolean inAttackRange(int ex, int ey, int tx, int ty, int trange, int offSetRange)
	{
		return Tools.pointAndCircle(ex, ey, tx, ty, trange + offSetRange);
	}
	
	/**
	 * BIU_HUODOU adds one bullet with level-based arguments and returns; at level 1 these are 3
	 * and 25. BIU_JIGUANG first places a start effect at an offset along the facing direction,
	 * turned 180 degrees, and then also adds the normal bullet.
	 */
	void attackEnemy() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException
	{
		if(Rank.isPause())return;
		//攻击敌方单元时sprite执行攻击动作的同时创建子弹
		if(aimIndex == -1)
		{
			s.setStatus(Sprite.ST_STOP);
		}
		else
		{
			if(biuSound != -1)GCanvas.sound.playMusicFromSoundPool(biuSound);
			switch(biuIndex)
			{
			case Data.BIU_HUODOU:
				byte[] spaceArray = {2, 3, 5};
				Bullet.addBullet(this, spaceArray[level], 30 - level * 5);
				return;
			case Data.BIU_JIGUANG:
				int[] degrees = s.degrees == null ? new int[] {0} : s.degrees;
				int[] offXY = Tools.getDegreesXYOfSpace(degrees[0], space);
				int degree = (degrees[0] + 180) % 360;
				Effect.addEffect(s.x + offXY[0], s.y + offXY[1], Data.EFF_JIGUANGSTART, degree, 0, s.trans, Data.L_EFECT);
				break;
			}
			Bullet.addBullet(this);
		}
	}
	
	/**
	 * Damage never drops below 5. For example, attack 10 against defense 8 gives 5, and 30 against
	 * 10 gives 20.
	 */
	static int getHurtVaule(int att, int def)
	{
		return Math.max(att - def, 5);
	}
	/**
	 * Gives the number of frames between attacks, using integer math with a floor of 1. At
	 * gameSpeed 1 and speed 100 this is 24; at gameSpeed 2, or at speed 200, it is 12.
	 */
	int getAttackFrequency()
	{
		return Math.max(24 / Rank.gameSpeed * 100 / getSpeed(), 1);
	}
	/**
	 * An attack starts only when there is a target, the sprite has turned to face it and no attack
	 * is already running. The cooldown is reset at that moment.
	 */
	void runAttackFrequency()
	{
		if(attackFrequency > 0)
		{
			attackFrequency--;
		}
		else if(aimIndex != -1 && s.degreesToAim() && !s.isAttack())
		{
			s.setStatus(Sprite.ST_ATTACK);
			attackFrequency = getAttackFrequency();
		}
	}

	/**
	 * A selected tower draws on a fixed high layer so its ring and icons sit above the other
	 * units.
	 */
	void paint()
	{
		int painterLevel = s.y + Data.L_ROLE;
		if(isSelect)painterLevel = 3002;
		
		s.paint(level, painterLevel);
		
		s.drawAttackEffect(space, painterLevel);
		drawUpgradeIcon();
		drawSelect();
		drawBuff();
	}
	/**
	 * The marker is shown only when an upgrade exists and is either affordable or isUpgradeCard is
	 * set. Its frame changes every 4 game ticks, and its y is kept at 0 or more.
	 */
	void drawUpgradeIcon()
	{
		if(upgrade == -1)return;
		Tower next = Engine.soldier[upgrade];
		if(next.priceCreate > Rank.money && !isUpgradeCard)return;
		int y = Math.max(s.y - Map.tileHight / 2 - 17, 0);
		Tools.addGridImage(Tools.D_RANK, 19, s.x, y, 2, 1, (GCanvas.gameTime + id) / 4 % 2, 0, Tools.HCENTER_TOP, Tools.TRANS_NONE, Data.L_EFECT);
	}
	void initSelect()
	{
		isSelect = true;
		initRange();
	}
	void removeSelect()
	{
		
	}
	void drawSelect()
	{
		drawRange(isSelect, Data.L_MASK);
	}

	public void sender(Event event, short pathIndex)
	{
		this.event = event;
		this.pathIndex = pathIndex;
	}

	/**
	 * Reports the end to the event once and then clears it, so later calls do nothing.
	 */
	public void finish()
	{
		if(event != null)
		{
			event.setEnd(pathIndex);
			event = null;
		}
	}
	/**
	 * Right icon 3 means no upgrade, 1 means affordable and 2 means too expensive. The icon x
	 * positions are limited to the 20..460 band with Tools.atArea. When that leaves no sideways
	 * offset, the icon moves 40 down if the tower is above y 160, or 40 up otherwise.
	 */
	public void initRange()
	{
		towerIndex = Rank.selectUnitIndex;
		leftMoney = Rank.tower[Rank.selectUnitIndex].priceSell;
		leftIcon = 0;
		if(Rank.tower[Rank.selectUnitIndex].upgrade == -1)
		{
			rightIcon = 3;
		}
		else
		{
			if(Engine.soldier[Rank.tower[Rank.selectUnitIndex].upgrade].priceCreate <= Rank.money)rightIcon = 1;
			else rightIcon = 2;
			rightMoney = Engine.soldier[Rank.tower[Rank.selectUnitIndex].upgrade].priceCreate;
		}
		
		leftOffX = Tools.atArea(s.x - rangeSpace, 20, 460) - s.x;
		leftOffY = (leftOffX != 0 ? 0 : (s.y < 160 ? 40 : -40));

		rightOffX = Tools.atArea(s.x + rangeSpace, 20, 460) - s.x;
		rightOffY = (rightOffX != 0 ? 0 : (s.y < 160 ? 40 : -40));
	}
	/**
	 * Each call moves the animation one step toward fully shown or fully hidden, so after
	 * deselection the ring keeps shrinking until rangeIndex reaches 0. The radius is
	 * rangeIndex*(range+tileWidth/3)/rangeMax; with a sum of 120 at step 3 of 6 it is 60. The icon
	 * angle goes from 120 to 0 while growing and from 0 to 240 while shrinking. rightIcon is
	 * checked again each frame because money changes.
	 */
	private void drawRange(boolean isShow, int drawLevel)
	{
		if(!isShow && rangeIndex == 0)return;
		int r = rangeIndex * (getRange() + Map.tileWidth / 3) / rangeMax;
		Tools.addMaskCircle(s.x, s.y, r, 0x20 << 24, drawLevel + 1);
		Tools.addARC(s.x - r, s.y - r, r << 1, r << 1, 0, 360, false, Tools.LEFT_TOP, -1, drawLevel + 1);
		float scale = Math.max(rangeIndex * 1f / rangeMax, 0.1f);
		int[] degrees = {(360 + 40 * (isShow ? rangeIndex - rangeMax : rangeMax - rangeIndex)) % 360, s.x, s.y};
		if(Rank.tower[towerIndex].upgrade == -1)
		{
			rightIcon = 3;
		}
		else
		{
			if(Engine.soldier[Rank.tower[towerIndex].upgrade].priceCreate <= Rank.money)rightIcon = 1;
			else rightIcon = 2;
		}
		drawRangeIcon(leftIcon, leftMoney, s.x + leftOffX * rangeIndex / rangeMax, s.y + leftOffY, scale, degrees, drawLevel);
		drawRangeIcon(rightIcon, rightMoney, s.x + rightOffX * rangeIndex / rangeMax, s.y + rightOffY, scale, degrees, drawLevel);
		if(isShow && rangeIndex < rangeMax)rangeIndex++;
		if(!isShow && rangeIndex > 0)rangeIndex--;
	}
	private void drawRangeIcon(int icon, short money, int x, int y, float scale, int[] degrees, int drawLevel)
	{
		// The price is drawn below the icon only when it is positive, at the same scale and
		// rotation.
		Tools.addGridImage(Tools.D_RANK, 9, x, y, 4, 1, icon, 0, scale, scale, Tools.HCENTER_VCENTER, Tools.TRANS_NONE, drawLevel + 1, degrees);
		if(money > 0)
		{
			Tools.addNum(money, Tools.D_RANK, 2, x, y + 8, 10, 0, scale, scale, Tools.HCENTER_TOP, drawLevel + 1, degrees);
		}
	}
}
