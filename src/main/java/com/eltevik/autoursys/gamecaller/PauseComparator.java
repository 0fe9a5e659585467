/*
 * Sorts games by getPause in descending order; with pauses 2 and 5, Long.compare(5, 2) is
 * positive, so the pause-5 game comes first.
 */
package com.eltevik.autoursys.gamecaller;

import com.eltevik.autoursys.game.Game;

import java.util.Comparator;

public class PauseComparator implements Comparator<Game> {

	public PauseComparator() {
	}

	@Override
	public int compare(Game game1, Game game2) {
		long pause1 = game1.getPause();
		long pause2 = game2.getPause();
		return Long.compare(pause2, pause1);
	}

}
