/*
 * Persists game progress to an app-private file as a fixed sequence of DataOutputStream values,
 * and keeps a separate byte blob in a second private file. writeDB and readDB walk the same arrays
 * in the same order without writing any counts, so the format depends on the current array
 * lengths: changing a length or the order makes older saves misread. The per-slot save time and
 * map name are held only in memory. The short[][] helpers use byte length prefixes, and getVector
 * turns a Vector of rows into an array.
 */
package com.alnebex.android_td2;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Vector;

/**
 * 本地存档
 *
 */
public final class Record {

	/**
	 * Every file helper here resolves this name through the app context, so fileIsExists,
	 * createFile, deleteFile, writeDB and readDB all act on the same internal file.
	 */
	static final String filename = "songgetdrecord";
	
	static byte RECORDMAX = 2;
	/**
	 * Each slot holds month (1-12), day, hour and minute, all of which fit in a byte; recordId
	 * must be 0 or 1 for the RECORDMAX slots.
	 */
	static byte[][] saveTime = new byte[RECORDMAX][4];
	static String[] saveMapName = new String[RECORDMAX];

	/**
	 * 记录存入时间
	 * @param recordId
	 */
	static void setRecordInfo(int recordId){
		Calendar cal = Calendar.getInstance();
		
		// Calendar.MONTH is zero-based, so January (0) is stored as 1.
		saveTime[recordId][0] = (byte) (1+cal.get(Calendar.MONTH));
		saveTime[recordId][1] = (byte) cal.get(Calendar.DATE);
		saveTime[recordId][2] = (byte) cal.get(Calendar.HOUR_OF_DAY);
		saveTime[recordId][3] = (byte) cal.get(Calendar.MINUTE);
		
		if (Rank.mapDat==null) System.out.println("mapName null");
		// The map name is stored even when it is null; the print above only logs that case.
		saveMapName[recordId] = Rank.mapDat;
	}
	
	private static void openDB(){
		
	} 
	
	private static void closeDB(){

	}
	
	public static void initDB(){
		 openDB();
		 closeDB();
	}
	
	static void readSmsDB() {
		try {
			// Any failure here, such as the file not existing yet, is swallowed and leaves PPData
			// unchanged; a single read(byte[]) call may also fill fewer than PPData.length bytes.
			FileInputStream fin = GMIDlet.context.openFileInput("td_ppdata"); 
			DataInputStream dos = new DataInputStream(fin);
			dos.read(Message.PPData);
			dos.close();
		}catch (Exception e) { 

		}
	}

	public static void writeSmsDB() throws FileNotFoundException {

		// MODE_PRIVATE truncates the file; an open failure propagates as FileNotFoundException,
		// while write errors are swallowed.
		FileOutputStream fout = GMIDlet.context.openFileOutput("td_ppdata", Context.MODE_PRIVATE);   
		DataOutputStream dos = new DataOutputStream(fout);  
		try {
			dos.write(Message.PPData);
			dos.close();
		}catch (Exception e) { 
			
		}
		closeDB();

	}
	
	public static boolean fileIsExists(){ 
		  File f=GMIDlet.context.getFileStreamPath(filename);
		  return f.exists();
		}
	
	public static void createFile() throws IOException{
		  File f= GMIDlet.context.getFileStreamPath(filename);
		  if(f.exists()!=true){
		   f.createNewFile();
		  }
		}
	
	public static void deleteFile() {
		   File file = GMIDlet.context.getFileStreamPath(filename);
		   if(file.exists()){
			file.delete();
		   }
		}
	
	/**
	 * The order of the sections below is the save format, and readDB must mirror it exactly; the
	 * method returns true only when every write succeeded.
	 */
	static boolean writeDB() {
		FileOutputStream fout = null;
		try {
			fout = GMIDlet.context.openFileOutput(filename, Context.MODE_PRIVATE);   
			DataOutputStream dos = new DataOutputStream(fout);
			int i;

			// 保存关卡最高分
			for (i = 0; i < Rank.highScore.length; ++i) {
				dos.writeInt(Rank.highScore[i]);
			}
			// 保存解锁状态
			for (i = 0; i < Rank.rankLock.length; ++i) {
				dos.writeBoolean(Rank.rankLock[i]);
			}
                        // 保存清仓状态
                        for(i=0; i<Rank.clearDeck.length; ++i) {
                            dos.writeBoolean(Rank.clearDeck[i]);
                        }
			//保存脚本变量
			for (int j = 0; j < Variable.scriptVar.length; j++) {
				// writeByte keeps only the low eight bits of each value, which matches the
				// readByte in readDB.
				dos.writeByte(Variable.scriptVar[j]);
			}
			//保存季节锁状态
		    for (i = 0; i < Engine.seasonLock.length; i++) 
		    	dos.writeBoolean(Engine.seasonLock[i]);  
			// 保存卡牌属性
			for (i = 0; i < Engine.cards.length; ++i) {
				dos.writeShort(Engine.cards[i].num);
				dos.writeBoolean(Engine.cards[i].isAcquire);
			}
                        // 保存拖拽教学状态
			dos.writeBoolean(Data.dropTeachCard);
                        
			fout.close();
			dos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure; any exception from this second close is ignored.
			try {
				fout.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * 读取存档数据
	 * @return
	 */
	static boolean readDB() {
		// If the file is shorter than the current arrays need, a read throws EOFException and
		// false is returned, but the fields read before that point keep their new values.
		openDB();
		FileInputStream fin = null;
		try { 
			fin = GMIDlet.context.openFileInput(filename);
			DataInputStream dos = new DataInputStream(fin);
			int i;

			// 读取关卡的最高分
			for (i = 0; i < Rank.highScore.length; ++i) {
				Rank.highScore[i] = dos.readInt();
			}
			// 读取解锁状态
			for (i = 0; i < Rank.rankLock.length; ++i) {
				Rank.rankLock[i] = dos.readBoolean();
			}
                        // 读取清仓状态
                        for(i=0; i<Rank.clearDeck.length; ++i) {
                            Rank.clearDeck[i] = dos.readBoolean();
                        }
                        //读取脚本变量
                        for (int j = 0; j < Variable.scriptVar.length; j++) {
                                Variable.scriptVar[j] = dos.readByte();
                        }
                        //读取季节锁状态
                        for (i = 0; i < Engine.seasonLock.length; i++) 
                                Engine.seasonLock[i] = dos.readBoolean();
                        // 读取卡牌属性
                        for (i = 0; i < Engine.cards.length; ++i) {
                                Engine.cards[i].num = dos.readShort();
                                Engine.cards[i].isAcquire = dos.readBoolean();
                        }
                        // 读取拖拽教学状态
                        Data.dropTeachCard = dos.readBoolean();
                        
			fin.close();
			dos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fin.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	/**
	 * Format: a byte row count (0 for a null array), then for each row a byte length (0 for a null
	 * row) followed by its shorts; for example {{1,2},null} becomes 2, 2, 1, 2, 0.
	 */
	static void writeArray(DataOutputStream os, short[][] array) throws IOException{
		if(array==null)
			os.writeByte((byte)0);
		else{
			os.writeByte((byte) array.length);
			for (int i = 0; i < array.length; i++) {
				if(array[i] == null) 
					os.writeByte((byte)0);
				else{
					os.writeByte((byte) array[i].length);
					for (int j = 0; j < array[i].length; j++) {
						os.writeShort(array[i][j]);
					}
				}
			}
		}	
	}
	
	static short[][] readArray(DataInputStream is) throws IOException{
		short[][] array = null;
		// A zero count gives null rather than an empty array, so null and zero-length arrays
		// written by writeArray both read back as null.
		int len = is.readByte();
		if(len != 0){
			array = new short[len][];
			for (int i = 0; i < array.length; i++) {
				int len2 = is.readByte();
				if(len2!=0){
					array[i] = new short[len2];
					for (int j = 0; j < array[i].length; j++) {
						array[i][j] = is.readShort();
					}
				}
			}
		}
		return array;
	}
	
	/**
	 * 将Vector中的内容转成short型二维数组
	 * @param v
	 * @return short[][]
	 */
	public static short[][] getVector(Vector v){
		short[][] temp;
		int len = v.size();
		if(len==0) temp = null;
		else{
			temp = new short[len][]; 
			v.copyInto(temp);
		}
		return temp;
	}

}
