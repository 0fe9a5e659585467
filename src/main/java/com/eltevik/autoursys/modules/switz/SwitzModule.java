/*
 * Models a Swiss-system stage as SwitzEntry participants, an ordered list of rounds and a pointer
 * to the current round. getNextRound only reads the list; the pointer moves only through
 * setCurrentRound, and hasNextRound guards the next lookup. isFinished needs the pointer on the
 * last round with all its games done. Game counts are derived from the lists, not stored.
 */
package com.eltevik.autoursys.modules.switz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.Module;

import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Getter;
import lombok.Setter;

/**
 * Module class for Swiss systems.
 */
public class SwitzModule extends Module {
    private final ObservableList<SwitzEntry> switzEntryList = FXCollections.observableArrayList();
    private final ObservableList<Round> roundList = FXCollections.observableArrayList();
    /**
     * Lombok generates getCurrentRound and setCurrentRound; null makes getNextRound return the
     * first round.
     */
    @Getter @Setter
    private Round currentRound;
    /**
     * Defaults to true.
     */
    private final ReadOnlyBooleanWrapper noRematches = new ReadOnlyBooleanWrapper(true);

    @Override
    public int getAllGameSize() {
        // Whole pairs per round times rounds; for example, 9 entries and 3 rounds give 4 × 3 = 12,
        // dropping the odd entry from the count.
        return (switzEntryList.size() / 2) * roundList.size();
    }

    @Override
    @JsonIgnore
    public String getDisplay() {
        return "Sweizer System";
    }

    @Override
    @JsonIgnore
    public List<Entry> getEntries() {
        return switzEntryList.stream().map(SwitzEntry::getEntry).toList();
    }

    @Override
    public int getFinishedGameSize() {
        return (int) getGames().stream().filter(Game::isFinished).count();
    }

    @Override
    @JsonIgnore
    public List<Game> getGames() {
        return roundList.stream().flatMap(round -> round.getGameList().stream()).toList();
    }

    /**
     * @return the next round for this module
     */
    @JsonIgnore
    public Round getNextRound() {
        if (getCurrentRound() == null) {
            // getFirst throws NoSuchElementException when there are no rounds.
            return roundList.getFirst();
        } else {
            // Throws IndexOutOfBoundsException when the current round is the last, so check
            // hasNextRound first; a current round not in the list gives index -1 and thus the
            // first round.
            return roundList.get(roundList.indexOf(getCurrentRound()) + 1);
        }
    }

    @JsonIgnore
    public ObservableList<Round> getRoundList() {
        return roundList;
    }

    public List<Round> getRounds() {
        return Collections.unmodifiableList(roundList);
    }

    public void setRounds(List<Round> roundList) {
        // Replaces contents in place, keeping the observable list and its listeners.
        this.roundList.setAll(roundList);
    }

    public List<SwitzEntry> getSwitzEntries() {
        return Collections.unmodifiableList(switzEntryList);
    }

    public void setSwitzEntries(List<SwitzEntry> entries) {
        switzEntryList.setAll(entries);
    }

    /**
     * Gets the Swiss system entry object of an entry.
     *
     * @param entry the entry to search
     * @return the Swiss system entry object
     * @throws java.util.NoSuchElementException if no Swiss system entry belongs to the entry
     */
    public SwitzEntry getSwitzEntry(Entry entry) {
        return switzEntryList.stream().filter(switzEntry -> switzEntry.getEntry().equals(entry)).findFirst().orElseThrow();
    }

    @JsonIgnore
    public ObservableList<SwitzEntry> getSwitzEntryList() {
        return switzEntryList;
    }

    public boolean hasNextRound() {
        // True whenever no round is current, even with an empty round list.
        return currentRound == null || roundList.indexOf(currentRound) + 1 < roundList.size();
    }

    @Override
    public boolean isFinished() {
        return currentRound != null && roundList.indexOf(currentRound) == roundList.size() - 1 &&
                currentRound.isFinished();
    }

    public boolean isNoRematches() {
        return noRematches.get();
    }

    public void setNoRematches(boolean noRematches) {
        this.noRematches.set(noRematches);
    }

    public ReadOnlyBooleanProperty noRematchesProperty() {
        return noRematches.getReadOnlyProperty();
    }
}
