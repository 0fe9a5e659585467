/*
 * Acts as a player filter that passes only players contained in no entry of the wrapped list, and
 * also exposes itself as an observable value of that filter. This lets it be bound to a
 * FilteredList predicate property. Invalidation listeners are handed to the entry list, so any
 * entry change invalidates the binding and causes re-filtering.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.player.Player;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

public class PossibleSingleFilter implements Predicate<Player>, ObservableValue<Predicate<Player>> {

	private final ObservableList<Entry> entryList;

	@Override
	public void addListener(InvalidationListener listener) {
		this.entryList.addListener(listener);
	}

	@Override
	public void addListener(ChangeListener<? super Predicate<Player>> listener) {
		throw new RuntimeException();
	}

	@Override
	public Predicate<Player> getValue() {
		// The same object is returned every time, so re-filtering depends on the invalidation
		// forwarded from the entry list, not on a new value.
		return this;
	}

	@Override
	public void removeListener(ChangeListener<? super Predicate<Player>> listener) {
		throw new RuntimeException();
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		this.entryList.removeListener(listener);
	}

	@Override
	public boolean test(Player player) {
		// With an empty entry list noneMatch yields true, so every player passes.
		return entryList.stream().noneMatch(entry -> entry.contains(player));
	}

	public PossibleSingleFilter(ObservableList<Entry> entryList) {
		this.entryList = entryList;
	}
}
