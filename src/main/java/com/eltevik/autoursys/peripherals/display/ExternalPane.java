/*
 * Lists what may fill a region of the external display, each with the German label used in
 * selections.
 */
package com.eltevik.autoursys.peripherals.display;

import com.eltevik.autoursys.objects.Displayed;

public enum ExternalPane implements Displayed {
	NONE("Nichts"), SELF_CHECKOUT("Self Checkout"), INFORMATIONS("Turnierinformationen");

	private final String display;

	@Override
	public String getDisplay() {
		return display;
	}

	private ExternalPane(final String display) {
		this.display = display;
	}
}
