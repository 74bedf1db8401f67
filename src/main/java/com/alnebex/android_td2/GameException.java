/*
 * Checked exception that carries only a message string.
 */
package com.alnebex.android_td2;

public class GameException extends Exception{  
	private static final long serialVersionUID=1l;

	public GameException(String message){  
		super(message);  
	}  
}
