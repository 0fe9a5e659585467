/*
 * Shows a Swiss module's entries as a table of name and club, points, sets and games as won:lost
 * text, and the place. Every cell is bound to the entry's properties, so the table updates as
 * `SwitzModuleService` changes the totals. The rows are the module's own list, which is re-sorted
 * in place after each game.
 */
package com.eltevik.autoursys.modules.switz.view;

import com.eltevik.autoursys.modules.switz.SwitzEntry;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class SwitzEntryTableView extends TableView<SwitzEntry> {

    /**
     * The four summary columns are fixed at this width: min and max are equal and resizing is off.
     */
    private static final double SUM_COLUMN_WIDTH = 80.;

    public SwitzEntryTableView(ObservableList<SwitzEntry> entries) {
        super(entries);

        // Extra width goes to the last column first under this policy.
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        TableColumn<SwitzEntry, String> firstnameTC = new TableColumn<>("Vorname");
        firstnameTC.setCellValueFactory(data -> data.getValue().getEntry().firstnameProperty());
        firstnameTC.setSortable(true);
        getColumns().add(firstnameTC);

        TableColumn<SwitzEntry, String> lastnameTC = new TableColumn<>("Nachname");
        lastnameTC.setCellValueFactory(data -> data.getValue().getEntry().lastnameProperty());
        lastnameTC.setSortable(true);
        getColumns().add(lastnameTC);

        TableColumn<SwitzEntry, String> clubTC = new TableColumn<>("Verein");
        clubTC.setCellValueFactory(data -> data.getValue().getEntry().clubProperty());
        clubTC.setSortable(true);
        getColumns().add(clubTC);

        TableColumn<SwitzEntry, String> pointsTC = new TableColumn<>("Punkte");
        pointsTC.setResizable(false);
        pointsTC.setMinWidth(SUM_COLUMN_WIDTH);
        pointsTC.setMaxWidth(SUM_COLUMN_WIDTH);
        pointsTC.getStyleClass().add("ptt-center-cell");
        // `Bindings.concat` produces text such as "21:15" that recomputes when either number
        // changes. Sorting this column compares that text, not the numbers.
        pointsTC.setCellValueFactory(data -> Bindings.concat(data.getValue().pointsWonProperty(), ":", data.getValue().pointsLostProperty()));
        pointsTC.setSortable(true);
        getColumns().add(pointsTC);

        TableColumn<SwitzEntry, String> setsTC = new TableColumn<>("S\u00e4tze");
        setsTC.setResizable(false);
        setsTC.setMinWidth(SUM_COLUMN_WIDTH);
        setsTC.setMaxWidth(SUM_COLUMN_WIDTH);
        setsTC.getStyleClass().add("ptt-center-cell");
        setsTC.setCellValueFactory(data -> Bindings.concat(data.getValue().setsWonProperty(), ":", data.getValue().setsLostProperty()));
        setsTC.setSortable(true);
        getColumns().add(setsTC);

        TableColumn<SwitzEntry, String> gamesTC = new TableColumn<>("Spiele");
        gamesTC.setResizable(false);
        gamesTC.setMinWidth(SUM_COLUMN_WIDTH);
        gamesTC.setMaxWidth(SUM_COLUMN_WIDTH);
        gamesTC.getStyleClass().add("ptt-center-cell");
        gamesTC.setCellValueFactory(data -> Bindings.concat(data.getValue().gamesWonProperty(), ":", data.getValue().gamesLostProperty()));
        gamesTC.setSortable(true);
        getColumns().add(gamesTC);

        TableColumn<SwitzEntry, String> placeTC = new TableColumn<>("Platz");
        placeTC.setResizable(false);
        placeTC.setMinWidth(SUM_COLUMN_WIDTH);
        placeTC.setMaxWidth(SUM_COLUMN_WIDTH);
        placeTC.getStyleClass().add("ptt-center-cell");
        // `Bindings.convert` turns the integer place into text, so an entry reset by `undoStart`
        // shows 0.
        placeTC.setCellValueFactory(data -> Bindings.convert(data.getValue().placeProperty()));
        getColumns().add(placeTC);
    }
}
