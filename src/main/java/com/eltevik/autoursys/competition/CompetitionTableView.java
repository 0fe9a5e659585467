/*
 * Table of competitions with a name column bound to each competition's name property, plus, when
 * asked, a ClickTT status column drawn by a dedicated cell. The last column takes up the remaining
 * width.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.peripherals.clicktt.CTTConnectionCell;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import lombok.val;

public class CompetitionTableView extends TableView<Competition> {
    public CompetitionTableView(ObservableList<Competition> items, boolean showClickTTState) {
        super(items);
        setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        val nameTC = new TableColumn<Competition, String>("Name");
        nameTC.setCellValueFactory(data -> data.getValue().nameProperty());
        getColumns().add(nameTC);
        if (showClickTTState) {
            val clickTTTC = new TableColumn<Competition, Competition>("ClickTT Status");
            // The status cell receives the whole competition, wrapped read-only because there is
            // no single property to bind.
            clickTTTC.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));
            clickTTTC.setCellFactory(column -> new CTTConnectionCell());
            getColumns().add(clickTTTC);
        }
    }
}
