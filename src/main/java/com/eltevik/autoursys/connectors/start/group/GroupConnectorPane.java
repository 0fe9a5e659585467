/*
 * Builds the settings form for one group connector. It stacks the target module's settings, a
 * size-type choice, a group-size spinner, a club checkbox and a seed field. Each control starts
 * from the connector's current value. Changes to size type, size and clubs go through the service,
 * which validates, stores and saves them, rather than setting the connector directly. The
 * group-size label is rewritten whenever the size type changes, so one spinner can mean either
 * players per group or the number of groups.
 */
package com.eltevik.autoursys.connectors.start.group;

import com.eltevik.autoursys.connectors.start.seeding.SeedInputField;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ModuleSettingsPane;
import com.eltevik.autoursys.view.DisplayedListCell;
import com.eltevik.autoursys.view.PropertyBox;

import javafx.beans.Observable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.VBox;

public class GroupConnectorPane extends VBox {

	private final GroupConnector connector;
	private final GroupConnectorService connectorService;

	private final PropertyBox groupSizePB;

	public GroupConnectorPane(GroupConnector connector, ModuleService moduleService, GroupConnectorService connectorService) {
		this.connector = connector;
		this.connectorService = connectorService;

		getStyleClass().add("ptt-form");

		// The settings of the module this connector draws into are shown first.
		getChildren().add(new ModuleSettingsPane(connector.getTo(), moduleService));

		ComboBox<GroupSizeType> sizeTypeCB = new ComboBox<>();
		sizeTypeCB.getItems().setAll(GroupSizeType.values());
		sizeTypeCB.setValue(connector.getSizeType());
		// The cell factory and the button cell both render values through their display text
		// instead of the enum constant names.
		sizeTypeCB.setCellFactory(listView -> new DisplayedListCell<GroupSizeType>());
		sizeTypeCB.setButtonCell(new DisplayedListCell<GroupSizeType>());
		sizeTypeCB.valueProperty().addListener((observable, oldValue, newValue) -> {
			sizeTypeChanged(observable, oldValue, newValue);
		});
		getChildren().add(new PropertyBox("Die Anzahl der Gruppen wird ermittelt durch: {}", sizeTypeCB));

		// Bounds 2 to 128 keep the spinner within the minimum of 2 that the service rejects below.
		Spinner<Integer> groupSize = new Spinner<>(2, 128, connector.getGroupSize());
		groupSize.valueProperty().addListener((observable, oldValue, newValue)
				-> connectorService.setGroupSize(connector, newValue));
		// The field is kept so setTypeText can change its label later.
		groupSizePB = new PropertyBox(groupSize);
		getChildren().add(groupSizePB);

		CheckBox respectClubs = new CheckBox("Vereinzugeh\u00f6rigkeit beachten");
		respectClubs.setSelected(connector.isRespectClubs());
		// Uses the checkbox's state after the action, so the stored value matches what the user
		// sees.
		respectClubs.setOnAction(event -> connectorService.setRespectClubs(connector, respectClubs.isSelected()));
		getChildren().add(respectClubs);

		SeedInputField seedInputField = new SeedInputField(connector.getSeed(), SeedType.values());
		getChildren().add(seedInputField);

		// Sets the initial label, because the value listener fires only on later changes.
		setTypeText(connector.getSizeType());
	}

	/**
	 * A null type leaves the label unchanged; each label carries a {} placeholder like the
	 * size-type box.
	 */
	private void setTypeText(GroupSizeType sizeType) {
		if (sizeType != null) {
			switch (sizeType) {
				case PLAYER_PER_GROUP -> groupSizePB.setText("Es werden {} Spieler pro Gruppe gelost");
				case FIX_SIZE -> groupSizePB.setText("Es werden genau {} Gruppen gelost");
			}
		}
	}

	/**
	 * The service persists the change first, then the label follows the new type.
	 */
	private void sizeTypeChanged(Observable observable, GroupSizeType oldType, GroupSizeType newType) {
		connectorService.setSizeType(connector, newType);
		setTypeText(newType);
	}


}
