/*
 * Renders one Game per list row as a two-row grid, with the state icon, competition name, info
 * text, game number and table name on top and a result pane spanning the row below. The cell keeps
 * its own game property, and updateItem pushes each new item into it. Every label and the result
 * pane are bound to that property, so the row follows both the swap to another game and later
 * changes inside the current game. A double click opens the supplied dialog for the game shown.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.game.result.GameResultPane;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class GameListCell extends ListCell<Game> {

    /**
     * Single source for all bindings in the row; the select bindings fall back to empty text when
     * the game or any step of their property path is null.
     */
    private final ObjectProperty<Game> game = new SimpleObjectProperty<>();
    private final ObjectProperty<Image> icon = new SimpleObjectProperty<>();

    private final GridPane graphic;
    private final GameDialog gameDialog;

    public GameListCell(boolean showPoints, GameDialog gameDialog) {
        this.gameDialog = gameDialog;
        // The icon cannot be a plain select binding because it depends on the state property of
        // whichever game is current, so it is rebuilt on each change.
        game.addListener((observable, oldValue, newValue) -> gameChanged(newValue));

        graphic = new GridPane();
        setOnMouseClicked(this::onClicked);

        getStyleClass().add("ptt-game-cell");

        graphic.setHgap(10);
        graphic.setVgap(5);

        ImageView iconView = new ImageView();
        iconView.imageProperty().bind(icon);
        graphic.add(iconView, 0, 0);

        Label competitionLabel = new Label();
        competitionLabel.textProperty().bind(Bindings.selectString(game, "module", "competition", "name"));
        graphic.add(competitionLabel, 1, 0);

        Label infoLabel = new Label();
        infoLabel.textProperty().bind(Bindings.selectString(game, "info"));
        infoLabel.getStyleClass().add("info");
        graphic.add(infoLabel, 2, 0);

        Label nrLabel = new Label();
        // The "Spiel " prefix is always shown, so an empty row still carries it in its (then
        // hidden) label.
        nrLabel.textProperty().bind(Bindings.concat("Spiel ", Bindings.selectString(game, "nr")));
        graphic.add(nrLabel, 3, 0);

        Label tableLabel = new Label();
        tableLabel.textProperty().bind(Bindings.selectString(game, "table", "name"));
        graphic.add(tableLabel, 4, 0);

        GameResultPane resultPane = new GameResultPane(showPoints, true);
        resultPane.gameProperty().bind(game);
        // Starts at column 0 of row 1 and spans 6 columns, so the result sits under all five
        // header cells.
        graphic.add(resultPane, 0, 1, 6, 1);

        ColumnConstraints last = new ColumnConstraints();
        last.setHgrow(Priority.ALWAYS);
        // Only the fifth column, the table name, grows; spare width goes to the right end of the
        // top row.
        graphic.getColumnConstraints().addAll(new ColumnConstraints(), new ColumnConstraints(), new ColumnConstraints(), new ColumnConstraints(), last);

        setGraphic(graphic);
    }

    private void gameChanged(Game newValue) {
        if (newValue != null) {
            // Binding replaces any earlier binding, so the previous game's state stops driving the
            // icon; the image is recomputed whenever the new game's stateProperty fires.
            icon.bind(Bindings.createObjectBinding(() -> newValue.getState().getIconImage(), newValue.stateProperty()));
        } else {
            icon.unbind();
        }
    }

    private void onClicked(MouseEvent mouseEvent) {
        // Single clicks pass through untouched so normal selection still works; a double click is
        // consumed even on an empty row.
        if (mouseEvent.getClickCount() == 2) {
            if (game.get() != null) {
                gameDialog.show(game.get());
            }
            mouseEvent.consume();
        }
    }

    @Override
    public void updateItem(Game game, boolean empty) {
        super.updateItem(game, empty);
        // Removing first and re-adding only for empty rows means a reused cell never keeps the
        // class after getting a game and never holds it twice.
        getStyleClass().remove("empty");
        this.game.set(game);
        if (game == null || empty) {
            setGraphic(null);
            getStyleClass().add("empty");
        } else {
            setGraphic(graphic);
        }
    }
}
