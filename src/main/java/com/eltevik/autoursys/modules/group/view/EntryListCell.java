/*
 * Renders an entry in a list cell as its name followed by its qttr value in parentheses, bound so
 * the text follows later changes to either property.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.entry.Entry;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ListCell;

public class EntryListCell extends ListCell<Entry> {

    public EntryListCell() {
        super();
    }

    @Override
    public void updateItem(Entry item, boolean empty) {
        super.updateItem(item, empty);

        // Apply text to cell
        if (item != null && !empty) {
            textProperty().bind(Bindings.concat(
                    item.nameProperty(),
                    " (",
                    item.qttrProperty(),
                    ")"));
        } else {
            // Unbinding first is required, since setting a bound property throws.
            textProperty().unbind();
            setText("");
        }
    }
}
