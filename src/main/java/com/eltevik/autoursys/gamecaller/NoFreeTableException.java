/*
 * Checked exception for the case where no table is both enabled and free.
 */
package com.eltevik.autoursys.gamecaller;

public class NoFreeTableException extends Exception {

	public NoFreeTableException() {
		super();
	}
	
}
