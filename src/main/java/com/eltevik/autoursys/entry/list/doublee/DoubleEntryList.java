/*
 * Entry list for doubles that keeps an observable pool of players who are registered but not yet
 * paired, alongside the pairs held by the base class. Membership checks look at both the pool and
 * the base class's own check.
 */
package com.eltevik.autoursys.entry.list.doublee;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.player.Player;

import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class DoubleEntryList extends EntryList {

	private final ObservableList<Player> players = FXCollections.observableArrayList();

	public void add(Player player) {
		this.players.add(player);
	}

	@Override
	public boolean contains(Player player) {
		return this.players.contains(player) || super.contains(player);
	}

	@JsonIgnore
	public ObservableList<Player> getPlayerList() {
		return this.players;
	}

	/**
	 * Jackson reaches the pool only through this getter and setPlayers, because getPlayerList is
	 * ignored. The returned view is read-only.
	 */
	public List<Player> getPlayers() {
		return Collections.unmodifiableList(players);
	}

	public void setPlayers(List<Player> players) {
		// setAll replaces the contents in place, so the size binding and any views bound to this
		// same list keep working.
		this.players.setAll(players);
	}

	@Override
	@JsonIgnore
	public EntryListType getType() {
		return EntryListType.DOUBLE;
	}

	public DoubleEntryList() {
		// every paired entry counts two players, plus the players not yet paired
		this.size.bind(Bindings.createIntegerBinding(() -> 2 * getEntryList().size() + this.players.size(),
				getEntryList(), this.players));
	}

}
