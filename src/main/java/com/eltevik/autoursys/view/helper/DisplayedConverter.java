/*
 * Renders Displayed objects as text through getDisplay, with null shown as an empty string; text
 * is never parsed back into an object.
 */
package com.eltevik.autoursys.view.helper;

import com.eltevik.autoursys.objects.Displayed;

import javafx.util.StringConverter;

/**
 * Simple StringConverter for Displayed objects.
 *
 */
public class DisplayedConverter<T extends Displayed> extends StringConverter<T> {

	@Override
	public T fromString(String string) {
		return null;
	}

	@Override
	public String toString(T object) {
		return object != null ? object.getDisplay() : "";
	}

}
