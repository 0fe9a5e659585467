/*
 * Predicate for the registration table that is also its own ObservableValue, so a predicate
 * property bound to it is invalidated whenever a filter setting changes. Invalidation listeners
 * are kept in a set and attached to the text filter, the all-players flag and each per-competition
 * flag, including flags added later through put. Non-blank text matches players by name or club,
 * ignoring case. Otherwise every player passes while the all-players flag is set; when it is not,
 * only players in the entry list of some competition whose flag is true pass.
 */
package com.eltevik.autoursys.entry.register;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.misc.NotImplementedException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class RegisterFilter implements Predicate<RegisterItem>, ObservableValue<Predicate<RegisterItem>> {

	/**
	 * Starts true, so every player passes while no search text is entered.
	 */
	private final BooleanProperty allPlayerFilter = new SimpleBooleanProperty(true);
	private final Map<Competition, BooleanProperty> competitionFilter = new HashMap<>();
	private final StringProperty textFilter = new SimpleStringProperty();
	/**
	 * Kept so that flags added later through put receive the same listeners.
	 */
	private final Set<InvalidationListener> listeners = new HashSet<>();

	public RegisterFilter() {
		super();
	}

	@Override
	public void addListener(ChangeListener<? super Predicate<RegisterItem>> listener) {
		throw new NotImplementedException();
	}

	@Override
	public void addListener(InvalidationListener listener) {
		// Listeners go straight onto the underlying properties; the filter itself fires nothing.
		listeners.add(listener);
		allPlayerFilter.addListener(listener);
		textFilter.addListener(listener);

		competitionFilter.values().forEach(f -> f.addListener(listener));
	}

	public BooleanProperty getAllPlayerFilter() {
		return allPlayerFilter;
	}

	public StringProperty getTextFilter() {
		return textFilter;
	}

	@Override
	public Predicate<RegisterItem> getValue() {
		// The predicate object never changes, only its inputs do, and listeners see those input
		// changes as invalidations.
		return this;
	}

	public void put(Competition competition, BooleanProperty property) {
		competitionFilter.put(competition, property);
		listeners.forEach(property::addListener);
	}

	public void remove(Competition competition) {
		BooleanProperty property = competitionFilter.get(competition);
		// Listeners are detached before the mapping is dropped, so a removed competition's flag no
		// longer invalidates the filter.
		listeners.forEach(property::removeListener);
		competitionFilter.remove(competition);
	}

	@Override
	public void removeListener(ChangeListener<? super Predicate<RegisterItem>> listener) {
		throw new NotImplementedException();
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		throw new NotImplementedException();
	}

	@Override
	public boolean test(RegisterItem item) {

		String filter = textFilter.get();
		// Text search ignores every flag. For example, "ber" lowercases to "ber" and matches a
		// player named "Berger" or a club containing it, even when allPlayerFilter is false.
		if (filter != null && !filter.isBlank()) {
			filter = filter.toLowerCase();

			if (item.getPlayer().getName() != null && item.getPlayer().getName().toLowerCase().contains(filter)) {
				return true;
			}
			if (item.getPlayer().getClub() != null && item.getPlayer().getClub().toLowerCase().contains(filter)) {
				return true;
			}
		} else {
			if (allPlayerFilter.get()) {
				return true;
			}
			// A player passes if any competition whose flag is true has an entry list containing
			// them; competitions without an entry list are skipped.
			for (Competition competition : competitionFilter.keySet()) {
				if (competitionFilter.get(competition).get()) {
					if (competition.getEntryList() != null && competition.getEntryList().contains(item.getPlayer())) {
						return true;
					}
				}
			}
			return false;
		}

		return false;
	}
}
