/*
 * Sex options, each carrying the German label that getDisplay returns for display in the
 * interface.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.objects.Displayed;

public enum Sex implements Displayed {
	FEMALE("Weiblich"),
	MALE("Männlich"),
	OTHER("Sonstiges");

	private final String display;

	Sex(final String display) {
		this.display = display;
	}

	@Override
	public String getDisplay() {
		return display;
	}
}
