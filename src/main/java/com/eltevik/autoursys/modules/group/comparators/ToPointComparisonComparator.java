/*
 * Orders group entries best first by games won, set difference, point difference and points won,
 * then by their finished head-to-head game, and finally by a coin flip.
 */
package com.eltevik.autoursys.modules.group.comparators;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import java.util.Comparator;
import java.util.Optional;
import java.util.Random;

public class ToPointComparisonComparator implements Comparator<GroupEntry> {

	private final Random rnd = new Random(System.currentTimeMillis());

	@Override
	public int compare(GroupEntry entry1, GroupEntry entry2) {
		int compPoints = -entry1.compareTo(entry2, true);
		if (compPoints != 0) {
			return compPoints;
		}
		Optional<Game> directComp = entry1.getGames().stream().filter(Game::isFinished)
				.filter(game -> game.contains(entry1.getEntry()) && game.contains(entry2.getEntry())).findAny();
		if (directComp.isPresent()) {
			Game game = directComp.get();
			if (game.getWinner().equals(entry1.getEntry())) {
				return -1;
			} else {
				return 1;
			}
		} else {
			// With no head-to-head game the order comes from a clock-seeded coin flip, so it can
			// differ between runs.
			return rnd.nextBoolean() ? 1 : -1;
		}
	}

}
