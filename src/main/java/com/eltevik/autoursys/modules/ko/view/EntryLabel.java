/*
 * A wrapping label that shows the name of whatever entry is put into its entry property, and
 * clears itself when that property is set to null. The label is itself the property's listener, so
 * each change rebinds the text to the new entry's live name.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.entry.DoubleEntry;
import com.eltevik.autoursys.entry.Entry;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

public class EntryLabel extends Label implements ChangeListener<Entry> {

    private final ObjectProperty<Entry> entry = new SimpleObjectProperty<>();

    public EntryLabel() {
        entry.addListener(this);
        getStyleClass().add("entry-label");
        setMaxWidth(Double.MAX_VALUE);
        setMaxHeight(Double.MAX_VALUE);
        setWrapText(true);
    }

    @Override
    public void changed(ObservableValue<? extends Entry> observable, Entry oldEntry, Entry newEntry) {
        if (newEntry == null) {
            textProperty().unbind();
            setText(null);
        } else if (newEntry instanceof DoubleEntry) {
            textProperty().bind(newEntry.shortNameProperty());
        } else {
            textProperty().bind(newEntry.nameProperty());
        }
    }

    public ObjectProperty<Entry> entryProperty() {
        return entry;
    }
}
