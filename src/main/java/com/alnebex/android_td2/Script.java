/*
 * Loads level and global event scripts from binary asset files and runs the level events once per
 * call of runScript. loadScriptDat parses a stream into the tmp* staging fields. loadScript or
 * loadGlobalScript then moves those into the level set (events, eventIndex, exp, bInt, array) or
 * the global set (gEvents, gEventIndex, gExp, gBInt, gArray), and calls freeTemp. The staged data,
 * rankInfo and enemyInfo are therefore valid only between parsing and that final freeTemp.
 * runScript counts down Event.waitTime before any event runs.
 */
package com.alnebex.android_td2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class Script{
	
	/**事件集合**/
	static Event[]  events;
	/**全局事件集合**/
	static Event[] gEvents;
	
	/**记录运行的事件id**/
	static byte[] eventIndex;
	/**记录运行的全局事件id**/
	static byte[] gEventIndex;
	
	/**
	 * exp, bInt and array belong to the current level; the g-prefixed twins hold the same kinds of
	 * data from the global script.
	 */
	static String[] exp;
	static String[] gExp;
	
	static int[] bInt;
	static int[] gBInt;
	
	static short[][] array;
	static short[][] gArray;
	
	/**
	 * rankInfo and enemyInfo are transient: freeTemp nulls them once a load has consumed them.
	 */
	static short rankInfo[];
	
	/*记录敌人信息*/
	static short[][] enemyInfo;
	
	/*记录资源数据**/
	static short[][] resData;
	
	
	/**
	 * Clears only level data; the global events and their tables stay loaded.
	 */
	public static void free(){
		freeTemp();
		eventIndex = null;
		events = null;
	}
	
	/**
	 * 初始化用户变量
	 */
	public static void initScriptVar(){
		for (int i = 0; i < Variable.scriptVar.length; i++) {
			Variable.scriptVar[i] = 0;
		}
	}
	
	
	 /**
	  * Index into events of the type-0 event, or -1 when none; any load that parses a type-0 event
	  * overwrites it, and if several exist the last one wins.
	  */
	 static int initEventIndex = -1;
	 static boolean isUserCtrl = true;
	
	/**
	 * 游戏关卡的逻辑
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 * @throws IllegalArgumentException 
	 */
	public static void runScript() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		// waitTime is counted in calls of runScript, and no event runs until it reaches zero.
		if(Event.waitTime > 0)
			Event.waitTime--;
		else{
			if(curGEvent == -1)
				runRankScript();
			if(curEvent == -1)
				runGlobalScript();
		}
	}
	
	/**关卡数据**/
	/**当前运行的事件**/
	static int curEvent = -1;
	/**关卡运行的逻辑**/
	private static void runRankScript() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		// curEvent is a position in eventIndex, not an event id. The first still-alive event
		// blocks the rest and is the only one run; when none is alive, every indexed event runs in
		// order. For example, with eventIndex {2,5} and only events[5] alive, curEvent becomes 1
		// and only events[5].run() is called.
		curEvent = -1;
		int i;
		for (i = 0; i < eventIndex.length; i++) {
			if(events[eventIndex[i]].eventIsAlive){
				curEvent = i;
				break;
			}
		}
					
		if(curEvent == -1){
			for (i = 0; i < eventIndex.length; i++) {
				events[eventIndex[i]].run();
			}
		} else {
			events[eventIndex[curEvent]].run();
		}
	}
	
	/**全局数据**/
	/**当前运行的全局事件**/
	static int curGEvent = -1;
	/**全局的逻辑**/
	private static void runGlobalScript() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{

	}
	
	/**
	 * 动作开始的时候设置
	 * @throws NoSuchFieldException 
	 * @throws IllegalAccessException 
	 * @throws SecurityException 
	 * @throws IllegalArgumentException 
	 */
	public static boolean runInitEvent() throws IllegalArgumentException, SecurityException, IllegalAccessException, NoSuchFieldException{
		// With no init event there is nothing to wait for, so true is returned.
		return initEventIndex == -1 ? true : events[initEventIndex].runInitEvent();
	}
	
	/**
	 * 读取资源
	 * @throws IOException 
	 */
	public static void loadRes() throws IOException{
		// In each resData row, element 0 is the resource type and the rest are passed on as
		// decimal strings; for example {33,4,7} calls loadHeadData({"4","7"}). Types other than 33
		// are ignored.
		for (int i = 0; i < resData.length; i++) {
			String[] temp = new String[resData[i].length - 1];
			for (int j = 0; j < temp.length; j++) {
				temp[j] = resData[i][j+1]+"";
			}
			switch (resData[i][0]) {
			// 头像数据
			case 33:
				Data.loadHeadData(temp);
				break;
			}
		}
	}
	
	/**
	 * 载入脚本
	 * @param gameRank
	 * @throws Exception 
	 */
	public static void loadScript(int gameRank) throws Exception{
		System.out.println("loadScript");
		isUserCtrl = true;
		
		eventIndex = null;
		initEventIndex = -1;
		
		DataInputStream dis = Tools.openFile("scene/sPackage.dat");
		// searchFile positions the stream at this rank's entry; when it is missing, the method
		// returns with eventIndex null and initEventIndex -1.
		if(Data.searchFile(dis, gameRank+"") == -1){
			dis.close();
			return;
		}
		
		// Resource block: a byte row count, then for each row a byte length followed by shorts.
		int resLen = dis.readByte();
		resData = new short[resLen][];
		for (int i = 0; i < resData.length; i++) {
			int len = dis.readByte();
			resData[i] = new short[len];
			for (int j = 0; j < resData[i].length; j++) {
				resData[i][j] = dis.readShort();
			}
		}
		loadScriptDat(dis, true, true, true);
		
		eventIndex = tmpIndex;
		exp = tmpExp;
		bInt = tmpBInt;
		array = tmpArray;
		
		// These calls must come before freeTemp at the end, which nulls rankInfo and enemyInfo.
		Rank.initRank(rankInfo);
		Rank.initEnemyData(enemyInfo);
		
		events = tmpEvent;
		
		// dataType is set before endInit so each event finishes initialising as a level event.
		for (int i = 0; i < events.length; i++) {
			// 关卡私有事件
			events[i].dataType = Event.DT_0;
			events[i].endInit();
		}
		
		dis.close();
		freeTemp();
	}
	
	/**
	 * Removes duplicates by equals and keeps first occurrences in their order; for example
	 * {"a","b","a"} becomes {"a","b"}.
	 */
	public static String[] filter(String[] str){
		Vector v = new Vector();
		for (int i = 0; i < str.length; i++) {
			if(!v.contains(str[i]))
				v.addElement(str[i]);
		}
		
		String temp[] = new String[v.size()];
		v.copyInto(temp);
		return temp;
	}
	
	/**
	 * 加载通用的脚本
	 * @throws Exception 
	 */
	public static void loadGlobalScript() throws Exception{
		
		DataInputStream dis = Tools.openFile("scene/global.dat");
		
		if(dis!=null){
			// global.dat starts with three flag bytes, and only the value 1 counts as true.
			boolean loadProp = dis.readByte() == 1;
			boolean loadEventSet = dis.readByte() == 1;
			boolean loadEvents = dis.readByte() == 1;
			
			loadScriptDat(dis, loadProp, loadEventSet, loadEvents);
			
			// These tables are replaced on every global load, whatever the flags are.
			gExp = tmpExp;
			gBInt = tmpBInt;
			gArray = tmpArray;
                            
			if(loadProp){
				Engine.initGame(rankInfo);
			}
			
			if(loadEventSet){
				String[] names;
				short[] levels;
				int len = enemyInfo.length;
				names = new String[len];
				levels = new short[len];
				for (int i = 0; i < len; i++) {
					names[i] = Variable.getString(enemyInfo[i][0], gExp);
					levels[i] = (short) Variable.getInt(enemyInfo[i][1], gExp, gBInt);
				}
			}
			
			// The global events and their index are replaced only when the file says events are
			// present.
			if(loadEvents){
				gEvents = tmpEvent;
				for (int i = 0; i < gEvents.length; i++) {
					// 全局事件
					gEvents[i].dataType = Event.DT_1;
					gEvents[i].endInit();
				}
				
				gEventIndex = tmpIndex;
			}
                        
			dis.close();
			freeTemp();
		}
	}
	
	/**
	 * resData is not cleared here, so loadRes can still use it after loadScript returns.
	 */
	private static void freeTemp(){
		rankInfo = null;
		enemyInfo =  null;
		tmpEvent = null;
		tmpIndex = null;

		tmpExp = null;
		tmpBInt = null;
		tmpArray = null;
	}
	
	
	/**
	 * 记录临时的事件集合
	 */
	static Event[] tmpEvent;
	/**临时用的事件id数组**/
	static byte[] tmpIndex;
	/**临时用的字符串属性**/
	static String[] tmpExp;
	/**临时用的变量**/
	static int[] tmpBInt;
	/**临时用的数组**/
	static short[][] tmpArray;
	
	/**
	 * Reads up to three optional sections chosen by the flags: rank info (a short count and
	 * shorts), enemy rows (a short count, then for each row a short length and shorts), and
	 * events. It then always reads the string, int and short-array tables. The caller must pass
	 * the same flags the data was written with, or every later read is misaligned.
	 */
	private static void loadScriptDat(DataInputStream dis, boolean loadProp, boolean loadEventSet, 
			boolean loadEvents) throws Exception{

		Vector v;
		
		int length;
		int i;
		
		if(loadProp){
			length = dis.readShort();
			rankInfo = new short[length];
			for (i = 0; i < rankInfo.length; i++) {
				rankInfo[i] = dis.readShort();
			}
		}
		
		if(loadEventSet){
			length = dis.readShort();
			enemyInfo = new short[length][];
			for (i = 0; i < enemyInfo.length; i++) {
				int len = dis.readShort();
				enemyInfo[i] = new short[len];
				for (int j = 0; j < enemyInfo[i].length; j++) {
					enemyInfo[i][j] = dis.readShort();
				}
			}
		}
		
		if(loadEvents){
			length = dis.readShort();
			v = new Vector();
			tmpEvent = new Event[length];
			
			for (i = 0; i < tmpEvent.length; i++) {
				tmpEvent[i] = new Event();
				
				// Each event record holds its prop shorts, then a short order count, then for each
				// order a short length followed by shorts.
				int tLength = dis.readShort();
				tmpEvent[i].prop = new short[tLength];
				
				for (int j = 0; j < tmpEvent[i].prop.length; j++) {
					tmpEvent[i].prop[j] = dis.readShort();
				}
				
				int orderLen = dis.readShort();
				short orders[][] = new short[orderLen][];
				for (int j = 0; j < orders.length; j++) {
					int pLen = dis.readShort();
					orders[j] = new short[pLen];
					for (int k = 0; k < orders[j].length; k++) {
						orders[j][k] = dis.readShort();
					}
				}
				tmpEvent[i].init(orders);
				// prop[0] 为事件类型
				switch (tmpEvent[i].getInt(tmpEvent[i].prop[0])) {
					case 0:
						initEventIndex = i;
						break;
					case 1:
					case 3:
						// Indices are staged as strings and later parsed with Byte.parseByte, so
						// an event position above 127 throws NumberFormatException.
						v.addElement(""+i);
						break;
				}
			}
			
			// If no event has type 1 or 3, tmpIndex stays null.
			if(!v.isEmpty()){
				tmpIndex = new byte[v.size()];
				for (i = 0; i < tmpIndex.length; i++) {
					tmpIndex[i] = Byte.parseByte(v.elementAt(i).toString());
				}
			}
		}
		
		length = dis.readShort();
		tmpExp = new String[length];
		for (i = 0; i < length; i++) {
			int bLen = dis.readShort();
			byte[] buff = new byte[bLen];
			dis.readFully(buff);
			// Each string is a short byte length followed by raw bytes decoded as standard UTF-8.
			tmpExp[i] = new String(buff , "UTF-8");
		}
		
		length = dis.readShort();
		tmpBInt = new int[length];
		for (i = 0; i < tmpBInt.length; i++) {
			tmpBInt[i] = dis.readInt();
		}
		
		length = dis.readShort();
		tmpArray = new short[length][];
		for (i = 0; i < tmpArray.length; i++) {
			int aLen = dis.readShort();
			tmpArray[i] = new short[aLen];
			for (int j = 0; j < tmpArray[i].length; j++) {
				tmpArray[i][j] = dis.readShort();
			}
		}
		
	}
	
	/**
	 * Reads a whole asset as UTF-8 text; a failure while reading returns null, while a failure
	 * opening the asset propagates as IOException.
	 */
	static String loadTxt(String name) throws IOException{
		InputStream in = GCanvas.res.getAssets().open(name);  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		byte[] buffer=new byte[2048];  
		int len=0;  
		String strReturn = null;
		try {
			while((len=in.read(buffer))>0)
			{  
			    dos.write(buffer, 0, len);
			}  
			
			strReturn = new String(baos.toByteArray(),"UTF-8");
			in.close();
			dos.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strReturn;
	}

}
