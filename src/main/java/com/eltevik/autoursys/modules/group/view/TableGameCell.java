/*
 * Renders one cell of a group table: the game between the row's entry and the column's entry.
 * Depending on the game state it shows either a set score or an icon, and a dash when no game
 * exists.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

public class TableGameCell extends StackPane {

    public TableGameCell(GroupEntry groupEntry, GroupEntry columnGroupEntry, GameDialog gameDialog) {
        Entry columnEntry = columnGroupEntry.getEntry();
        // Looked up from the row's side; null when the row entry has no game against the column
        // entry.
        Game game = groupEntry.getGame(columnEntry);

        getStyleClass().addAll("game", "cell");

        // text
        Label text = new Label();
        text.setMaxWidth(Double.MAX_VALUE);
        getChildren().add(text);

        // image
        ImageView iconView = new ImageView();
        getChildren().add(iconView);

        if (game != null) {

            // show the sets from the perspective of this row's entry
            text.textProperty().bind(
                    game.getHost().equals(groupEntry.getEntry())
                            ? game.setsDisplayProperty()
                            : game.setsInvertedDisplayProperty()
            );

            // Bindings.select follows the iconImage and showIcon properties of whatever state is
            // current, so the cell updates when the state changes. Label and icon overlap in the
            // stack pane, and showIcon makes exactly one of them visible.
            iconView.imageProperty().bind(Bindings.select(game.stateProperty(), "iconImage"));
            iconView.visibleProperty().bind(Bindings.selectBoolean(game.stateProperty(), "showIcon"));
            text.visibleProperty().bind(Bindings.not(Bindings.selectBoolean(game.stateProperty(), "showIcon")));

            if (gameDialog != null) {
                // Clicking opens the game dialog only when one was passed; without it the cell
                // only displays the game.
                setOnMouseClicked(event -> gameDialog.show(game));
                getStyleClass().add("ptt-action");
            }
        } else {
            text.setText("-");
        }
    }
}
