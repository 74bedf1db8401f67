/*
 * Stand-in for the Tencent WebNet SMS billing SDK: the text shown before a billing point is sent.
 */
package com.tencent.webnet;

public class PreSMSReturn {
	public boolean m_bSuccess;
	public String m_contents;
}
