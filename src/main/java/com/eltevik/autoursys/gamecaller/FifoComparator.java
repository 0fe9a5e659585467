package com.eltevik.autoursys.gamecaller;

import com.eltevik.autoursys.game.Game;

import java.util.Comparator;

public class FifoComparator implements Comparator<Game> {


	/**
	 * Sorts games by time since waiting. First come, first serve.
	 * 
	 */
	public FifoComparator() {
	}

	@Override
	public int compare(Game o1, Game o2) {
		//Ignore prio, Sort by waiting time only
		if(o1.getWaitingSince() != null && o2.getWaitingSince() != null) {
			// Earlier waiting time sorts first. If either time is null the pair counts as equal,
			// so such games keep their relative order.
			return o1.getWaitingSince().compareTo(o2.getWaitingSince());
		}
		return 0;
	}

}
