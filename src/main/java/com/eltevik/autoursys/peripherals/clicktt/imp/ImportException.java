package com.eltevik.autoursys.peripherals.clicktt.imp;

import java.io.IOException;

/**
 * Subclass of IOException, so it is caught by existing IOException handling.
 */
public class ImportException extends IOException {

	/**
	 * Default-Konstruktor
	 */
	public ImportException() {
		super();
	}

	/**
	 * Konstruktor mit Fehlermeldung
	 *
	 * @param message
	 *            Fehlermeldung
	 */
	public ImportException(final String message) {
		super(message);
	}
}
