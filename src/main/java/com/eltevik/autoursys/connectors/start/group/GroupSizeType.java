/*
 * The two ways the draw reads the group size, each with the label shown in combo boxes.
 */
package com.eltevik.autoursys.connectors.start.group;

import com.eltevik.autoursys.objects.Displayed;

public enum GroupSizeType implements Displayed {
	PLAYER_PER_GROUP("Spieler pro Gruppe"), FIX_SIZE("Fixe Anzahl an Gruppen");

	private final String display;
	GroupSizeType(final String display) {
		this.display = display;
	}

	@Override
	public String getDisplay() {
		return display;
	}
}
