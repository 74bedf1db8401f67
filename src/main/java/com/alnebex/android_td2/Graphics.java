/*
 * Anchor codes passed to the Tools drawing calls, such as LEFT and VCENTER in Message.
 */
package com.alnebex.android_td2;

public class Graphics {
	public static final byte LEFT = 0;
	public static final byte TOP = 1;
	public static final byte HCENTER = 2;
	public static final byte BOTTOM = 3;
	public static final byte VCENTER = 4;
	public static final byte RIGHT = 5;
}
