/*
 * Stand-in for the Tencent WebNet SMS billing SDK, which is not served by any registry.
 * Only the callbacks the game implements with @Override are declared.
 */
package com.tencent.webnet;

public interface WebNetEvent {

	boolean SyncMicBlogCB(int iResult, String sMessageContent);

	/** 1040 reports a sent (paid) SMS, any other code a failed one. */
	boolean SendSMSCB(int iResult, String sMessageContent);
}
