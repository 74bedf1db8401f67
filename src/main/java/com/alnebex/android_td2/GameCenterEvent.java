/*
 * Receives result callbacks from the WebNet library; each handler logs and returns true only when
 * iResult equals its own success code, which differs per callback. Only SendSMSCB acts on the
 * result, updating Message's shared static send state and granting or cancelling the pending pay
 * point.
 */
package com.alnebex.android_td2;

import android.util.Log;

import com.tencent.webnet.WebNetEvent;

import java.io.FileNotFoundException;

public class GameCenterEvent implements WebNetEvent{

	public GameCenterEvent(){
	}

	@Override
	public boolean SyncMicBlogCB(int iResult, String sMessageContent) {
		return false;
	}

	public boolean BillingPointCB(int iResult, int BillingPointId, String sMessageContent) {
		boolean bResult  = false;
		Log.e("GameCenterEvent", "BillingPointCB");
		if(iResult == 0 ){
			Log.e("GameCenterEvent", "BillingPoint_Event_OK");
			bResult = true;
		}
		return bResult;
	}

	@Override
	public boolean SendSMSCB(int iResult, String sMessageContent) {
		boolean bResult  = true;
		Log.e("GameCenterEvent", "SendSMSCB");
		// 1040 is the only success code; any other value takes the failure path and makes the
		// method return false.
		if(iResult == 1040 ){
			Log.e("GameCenterEvent", "SendSMS_Event_OK");
			Message.isSuess = true;
			Message.sendState = Message.SS_SUCCESS;
			// Marks the current pay point as bought before sendSucess runs, which may set it back
			// to 1 through reSetPP if it can be bought again.
			Message.PPData[Message.PPIndex]=0;
			// init runs only if sendSucess completes; a FileNotFoundException from it skips the
			// reset and is only printed.
			try {
				Message.sendSucess();
				GCanvas.msg.init();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			Log.e("GameCenterEvent", "SendSMS_Event_FAIL");
			Message.isSuess = false;
			Message.sendState = Message.SS_FAIL;
			try {
				Message.sendfaile();
				GCanvas.msg.init();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			bResult = false;
		}	
		return bResult;
	}

	public boolean GetScoreCB(int iResult, int Game_ID, int nValue, String QQ) {
		boolean bnResult = false;
		Log.e("GameCenterEvent", "GetScoreCB");
		if(iResult == 1010 ){
			Log.e("GameCenterEvent", "GetScore_Event_OK");
			bnResult = true;

		}	
		return bnResult;
	}

	public boolean GetAchievementCB(int iResult, int UId, int Value, String AchievementName) {
		boolean bResult  = false;
		Log.e("GameCenterEvent", "GetAchievementCB");
		if(iResult == 1020 ){
			Log.e("GameCenterEvent", "GetAchievement_Event_OK");
			bResult = true;
		}
		
		 
		return bResult;

	}

	public boolean SavePrivateDataCB(int iResult, String PrivateData) {
		boolean bResult  = false;
		Log.e("GameCenterEvent", "SavePrivateDataCB");
		if(iResult == 1050 ){
			Log.e("GameCenterEvent", "SavePrivateData_Event_OK");
			bResult = true;
		}
		return bResult;
	}

	public boolean GetPrivateDataCB(int iResult, String PrivateData, String sMessageContent) {
		boolean bResult  = false;
		Log.e("GameCenterEvent", "GetPrivateDataCB");
		if(iResult == 1060 ){
			Log.e("GameCenterEvent", "GetPrivateData_Event_OK");
			bResult = true;
		}
		return bResult;
	}

}
