/*
 * Activity that hosts the game: onCreate sets a full-screen, title-less window, records screen
 * size and system services in static fields, installs a GCanvas as the content view and registers
 * a GameCenterEvent with the WebNet library. Other classes reach the activity through the static
 * fields me, instance and context and through the static helpers for vibration, toasts, billing
 * and quitting. Lifecycle calls pause music and the Rank state or notify GCanvas.me, key events go
 * to GCanvas's static handlers, and two dialogs confirm quitting the app or the current level.
 */
package com.alnebex.android_td2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.webnet.WebNetInterface;

import java.io.IOException;

public class GMIDlet extends Activity{
	GCanvas displayable;
	Thread thread;

	GameCenterEvent gameCenterEvent;		//平台接口回调接口 
	
	static GMIDlet me;
	/**
	 * Built while the activity is constructed, so it handles messages on that thread's looper;
	 * message 0 shows a toast through me, and any other what value is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 0:
				Toast.makeText(me, "恭喜冒险模式通关！", Toast.LENGTH_LONG).show();
				break;
			}
		}	
	};
	
	long curTime;
	long fps;
	long lastTime;
	static GMIDlet instance;
	static int keyCode;
	static int keyTime;
	public static Context context;
	public static TelephonyManager mTelephonyManager;
	public static AudioManager audiomanage;
	public static Vibrator vibrator;
	static short sleepTime = 30;	
	static int gameIndex;	
	public static int screenWidth;
	public static int screenHeight;
	static long lastDelay;
	static long delay;
	static Runtime r = Runtime.getRuntime();
	public static boolean pauseGameFlag = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // Window features must be requested before setContentView below adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();  
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		context = this;
		mTelephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		audiomanage = (AudioManager)this.getSystemService(AUDIO_SERVICE);
		vibrator =(Vibrator)this.getSystemService(Context.VIBRATOR_SERVICE);
		// If the GCanvas constructor throws IOException the trace is only printed and the activity
		// is left without a content view.
		try {
			setContentView(new GCanvas(context));
		} catch (IOException e) {
			e.printStackTrace();
		}
		me = this;
		instance = this;
		// Created before Init because Init receives it as the target for the library's result
		// callbacks.
		gameCenterEvent = new GameCenterEvent();
		WebNetInterface.Init(this, gameCenterEvent);
	}
	
	/**
	 * Vibrator pattern of alternating off and on times in milliseconds: wait 0, vibrate 300, pause
	 * 300, vibrate 0; the repeat index -1 in vibrate plays it once.
	 */
	public static long[] pattern = new long[]{
        0,300,300,0
	};
	
	 static void vibrate(){
        vibrator.vibrate(pattern,-1);
    }

    public static void cancel(){
        if(vibrator != null){
            vibrator.cancel();
            pattern = null;
        }
    }
	protected void onPause() {
		super.onPause();
		
		pauseGameFlag = true;
		Sound.pauseCurMusic();
		Rank.setPause();
	}

	protected void onResume() {
		// Re-registers this activity with the WebNet library on every resume; GCanvas.me must
		// already be set, since it is dereferenced without a check.
		WebNetInterface.SetCurActivity(this);
				
		GCanvas.me.showNotify();
		super.onResume();
	}
	
	protected void onStop(){
		GCanvas.me.showNotify();
		super.onStop();
	}
	
	protected void onDestroy() {
		WebNetInterface.Destroy();

		super.onDestroy();
	}
	
	public void download() {
		WebNetInterface.StartWeb(GMIDlet.me);
	}
	
	public void download(int i) {
	}
	
	public static void sendSms(int id,String mark){
			WebNetInterface.SMSBillingPoint(id, mark);
	}
	
	public void startApp() {
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * System.exit ends the process at once, so onDestroy and the WebNet Destroy call in it do not
	 * run.
	 */
	public static void quitApp() {
		System.exit(0);
	}

	
	public void run() {
	}
	
	
	public boolean onKeyUp(int keyCode, KeyEvent event) { 

		// A pending system event gets the key first; if it is handled the event is consumed, and
		// ctrlSysSuccess is reset so the next key is not short-circuited. Only the plain-key
		// branch takes its return value from super; the other paths return true.
		boolean isOver = true;
		if(GCanvas.isSystemEvent()){
			System.out.println("GCanvas.isSystemEvent():"+GCanvas.isSystemEvent());
			GCanvas.ctrlSystemEvent(keyCode);
			if(GCanvas.ctrlSysSuccess){
				System.out.println("GCanvas.ctrlSysSuccess:"+GCanvas.ctrlSysSuccess);
				GCanvas.ctrlSysSuccess = false;
				return isOver;
			}
		}

	 	if(GCanvas.isUsePointer()){
			System.out.println("GCanvas.isUsePointer():"+GCanvas.isUsePointer());
			GCanvas.ctrlPointer(keyCode,event);
			// In pointer mode the rank screen also receives the key through ctrlGame.
			switch (GCanvas.gameStatus) {
			case GCanvas.ST_RANK:
				GCanvas.ctrlGame(keyCode);
				break;
			}
		} 
	 	else {
				System.out.println("GCanvas.ctrl(keyCode):");
				GCanvas.ctrl(keyCode);
				isOver = super.onKeyUp(keyCode, event);
			}
		
		return isOver;
	}
	
	 //==================键盘事件  
    public boolean onKeyDown(int key, KeyEvent event) {  
    	// Stores the key in the static keyCode, which the switch then reads, and counts every
    	// key-down in keyTime. Arrow keys map to GCanvas.pressed 0 to 3. Returning true consumes
    	// every key, so the system's own volume handling is bypassed and the volume is changed
    	// here in steps of one.
    	keyCode =key;
    	keyTime++;
		switch (keyCode) {
		case GCanvas.TVKEY_UP:
		 GCanvas.pressed(0);
			break;
		case GCanvas.TVKEY_DOWN:
	  GCanvas.pressed(1);
			break;
		case GCanvas.TVKEY_LEFT:
	  GCanvas.pressed(2);
			break;
		case GCanvas.TVKEY_RIGHT:
	  GCanvas.pressed(3);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP://音量增大
			// The maximum is re-read on each press; for example, currentVol 0 with a maximum of 15
			// becomes 1, and reaching 1 restarts the current music.
			GCanvas.MaxVol = audiomanage.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
			if (GCanvas.currentVol < GCanvas.MaxVol){
				GCanvas.currentVol++;
			audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND );
			if(GCanvas.currentVol ==1 )
				Sound.playCurMusic();
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN://音量减小
			if (GCanvas.currentVol > 0){
				GCanvas.currentVol--;
			audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, GCanvas.currentVol, AudioManager.FLAG_PLAY_SOUND  );
			}
			break;
		}
		
		return true;
	}
    
    
    /**
     * Exit confirmation: confirm ends the process with System.exit, and cancel dismisses the
     * dialog and then calls Rank.relieveSparePause.
     */
    public void dialog() {  
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
    	builder.setMessage("确定要退出吗?");  
    	builder.setTitle("提示");  
    	builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {  
    	public void onClick(DialogInterface dialog, int which) {  
    	dialog.dismiss();  
    	
    	System.exit(0);
    	}  
    	});  
    	builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  
    		public void onClick(DialogInterface dialog, int which) {  
    			dialog.dismiss(); 
    			Rank.relieveSparePause();
    		}  
    	});  
    	builder.create().show();  
    }  
    /**
     * Uses the static me, so it only works after onCreate has run.
     */
    static void showText(String exit) {
    	Toast.makeText(me, exit, Toast.LENGTH_SHORT).show();
	}
    
    public void showToast() {  
        
          // Posted to the UI thread so that callers on the game thread can show it.
          runOnUiThread(new Runnable() { 
        	  public void run() {
        		  Toast.makeText(
                          GMIDlet.context, "保存成功",
                         Toast.LENGTH_LONG).show();    // 显示Toast  
        	  }
          });
      }  
    
    
    /**
     * Level-quit confirmation: confirm moves the Engine to SM_RANK_CHOOSEBOSS in challenge mode
     * and to SM_RANK_CHOOSERANK otherwise; cancel only closes the dialog.
     */
    public void quitRankdialog() {  
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
    	builder.setMessage("确定要退出关卡吗?");  
    	builder.setTitle("提示");  
    	builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {  
    	public void onClick(DialogInterface dialog, int which) {  
	    	dialog.dismiss();  
	    	if(!Engine.isChallengeMode())
	    		Engine.tonextST(Engine.SM_RANK_CHOOSERANK);
	    	else 
	    		Engine.tonextST(Engine.SM_RANK_CHOOSEBOSS);
    	}
    	
	});
	builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {  
		public void onClick(DialogInterface dialog, int which) {  
			dialog.dismiss(); 
		}  
	});
	builder.create().show(); 
}   
  
}
