/*
 * Decides which games a list shows and announces when that decision may have changed, acting both
 * as the predicate and as an observable value whose value is itself. Six flags each allow games in
 * one state, with waiting, running and paused allowed by default and created, assigned and
 * finished hidden. Games that pass the flags must also match an optional text against game name,
 * competition name or table name. An invalidation listener is attached to all six flags, the text
 * and the cache, so any of them changing invalidates a bound predicate property and makes it run
 * the test again.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.misc.NotImplementedException;
import com.eltevik.autoursys.objects.Cache;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class GameFilter implements Predicate<Game>, ObservableValue<Predicate<Game>> {
	private final BooleanProperty created = new SimpleBooleanProperty(false);
	private final BooleanProperty waiting = new SimpleBooleanProperty(true);
	private final BooleanProperty running = new SimpleBooleanProperty(true);
	private final BooleanProperty assigned = new SimpleBooleanProperty(false);
	private final BooleanProperty finished = new SimpleBooleanProperty(false);
	private final BooleanProperty paused = new SimpleBooleanProperty(true);
	private final StringProperty textProperty = new SimpleStringProperty();
	private final Cache cache;

	@Override
	public void addListener(ChangeListener<? super Predicate<Game>> listener) {
		throw new NotImplementedException();
	}

	/**
	 * Attaches the same listener to all eight sources. Because getValue always returns this same
	 * instance, a bound predicate property only notices a change through these invalidations, not
	 * through a new value.
	 */
	@Override
	public void addListener(InvalidationListener listener) {
		this.created.addListener(listener);
		this.waiting.addListener(listener);
		this.running.addListener(listener);
		this.assigned.addListener(listener);
		this.finished.addListener(listener);
		this.paused.addListener(listener);
		this.textProperty.addListener(listener);
		this.cache.addListener(listener);
	}

	public BooleanProperty assignedProperty() {
		return this.assigned;
	}

	public BooleanProperty createdProperty() {
		return this.created;
	}

	public BooleanProperty finishedProperty() {
		return this.finished;
	}

	public String getText() {
		return this.textProperty.get();
	}

	@Override
	public Predicate<Game> getValue() {
		return this;
	}

	public boolean isAssigned() {
		return this.assigned.get();
	}

	public boolean isCreated() {
		return this.created.get();
	}

	public boolean isFinished() {
		return this.finished.get();
	}

	public boolean isPaused() {
		return this.paused.get();
	}

	public boolean isRunning() {
		return this.running.get();
	}

	public boolean isWaiting() {
		return this.waiting.get();
	}

	public BooleanProperty pausedProperty() {
		return this.paused;
	}

	@Override
	public void removeListener(ChangeListener<? super Predicate<Game>> listener) {
		throw new NotImplementedException();
	}

	@Override
	public void removeListener(InvalidationListener listener) {
		throw new NotImplementedException();
	}

	public BooleanProperty runningProperty() {
		return this.running;
	}

	/**
	 * Each disabled flag rejects games in that state; since Game.isFinished is also true for
	 * CHANGED, clearing `finished` hides changed games too. With a non-blank text, matching is a
	 * case-insensitive substring test tried on the game name, then the module's competition name,
	 * then the table name. Example: text "b" matches "Spiel 3: A : B". Null or blank text lets
	 * every game that passed the flags through.
	 */
	@Override
	public boolean test(Game game) {
		if (!isCreated() && game.isCreated()) {
			return false;
		}
		if (!isWaiting() && game.isWaiting()) {
			return false;
		}
		if (!isFinished() && game.isFinished()) {
			return false;
		}
		if (!isRunning() && game.isRunning()) {
			return false;
		}
		if (!isAssigned() && game.isAssigned()) {
			return false;
		}
		if (!isPaused() && game.isPaused()) {
			return false;
		}
		String textFilter = getText();
		if (textFilter != null && !textFilter.isBlank()) {
			textFilter = textFilter.toLowerCase();
			String gameName = game.nameProperty().get();
			if (gameName != null && gameName.toLowerCase().contains(textFilter)) {
				return true;
			} else if (game.getModule() != null && game.getModule().getCompetition() != null
					&& game.getModule().getCompetition().getName().toLowerCase().contains(textFilter)) {
				return true;
			} else {
				return game.getTable() != null && game.getTable().getName().toLowerCase().contains(textFilter);
			}
		}
		return true;
	}

	public StringProperty textProperty() {
		return this.textProperty;
	}

	public BooleanProperty waitingProperty() {
		return this.waiting;
	}

	/**
	 * The cache is used only as another invalidation source for listeners.
	 */
	public GameFilter(final Cache cache) {
		this.cache = cache;
	}
}
