/*
 * Table cell whose text is bound to the cell value's name property, so a rename updates the cell
 * in place.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.objects.Named;

import javafx.scene.control.TableCell;

public class NamedTableCell<T, N extends Named> extends TableCell<T, N> {

    @Override
    public void updateItem(N named, boolean empty) {
        super.updateItem(named, empty);

        if (named != null && !empty) {
            this.textProperty().bind(named.nameProperty());
        } else {
            // Unbinding comes first because setText on a bound property throws.
            this.textProperty().unbind();
            this.setText("");
        }
    }

}
