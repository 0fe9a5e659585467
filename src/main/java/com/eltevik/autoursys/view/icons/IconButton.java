/*
 * Button that shows an Icon image above its text with no gap between them. The image height is
 * bound to a shared fitHeight property, so a later setFitHeight also rescales the graphic already
 * set.
 */
package com.eltevik.autoursys.view.icons;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.image.ImageView;

public class IconButton extends Button {
	
	/**
	 * Defaults to 64, but the constructors set no button height; only setFitHeight fixes it.
	 */
	private final IntegerProperty fitHeight = new SimpleIntegerProperty(64);

	public IconButton(final Icon icon) {
		initControl();
		setIcon(icon);
	}

	public IconButton(final String text, final Icon icon) {
		super(text);
		initControl();
		setIcon(icon);
	}
	
	private void initControl() {
		this.setContentDisplay(ContentDisplay.TOP);
		this.setGraphicTextGap(0);
		this.getStyleClass().add("icon");
	}

	// only results in real button sizes if perfect square images are used (width == height)
	public void setFitHeight(final int fitHeight) {
		this.fitHeight.set(fitHeight);
		// Adds ten pixels of padding, so a fitHeight of 32 pins the minimum, maximum and preferred
		// heights to 42.
		double height = fitHeight + 10;
		this.setMaxHeight(height);
		this.setMinHeight(height);
		this.setPrefHeight(height);
	}

	public void setIcon(final Icon icon) {
		// A null icon leaves the current graphic in place.
		if ( icon != null ) {
			ImageView iconView = new ImageView(icon.getImage());
			iconView.fitHeightProperty().bind(fitHeight);
			iconView.setPreserveRatio(true);
			this.setGraphic(iconView);
		}
	}

}
