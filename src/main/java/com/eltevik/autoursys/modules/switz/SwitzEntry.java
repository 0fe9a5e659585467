/*
 * Pairs an entry with its Swiss-system statistics and place, kept in read-only integer wrappers.
 * The setters change the values, and the property methods hand out read-only views for binding.
 */
package com.eltevik.autoursys.modules.switz;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.objects.ModelObject;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;

/** Entity class for entries to a Swiss system module. */
public class SwitzEntry extends ModelObject {
    /**
     * The participant these statistics belong to; SwitzModule.getSwitzEntry matches on it.
     */
    private Entry entry;
    /**
     * Every counter starts at 0 until set.
     */
    private final ReadOnlyIntegerWrapper pointsWon = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper pointsLost = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper setsWon = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper setsLost = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper gamesWon = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper gamesLost = new ReadOnlyIntegerWrapper();
    private final ReadOnlyIntegerWrapper place = new ReadOnlyIntegerWrapper();

    /**
     * Listeners on the returned property see every setGamesLost call.
     */
    public ReadOnlyIntegerProperty gamesLostProperty() {
        return gamesLost.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty gamesWonProperty() {
        return gamesWon.getReadOnlyProperty();
    }

    public int getGamesLost() {
        return gamesLost.get();
    }

    public void setGamesLost(int gamesLost) {
        this.gamesLost.set(gamesLost);
    }

    public int getGamesWon() {
        return gamesWon.get();
    }

    public void setGamesWon(int gamesWon) {
        this.gamesWon.set(gamesWon);
    }

    public int getPlace() {
        return place.get();
    }

    /**
     * The place is stored as given; nothing here checks it against other entries.
     */
    public void setPlace(int place) {
        this.place.set(place);
    }

    public int getPointsLost() {
        return pointsLost.get();
    }

    public void setPointsLost(int pointsLost) {
        this.pointsLost.set(pointsLost);
    }

    public int getPointsWon() {
        return pointsWon.get();
    }

    public void setPointsWon(int pointsWon) {
        this.pointsWon.set(pointsWon);
    }

    public int getSetsLost() {
        return setsLost.get();
    }

    public void setSetsLost(int setsLost) {
        this.setsLost.set(setsLost);
    }

    public int getSetsWon() {
        return setsWon.get();
    }

    public void setSetsWon(int setsWon) {
        this.setsWon.set(setsWon);
    }

    /**
     * The view is read-only, so only setPlace changes the place.
     */
    public ReadOnlyIntegerProperty placeProperty() {
        return place.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty pointsLostProperty() {
        return pointsLost.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty pointsWonProperty() {
        return pointsWon.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty setsLostProperty() {
        return setsLost.getReadOnlyProperty();
    }

    public ReadOnlyIntegerProperty setsWonProperty() {
        return setsWon.getReadOnlyProperty();
    }

    // Equality is decided by the model object only, not by the entry or the statistics.
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // The pattern match requires a SwitzEntry. canEqual is then asked from the other side, so
        // a subclass overriding it can refuse equality and keep equals symmetric.
        if (!(o instanceof SwitzEntry other)) {
            return false;
        }
        if (!other.canEqual(this)) {
            return false;
        }
        return super.equals(o);
    }

    /**
     * True for any SwitzEntry, subclasses included, unless they override it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SwitzEntry;
    }

    @Override
    public int hashCode() {
        // Delegates just as equals does, so equal objects keep equal hash codes.
        return super.hashCode();
    }

    public Entry getEntry() {
        return entry;
    }

    public void setEntry(final Entry entry) {
        this.entry = entry;
    }
}
