/*
 * Row value for the places table, pairing an entry with its place. Both fields are final; place is
 * an Integer and may be null.
 */
package com.eltevik.autoursys.competition.places;

import com.eltevik.autoursys.entry.Entry;

public class PlaceItem {
    private final Entry entry;

    private final Integer place;

    public Entry getEntry() {
        return entry;
    }

    public Integer getPlace() {
        return place;
    }

    public PlaceItem(final Entry entry, final Integer place) {
        super();
        this.entry = entry;
        this.place = place;
    }
}
