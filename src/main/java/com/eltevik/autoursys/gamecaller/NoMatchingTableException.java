/*
 * Checked exception for the case where free tables exist but none accepts the game's competition.
 */
package com.eltevik.autoursys.gamecaller;

public class NoMatchingTableException extends Exception {

	public NoMatchingTableException() {
		super();
	}
	
}
