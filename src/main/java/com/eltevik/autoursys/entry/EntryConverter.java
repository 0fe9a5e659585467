/*
 * One-way converter for JavaFX controls: an entry shows as its name, null shows as null, and text
 * never converts back.
 */
package com.eltevik.autoursys.entry;

import javafx.util.StringConverter;

public class EntryConverter extends StringConverter<Entry> {

	@Override
	public Entry fromString(String string) {
		return null;
	}

	@Override
	public String toString(Entry entry) {
		if (entry == null) {
			return null;
		}
		return entry.getName();
	}

}
