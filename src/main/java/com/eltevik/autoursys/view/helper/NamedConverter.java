/*
 * Turns Named objects into their name for controls such as combo boxes; null gives an empty
 * string.
 */
package com.eltevik.autoursys.view.helper;

import com.eltevik.autoursys.objects.Named;

import javafx.util.StringConverter;

/**
 * One-way StringConverter for Named objects, like DisplayedConverter.
 */
public class NamedConverter<T extends Named> extends StringConverter<T> {

	@Override
	public T fromString(String string) {
		// Text is never turned back into an object, so typed input always yields null.
		return null;
	}

	@Override
	public String toString(T object) {
		return object != null ? object.getName() : "";
	}
}
