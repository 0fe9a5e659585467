/*
 * Settings form for a group-to-group connector: the target module's settings pane, a spinner for
 * the number of groups and a checkbox for filling the last group. Each control starts from the
 * connector's current value and sends every change through GtgConnectorService, which updates the
 * connector, saves the cache and logs the change.
 */
package com.eltevik.autoursys.connectors.group.group;

import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ModuleSettingsPane;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class GtgConnectorPane extends VBox {

  public GtgConnectorPane(final GtgConnector connector,
      final ModuleService moduleService,
      final GtgConnectorService connectorService) {
    getStyleClass().add("ptt-form");

    getChildren().add(new ModuleSettingsPane(connector.getTo(), moduleService));

    final HBox nrOfGroupsBox = new HBox();
    nrOfGroupsBox.setSpacing(5);
    getChildren().add(nrOfGroupsBox);

    final Label nrOfGroupsLabel = new Label("Anzahl an Gruppen");
    nrOfGroupsBox.getChildren().add(nrOfGroupsLabel);

    // The spinner's bounds of 1 to 64 stay within the service's lower limit of 1, and each step of
    // the spinner triggers its own service call and save.
    final Spinner<Integer> nrOfGroupsSpinner = new Spinner<>(1, 64, connector.getNumberOfGroups());
    nrOfGroupsSpinner.valueProperty().addListener((observable, oldValue, newValue) -> {
      connectorService.setNumberOfGroups(connector, newValue);
    });
    nrOfGroupsBox.getChildren().add(nrOfGroupsSpinner);

    final CheckBox fillLastGroup = new CheckBox("Letzte Gruppe auffüllen");
    fillLastGroup.setSelected(connector.isFillLastGroup());
    // setSelected above does not fire this action, so the initial value is not written back to the
    // service.
    fillLastGroup.setOnAction(event -> connectorService.setFillLastGroup(connector, fillLastGroup.isSelected()));
    getChildren().add(fillLastGroup);

  }

}
