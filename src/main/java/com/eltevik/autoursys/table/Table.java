/*
 * Model of a playing table: name, call number, enabled flag, current game, state, accepted
 * competitions and waiting games. All are JavaFX properties or observable lists for UI binding.
 * Most properties are exposed read-only and change only through the setters. For JSON, the
 * observable-list getters are ignored, and the unmodifiable-list getters and their setters carry
 * the lists. isFree depends only on whether a game is assigned, not on state.
 */
package com.eltevik.autoursys.table;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class Table extends ModelObject implements Named {

	private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

	/**
	 * Nullable, so a table can have no call number.
	 */
	private final ReadOnlyObjectWrapper<Integer> callNumber = new ReadOnlyObjectWrapper<>();

	/**
	 * New tables start enabled.
	 */
	private final ReadOnlyBooleanWrapper enabled = new ReadOnlyBooleanWrapper(true);

	private final ReadOnlyObjectWrapper<Game> game = new ReadOnlyObjectWrapper<>();

	private final ReadOnlyObjectWrapper<TableState> state = new ReadOnlyObjectWrapper<>();

	/**
	 * Comma-joined competition names, kept in step only by setAcceptedCompetitions; editing the
	 * observable list directly does not change it.
	 */
	private final ReadOnlyStringWrapper acceptedCompetitionDisplay = new ReadOnlyStringWrapper();

	private final ObservableList<Competition> acceptedCompetitionList
		= FXCollections.observableArrayList();

	private final ObservableList<Game> waitingGameList
		= FXCollections.observableArrayList();

	public ReadOnlyStringProperty acceptedCompetitionDisplayProperty() {
		return acceptedCompetitionDisplay.getReadOnlyProperty();
	}

	/**
	 * Returns the writable wrapper, unlike the other accessors, so a text field can bind to it
	 * both ways.
	 */
	public ObjectProperty<Integer> callNumberProperty() {
		return callNumber;
	}

	public ReadOnlyBooleanProperty enabledProperty() {
		return enabled.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<Game> gameProperty() {
		return game.getReadOnlyProperty();
	}

	@JsonIgnore
	public ObservableList<Competition> getAcceptedCompetitionList() {
		return acceptedCompetitionList;
	}

	/**
	 * Read-only view over the live list, so it reflects later changes.
	 */
	public List<Competition> getAcceptedCompetitions() {
		return Collections.unmodifiableList(acceptedCompetitionList);
	}

	/**
	 * setAll keeps the same list instance, so bound views stay attached. Names A and B give the
	 * display "A, B"; an empty list gives "".
	 */
	public void setAcceptedCompetitions(List<Competition> acceptedCompetitions) {
		acceptedCompetitionList.setAll(acceptedCompetitions);
		acceptedCompetitionDisplay.set(acceptedCompetitions.stream()
														   .map(Competition::getName)
														   .collect(Collectors.joining(", ")));
	}

	public Integer getCallNumber() {
		return callNumber.get();
	}

	public void setCallNumber(Integer callNumber) {
		this.callNumber.set(callNumber);
	}

	public Game getGame() {
		return game.get();
	}

	public void setGame(Game game) {
		this.game.set(game);
	}

	@Override
	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
	}

	public TableState getState() {
		return state.get();
	}

	public void setState(TableState state) {
		this.state.set(state);
	}

	@JsonIgnore
	public ObservableList<Game> getWaitingGameList() {
		return waitingGameList;
	}

	public List<Game> getWaitingGames() {
		return Collections.unmodifiableList(waitingGameList);
	}

	/**
	 * Replaces the contents in place, like the competitions setter.
	 */
	public void setWaitingGames(List<Game> waitingGames) {
		waitingGameList.setAll(waitingGames);
	}

	public boolean isEnabled() {
		return enabled.get();
	}

	public void setEnabled(boolean enabled) {
		this.enabled.set(enabled);
	}

	@JsonIgnore
	public boolean isFree() {
		return getGame() == null;
	}

	@Override
	public ReadOnlyStringProperty nameProperty() {
		return name.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<TableState> stateProperty() {
		return state.getReadOnlyProperty();
	}

	/**
	 * Every new table starts in state FREE.
	 */
	public Table() {
		state.set(TableState.FREE);
	}

	@Override
	public String toString() {
		return "Table(getName=" + getName() + ", getState=" + getState() + ")";
	}

}
