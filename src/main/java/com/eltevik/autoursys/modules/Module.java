package com.eltevik.autoursys.modules;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.Displayed;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;

/**
 * Base of every competition module. It holds the competition, the phase and the number of games
 * needed to win a match, which starts at 3.
 */
public abstract class Module extends ModelObject implements Displayed {
	
	private final ReadOnlyObjectWrapper<Competition> competition = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<Phase> phase = new ReadOnlyObjectWrapper<>();
	
	private final ReadOnlyObjectWrapper<Integer> gameTo = new ReadOnlyObjectWrapper<>(3);
	
	/**
	 * The estimated amount of all games, which are necessary for this modul as int.
	 * If it is unknown, return 0 or less.
	 * @return 0 if it is unknown. You can ignore it. Otherwise it needs to be greater than 0.
	 */
	@JsonIgnore
	public abstract int getAllGameSize();
	
	/**
	 * The maximum amount of games played, derived from the games needed to win.
	 * @return the best of value
	 */
	@JsonIgnore
	public int getBestOf() {
		// With a default gameTo of 3 this gives best of 5. This throws if gameTo has been set to
		// null.
		return this.getGameTo() * 2 - 1;
	}
	
	/**
	 * @return the competition
	 */
	public Competition getCompetition() {
		return this.competition.get();
	}

	/**
	 * @param competition the competition to set
	 */
	public void setCompetition(Competition competition) {
		this.competition.set(competition);
	}

	/**
	 * Do not modify the list!
	 * @return the entries in this modul.
	 */
	public abstract List<Entry> getEntries();
	
	/**
	 * The amount of games played at the moment
	 * @return the completed games as int
	 */
	@JsonIgnore
	public abstract int getFinishedGameSize();

	/**
	 * @return the gameTo
	 */
	public Integer getGameTo() {
		return this.gameTo.get();
	}

	/**
	 * @param gameTo the gameTo to set
	 */
	public void setGameTo(Integer gameTo) {
		this.gameTo.set(gameTo);
	}

	/**
	 * Do not modify the list!
	 * @return the games in this modul.
	 */
	public abstract List<Game> getGames();
	
	/**
	 * @return the phase
	 */
	public Phase getPhase() {
		return this.phase.get();
	}
	
	/**
	 * @param phase the phase to set
	 */
	public void setPhase(Phase phase) {
		this.phase.set(phase);
	}
	
	/**
	 * 
	 * @return is this module finished
	 */
	@JsonIgnore
	public abstract boolean isFinished();

}
