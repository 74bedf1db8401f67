/*
 * Plays short effects through a SoundPool keyed by resource id, and one background track through a
 * MediaPlayer. A second MediaPlayer plays an effect the first time it is requested, while its
 * SoundPool sample is still loading. All state is static but is set up by the constructor, so a
 * Sound must be created before any static method is used. openMusic and openSound switch music and
 * effects on or off.
 */
package com.alnebex.android_td2;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.SoundPool;

import java.util.HashMap;

public final class Sound {
	private static Context context;
    //定义一个HashMap用于存放音频流的ID
	private static HashMap<Integer,Integer> soundMap;
    //定义SoundPool 
	private static SoundPool soundPool;
	
	//播放器
	private static MediaPlayer sndPlayers;
	//错误监听器
	private static OnErrorListener sndErrorListener;
	//备用播放器
	private static MediaPlayer reservePlayers;
	
	static boolean openMusic,openSound;
	
	public Sound(Context con){
		context = con;
	    //初始化soundPool 对象,第一个参数是允许有多少个声音流同时播放,第2个参数是声音类型,第三个参数是声音的品质
        soundPool = new SoundPool(10,AudioManager.STREAM_MUSIC, 100); 
        // Maps an Android resource id to the sample id returned by SoundPool.load.
        soundMap = new HashMap<Integer,Integer>();
        openMusic = true;
        openSound = true;
        
        initOnErrorListener();
	}
	
	/**
	 * 初始化异常监听器
	 */
	public void initOnErrorListener(){
		// Only logs the error. Returning false tells MediaPlayer the error was not handled, so its
		// completion listener will be called.
		sndErrorListener = new OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					throw new GameException("播放器异常 what = "+what+", extra = "+extra);
				} catch (GameException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
	}
	
	/**
	 * 开关音乐
	 */
	public static void reverseMusic(){
		// Toggling resumes or pauses the current track instead of restarting it.
		openMusic = !openMusic;
		if(openMusic) playCurMusic();
		else pauseCurMusic();
	}
	
	/**
	 * 开关音效
	 */
	public static void reverseSound(){
		openSound = !openSound;
	}
	
	/**
	 * 加载音效资源
	 * @param res
	 */
	public static void loadSoundPoolRes(int res){
		// -1 means no sound, and ids already in soundMap are not loaded again.
		if(res!=-1&&soundMap.get(res)==null){
			try {
				int putIndex = soundPool.load(context, res, 1);
				soundMap.put(res, putIndex);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 播放指定音效
	 * @param res
	 */
	public void playMusicFromSoundPool(int res){
        //播放指定声音ID
		if(openSound){
			if(soundMap.get(res)!=null){
				int playIndex = soundMap.get(res);
		        // Starting an effect from the pool also stops any fallback player still sounding.
		        soundPool.play(playIndex, GCanvas.currentVol, GCanvas.currentVol,1,0,1);
		        //关闭备用播放器
		        stopReserveMusic();
			}
			else{
				//加载音效
				try {
					// SoundPool.load returns before decoding finishes, so the first request plays
					// through the fallback MediaPlayer and later requests use the pool.
					int putIndex = soundPool.load(context, res, 1);
					soundMap.put(res, putIndex);
					//音效尚未加载完成,先用备用播放器播放
					playReserveMusic(res);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * 播放备用音乐
	 * @param musicId
	 */
	private static void playReserveMusic(int musicId){
		// The previous fallback is released before a new one is made; MediaPlayer.create returns
		// null on failure, and then nothing plays.
		if(reservePlayers != null) reservePlayers.release();
		reservePlayers = MediaPlayer.create(context, musicId);
		if(reservePlayers != null){
			reservePlayers.setLooping(false);
			reservePlayers.setVolume(GCanvas.currentVol,GCanvas.currentVol);
			reservePlayers.start();
		}
	}
	
	/**
	 * 关闭备用音乐
	 */
	private static void stopReserveMusic(){
		try {
			reservePlayers.stop();
		} catch (Exception e) {
		}
	}
	
	/**
	 * 初始化音乐
	 * @param musicID
	 * @param loop
	 */
	private static void initMusic(int musicID , boolean loop){
		// Only one background player exists at a time, so the old one is released before a new one
		// is created.
		if(sndPlayers != null) sndPlayers.release();
		sndPlayers = MediaPlayer.create(context, musicID);
		if(sndPlayers == null){
			System.out.println("initMusic error!!! >> musicID == "+musicID);
			return;
		}
		sndPlayers.setOnErrorListener(sndErrorListener);
		sndPlayers.setLooping(loop);
	}
	
	/**
	 * 设置音量
	 */
	public static void setVolume(int vol){
		if(sndPlayers!=null) sndPlayers.setVolume(vol, vol);
	}
	
	//当前正在播放的音乐编号
	private static int curMusic = -1;
	/**
	 * 播放音乐
	 * @param currentPlay
	 * @param loop
	 */
	public static void playmusic(int currentPlay , boolean loop){
		// Asking for the track already current does nothing, so a repeated request does not
		// restart it. With music switched off, the track is still prepared and recorded in
		// curMusic, so reverseMusic can start it later.
		if(currentPlay == -1 || currentPlay==curMusic) return;
		if(curMusic!=-1) stopMusic();
		curMusic = currentPlay;
		initMusic(currentPlay , loop);
		if(openMusic&&sndPlayers!=null){
			setVolume(GCanvas.currentVol);
			if(sndPlayers.isPlaying()) sndPlayers.seekTo(0);
			sndPlayers.start();
		}
	}
	
	/**
	 * 关闭音乐
	 */
	private static void stopMusic(){
		try {
			sndPlayers.stop();
		} catch (Exception e) {
		}
	}
	
	public static void stopCurMusic(){
		// Resetting curMusic lets playmusic start the same id again; pause, unlike this, keeps
		// curMusic so playCurMusic can resume it.
		if(curMusic != -1){
			try {
				sndPlayers.stop();
				curMusic = -1;
			} catch (Exception e) {				
			}
		}
	}
	
	public static void pauseCurMusic(){
		if(curMusic != -1) {
			try {
				sndPlayers.pause();
			} catch (Exception e) {
			}
		}
	}
	
	public static void playCurMusic(){
		if(curMusic != -1) {
			try {
				setVolume(GCanvas.currentVol);
				sndPlayers.start();
			} catch (Exception e) {
			}
		}
	}

}
