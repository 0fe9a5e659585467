/*
 * Builds one bordered tile of form controls for a single ImportCompItem, titled with its click-TT
 * competition name. Each control is bound bidirectionally to a property of the item, so user edits
 * land in the item and changes made to the item show in the tile. The import switch gates
 * everything else: while it is off, the whole property box is disabled. Which controls exist is
 * decided once, from whether the item already has a local competition.
 */
package com.eltevik.autoursys.peripherals.clicktt.imp;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.view.DisplayedListCell;
import com.eltevik.autoursys.view.NamedListCell;
import com.eltevik.autoursys.view.SwitchButton;
import com.eltevik.autoursys.view.Tile;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class ImportCompControl extends Tile {

	public ImportCompControl(ImportCompItem item, List<CompetitionTemplate> templates) {
		setStyle("-fx-border-color: #006633;");
		// getTitle dereferences the item's click-TT competition, so that competition must be set
		// before the tile is constructed.
		setText(item.getTitle());

		VBox content = new VBox();
		content.getStyleClass().add("ptt-form");
		setContent(content);

		SwitchButton importBtn = new SwitchButton("Importieren");
		// bindBidirectional first copies the item's value into the switch, so the tile opens
		// showing the item's state, which defaults to import on.
		importBtn.selectedProperty().bindBidirectional(item.importCompProperty());
		content.getChildren().add(importBtn);

		VBox props = new VBox();
		props.setSpacing(5);
		props.disableProperty().bind(Bindings.not(importBtn.selectedProperty()));
		content.getChildren().add(props);

		// Verbindung mit vorhandenem Turnier
		if (item.isConected()) {
			Label conn = new Label();
			conn.setText("Ist verbunden mit " + item.getLocalCompetition().getName());
			props.getChildren().add(conn);
		}

		CheckBox removeMissing = new CheckBox("Fehlende Spieler entfernen");
		removeMissing.selectedProperty().bindBidirectional(item.removeMissingProperty());
		props.getChildren().add(removeMissing);

		// Optionen für noch nicht verbundene Klassen
		if (!item.isConected()) {
			CheckBox newCompBox = new CheckBox("Neue Klasse");
			newCompBox.selectedProperty().bindBidirectional(item.newCompProperty());
			props.getChildren().add(newCompBox);

			HBox connBox = new HBox();
			connBox.setSpacing(5);
			// Managed follows visible, so hidden rows take no layout space; the new-class checkbox
			// picks exactly one of the connect row and the template box to show.
			connBox.visibleProperty().bind(Bindings.not(newCompBox.selectedProperty()));
			connBox.managedProperty().bind(connBox.visibleProperty());
			props.getChildren().add(connBox);

			Label connComp = new Label("Verbinden mit:");
			connBox.getChildren().add(connComp);

			ComboBox<Competition> compBox = new ComboBox<>();
			compBox.setItems(item.getPossibleComps());
			// Picking a competition here makes the item report itself connected, but the tile
			// keeps the layout for an unconnected item.
			compBox.valueProperty().bindBidirectional(item.localCompetitionProperty());
			compBox.setCellFactory(view -> {
				return new NamedListCell<>();
			});
			compBox.setButtonCell(new NamedListCell<>());
			connBox.getChildren().add(compBox);

			// Auswahl des Templates
			VBox tempBox = new VBox();
			tempBox.setSpacing(5);
			tempBox.visibleProperty().bind(newCompBox.selectedProperty());
			tempBox.managedProperty().bind(tempBox.visibleProperty());
			props.getChildren().add(tempBox);

			Label tempLab = new Label("Template:");
			tempBox.getChildren().add(tempLab);

			ComboBox<CompetitionTemplate> templateCB = new ComboBox<>();
			// setAll copies the given templates, so later changes to that list do not reach this
			// combo, whereas the competition combo shares the item's own list.
			templateCB.getItems().setAll(templates);
			templateCB.valueProperty().bindBidirectional(item.templateProperty());
			templateCB.setCellFactory(view -> {
				return new DisplayedListCell<>();
			});
			templateCB.setButtonCell(new DisplayedListCell<>());
			tempBox.getChildren().add(templateCB);
		}
	}
}
