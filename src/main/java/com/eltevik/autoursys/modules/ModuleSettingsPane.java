/*
 * Builds a module settings panel with a games-to-win spinner limited to 1 through 7, the same
 * range ModuleService accepts.
 */
package com.eltevik.autoursys.modules;

import com.eltevik.autoursys.view.PropertyBox;

import javafx.scene.control.Spinner;
import javafx.scene.layout.VBox;

public class ModuleSettingsPane extends VBox {
	
	public ModuleSettingsPane(Module module, ModuleService moduleService) {
		this.setSpacing(5);
		Spinner<Integer> gameToSpinner = new Spinner<>(1, 7, module.getGameTo());
		// Every step of the spinner goes through setGameTo, so each change is saved at once.
		gameToSpinner.valueProperty().addListener((observable, oldValue, newValue) -> moduleService.setGameTo(module, newValue));
		this.getChildren().add(new PropertyBox("Es werden {} Gewinns\u00e4tze gespielt", gameToSpinner));
	}
}
