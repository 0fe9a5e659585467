/*
 * Text field that, while focused, shows up to ten suggestions containing the typed text in a popup
 * below it. Each text change re-filters the suggestion list and rebuilds the popup, and choosing
 * an entry copies it into the field. setSuggestions has to be called before the user types, since
 * filtering uses its list.
 */
package com.eltevik.autoursys.view;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Side;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class AutoCompleteTextField extends TextField {

    private final ContextMenu entriesPopup;
    private FilteredList<String> filter;

    public AutoCompleteTextField() {
        super();

        this.entriesPopup = new ContextMenu();
        textProperty().addListener((observable, oldValue, newValue) -> onTextChanged());
        focusedProperty().addListener((observable, oldValue, newValue) -> onFocusChanged());
    }

    private void onFocusChanged(){
        // Any focus change, gained or lost, closes the popup.
        entriesPopup.hide();
    }

    private void onTextChanged(){
        // Changes made while unfocused, such as a programmatic setText, open no popup.
        if(!isFocused()){
            return;
        }

        if (getText() == null || getText().isEmpty()) {
            entriesPopup.hide();
        } else {
            // Matching is a case-insensitive substring test: typing "ma" matches both "Max" and
            // "Emma".
            filter.setPredicate(p -> p.toLowerCase().contains(getText().toLowerCase()));
            if (!filter.isEmpty()) {
                populatePopup();
                if (!entriesPopup.isShowing()) {
                    entriesPopup.show(this, Side.BOTTOM, 0, 0);
                }
            } else {
               entriesPopup.hide();
            }
        }
    }

    private void populatePopup(){
        int maxEntries = 10;
        int count = Math.min(filter.size(), maxEntries);

        entriesPopup.getItems().clear();
        for (int i = 0; i < count; i++) {
            final String result = filter.get(i);
            Label label = new Label(result);
            CustomMenuItem item = new CustomMenuItem(label, true);
            item.setOnAction(actionEvent -> {
                // setText fires onTextChanged, which may show the popup again; hiding afterwards
                // keeps it closed.
                setText(result);
                entriesPopup.hide();
            });
            entriesPopup.getItems().add(item);
        }
    }

    public void setSuggestions(ObservableList<String> suggestions){
        filter = new FilteredList<>(suggestions);
    }
}
