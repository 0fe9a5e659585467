/*
 * Orders group entries best first by games won and set difference, then by their finished
 * head-to-head game, leaving them equal if no such game exists.
 */
package com.eltevik.autoursys.modules.group.comparators;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import java.util.Comparator;
import java.util.Optional;

public class DirectComparisonComparator implements Comparator<GroupEntry> {

	@Override
	public int compare(GroupEntry entry1, GroupEntry entry2) {
		// Negated so that more wins sort first; false stops the comparison before any points are
		// checked.
		int compareToSets = -entry1.compareTo(entry2, false);
		if (compareToSets != 0) {
			return compareToSets;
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
			return 0;
		}
	}

}
