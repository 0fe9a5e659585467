/*
 * List cell whose text is bound to the item's name property, so a rename shows without refreshing
 * the list.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.objects.Named;

import javafx.scene.control.ListCell;

public class NamedListCell<T extends Named> extends ListCell<T> {
    @Override
    public void updateItem(T named, boolean empty) {
        super.updateItem(named, empty);
        if (named != null && !empty) {
            this.textProperty().bind(named.nameProperty());
        } else {
            // The text property must be unbound before setText, because setting a bound property
            // throws.
            this.textProperty().unbind();
            this.setText("");
        }
    }
}
