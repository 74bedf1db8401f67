/*
 * Runs the pay-point screen. The constructor loads payPoint.txt into parallel static arrays, one
 * entry per line after the first. toSendState opens a point that is still available, paint draws
 * the overlay with text from PreSMSBillingPoint split into pages, and the touch handlers send the
 * SMS on confirm or cancel on back. Results come back through GameCenterEvent.SendSMSCB, which
 * calls sendSucess or sendfaile; both read the static PPIndex, and sendpp, sendState, isSuess and
 * PPData are shared with that callback.
 */
package com.alnebex.android_td2;

import android.util.Log;

import com.tencent.webnet.PreSMSReturn;
import com.tencent.webnet.WebNetInterface;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Message {

	/**
	 * One {x, y, width, height} rectangle per button: row 0 confirms and row 1 goes back. Button
	 * 0's label is centred at 136+50/2 = 161, 205+46/2 = 228.
	 */
	private final int POSITION_ST_PAY[][] = { { 136, 205, 50, 46 },
			{ 294, 205, 50, 46 } };
	private final static byte PP_RANK = 0;

	private final static byte PP_TOWER = 1;
	private final static byte PP_MONEY = 2;

	private final static byte PP_KILL = 3;

	public final static byte PP_CONTEXT = 0;
	public final static byte PP_REBUY = 1;
	public final static byte PP_NAME = 2;
	public final static byte PP_INFO = 3;

	static byte[] PPContext ;
	static byte[] reBuy ;
	static String[] PPName;
	static String[] PPInfo ;
	static String[] PPMark;
	int pageIndex;
	int pages;
	private int rowMax = 20;// 每页最大行数
	private int charLineMax =20;// 每行最大字符数
	boolean isKey;// 按钮按下响应
	/**
	 * Per pay point: 1 while it can be sent, 0 once bought.
	 */
	static byte[] PPData ;
	public static int PPIndex = 0;
	final static byte SS_READY = 0;// (sendState==0)
	final static byte SS_WAIT = 1;// (sendState==1)
	final static byte SS_SUCCESS = 2;// (sendState==2)
	final static byte SS_FAIL = 3;// (sendState==3)
	static int sendState = SS_READY;

	final static String filename_pp = "td_ppdata";
	public static boolean isWait = true;

	/**
	 * Button under the last press, or -1; a release acts only on that same button.
	 */
	private byte ppctrlindex = -1;
	
	public Message() throws IOException{
		initPPData();
	}
	private void initPPData() throws IOException{
		String[] data = Variable.splitString(Script.loadTxt("payPoint.txt"),"\n");
		// The first line is skipped, so a file with one header line and six rows gives len 6.
		int len = data.length-1;
		PPData = new byte[len];
		PPMark = new String[len];
		PPContext = new byte[len];
		reBuy = new byte[len];
		PPName = new String[len];
		PPInfo = new String[len];
		for(int i = 0;i<len ; i++){
			String[] dat = Variable.splitString(data[i+1],"#");
			PPContext[i] = Byte.parseByte(dat[0]);
			reBuy[i] = Byte.parseByte(dat[1]);
			PPName[i] = dat[2];
			PPMark[i] = PPName[i] + i;
			PPInfo[i] = dat[3];
			PPData[i] =1;
		}
		
	}
	private void loadSendRes() {
		try {
			Tools.loadImages(1, new String[]{"0"});
		} catch (IOException e) { e.printStackTrace();	}
	}

	public void toSendState(int PPId) {
		loadSendRes();
		// An id of -1 or an already bought point leaves sendpp unchanged, but init still resets
		// the screen.
		if (PPId != -1 && canSendAgian(PPId)) {
			PPIndex = PPId;
			sendpp = true;
		}
		init();
	}

	public void init() {
		isKey = false;
		pages = 0;
		pageIndex = 0;
		isSuess = false;
		sendState = 0;
	}

	static boolean sendpp = false;
	static boolean isSuess = false;

	public void send() {
		int id = PPContext[PPIndex];
		GMIDlet.sendSms(id,PPMark[PPIndex]);

	}

	public void paint(int lev) throws FileNotFoundException {
		// Draws nothing unless a pay point is open; the text is fetched from the library on every
		// call.
		if (sendpp) {
			if (!isKey) {
				drawButton(0, lev);
				drawButton(1, lev);
			}
			int sx = Map.setOffX + 240;
			int sy = Map.setOffY + 160;
			Tools.addMask(Map.setOffX, Map.setOffY, 480,
					320, Tools.ALPHA[14], lev);
			Tools.addImage(1, 0, Map.setOffX+Map.screenWidth / 2, Map.setOffY+Map.screenHeight / 2 - 10,
					Graphics.LEFT, 2f, 1f, Graphics.VCENTER, Graphics.LEFT,
					lev,null);
			
				PreSMSReturn ret;
				ret = WebNetInterface.PreSMSBillingPoint(PPContext[PPIndex]);
			
			if (ret.m_bSuccess == false) {
				Log.v("ret", ret.m_contents);
			}else{	
				// The info text is joined to the library's text, and the first line break becomes
				// a comma.
				String context = PPInfo[PPIndex]+ret.m_contents;
				int location = context.indexOf("\n");
				String left = context.substring(0 , location);
				String right = context.substring(location + 1, context.length());
				context = left + ","+ right;
				context.replaceAll("\n", ",");
				context+="?";
				
				String[] cs = GCanvas.changeString(context, charLineMax);
				// Pages are rounded up: 25 lines with rowMax 20 give (24)/20+1 = 2 pages. An
				// out-of-range pageIndex wraps, so -1 becomes 1 and 2 becomes 0.
				pages = (cs.length-1)/rowMax+1;
				if (pageIndex >= pages || pageIndex < 0)
					pageIndex = (pageIndex + pages) % pages;
				int start = pageIndex * rowMax;
				if (!isKey) {
					for (int i = 0; i < rowMax && start + i < cs.length; i++) {
						Tools.addColorString(
								cs[start + i],
								sx,
								 sy - cs.length / 2 * 20- cs.length % 2 * 10 +i * 21 - 20,
								Graphics.VCENTER, 0xff000000, 0xffffffff, lev,
								18);
					}
					drawButton(0, lev);
					drawButton(1, lev);
				}

				// After confirm, a success or fail sendState grants or fails the point and resets
				// the screen; while in SS_WAIT a status string is drawn instead.
				if (isKey) {
					switch (sendState) {
					case SS_FAIL:
					case SS_SUCCESS:
						if (isSuess) {
							PPData[PPIndex] = 0;
							sendSucess();
						} else {
							sendfaile();
						}
						init();
						break;
					case SS_WAIT:
						Tools.addString(PPIndex == PP_RANK ? "领取中" : "请稍候", sx, sy,
								Graphics.VCENTER, 0xffffffff, lev, 20);
						break;
					}
				}
			}
		}
	}

	private void drawButton(int index, int layer) {
		Tools.addString(index == 0 ? "确定" : "返回", POSITION_ST_PAY[index][0]
				+ POSITION_ST_PAY[index][2] / 2, POSITION_ST_PAY[index][1]
				+ POSITION_ST_PAY[index][3] / 2, Graphics.VCENTER, 0xffffffff,
				layer, 20);
	}

	public void ctrl_pressed(int[] point) {
		if (!isKey) {
			for (int i = 0; i < POSITION_ST_PAY.length; i++) {
				if (Tools.inArea(POSITION_ST_PAY[i], point)) {
					ppctrlindex = (byte) i;
					return;
				}
			}
			ppctrlindex = -1;
		}
	}

	/**
	 * Confirm sets SS_WAIT and isKey before sending, so paint switches to the waiting view; back
	 * runs the failure path.
	 */
	public void ctrl_released(int[] point) throws FileNotFoundException {
		if (!isKey) {
			for (int i = 0; i < POSITION_ST_PAY.length; i++) {

				if (ppctrlindex == i && Tools.inArea(POSITION_ST_PAY[i], point)) {

					switch (i) {
					case 0:
						sendState = SS_WAIT;
						isKey = true;
						send();
						break;
					case 1:
						sendfaile();
						break;
					}

				}
			}

		}
	}
	static void reSetPP() {
			if(reBuy[PPIndex] != 0)
			PPData[PPIndex] = 1;
	}

	static boolean canSendAgian(int id) {
			return PPData[id] > 0;
	}

	public void run() {
		// isWait is set back to true at the end of each pass, so the loop runs once each time it
		// is cleared.
		while (!isWait) {
			setMessage();

			try {
				GMIDlet.instance.thread.notifyAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isWait = true;

		}

	}

	private boolean setMessage() {
		return true;
	}

	/**
	 * Index 0 gives 10 each of cards 0 and 1. Indices 1 to 5 give 10 of card index-1 plus one of
	 * every card through gift; for example, index 3 gives card 2 eleven in all. Other indices
	 * grant nothing, but the state is still saved after reSetPP.
	 */
	public static void sendSucess() throws FileNotFoundException {
		sendpp = false;
		PPData[PPIndex] = 0;
		switch (PPIndex) {
		case 0:
			Rank.freePayPoint();
			Engine.cards[1].num += 10;
			Engine.cards[1].isAcquire = true;
			Engine.cards[0].num += 10;
			Engine.cards[0].isAcquire = true;
			break;
		case 1:
			Engine.cards[0].num += 10;
			Engine.cards[0].isAcquire = true;
			gift();
			break;
		case 2:
			Engine.cards[1].num += 10;
			Engine.cards[1].isAcquire = true;
			gift();
			break;
		case 3:
			Engine.cards[2].num += 10;
			Engine.cards[2].isAcquire = true;
			gift();
			break;
		case 4:
			Engine.cards[3].num += 10;
			Engine.cards[3].isAcquire = true;
			gift();
			break;
		case 5:
			Engine.cards[4].num += 10;
			Engine.cards[4].isAcquire = true;
			gift();
			break;
		}
		reSetPP();
		Record.writeSmsDB();
		Record.writeDB();
	}
	private static void gift(){
		for(int i =0;i<Engine.cards.length;i++){
			Engine.cards[i].num++;
			Engine.cards[i].isAcquire = true;
		}
	}
	static void sendfaile() throws FileNotFoundException {
		// Only PP_RANK reacts to failure, by clearing the system event and moving the Engine to
		// state 21; every index closes the overlay.
		switch (PPIndex) {
		case PP_RANK:
			GCanvas.clearSystemEvent();
			Engine.tonextST((byte) 21);
			break;
		default:
			break;
		}

		sendpp = false;
	}

}
