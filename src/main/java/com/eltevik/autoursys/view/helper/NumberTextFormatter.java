package com.eltevik.autoursys.view.helper;

import javafx.scene.control.TextFormatter;

/**
 * Lets only digits into a text field. It converts nothing: the fields bind their text through
 * NumberStringNullConverter. Only the inserted text is checked: reading the control's text here
 * fails while a bound null text is being set.
 */
public class NumberTextFormatter extends TextFormatter<String> {

	public NumberTextFormatter() {
		// Returning null drops the whole change, so a paste containing any non-digit is refused.
		// Deletions have empty text and pass.
		super(change -> change.getText().matches("\\d*") ? change : null);
	}
}
