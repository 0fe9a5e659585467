/*
 * Keeps a competition's entries in an observable list, with a register flag, a pay flag and a
 * back-reference to the owning competition. Jackson reads and writes the entries through
 * getEntries and setEntries; the live list, the draw selection and the type are excluded with
 * JsonIgnore. The register flag decides which entries getEntriesToDraw hands out, and subclasses
 * supply the concrete type.
 */
package com.eltevik.autoursys.entry.list;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.player.Player;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class EntryList extends ModelObject {

    private Competition competition;
    /**
     * Both flags are exposed only as read-only properties, so they can be changed only through
     * setRegister and setPay.
     */
    private final ReadOnlyBooleanWrapper register = new ReadOnlyBooleanWrapper();
    private final ReadOnlyBooleanWrapper pay = new ReadOnlyBooleanWrapper();
    protected final ObservableList<Entry> entryList = FXCollections.observableArrayList();
    protected final ReadOnlyIntegerWrapper size = new ReadOnlyIntegerWrapper();

    public void addEntry(Entry entry) {
        entryList.add(entry);
    }

    public boolean contains(Player player) {
        return entryList.stream().anyMatch(entry -> entry.contains(player));
    }

    /**
     * Read-only view over the live list: later additions show through it, but callers cannot
     * modify it.
     */
    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entryList);
    }

    /**
     * Replaces all contents at once and keeps the same list instance that getEntryList hands out.
     */
    public void setEntries(List<Entry> entries) {
        this.entryList.setAll(entries);
    }

    @JsonIgnore
    public List<Entry> getEntriesToDraw() {
        // When registration is required, only registered entries are drawn. Five entries of which
        // three are registered yield three; without the flag, all five are drawn.
        if (isRegister()) {
            return entryList.stream().filter(Entry::isRegistered).toList();
        } else {
            return getEntries();
        }
    }

    /**
     * Returns the first entry that contains the player, or null when none does.
     */
    public Entry getEntry(Player player) {
        Optional<Entry> oEntry = entryList.stream().filter(entry -> entry.contains(player)).findFirst();
        return oEntry.orElse(null);
    }

    @JsonIgnore
    public ObservableList<Entry> getEntryList() {
        return this.entryList;
    }

    @JsonIgnore
    public abstract EntryListType getType();

    public boolean isPay() {
        return pay.get();
    }

    public void setPay(boolean pay) {
        this.pay.set(pay);
    }

    public boolean isRegister() {
        return register.get();
    }

    public void setRegister(boolean register) {
        this.register.set(register);
    }
    public ReadOnlyBooleanProperty payProperty() {
        return pay.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty registerProperty() {
        return register.getReadOnlyProperty();
    }

    public void remove(Player player) {
        // Removes every entry that contains the player, not just the first.
        entryList.removeIf(entry -> entry.contains(player));
    }

    public void remove(Entry entry) {
        entryList.remove(entry);
    }

    public ReadOnlyIntegerProperty sizeProperty() {
        return size.getReadOnlyProperty();
    }

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(final Competition competition) {
        this.competition = competition;
    }
}
