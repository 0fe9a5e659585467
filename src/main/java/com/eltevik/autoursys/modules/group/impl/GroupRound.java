/*
 * Holds the games of one group round plus a link to the next round, and reports the round finished
 * once all of its games are.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class GroupRound extends ModelObject {

	private final ObservableList<Game> gameList = FXCollections.observableArrayList();
	/**
	 * Link to the following round, set from outside.
	 */
	private final ReadOnlyObjectWrapper<GroupRound> nextRoundProperty = new ReadOnlyObjectWrapper<>();

	@JsonIgnore
	public ObservableList<Game> getGameList() {
		return gameList;
	}

	public List<Game> getGames() {
		return Collections.unmodifiableList(gameList);
	}

	private void setGames(List<Game> games) {
		gameList.setAll(games);
	}

	public GroupRound getNextRound() {
		return nextRoundProperty.get();
	}

	public void setNextRound(GroupRound nextRound) {
		this.nextRoundProperty.set(nextRound);
	}

	@JsonIgnore
	public boolean isFinished() {
		// A round with no games counts as finished, because allMatch on an empty stream is true.
		return gameList.stream().allMatch(Game::isFinished);
	}

	/**
	 * Moves games still in the created state to WAITING; games already past that state are left
	 * alone.
	 */
	public void start() {
		for (Game game : gameList) {
			if (game.isCreated()) {
				game.changeState(GameState.WAITING);
			}
		}
	}

	@Override
	public String toString() {
		return "GroupRound (" + getId() + ")";
	}

}
