package com.eltevik.autoursys.table;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionItem;

/**
 * A competition a table may accept, ticked in the table dialog.
 */
public class AcceptedCompetitionItem extends CompetitionItem {

	/**
	 * Behaves like CompetitionItem and starts unticked.
	 */
	public AcceptedCompetitionItem(Competition competition) {
		super(competition);
	}
}
