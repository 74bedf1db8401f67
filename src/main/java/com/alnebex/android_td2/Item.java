/*
 * Data holder with icon, name, info, price and id fields; it has no behavior.
 */
package com.alnebex.android_td2;

public class Item {
	short icon;
	String name;
	String info;
	short price;
	short id;
}
