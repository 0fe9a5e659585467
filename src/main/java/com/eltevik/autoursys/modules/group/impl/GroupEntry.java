/*
 * Tracks one entry's standing in a group: the games it plays, its won and lost totals for games,
 * sets and points, its place, and the texts shown through bound properties. recalculate rebuilds
 * every total from the finished games in the list. It must therefore run after results change and
 * before the comparators call compareTo, which ranks entries on those totals. clearResults wipes
 * the totals and the games together, and setPlace also updates the place text.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class GroupEntry extends ModelObject {

	private Entry entry;

	private int gamesWon;

	private int gamesLost;

	private int setsWon;

	private int setsLost;

	private int pointsWon;

	private int pointsLost;

	private int place;
	/**
	 * Display texts start as "-" and return to it whenever results are cleared.
	 */
	private final ReadOnlyStringWrapper placeDisplay = new ReadOnlyStringWrapper("-");
	private final ReadOnlyStringWrapper pointsDisplay = new ReadOnlyStringWrapper("-");
	private final ReadOnlyStringWrapper setsDisplay = new ReadOnlyStringWrapper("-");
	private final ReadOnlyStringWrapper gamesDisplay = new ReadOnlyStringWrapper("-");

	/**
	 * Games this entry takes part in; add fills the list, and recalculate and getGame read it.
	 */
	private List<Game> games = new ArrayList<>();

	public void add(Game game) {
		games.add(game);
	}

	public void clearResults() {
		clearResults(true);
	}

	/**
	 * Keeping the games lets recalculate reset the totals without losing the games it sums.
	 */
	private void clearResults(boolean removeGames) {
		if (removeGames) {
			games.clear();
		}
		gamesWon = 0;
		gamesLost = 0;
		gamesDisplay.set("-");
		setsWon = 0;
		setsLost = 0;
		setsDisplay.set("-");
		pointsWon = 0;
		pointsLost = 0;
		pointsDisplay.set("-");

		place = 0;
		placeDisplay.set("-");
	}

	/**
	 * Returns a positive value when this entry ranks higher, going by games won, then set
	 * difference, then, only when toPoints is set, point difference and finally points won. For
	 * example, with 2 wins each, sets of 5:2 (+3) against 4:2 (+2) return 1.
	 */
	public int compareTo(GroupEntry o, boolean toPoints) {
		if (gamesWon > o.gamesWon) {
			return 1;
		}
		if (gamesWon < o.gamesWon) {
			return -1;
		}

		int thisSetDif = setsWon - setsLost;
		int oSetDif = o.setsWon - o.setsLost;
		if (thisSetDif > oSetDif) {
			return 1;
		}
		if (thisSetDif < oSetDif) {
			return -1;
		}

		if (!toPoints) {
			return 0;
		}

		int thisPointDif = pointsWon - pointsLost;
		int oPointDif = o.pointsWon - o.pointsLost;
		if (thisPointDif > oPointDif) {
			return 1;
		}
		if (thisPointDif < oPointDif) {
			return -1;
		}

		return Integer.compare(pointsWon, o.pointsWon);
	}

	public ReadOnlyStringProperty gamesDisplayProperty() {
		return gamesDisplay.getReadOnlyProperty();
	}

	@JsonIgnore
	public Game getGame(Entry entry) {
		for (Game game : games) {
			if (game.contains(entry)) {
				return game;
			}
		}
		return null;
	}

	public String getGamesDisplay() {
		return gamesDisplay.get();
	}

	public void setGamesDisplay(String gamesDisplay) {
		this.gamesDisplay.set(gamesDisplay);
	}

	public String getPlaceDisplay() {
		return placeDisplay.get();
	}

	public void setPlaceDisplay(String placeDisplay) {
		this.placeDisplay.set(placeDisplay);
	}

	public String getPointsDisplay() {
		return pointsDisplay.get();
	}

	public void setPointsDisplay(String pointsDisplay) {
		this.pointsDisplay.set(pointsDisplay);
	}

	public String getSetsDisplay() {
		return setsDisplay.get();
	}

	public void setSetsDisplay(String setsDisplay) {
		this.setsDisplay.set(setsDisplay);
	}

	public ReadOnlyStringProperty placeDisplayProperty() {
		return placeDisplay.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty pointsDisplayProperty() {
		return pointsDisplay.getReadOnlyProperty();
	}

	public void recalculate() {
		clearResults(false);

		// Unfinished games are skipped, so the totals cover finished games only.
		for (Game game : games) {
			if (!game.isFinished()) {
				continue;
			}
			GameResult result = game.getResult();
			// Any finished game that this entry did not win counts as lost.
			boolean winner = game.getWinner().equals(entry);
			boolean isHost = game.getHost().equals(entry);

			if (winner) {
				gamesWon++;
			} else {
				gamesLost++;
			}

			// The guest's sides are swapped; for example, a 3:1 host win gives the guest 1 set won
			// and 3 lost.
			setsWon += isHost ? result.getHostSets() : result.getGuestSets();
			setsLost += isHost ? result.getGuestSets() : result.getHostSets();

			List<SetResult> sets = result.getSets();
			pointsWon += sets.stream().mapToInt(set -> isHost ? set.getHostPoints() : set.getGuestPoints()).sum();
			pointsLost += sets.stream().mapToInt(set -> isHost ? set.getGuestPoints() : set.getHostPoints()).sum();
		}

		gamesDisplay.set(gamesWon + ":" + gamesLost);
		setsDisplay.set(setsWon + ":" + setsLost);
		pointsDisplay.set(pointsWon + ":" + pointsLost);
	}

	public void setPlace(int place) {
		this.place = place;
		placeDisplay.set(String.valueOf(place));
	}

	public ReadOnlyStringProperty setsDisplayProperty() {
		return setsDisplay.getReadOnlyProperty();
	}

	@Override
	public String toString() {
		return "GroupEntry(entry=" + this.getEntry() + ", place=" + this.getPlace() + ")";
	}

}
