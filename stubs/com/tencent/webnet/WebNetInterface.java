/*
 * Stand-in for the Tencent WebNet SMS billing SDK, which can't be had here. No SMS is sent and
 * nothing is charged: every billing request is answered as a failed send (unpaid). Only a test
 * can make it answer paid, through setPaidForTest.
 */
package com.tencent.webnet;

import android.app.Activity;

public class WebNetInterface {

	static final int SMS_SENT = 1040;
	static final int SMS_FAILED = 1041;

	private static WebNetEvent event;
	private static boolean paid = false;

	/** For tests only: makes the following billing requests answer paid (or unpaid again). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static void Init(Activity activity, WebNetEvent webNetEvent) {
		event = webNetEvent;
		paid = false;
	}

	public static void SetCurActivity(Activity activity) {
	}

	public static void Destroy() {
	}

	public static void StartWeb(Activity activity) {
	}

	/** The text of the pay dialog: one line for the point, one saying that nothing is charged. */
	public static PreSMSReturn PreSMSBillingPoint(int billingPointId) {
		PreSMSReturn ret = new PreSMSReturn();
		ret.m_bSuccess = true;
		ret.m_contents = " (billing point " + billingPointId + ")\nstand-in: nothing is sent or charged";
		return ret;
	}

	public static void SMSBillingPoint(int billingPointId, String mark) {
		if (event != null)
			event.SendSMSCB(paid ? SMS_SENT : SMS_FAILED, mark);
	}
}
