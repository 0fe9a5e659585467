/*
 * Builds the settings form for a KoConnector as a vertical stack of the target module's settings
 * pane, a club checkbox and a seed input. The checkbox starts from the connector's current value
 * and sends changes through KoConnectorService, which also saves them. The seed field edits the
 * connector's Seed object directly through bindings.
 */
package com.eltevik.autoursys.connectors.start.ko;

import com.eltevik.autoursys.connectors.start.seeding.SeedInputField;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ModuleSettingsPane;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

public class KoConnectorPane extends VBox {
    public KoConnectorPane(KoConnector connector, ModuleService moduleService, KoConnectorService connectorService) {
        getStyleClass().add("ptt-form");

        getChildren().add(new ModuleSettingsPane(connector.getTo(), moduleService));

        CheckBox respectClubs = new CheckBox("Vereinzugeh\u00f6rigkeit beachten");
        respectClubs.setSelected(connector.isRespectClubs());
        respectClubs.setOnAction(event -> connectorService.setRespectClubs(connector, respectClubs.isSelected()));
        getChildren().add(respectClubs);

        // PER_GROUP is left out of the choices because KoConnectorService.draw rejects it.
        SeedInputField seedInputField = new SeedInputField(connector.getSeed(), SeedType.NONE, SeedType.ALL, SeedType.PERCENT, SeedType.PER_PLAYER);
        getChildren().add(seedInputField);
    }
}
