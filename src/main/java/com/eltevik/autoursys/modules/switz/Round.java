/*
 * Holds one Swiss-system round's games in an observable list, read-only for serialization and live
 * for the UI.
 */
package com.eltevik.autoursys.modules.switz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.ModelObject;

import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/** A single round of the Swiss system. */
public class Round extends ModelObject {
    private final ObservableList<Game> gameList = FXCollections.observableArrayList();

    public List<Game> getGames() {
        return Collections.unmodifiableList(gameList);
    }

    public void setGames(List<Game> games) {
        // Replaces contents in place, so listeners on getGameList stay attached.
        gameList.setAll(games);
    }

    @JsonIgnore
    public boolean isFinished() {
        // allMatch is true for an empty list, so a round without games counts as finished.
        return gameList.stream().allMatch(Game::isFinished);
    }

    @JsonIgnore
    public ObservableList<Game> getGameList() {
        return gameList;
    }
}
