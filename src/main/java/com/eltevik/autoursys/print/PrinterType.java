/*
 * Lists the output channels, each with a German label for the UI. The constant name also forms the
 * printer's property key prefix.
 */
package com.eltevik.autoursys.print;

import com.eltevik.autoursys.objects.Displayed;

public enum PrinterType implements Displayed {
	
	GAME("Drucker für Spiele"),
	GROUP_PAGE("Drucker für Gruppentabellen"),
	KO_PAGE("Drucker für KO-Runden"),
	;
	
	private final String display;

	@Override
	public String getDisplay() {
		return display;
	}

	private PrinterType(final String display) {
		this.display = display;
	}

}
