/*
 * Builds the settings form for a Swiss-system connector: the target module's settings pane, then a
 * labelled spinner whose edits go through the connector service rather than straight onto the
 * connector.
 */
package com.eltevik.autoursys.connectors.start.switz;

import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ModuleSettingsPane;

import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class SwitzConnectorPane extends VBox {

	public SwitzConnectorPane(SwitzConnector connector, ModuleService moduleService,
			SwitzConnectorService connectorService) {
		this.getStyleClass().add("ptt-form");
		getChildren().add(new ModuleSettingsPane(connector.getTo(), moduleService));

		// Anzahl an Runden
		HBox field = new HBox();
		field.setSpacing(5);
		this.getChildren().add(field);

		field.getChildren().add(new Label("Anzahl an Runden: "));

		// The spinner's range is 1 to 128 and it starts at the connector's current value, so
		// values from here always pass the service's positive check.
		Spinner<Integer> rounds = new Spinner<Integer>(1, 128, connector.getRounds());
		rounds.valueProperty().addListener((observable, oldValue, newValue) -> {
			connectorService.setRounds(connector, newValue);
		});
		field.getChildren().add(rounds);
	}

}
