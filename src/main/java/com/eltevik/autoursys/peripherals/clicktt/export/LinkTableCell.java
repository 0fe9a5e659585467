/*
 * Renders, for each row, a combo box of unassigned CTT players whose value stays bound both ways
 * to the row's assigned player. Because the table reuses cells, updateItem unbinds from the
 * previous row before binding to the new one.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.eltevik.autoursys.peripherals.clicktt.MissingEntry;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;
import com.eltevik.autoursys.view.NamedListCell;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;

public class LinkTableCell extends TableCell<MissingEntry, MissingEntry> {

    private final ComboBox<CTTPlayer> unassignedCB;
    /**
     * Remembers the row currently bound so its binding can be removed when the cell changes rows
     * or becomes empty.
     */
    private MissingEntry oldItem;

    public LinkTableCell(ObservableList<CTTPlayer> unassignedCTTPlayer) {
        unassignedCB = new ComboBox<>(unassignedCTTPlayer);
        unassignedCB.setCellFactory(listView -> new NamedListCell<>());
        unassignedCB.setButtonCell(new NamedListCell<>());
        setGraphic(unassignedCB);
    }

    @Override
    protected void updateItem(MissingEntry item, boolean empty) {
        super.updateItem(item, empty);
        if (oldItem != null) {
            unassignedCB.valueProperty().unbindBidirectional(oldItem.assingedCttPlayerProperty());
        }
        if (!empty && item != null) {
            setGraphic(unassignedCB);
            unassignedCB.valueProperty().bindBidirectional(item.assingedCttPlayerProperty());
        } else {
            setGraphic(null);
        }
        oldItem = item;
    }
}
