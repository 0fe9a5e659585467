/*
 * Icon set whose constants each load their own image once, when the enum is initialised.
 */
package com.eltevik.autoursys.view.icons;

import java.util.Objects;

import javafx.scene.image.Image;

public enum Icon implements PttIcon {
	DRAW,
	ACCEPT,
	START,
	EDIT,
	ADD,
	RIGHT,
	LEFT,
	UNDO,
	DELETE,
	PRINT,
	OVERVIEW,
	OPEN,
	SAVE,
	CLOSE,
	EXPORT,
	IMPORT,
	COPY,
	CONNECTED,
	DISCONNECTED,
	TODO,
	;

	/**
	 * The path comes from the constant's name, so ADD reads /images/icons/ADD.png; a missing
	 * resource throws NullPointerException while the enum initialises.
	 */
	private final Image image = new Image(
			Objects.requireNonNull(Icon.class.getResourceAsStream("/images/icons/" + this + ".png"))
			);
	
	@Override
	public Image getImage() {
		return image;
	}
	
}
