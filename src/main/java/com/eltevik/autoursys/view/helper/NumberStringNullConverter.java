/*
 * Integer converter that turns null or blank text into a null Integer and a null Integer into null
 * text, and leaves all other values to IntegerStringConverter.
 */
package com.eltevik.autoursys.view.helper;

import javafx.util.converter.IntegerStringConverter;

public class NumberStringNullConverter extends IntegerStringConverter {

	@Override
	public Integer fromString(String value) {
		if ( value == null || value.isBlank() ) {
			return null;
		}
		return super.fromString(value);
	}

	@Override
	public String toString(Integer value) {
		if ( value == null ) {
			return null;
		} else {
			return super.toString(value);
		}
	}

}
