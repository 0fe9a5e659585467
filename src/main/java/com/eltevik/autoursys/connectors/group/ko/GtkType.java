/*
 * Two bracket choices: the first X group places, or all the others. Each has a label shown through
 * Displayed.
 */
package com.eltevik.autoursys.connectors.group.ko;

import com.eltevik.autoursys.objects.Displayed;

public enum GtkType implements Displayed {

    MAIN_BRACKET("Hauptrunde (erste X Spieler)"),
    LOSER_BRACKET("Nebenrunde (alle Spieler außer die ersten X)");

    private final String display;

    @Override
    public String getDisplay() {
        return display;
    }

    GtkType(final String display) {
        this.display = display;
    }
}
