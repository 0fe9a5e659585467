/*
 * Checked exception for competition errors, created with or without a message.
 */
package com.eltevik.autoursys.competition;

public class CompetitionException extends Exception {
	private static final long serialVersionUID = -2285873870972171861L;

	public CompetitionException() {
	}

	public CompetitionException( String message ) {
		super( message );
	}
}
