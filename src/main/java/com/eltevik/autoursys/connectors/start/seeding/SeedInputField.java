/*
 * Edits a Seed through bindings, with a combo box offering the given seed types and a count field
 * shown only when the chosen type needs a number.
 */
package com.eltevik.autoursys.connectors.start.seeding;

import com.eltevik.autoursys.view.DisplayedListCell;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.util.converter.NumberStringConverter;

public class SeedInputField extends VBox {
    public SeedInputField(Seed seed, SeedType... seedTypes) {
        Label stLabel = new Label("Setzungen");
        getChildren().add(stLabel);

        ComboBox<SeedType> seedTypeCB = new ComboBox<>();
        seedTypeCB.setCellFactory(listView -> new DisplayedListCell<>());
        seedTypeCB.setButtonCell(new DisplayedListCell<>());
        seedTypeCB.getItems().setAll(seedTypes);
        // Bidirectional, so the combo box shows the seed's current type and each selection writes
        // back to it.
        seedTypeCB.valueProperty().bindBidirectional(seed.typeProperty());
        getChildren().add(seedTypeCB);

        Label nrLabel = new Label("Anzahl");
        // Reads needNumber of the current type through its getter; a null type yields false, which
        // hides the count.
        nrLabel.visibleProperty().bind(Bindings.selectBoolean(seed.typeProperty(), "needNumber"));
        // Binding managed to visible keeps the hidden label out of the layout instead of leaving a
        // gap.
        nrLabel.managedProperty().bind(nrLabel.visibleProperty());
        getChildren().add(nrLabel);
        TextField numberTF = new TextField();
        numberTF.textProperty().bindBidirectional(seed.numberProperty(), new NumberStringConverter());
        numberTF.visibleProperty().bind(nrLabel.visibleProperty());
        numberTF.managedProperty().bind(numberTF.visibleProperty());
        getChildren().add(numberTF);
    }
}
