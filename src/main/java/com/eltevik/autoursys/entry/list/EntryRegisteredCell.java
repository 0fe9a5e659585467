/*
 * Table cell that shows an entry's registered flag as a check box. A click sends the new state,
 * with the cell's current entry, to EntryService.setRegistered.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;

public class EntryRegisteredCell extends TableCell<Entry, Entry> {

    private final CheckBox checkBox;
    private final BooleanProperty registeredProp = new SimpleBooleanProperty();

    public EntryRegisteredCell(EntryService entryService) {
        this.getStyleClass().add("check-box-table-cell");
        checkBox = new CheckBox();
        checkBox.setOnAction(event -> entryService.setRegistered(getItem(), checkBox.isSelected()));
        // Copies each change of the bound registered property into the box, so updates from other
        // sources appear.
        registeredProp.addListener((observable, oldRegistered, registered) -> checkBox.setSelected(registered));
        setGraphic(null);
    }

    @Override
    public void updateItem(Entry entry, boolean empty) {
        super.updateItem(entry, empty);
        // Unbinding before each update stops a reused cell from following the entry it showed
        // before.
        registeredProp.unbind();
        if (empty || entry == null) {
            setText(null);
            setGraphic(null);
        } else {
            setGraphic(checkBox);
            checkBox.setSelected(entry.isRegistered());
            registeredProp.bind(entry.registeredProperty());
            // Disabled unless table, column and cell are all editable; for this column, the column
            // flag follows editRegister.
            checkBox.disableProperty().bind(Bindings.not(
                    getTableView().editableProperty().and(
                            getTableColumn().editableProperty()).and(
                                    editableProperty())));
        }
    }
}
