/*
 * A predicate over players driven by an editable search text, also exposed as an observable value
 * of itself so that bound consumers filter again when the text changes. Invalidation listeners go
 * onto the text property, so any text edit invalidates the value even though getValue keeps
 * returning this same object.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.misc.NotImplementedException;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class PlayerFilter implements Predicate<Player>, ObservableValue<Predicate<Player>> {

	private final StringProperty textProperty = new SimpleStringProperty();

	@Override
	public void addListener(ChangeListener<? super Predicate<Player>> listener) {
		throw new NotImplementedException();
	}

	@Override
	public void addListener(InvalidationListener listener) {
		textProperty.addListener(listener);
	}

	public String getText() {
		return textProperty.get();
	}

	/**
	 * The value never changes identity; consumers are told to re-read it through the invalidation
	 * listeners on the text.
	 */
	@Override
	public Predicate<Player> getValue() {
		return this;
	}

	@Override
	public void removeListener(ChangeListener<? super Predicate<Player>> listener) {
		throw new NotImplementedException();
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		textProperty.removeListener(listener);
	}

	@Override
	public boolean test(Player player) {
		String textFilter = getText();
		// Null or empty text matches every player; otherwise a case-insensitive substring test on
		// club or full name, e.g. "sch" matches club "TSV Schwaben" or name "Anna Schmidt".
		if (textFilter != null && !textFilter.isEmpty()) {
			String lowerCaseSearch = textFilter.toLowerCase();

			if (player.getClub() != null) {
				if (player.getClub().toLowerCase().contains(lowerCaseSearch)) {
					return true;
				}
			}

			if (player.getName() != null) {
				if (player.getName().toLowerCase().contains(lowerCaseSearch)) {
					return true;
				}
			}

			return false;
		}
		return true;
	}

	public StringProperty textProperty() {
		return textProperty;
	}
}
