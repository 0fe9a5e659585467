/*
 * A CompetitionException subtype that only passes its message to the parent constructor.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.competition.CompetitionException;

public class NotRemovableException extends CompetitionException {

	public NotRemovableException(String msg) {
		super(msg);
	}

}
