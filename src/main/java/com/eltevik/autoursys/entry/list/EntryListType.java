/*
 * Kinds of entry list, each carrying a German display label shown in its tile.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.objects.Displayed;

public enum EntryListType implements Displayed {
    SINGLE("Einzel"),
    DOUBLE("Doppel");

    private final String display;

    @Override
    public String getDisplay() {
        return display;
    }

    EntryListType(final String display) {
        this.display = display;
    }
}
