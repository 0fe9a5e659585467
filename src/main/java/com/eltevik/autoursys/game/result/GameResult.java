/*
 * Keeps the outcome of one match between a host and a guest as an observable list of set scores
 * plus an optional winner by default, and derives totals, winner and validity from them. Each
 * change to the sets or the default winner ends in updateDisplayProperty, which rewrites five
 * read-only string properties that a UI can bind to. Validity depends on bestOf, which must be set
 * to a non-zero value before isValid, isHostWinner or isGuestWinner can report anything but false.
 * A default win replaces the sets with generated 11:0 or 0:11 sets, just enough to win the match.
 */
package com.eltevik.autoursys.game.result;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.game.GameEntryType;
import com.eltevik.autoursys.game.exception.SetException;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class GameResult {
    /**
     * Number of sets the match is played over; 0 means unset, which makes isValid false. A side
     * needs (bestOf + 1) / 2 set wins, e.g. 3 for bestOf 5.
     */
    private int bestOf;
    /**
     * Side that won without play, or null for a played match; a non-null value switches the
     * display to the starred and Kampflos form.
     */
    private final ReadOnlyObjectWrapper<GameEntryType> winnerByDefault = new ReadOnlyObjectWrapper<>();
    private final ObservableList<SetResult> setList = FXCollections.observableArrayList();
    private final ReadOnlyStringWrapper display = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper invertedDisplay = new ReadOnlyStringWrapper();
    /**
     * Per-side set counts as text; in a default win they hold an empty string for the winner and K
     * for the loser instead of a number.
     */
    private final ReadOnlyStringWrapper hostSets = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper guestSets = new ReadOnlyStringWrapper();
    private final ReadOnlyStringWrapper displayPoints = new ReadOnlyStringWrapper();

    public GameResult() {
    }

    /**
     * The set is built through SetResult's checks first, so an invalid score throws SetException
     * and leaves the list and the display unchanged.
     */
    public void addSet(final int hostPoints, final int guestPoints) throws SetException {
        addSet(new SetResult(hostPoints, guestPoints));
    }

    public void addSet(final SetResult set) {
        this.setList.add(set);
        updateDisplayProperty();
    }

    public ReadOnlyStringProperty displayPointsProperty() {
        return this.displayPoints;
    }

    public ReadOnlyStringProperty displayProperty() {
        return this.display;
    }

    @JsonIgnore
    public String getDisplay() {
        return this.display.get();
    }

    @JsonIgnore
    public int getGuestPoints() {
        return this.setList.stream().mapToInt(SetResult::getGuestPoints).sum();
    }

    @JsonIgnore
    public int getGuestSets() {
        return (int) this.setList.stream().filter(SetResult::isGuestWinner).count();
    }

    @JsonIgnore
    public int getHostPoints() {
        return this.setList.stream().mapToInt(SetResult::getHostPoints).sum();
    }

    @JsonIgnore
    public int getHostSets() {
        return (int) this.setList.stream().filter(SetResult::isHostWinner).count();
    }

    @JsonIgnore
    public ObservableList<SetResult> getSetList() {
        return this.setList;
    }

    /**
     * Read-only view over the live list, so callers see later changes but cannot modify it;
     * getSetList gives the modifiable observable list.
     */
    public List<SetResult> getSets() {
        return Collections.unmodifiableList(this.setList);
    }

    /**
     * Replaces all sets in one setAll call, so list listeners see a single change, then refreshes
     * the display; the default winner is left as it is.
     */
    public void setSets(final List<SetResult> sets) {
        this.setList.setAll(sets);
        updateDisplayProperty();
    }

    public GameEntryType getWinnerByDefault() {
        return this.winnerByDefault.get();
    }

    private void setWinnerByDefault(final GameEntryType winByDefault) {
        this.winnerByDefault.set(winByDefault);
        updateDisplayProperty();
    }

    public ReadOnlyStringProperty guestSetsProperty() {
        return this.guestSets;
    }

    public ReadOnlyStringProperty hostSetsProperty() {
        return this.hostSets;
    }

    public ReadOnlyStringProperty invertedDisplayProperty() {
        return this.invertedDisplay;
    }

    @JsonIgnore
    public boolean isGuestWinner() {
        if (!isValid()) {
            return false;
        }
        if (isWinByDefault())
            return getWinnerByDefault().equals(GameEntryType.GUEST);
        // With bestOf of 1 or more, isValid guarantees at least one set, and the last set's winner
        // is the match winner because isValid checked it was won by the leading side.
        return this.setList.getLast().isGuestWinner();

    }

    @JsonIgnore
    public boolean isHostWinner() {
        if (!isValid()) {
            return false;
        }
        if (isWinByDefault())
            return getWinnerByDefault().equals(GameEntryType.HOST);
        return this.setList.getLast().isHostWinner();

    }

    @JsonIgnore
    public boolean isValid() {
        if (this.bestOf == 0) {
            return false;
        }
        if (isWinByDefault())
            return true;
        // Sets needed to win, rounded up: bestOf 5 gives 3, bestOf 4 gives 2.
        final int winSets = (this.bestOf + 1) / 2;
        if ((this.setList.size() < winSets) || (this.setList.size() > this.bestOf))
            return false;
        // Exactly one side must have reached winSets; e.g. bestOf 5 with sets 11:5, 5:11, 11:7,
        // 11:9 gives host 3, guest 1, a last set won by the host, and passes.
        final long hostSets = this.setList.stream().filter(SetResult::isHostWinner).count();
        final long guestSets = this.setList.stream().filter(SetResult::isGuestWinner).count();
        // [Error] Incorrect victory distribution
        if ((hostSets != winSets) && (guestSets != winSets))
            return false;
        // [Error] Final set should be the won set
        if (((hostSets > guestSets) && this.setList.getLast().isGuestWinner()) || ((guestSets > hostSets) && this.setList.getLast().isHostWinner()))
            return false;

        return true;
    }

    @JsonIgnore
    public boolean isWinByDefault() {
        return getWinnerByDefault() != null;
    }

    /**
     * Removes only the last set and keeps any default winner, unlike removeLastSet; throws
     * IllegalStateException on an empty list.
     */
    public void popSet() {
        if (this.setList.isEmpty())
            throw new IllegalStateException();
        this.setList.removeLast();
        updateDisplayProperty();
    }

    public void removeLastSet() {
        if (this.setList.isEmpty())
            throw new IllegalStateException();
        // The generated default-win sets are dropped together with the default winner, so one call
        // returns to an empty played-match state.
        if (getWinnerByDefault() != null) {
            setWinnerByDefault(null);
            this.setList.clear();
        } else
            this.setList.removeLast();
        updateDisplayProperty();
    }

    @Override
    public String toString() {
        return "GameResult";
    }

    /**
     * Cases in order: default win, played sets, nothing yet. E.g. a guest default win at bestOf 3
     * shows 0:2* with hostSets K; sets 11:7 and 9:11 show 1:1 with points 11:7, 9:11; no sets show
     * a dash everywhere.
     */
    private void updateDisplayProperty() {
        if (isWinByDefault()) {
            this.display.set(getHostSets() + ":" + getGuestSets() + "*");
            this.invertedDisplay.set(getGuestSets() + ":" + getHostSets() + "*");
            this.hostSets.set(isHostWinner() ? "" : "K");
            this.guestSets.set(isGuestWinner() ? "" : "K");
            this.displayPoints.set("Kampflos");
        } else if (!this.setList.isEmpty()) {
            this.display.set(getHostSets() + ":" + getGuestSets());
            this.invertedDisplay.set(getGuestSets() + ":" + getHostSets());
            this.hostSets.set(getHostSets() + "");
            this.guestSets.set(getGuestSets() + "");
            final String points = this.setList.stream().map(SetResult::toString).collect(Collectors.joining(", "));
            this.displayPoints.set(points);
        } else {
            this.display.set("-");
            this.invertedDisplay.set("-");
            this.hostSets.set("-");
            this.guestSets.set("-");
            this.displayPoints.set("-");

        }
    }

    public void winnerByDefault(final GameEntryType winByDefault) {
        setWinnerByDefault(winByDefault);

        // Passing null only clears the default winner and keeps whatever sets are already in the
        // list.
        if (getWinnerByDefault() != null) {
            this.setList.clear();
            // Generates just enough won sets, e.g. bestOf 5 gives three 11:0 sets for the host;
            // the default winner is stored first so isHostWinner inside the loop reads it.
            final int sets = (this.bestOf + 1) / 2;

            for (int i = 0; i < sets; i++)
                if (isHostWinner())
                    try {
                        addSet(11, 0);
                    } catch (final SetException e) {
                        // cannot happen
                    }
                else
                    try {
                        addSet(0, 11);
                    } catch (final SetException e) {
                        // cannot happen
                    }
        }
    }

    public int getBestOf() {
        return this.bestOf;
    }

    /**
     * Does not refresh the display strings; they are recomputed on the next set or default-winner
     * change.
     */
    public void setBestOf(final int bestOf) {
        this.bestOf = bestOf;
    }
}
