/*
 * List cell that shows each Displayed item by its getDisplay text.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.objects.Displayed;

import javafx.scene.control.ListCell;

public class DisplayedListCell<T extends Displayed> extends ListCell<T> {
    @Override
    public void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        // Reused cells must clear their text when they turn empty, or they would keep showing an
        // earlier item.
        setText(item != null && !empty ? item.getDisplay() : null);
    }
}
