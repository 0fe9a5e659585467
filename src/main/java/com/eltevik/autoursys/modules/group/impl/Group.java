/*
 * Holds one group: its entries with their standings, its rounds of games, its number and its
 * owning module. Queries derive from these lists: games are gathered from all rounds, finishing
 * needs every round finished, and results follow each entry's place. The observable lists are
 * exposed for binding, while getEntries and getRounds return read-only views and the setters
 * replace the contents in place.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Group extends ModelObject {

	private final ObservableList<GroupEntry> entryList = FXCollections.observableArrayList();

	private final ObservableList<GroupRound> roundList = FXCollections.observableArrayList();

	private final ReadOnlyIntegerWrapper nrProperty = new ReadOnlyIntegerWrapper();
	private final ReadOnlyObjectWrapper<GroupModule> module = new ReadOnlyObjectWrapper<>();

	public boolean contains(Entry entry) {
		return entryList.stream().anyMatch(groupEntry -> groupEntry.getEntry().equals(entry));
	}

	/**
	 * Counts entries whose club equals the given name; a null name returns 0 without scanning.
	 */
	public int countClubs(String club) {
		if (club == null) {
			return 0;
		}
		return (int) entryList.stream().map(GroupEntry::getEntry).filter(en -> club.equals(en.getClub())).count();
	}

	public List<GroupEntry> getEntries() {
		return Collections.unmodifiableList(entryList);
	}

	public void setEntries(List<GroupEntry> entries) {
		entryList.setAll(entries);
	}

	@JsonIgnore
	public ObservableList<GroupEntry> getEntryList() {
		return entryList;
	}

	@JsonIgnore
	public int getGameSize() {
		// Round-robin game count n(n-1)/2; for example, 5 entries give 2.5 * 4 = 10.
		return (int) (entryList.size() / 2.0 * (entryList.size() - 1));
	}

	@JsonIgnore
	public Set<Game> getGames() {
		Set<Game> games = new HashSet<>();
		roundList.forEach(round -> games.addAll(round.getGames()));
		return games;
	}

	public GroupModule getModule() {
		return module.get();
	}

	public void setModule(GroupModule module) {
		this.module.set(module);
	}

	public int getNr() {
		return nrProperty.get();
	}

	public void setNr(int nr) {
		this.nrProperty.set(nr);
	}

	@JsonIgnore
	public List<Entry> getResultEntries() {
		// Entries in ascending place order, so entries still at place 0 come first.
		return entryList.stream().sorted(Comparator.comparing(GroupEntry::getPlace)).map(GroupEntry::getEntry)
				.collect(Collectors.toList());
	}

	@JsonIgnore
	public ObservableList<GroupRound> getRoundList() {
		return roundList;
	}

	public List<GroupRound> getRounds() {
		return Collections.unmodifiableList(roundList);
	}

	public void setRounds(List<GroupRound> rounds) {
		roundList.setAll(rounds);
	}

	@JsonIgnore
	public boolean isFinished() {
		// An empty round list counts as unfinished, because allMatch alone would return true.
		return !roundList.isEmpty() && roundList.stream().allMatch(GroupRound::isFinished);
	}

	@JsonIgnore
	public boolean isGenerated() {
		return !roundList.isEmpty();
	}

	public String toNumbers(Game game) {
		// Returns the 1-based positions of host and guest in the entry list, such as "3 - 1"; a
		// side that is not found stays 0.
		int hostIndex = 0;
		int guestIndex = 0;
		for (int i = 0; i < entryList.size(); i++) {
			GroupEntry entry = entryList.get(i);
			if (entry.getEntry().equals(game.getHost())) {
				hostIndex = i + 1;
			}
			if (entry.getEntry().equals(game.getGuest())) {
				guestIndex = i + 1;
			}
		}
		return "" + hostIndex + " - " + guestIndex;
	}

	@Override
	public String toString() {
		return "Group (" + getId() + ")";
	}

}
