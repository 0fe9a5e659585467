/*
 * Orders rounds so that those with more games for which isSameClub holds come first, by comparing
 * those counts in reverse.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.eltevik.autoursys.game.Game;

import java.util.Comparator;

public class RoundClubComparator implements Comparator<GroupRound> {

	@Override
	public int compare(GroupRound round1, GroupRound round2) {
		Long sc1 = sameClubGames(round1);
		Long sc2 = sameClubGames(round2);
		return -1 * sc1.compareTo(sc2);
	}

	private Long sameClubGames(GroupRound round) {
		return round.getGames().stream().filter(Game::isSameClub).count();
	}
}
