/*
 * Placeholder entry standing for a bye. Its labels are set once in the constructor rather than
 * bound to players, it always counts as valid with zero pause, and recording a last-played time
 * does nothing.
 */
package com.eltevik.autoursys.entry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.misc.NotImplementedException;
import com.eltevik.autoursys.player.Player;

import java.time.LocalDateTime;
import java.util.List;

public class ByeEntry extends Entry {

	private static final long serialVersionUID = 2605030876625603000L;

	public ByeEntry() {
		this.name.set("Freilos");
		this.shortName.set("Freilos");
		this.shortestName.set("FL");
	}

	@Override
	public boolean contains(Player player) {
		// A bye has no player to compare, so any call throws NotImplementedException, as
		// getPlayers does.
		throw new NotImplementedException();
	}

	@JsonIgnore
	@Override
	public long getPause() {
		return 0;
	}

	@JsonIgnore
	@Override
	public List<Player> getPlayers() {
		throw new NotImplementedException();
	}

	@JsonIgnore
	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setLastPlayed(LocalDateTime lastPlayed) {
		// NOP
	}

	@Override
	public String toString() {
		return "[ByeEntry]";
	}

}
