/*
 * Shows, per export item, a titled pane with either a note that nothing is missing or a table
 * pairing each unlinked entry with a combo box of CTT players from the file.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.eltevik.autoursys.peripherals.clicktt.MissingEntry;

import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;

public class MissingPlayerView extends TitledPane {

    public MissingPlayerView(ClickTTExportItem item) {
        setText(item.getLocalCompetition().getName());
        // Only entries with no chosen player at construction are listed, so a view built after
        // some choices leaves those rows out.
        List<MissingEntry> missingEntries = item.getMissingEntries().stream().filter(me -> me.getAssingedCttPlayer() == null).toList();
        if (missingEntries.isEmpty()) {
            setContent(new Label("Keine Fehlenden Spieler"));
        } else {
            TableView<MissingEntry> linkingTable = new TableView<>();
            linkingTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
            linkingTable.getItems().setAll(missingEntries);
            setContent(linkingTable);
            TableColumn<MissingEntry, String> entryTC = new TableColumn<>("Unverknüpfte Spieler");
            entryTC.setCellValueFactory(cellData -> cellData.getValue().getEntry().nameProperty());
            linkingTable.getColumns().add(entryTC);
            TableColumn<MissingEntry, MissingEntry> linkTC = new TableColumn<>("Spieler in Click-TT Datei");
            linkTC.setCellValueFactory(cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));
            // Every row's combo shares the item's unassigned list, so one player can be picked in
            // several rows; assignMissingEntries rejects that when applied.
            linkTC.setCellFactory(column -> new LinkTableCell(item.getUnassignedPlayers()));
            linkingTable.getColumns().add(linkTC);
        }

    }
}
