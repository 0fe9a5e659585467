/*
 * Orders games by priority and then by waiting time. A game with a priority sorts before one
 * without. Between two prioritized games the natural order of their priorities decides, so the
 * smaller value comes first.
 */
package com.eltevik.autoursys.gamecaller;

import com.eltevik.autoursys.game.Game;

import java.util.Comparator;

public class PriorityComparator implements Comparator<Game> {

	public PriorityComparator() {
	}

	@Override
	public int compare(Game o1, Game o2) {
		//Check priority
		int result = comparePrio(o1, o2);
		if(result == 0) {
			//Check time waited
			result = compareWaiting(o1, o2);
		}
		return result;
	}

	private int comparePrio(Game o1, Game o2) {
		if(o1.getPrio() != null && o2.getPrio() == null) {
			return -1;
		} else if(o1.getPrio() == null && o2.getPrio() != null) {
			return 1;
		} else if(o1.getPrio() == null && o2.getPrio() == null) {
			return 0;
		} else {
			//Normal result of priorities, let the priorities decide
			return o1.getPrio().compareTo(o2.getPrio());
		}
	}

	/**
	 * Returns 0 when either waiting time is null, so such games keep their relative order under a
	 * stable sort.
	 */
	private int compareWaiting(Game o1, Game o2) {
		if(o1.getWaitingSince() != null && o2.getWaitingSince() != null) {
			return o1.getWaitingSince().compareTo(o2.getWaitingSince());
		}
		return 0;
	}

}
