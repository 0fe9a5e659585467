/*
 * Shows a module type as an action tile titled with its name. Its content stacks the wrapped
 * description above the image, and each is added only when it is non-null.
 */
package com.eltevik.autoursys.modules;

import com.eltevik.autoursys.view.Tile;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class ModuleTypeTile extends Tile {
	
	public ModuleTypeTile(ModuleType type) {
		super();
		this.setText(type.getName());
		this.setAction(true);
		VBox content = new VBox();
		content.setSpacing(5);
		this.setContent(content);
		if (type.getDescription() != null) {
			Label desLab = new Label(type.getDescription());
			desLab.setWrapText(true);
			content.getChildren().add(desLab);
		}
		if (type.getImage() != null) {
			ImageView view = new ImageView(type.getImage());
			content.getChildren().add(view);
		}
	}

}
