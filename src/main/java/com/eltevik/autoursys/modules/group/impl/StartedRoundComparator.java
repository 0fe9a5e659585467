/*
 * Orders rounds so that those with more finished games come first, and orders rounds with equal
 * counts by RoundClubComparator's same-club count.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.eltevik.autoursys.game.Game;

import java.util.Comparator;

public class StartedRoundComparator implements Comparator<GroupRound> {

	private static final RoundClubComparator CLUB_COMP = new RoundClubComparator();

	@Override
	public int compare(GroupRound o1, GroupRound o2) {
		Long c1 = o1.getGames().stream().filter(Game::isFinished).count();
		Long c2 = o2.getGames().stream().filter(Game::isFinished).count();
		int result = -1 * c1.compareTo(c2);
		if (result == 0) {
			return CLUB_COMP.compare(o1, o2);
		}
		return result;
	}

}
