/*
 * Shows one round as a label above a list of its games, with each row drawn by `GameListCell`
 * using the shared game dialog.
 */
package com.eltevik.autoursys.modules.switz.view;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameListCell;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.switz.Round;

import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class RoundView extends VBox {

    public RoundView(Round round, GameDialog gameDialog) {
        getChildren().add(new Label("Spiele der Runde"));

        ListView<Game> gameListView = new ListView<>();
        // The list view uses the round's own game list, so games added or cleared later show up
        // without rebuilding the view.
        gameListView.setItems(round.getGameList());
        gameListView.setCellFactory( listView -> new GameListCell(true, gameDialog));

        getChildren().add(gameListView);
    }
}
