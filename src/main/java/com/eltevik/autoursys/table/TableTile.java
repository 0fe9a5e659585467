/*
 * Renders one table as a clickable tile: a header with the state icon and name, then the running
 * game's competition, info, host and guest, and the queue of waiting games. Every label is bound
 * to the table's properties, so the tile updates on its own when the game, name, state or queue
 * changes. Listeners on the game and enabled properties refresh the tile's CSS classes, and a
 * double click opens the TableDialog.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.game.GameListView;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.view.Tile;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TableTile extends Tile {

    private final Table table;
    private final TableDialog tableDialog;

    public TableTile(final Table table, final TableDialog tableDialog, final GameDialog gameDialog) {
        // Rejected up front because the listeners and bindings below all dereference the table.
        if (table == null)
            throw new IllegalArgumentException();

        this.tableDialog = tableDialog;

        this.table = table;
        // Listeners are added before the first onStateChanged call, so the style classes are
        // correct from the start and on each later change.
        table.gameProperty().addListener((observable, oldValue, newValue) -> onStateChanged());
        table.enabledProperty().addListener((observable, oldValue, newValue) -> onStateChanged());
        onStateChanged();

        getStyleClass().add("ptt-table-tile");

        setAction(true);

        setOnMouseClicked(this::tileClicked);

        final var title = new HBox();
        title.setSpacing(5);
        setGraphic(title);

        final var icon = new ImageView();
        // The icon is recomputed whenever stateProperty changes.
        icon.imageProperty().bind(
                Bindings.createObjectBinding(
                        () -> table.getState().getIcon(),
                        table.stateProperty()
                )
        );
        title.getChildren().add(icon);

        final var nameLabel = new Label();
        nameLabel.textProperty().bind(table.nameProperty());
        nameLabel.setMaxHeight(Double.MAX_VALUE);
        title.getChildren().add(nameLabel);

        final var content = new VBox();
        content.setSpacing(2);
        setContent(content);

        final var gameInfoLabel = new Label();
        gameInfoLabel.getStyleClass().add("ptt-bold");
        // selectString walks game, then module, competition and name; a null anywhere on the path
        // gives an empty string, so the text reads "<competition> (<info>)" only when a game is
        // set.
        gameInfoLabel.textProperty().bind(
                Bindings.concat(
                        Bindings.selectString(table.gameProperty(), "module", "competition", "name"),
                        " (",
                        Bindings.selectString(table.gameProperty(), "info"),
                        ")"
                )
        );
        // Hidden without a game; managed follows visible so hidden labels take no layout space.
        gameInfoLabel.visibleProperty().bind(table.gameProperty().isNotNull());
        gameInfoLabel.managedProperty().bind(gameInfoLabel.visibleProperty());
        content.getChildren().add(gameInfoLabel);

        final var hostEntryLabel = new Label();
        hostEntryLabel.textProperty().bind(
                Bindings.selectString(table.gameProperty(), "host", "name")
        );
        hostEntryLabel.visibleProperty().bind(table.gameProperty().isNotNull());
        hostEntryLabel.managedProperty().bind(hostEntryLabel.visibleProperty());
        content.getChildren().add(hostEntryLabel);

        final var guestEntryLabel = new Label();
        guestEntryLabel.textProperty().bind(
                Bindings.selectString(table.gameProperty(), "guest", "name")
        );
        guestEntryLabel.visibleProperty().bind(table.gameProperty().isNotNull());
        guestEntryLabel.managedProperty().bind(guestEntryLabel.visibleProperty());
        content.getChildren().add(guestEntryLabel);

        final var waitingLabel = new Label("Wartende Spiele");
        // Label and list appear only while the waiting list is not empty.
        waitingLabel.visibleProperty().bind(Bindings.isNotEmpty(table.getWaitingGameList()));
        waitingLabel.managedProperty().bind(waitingLabel.visibleProperty());
        content.getChildren().add(waitingLabel);

        final var waitingGamesView = new GameListView(gameDialog, true);
        waitingGamesView.setItems(table.getWaitingGameList());
        waitingGamesView.visibleProperty().bind(Bindings.isNotEmpty(table.getWaitingGameList()));
        waitingGamesView.managedProperty().bind(waitingGamesView.visibleProperty());
        content.getChildren().add(waitingGamesView);


    }


    private void onStateChanged() {
        // All three classes are removed first so only the current ones remain; a disabled table
        // gets ptt-disabled plus one of ptt-free or ptt-occupied, depending on table.isFree().
        getStyleClass().removeAll("ptt-free", "ptt-occupied", "ptt-disabled");
        if (!table.isEnabled())
            getStyleClass().add("ptt-disabled");
        if (table.isFree())
            getStyleClass().add("ptt-free");
        else
            getStyleClass().add("ptt-occupied");
    }

    private void tileClicked(final MouseEvent event) {
        if (event.getClickCount() == 2) {
            tableDialog.show(table);
            // Consumed so parent nodes do not also handle the double click.
            event.consume();
        }
    }

    public Table getTable() {
        return table;
    }

    public TableDialog getTableDialog() {
        return tableDialog;
    }
}
