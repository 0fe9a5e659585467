/*
 * Lists games, drawing each row with a GameListCell that shares one dialog; smallView becomes the
 * cell's showPoints flag.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.game.frames.GameDialog;

import javafx.scene.control.ListView;

public class GameListView extends ListView<Game> {

    public GameListView(GameDialog gameDialog, boolean smallView) {
        setCellFactory(listView -> new GameListCell(smallView, gameDialog));
    }

}
