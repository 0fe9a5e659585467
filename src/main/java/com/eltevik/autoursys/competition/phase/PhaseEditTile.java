/*
 * Draws a clickable tile, 150 wide and at least 40 high, that shows a phase's name and hands the
 * phase to the given callback on click. A null phase is accepted and shows the fixed text instead
 * of a name.
 */
package com.eltevik.autoursys.competition.phase;

import java.util.function.Consumer;

import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class PhaseEditTile extends AnchorPane {

    private final Phase phase;
    public PhaseEditTile(Phase phase, Consumer<Phase> onSelect) {
        this.phase = phase;

        // Mark styles
        setPrefWidth(150);
        setOnMouseClicked((event) -> {
            onSelect.accept(phase);
            // Consuming the click keeps it from also reaching the containers around the tile.
            event.consume();
        });
        getStyleClass().addAll("ptt-phase-edit-tile", "ptt-action");

        // Basic styling
        setMinHeight(40);

        // Add title panel
        Label title = new Label();
        if(phase != null) {
            title.textProperty().bind(phase.nameProperty());
        } else {
            title.setText("Klasse");
        }
        getChildren().add(title);
        AnchorPane.setLeftAnchor(title, 5d);
        AnchorPane.setTopAnchor(title, 5d);
        AnchorPane.setRightAnchor(title, 5d);
    }

    public Phase getPhase() {
        return phase;
    }
}
