/*
 * Predicate over players that is also an observable value, so it can be bound where an observable
 * predicate is expected and is re-evaluated when either watched list changes. A player passes only
 * if it is neither in the player list nor in any entry of the entry list.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.player.Player;

import java.util.function.Predicate;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

public class PossibleDoubleFilter implements Predicate<Player>, ObservableValue<Predicate<Player>> {

    private final ObservableList<Player> playerList;
    private final ObservableList<Entry> entryList;

    public PossibleDoubleFilter(ObservableList<Player> playerList, ObservableList<Entry> entryList) {
        this.playerList = playerList;
        this.entryList = entryList;
    }

    @Override
    public void addListener(InvalidationListener listener) {
        // Changes to the player list and to the entry list are both reported.
        playerList.addListener(listener);
        entryList.addListener(listener);
    }

    @Override
    public void addListener(ChangeListener<? super Predicate<Player>> listener) {
        // Only invalidation listeners are supported; registering a change listener throws.
        throw new RuntimeException();
    }

    @Override
    public Predicate<Player> getValue() {
        // The predicate itself is the value, so an invalidation tells users to re-test the same
        // object.
        return this;
    }

    @Override
    public void removeListener(ChangeListener<? super Predicate<Player>> listener) {
        throw new RuntimeException();
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        playerList.removeListener(listener);
        entryList.removeListener(listener);
    }

    @Override
    public boolean test(Player player) {
        // Both checks must hold: a player already in any entry is rejected even when absent from
        // playerList.
        return !playerList.contains(player) && entryList.stream().noneMatch(entry -> entry.contains(player));
    }
}
