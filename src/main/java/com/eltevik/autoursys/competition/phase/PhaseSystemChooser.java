/*
 * Guides a phase's setup in three steps inside a flow pane: pick a module type, pick a connector
 * type, then offer a reset. The constructor starts at the first step whose piece is still missing,
 * and each click calls PhaseService and then rebuilds the pane for the next step. Every builder
 * clears the pane first, so only one step is shown at a time.
 */
package com.eltevik.autoursys.competition.phase;

import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.connectors.ConnectorTypeTile;
import com.eltevik.autoursys.modules.ModuleType;
import com.eltevik.autoursys.modules.ModuleTypeTile;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class PhaseSystemChooser extends FlowPane {

    private final Phase phase;
    private final List<ModuleType> moduleTypes;
    private final PhaseService phaseService;

    public PhaseSystemChooser(Phase phase, List<ModuleType> moduleTypes, PhaseService phaseService) {
        this.phase = phase;
        this.moduleTypes = moduleTypes;
        this.phaseService = phaseService;

        setVgap(10d);
        setHgap(10d);

        if(phase.getModule() == null) {
            createModuleChoose();
        } else if(phase.getConnector() == null) {
            createConnectorChoose();
        } else {
            createResetButton();
        }
    }

    /**
     * Offers one tile per connector type that fits the phase; a click sets that connector and
     * moves on to the reset step.
     */
    private void createConnectorChoose() {
        getChildren().clear();

        // Can be empty when no connector type fits the parent and child module classes; then only
        // the reset is offered, so the module can be chosen again.
        for(ConnectorType type : phaseService.getConnectorTypes(phase)) {
            ConnectorTypeTile tile = new ConnectorTypeTile(type);
            tile.setOnMouseClicked(event -> {
                phaseService.setConnector(phase, type);
                createResetButton();
                event.consume();
            });
            getChildren().add(tile);
        }
        if(getChildren().isEmpty()) createResetButton();
    }

    /**
     * One tile per module type; a click sets the module, which also renames the phase, and moves
     * on to the connector choice. An empty type list leaves the pane empty.
     */
    private void createModuleChoose() {
        getChildren().clear();

        for(ModuleType type : moduleTypes) {
            ModuleTypeTile tile = new ModuleTypeTile(type);
            tile.setOnMouseClicked(event -> {
                phaseService.setModule(phase, type);
                createConnectorChoose();
                event.consume();
            });
            getChildren().add(tile);
        }
    }

    /**
     * A single button that clears the setup and returns to the module choice.
     */
    private void createResetButton() {
        getChildren().clear();

        Button resetBtn = new IconButton("Zurücksetzen", Icon.UNDO);
        resetBtn.setOnAction(event -> {
            // The connector is removed before the module. removeConnector fails on a null
            // connector, so it is only called when one is set.
            if(phase.getConnector() != null) phaseService.removeConnector(phase);
            phaseService.removeModule(phase);
            createModuleChoose();
        });
        getChildren().add(resetBtn);
    }
}
