/*
 * Builds the settings form for a group-to-knockout connector. It stacks the target module's own
 * settings, a combo box for the bracket type and a spinner for the place count. Every edit goes
 * through GtkConnectorService rather than straight to the connector, so each change is persisted
 * and logged.
 */
package com.eltevik.autoursys.connectors.group.ko;

import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ModuleSettingsPane;
import com.eltevik.autoursys.view.DisplayedListCell;
import com.eltevik.autoursys.view.PropertyBox;

import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.VBox;

public class GtkConnectorPane extends VBox {

    public GtkConnectorPane(GtkConnector connector, ModuleService moduleService, GtkConnectorService gtkConnectorService) {
        getStyleClass().add("ptt-form");

        // Shows the settings of the connector's target module, not of the source group module.
        getChildren().add(new ModuleSettingsPane(connector.getTo(), moduleService));

        ComboBox<GtkType> typeCB = new ComboBox<>();
        typeCB.setCellFactory(listView -> new DisplayedListCell<>());
        // The current type is preselected, and the action handler passes each later choice to the
        // service, which rejects null and saves the cache.
        typeCB.setValue(connector.getType());
        typeCB.setButtonCell(new DisplayedListCell<>());
        typeCB.setOnAction(event -> gtkConnectorService.setType(connector, typeCB.getValue()));
        typeCB.getItems().setAll(GtkType.values());
        getChildren().add(new PropertyBox("Dieses System ist eine {}", typeCB));

        // The spinner's range is 1 to 128, starting at the stored count. Its lower bound matches
        // the service, which throws on values of zero or less.
        Spinner<Integer> playerPerGroup = new Spinner<>(1, 128, connector.getCntOfPlayer());
        playerPerGroup.valueProperty().addListener((observable, oldValue, newValue) -> gtkConnectorService.setCntOfPlayer(connector, newValue));
        getChildren().add(new PropertyBox("Es kommen die ersten {} Spieler (nicht) weiter zur KO-Phase", playerPerGroup));
    }
}
