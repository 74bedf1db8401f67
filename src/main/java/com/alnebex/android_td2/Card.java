/*
 * A collectible card: a Sprite that bounces when shown, flies to a target and, when it arrives,
 * pays out. The constructor copies its template from Engine.cards[id]. run and paint step the
 * animation and the movement each frame. pickUp either starts a show or sends the card to its
 * panel slot, and on arrival pay credits it. Ids below 5 add to a stock count, while the others
 * add Rank.money from cardPrice.
 */
package com.alnebex.android_td2;

public class Card extends Item {
	/**
	 * Indexed by id-5, so only ids 5 to 7 have a price.
	 */
	static int[] cardPrice={10,20,50};
	/**
	 * A tx or ty of -1 means the card has no target.
	 */
	int tx=-1, ty=-1, ix, iy, index;
	Sprite s;
	short num,modle;
	boolean isAcquire, isRemove, isPay,isRemind;
	public final static byte SPEED=15;
	public Card() {
	}
	public Card(short id){
		this.id=id;
		this.name = Engine.cards[id].name;
		this.info = Engine.cards[id].info;
		this.price = Engine.cards[id].price;
		this.modle = Engine.cards[id].modle;
		this.icon=Engine.cards[id].icon;
		s = new Sprite(modle);
		isRemove=false;
		frameTime=0;
	}

	public void init(byte st, int sx, int sy) {
		ix = tx = sx;
		iy = ty = sy;

		s.x = sx;
		s.y = sy;
		s.setMotionVaules((byte) 4, false);
		s.sx += s.x;
		s.sy += s.y;
		s.nextStatus = s.curStatus = st;
		s.dir = Sprite.DIR_DOWN;
		s.index = 0;
		s.visible = true;
		s.isGeneral=false;
		s.frameTimes=0;
		int[] clip=Tools.changeClipData(Data.spriteClipData[s.mode][4]);
		s.w=clip[2];
		s.h=clip[3];
	}
	int frameTime;
	public void run() {
		s.run();
		runShow();
		if (!Rank.isPause()) {
			frameTime++;
		}
	}

	public void paint() {
		if (!canMove() && s.curStatus!=-1) {
			s.paint(s.y+Data.L_ROLE);
		} else {
			s.paint(s.y+10000/2);
		}
		// Movement runs after drawing, so what is drawn lags one step behind.
		move();
	}
	private boolean canMove() {
		return tx!=-1&&ty!=-1&&!isSite(tx, ty);
	}
	private void move(){
		if (canMove()) {
			moveTo(tx, ty, SPEED);			
		}else {
			if(isPay){
				pay();
			}
		}
	}
	public void setTargetSite(int x,int y){
		this.tx=x;
		this.ty=y;
	}

	private void pay(){
		GCanvas.sound.playMusicFromSoundPool(R.raw.paycard);
		if(this.id<5){
			Engine.cards[id].num++;
		}else {
			Rank.money+=cardPrice[id-5];
		}
		isRemove=true;
	}

	public boolean isHit(int x, int y) {
		return x >= s.x - s.w / 2 && x <= s.x + s.w / 2 && y >= s.y-s.h
				&& y <= s.y;
	}
	public boolean isSite(int x,int y){
		return s.x==x&&s.y==y;
	}
	public void moveTo(int x, int y, int speed) {
		int ox = x - s.x;
		int oy = y - s.y;
		// Comparing squared distances avoids a square root. It also snaps a card whose distance is
		// 0, so c below is never zero.
		if (ox * ox + oy * oy <= speed * speed) {
			s.x = x;
			s.y = y;
			tx = -1;
			ty = -1;
			return;
		}else {
			int c = (int) GMath.sqrt(ox * ox + oy * oy);
			int spx = Math.abs(ox) * speed * 1000 / c;
			int spy = Math.abs(oy) * speed * 1000 / c;
			s.x = Tools.nearToNum(s.x, x, spx);
			s.y = Tools.nearToNum(s.y, y, spy);
		}
	}

	public void pickUp(int index){
		if(!isRemove){
			GCanvas.sound.playMusicFromSoundPool(R.raw.pickup);
			if(Rank.canShowCard(index)) {
				Rank.initShowCard(index);
				Engine.cards[id].isAcquire=true;
			}else {
				intoCardPanel();
			}
		}
	}
	public void intoCardPanel(){
		if(id<5){
			short[] rect=Data.buttonData[Data.B_RANK_CARDPANEL];
			// Ids 0 to 4 each go to their own 45-pixel slot: id 2 lands 110 pixels right of the
			// panel's left edge, 8 pixels below its bottom.
			tx=rect[0]+id*45+20;
			ty=rect[1]+rect[3]+8;
		}else {
			short[] rect=Data.buttonData[Data.B_RANK_SHOP2];
			tx=rect[0]+rect[2]/2;
			ty=rect[1]+rect[3]/2;
		}
		isPay=true;
	}
	/**
	 * Rise-and-fall offsets for the show bounce; the peak is -50 at index 4.
	 */
	private byte[] showData={0,-20,-35,-45,-50,-45,-35,-20,0};
	/**当前下标*/
	private int showIndex=-1;
	public void initShow(){
		if (showIndex<0){
			showIndex=0;
			if(id<5){
				GCanvas.sound.playMusicFromSoundPool(R.raw.showdeck);
			}else {
				GCanvas.sound.playMusicFromSoundPool(R.raw.showshine);
			}
		}
	}
	private void runShow(){
		if(showIndex>=0){
			if(showIndex<showData.length){
				s.y=iy+showData[showIndex];
				// Scale is the offset divided by -45, plus 1: offset 0 gives 1, -45 gives 2 and
				// -50 gives about 2.11.
				s.scale=showData[showIndex]*1f/showData[3]+1;
				showIndex++;
			}else {
				// The show runs for nine steps, then the index goes back to -1.
				showIndex=-1;
			}
		}
	}
}
