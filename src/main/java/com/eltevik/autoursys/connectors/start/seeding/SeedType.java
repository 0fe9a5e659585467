/*
 * Lists the seeding rules with their German display text and whether each one needs a count.
 */
package com.eltevik.autoursys.connectors.start.seeding;

import com.eltevik.autoursys.objects.Displayed;

public enum SeedType implements Displayed {
    NONE("Keine Spieler", false),
    ALL("Alle Spieler", false),
    PER_GROUP("Pro Gruppe", true),
    PERCENT("Prozentual", true),
    PER_PLAYER("Pro spieler", true);

    private final String display;
    private final boolean needNumber;

    SeedType(final String display, final boolean needNumber) {
        this.display = display;
        this.needNumber = needNumber;
    }

    @Override
    public String getDisplay() {
        return display;
    }

    /**
     * SeedInputField reads this through the property name needNumber to decide whether the count
     * field is shown.
     */
    public boolean getNeedNumber() {
        return needNumber;
    }
}
