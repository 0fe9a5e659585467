/*
 * Lists the selectable orders for calling waiting games, each pairing one Comparator over games
 * with a German label for display. GameCaller persists the chosen constant by name and reads it
 * back with valueOf.
 */
package com.eltevik.autoursys.gamecaller;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.Displayed;

import java.util.Comparator;

public enum CallOrder implements Displayed {

	/**
	 * Each constant holds a single comparator instance, shared by every sort that uses this order.
	 */
	FIFO(new FifoComparator(), "Startreihenfolge"),
	
	PAUSE(new PauseComparator(), "Pause der Spieler"),
	
	PRIO(new PriorityComparator(), "Turnierreihenfolge");
	
	private final Comparator<Game> comparator;

	private final String display;
	
	private CallOrder(Comparator<Game> comparator, String display) {
		this.comparator = comparator;
		this.display = display;
	}

	public Comparator<Game> getComparator() {
		return comparator;
	}

	@Override
	public String getDisplay() {
		return display;
	}
	
}
