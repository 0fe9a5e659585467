package com.eltevik.autoursys.view;

public interface FxmlViewComponent {

    /**
     * Loads the layout of the component from fxml
     */
    void load();
}
