/*
 * Lists tables in a editable TableView with columns for call number, name, running game, an
 * enabled toggle and accepted competitions. The name, game and competition columns bind to the
 * table's own properties, so the cells follow later changes. Double-clicking while a row is
 * selected opens that table in the TableDialog.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.view.NamedTableCell;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;

public class TableTableView extends TableView<Table> {

    private final TableDialog tableDialog;
    public TableTableView(final TableDialog tableDialog, final TableService tableService) {
        this.tableDialog = tableDialog;
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        setOnMouseClicked(this::itemClicked);
        setEditable(true);

        // The value is the whole Table, wrapped read-only, so CallNrTableCell can render from the
        // row object; width is fixed at 50 px.
        TableColumn<Table, Table> tableCallNrTC = new TableColumn<>("#");
        tableCallNrTC.setCellFactory(list -> new CallNrTableCell());
        tableCallNrTC.setMinWidth(50);
        tableCallNrTC.setPrefWidth(50);
        tableCallNrTC.setMaxWidth(50);
        tableCallNrTC.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));
        getColumns().add(tableCallNrTC);

        TableColumn<Table, String> tableNameTC = new TableColumn<>("Name");
        tableNameTC.setCellValueFactory(data -> data.getValue().nameProperty());
        getColumns().add(tableNameTC);

        TableColumn<Table, Game> tableGameTC = new TableColumn<>("Laufendes Spiel");
        tableGameTC.setCellValueFactory(data -> data.getValue().gameProperty());
        tableGameTC.setCellFactory(list -> new NamedTableCell<>());
        getColumns().add(tableGameTC);

        TableColumn<Table, Table> tableEnabledTC = new TableColumn<>("Aktiv");
        // The whole Table is passed so EnableTableCell can hand it to tableService; both the
        // column and the view are editable so the cell can take edits.
        tableEnabledTC.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));
        tableEnabledTC.setCellFactory(list -> new EnableTableCell(tableService));
        tableEnabledTC.setEditable(true);
        tableEnabledTC.setMinWidth(50);
        tableEnabledTC.setMaxWidth(50);
        getColumns().add(tableEnabledTC);

        TableColumn<Table, String> tableCompetitionsTC = new TableColumn<>("Akzeptierte Klassen");
        tableCompetitionsTC.setCellValueFactory(data -> data.getValue().acceptedCompetitionDisplayProperty());
        getColumns().add(tableCompetitionsTC);
    }

    private void itemClicked(MouseEvent event) {
        // Needs a double click and a selection; a double click on empty space still opens the row
        // that is currently selected.
        if(event.getClickCount() == 2 && getSelectionModel().getSelectedItem() != null) {
            final Table table = getSelectionModel().getSelectedItem();
            tableDialog.show(table);
        }
    }
}
