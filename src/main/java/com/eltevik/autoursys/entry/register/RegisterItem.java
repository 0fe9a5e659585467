/*
 * Keeps one table row per player, holding for each cached competition an observable property with
 * this player's entry in that competition's entry list. It listens at three levels: the cache's
 * competition list (add or drop a property), each competition's entry-list property (hook a
 * replacement list), and each entry list's contents (re-read the entry). Any change at these
 * levels updates the property, and table cells bound to it follow.
 */
package com.eltevik.autoursys.entry.register;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;

public class RegisterItem implements ListChangeListener<Competition> {
    private final Player player;
    private final Map<Competition, ObjectProperty<Entry>> playerEntries = new HashMap<>();

    public RegisterItem(Player player, Cache cache) {
        this.player = player;
        cache.getCompetitions().forEach(this::addCompetition);
        cache.getCompetitions().addListener(this);
    }

    /**
     * A new competition joins the cache before its entry list is set; the list is hooked once it
     * is there.
     */
    private void addCompetition(Competition competition) {
        // The property is put into the map before the hooks run, because updateCompetition looks
        // it up there.
        this.playerEntries.put(competition, new SimpleObjectProperty<>());
        // Fires when the competition gets a different entry list, so the new list is read and
        // hooked.
        competition.entryListProperty().addListener(observable -> onEntryListChanged(competition));
        onEntryListChanged(competition);
    }

    public ReadOnlyStringProperty getClub() {
        return this.player.clubProperty();
    }

    /**
     * Usually returns the property created by addCompetition. For a competition not yet in the
     * map, it creates one filled once from the competition's current entry list and stores it;
     * only listeners registered through addCompetition for that competition ever call
     * updateCompetition on it.
     */
    public ObjectProperty<Entry> getEntryProperty(Competition competition) {
        if (!this.playerEntries.containsKey(competition)) {
            ObjectProperty<Entry> property = new SimpleObjectProperty<>();
            property.set(competition.getEntryList().getEntry(this.player));
            this.playerEntries.put(competition, property);
        }
        return this.playerEntries.get(competition);
    }

    public ReadOnlyStringProperty getFirstname() {
        return this.player.firstnameProperty();
    }

    public ReadOnlyStringProperty getLastname() {
        return this.player.lastnameProperty();
    }

    public Player getPlayer() {
        return this.player;
    }

    @Override
    public void onChanged(Change<? extends Competition> change) {
        while (change.next()) {
            for (Competition competition : change.getRemoved()) {
                removeCompetition(competition);
            }
            for (Competition competition : change.getAddedSubList()) {
                addCompetition(competition);
            }
        }
    }

    /**
     * With no entry list yet, the property keeps its current value. Each call with a list adds one
     * more listener to that list.
     */
    private void onEntryListChanged(Competition competition) {
        if (competition.getEntryList() != null) {
            updateCompetition(competition);
            competition.getEntryList().getEntryList().addListener((InvalidationListener) observable -> updateCompetition(competition));
        }
    }

    /**
     * Only the property is dropped; a later getEntryProperty call for the same competition would
     * build a fresh one.
     */
    private void removeCompetition(Competition competition) {
        this.playerEntries.remove(competition);
    }

    /**
     * Requires the competition to be in the map and to have an entry list; the property is set to
     * whatever that list returns for this player.
     */
    private void updateCompetition(Competition competition) {
        this.playerEntries.get(competition).set(competition.getEntryList().getEntry(this.player));
    }
}
