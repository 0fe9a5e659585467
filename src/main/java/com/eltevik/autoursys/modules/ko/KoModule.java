/*
 * Models a knockout bracket whose state lives in its first KoRound plus a stored entry count.
 * Entries, games, rounds, size and completion are all derived from that first round. The derived
 * getters are excluded from JSON. Several getters return empty or false values while no first
 * round is set.
 */
package com.eltevik.autoursys.modules.ko;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;

import java.beans.Transient;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class KoModule extends Module {

    /**
     * Root of the bracket; later rounds are reached through it, as getRounds shows.
     */
    private final ReadOnlyObjectWrapper<KoRound> firstRound = new ReadOnlyObjectWrapper<>();

    /**
     * Number of entries, stored separately and used only for the game count.
     */
    private final ReadOnlyIntegerWrapper entrySize = new ReadOnlyIntegerWrapper();

    public boolean contains(Entry entry) {
        if (getFirstRound() == null) return false;
        return getFirstRound().contains(entry);
    }

    @Override
    public int getAllGameSize() {
        if (isEmpty()) return 0;
        // One game per eliminated entry, so 8 entries need 7 games.
        return getEntrySize() - 1;
    }

    @Override
    @JsonIgnore
    public String getDisplay() {
        return "KO-System";
    }

    @Override
    @Transient
    @JsonIgnore
    public List<Entry> getEntries() {
        if (getFirstRound() == null) return new ArrayList<>();

        List<Entry> entries = getFirstRound().getEntries();
        // ByeEntry slots are removed, so callers get only non-bye entries.
        entries.removeIf(entry -> entry instanceof ByeEntry);

        return entries;
    }

    @Transient
    @JsonIgnore
    public Entry getEntry(int index) {
        // Maps a slot to the first-round node that holds two slots: even slots are the top, odd
        // slots the bottom. For example, slot 5 is node 2, bottom. Requires a first round.
        boolean top = index % 2 == 0;

        KoNode node = getFirstRound().getNodes().get(index / 2);

        if (top) return node.getTop();
        return node.getBottom();
    }

    public int getEntrySize() {
        return entrySize.get();
    }

    public void setEntrySize(int size) {
        this.entrySize.set(size);
    }

    @Override
    public int getFinishedGameSize() {
        // Counts finished games across the bracket; 0 without a first round.
        return (int) getGames().stream().filter(Game::isFinished).count();
    }

    public KoRound getFirstRound() {
        return firstRound.get();
    }

    public void setFirstRound(KoRound firstRound) {
        this.firstRound.set(firstRound);
    }

    @Override
    @Transient
    @JsonIgnore
    public List<Game> getGames() {
        if (getFirstRound() == null) return new ArrayList<>();
        return getFirstRound().getGames();
    }

    @Transient
    @JsonIgnore
    public List<KoRound> getRounds() {
        // Requires a first round; unlike getGames, it has no null guard.
        return getFirstRound().asList();
    }

    @Transient
    @JsonIgnore
    public int getSize() {
        // Size of the first round as KoRound reports it; AddToKODialog uses it as the upper bound
        // for positions.
        return getFirstRound().getSize();
    }

    @Transient
    @JsonIgnore
    public boolean isEmpty() {
        if (getFirstRound() == null) return true;
        return getFirstRound().isEmpty();
    }

    @Override
    public boolean isFinished() {
        if (getFirstRound() == null) return false;
        return getFirstRound().isFinished();
    }

    @Override
    public String toString() {
        return "KOSystem (" + getId() + ")";
    }
}
