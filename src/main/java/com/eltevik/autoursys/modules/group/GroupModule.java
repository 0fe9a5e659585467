package com.eltevik.autoursys.modules.group;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.modules.group.impl.PlacingType;

import java.beans.Transient;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Group-system module. It holds the groups of one phase. Games, entries and the finished state are
 * all derived from the groups, not stored separately.
 */
public class GroupModule extends Module {

    private final ObservableList<Group> groupList = FXCollections.observableArrayList();
    private final ReadOnlyObjectWrapper<Competition> competition = new ReadOnlyObjectWrapper<>();
    /**
     * Defaults to direct comparison. Its comparator decides the order in which places within a
     * group are handed out.
     */
    private final ReadOnlyObjectWrapper<PlacingType> placingType = new ReadOnlyObjectWrapper<>(PlacingType.DIRECT_COMPARISION);

    public void clear() {
        groupList.clear();
    }

    @Override
    public int getAllGameSize() {
        return groupList.stream().mapToInt(Group::getGameSize).sum();
    }

    @Override
    public Competition getCompetition() {
        return competition.get();
    }

    @Override
    public void setCompetition(Competition competition) {
        this.competition.set(competition);
    }

    @Override
    @JsonIgnore
    public String getDisplay() {
        return "Gruppen-System";
    }

    /**
     * @return a list of all entries in this system
     */
    @Transient
    @JsonIgnore
    @Override
    public List<Entry> getEntries() {
        // Entries are collected group by group in list order, so an entry listed in two groups
        // would appear twice.
        return groupList.stream().flatMap(g -> g.getEntryList().stream()).map(GroupEntry::getEntry).collect(Collectors.toList());
    }

    @Override
    public int getFinishedGameSize() {
        return (int) getGames().stream().filter(Game::isFinished).count();
    }

    @Transient
    @JsonIgnore
    @Override
    public List<Game> getGames() {
        var games = new ArrayList<Game>();
        groupList.forEach(g -> games.addAll(g.getGames()));
        return games;
    }

    /**
     * Returns the group where a given game is played in
     * @param game the game
     * @return the group in which the game is played in
     */
    @JsonIgnore
    public Group getGroup(Game game) {
        // Scans every group's games and throws IllegalArgumentException when the game belongs to
        // no group of this module.
        for(var group : groupList)
            if(group.getGames().contains(game))
                return group;
        throw new IllegalArgumentException();
    }

    /**
     * Returns the group entry where a given entry is in (there should be only one group where a given entry is in and therefore one group entry)
     * @param entry the entry
     * @return the group entry
     */
    @JsonIgnore
    public GroupEntry getGroupEntry(Entry entry) {
        // Returns null when the entry is in no group. If it is in several, the first group in list
        // order wins.
        return groupList.stream().flatMap(g -> g.getEntryList().stream()).filter(ge -> ge.getEntry().equals(entry)).findFirst().orElse(null);
    }

    @JsonIgnore
    public ObservableList<Group> getGroupList() {
        // The live, mutable list used by the service to add groups. getGroups exposes only a
        // read-only view of it.
        return groupList;
    }

    public List<Group> getGroups() {
        return Collections.unmodifiableList(groupList);
    }

    public void setGroups(List<Group> groups) {
        // setAll replaces the contents of the same list instance, so listeners attached to
        // groupList stay attached.
        groupList.setAll(groups);
    }

    public PlacingType getPlacingType() {
        return placingType.get();
    }

    public void setPlacingType(PlacingType placingType) {
        this.placingType.set(placingType);
    }

    /**
     * Returns the group round where a given game is played in
     * @param game the game
     * @return the group round
     */
    @JsonIgnore
    public GroupRound getRound(Game game) {
        // Searches every round of every group and throws IllegalArgumentException when no round
        // holds the game.
        for(var group : groupList) {
            for(var round : group.getRoundList()) {
                if(round.getGameList().contains(game))
                    return round;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public boolean isFinished() {
        // An empty module counts as unfinished, because allMatch on an empty stream would return
        // true.
        return !groupList.isEmpty() && groupList.stream().allMatch(Group::isFinished);
    }

    @Override
    public String toString() {
        return "GroupSystem (" + getId() + ")";
    }
}
