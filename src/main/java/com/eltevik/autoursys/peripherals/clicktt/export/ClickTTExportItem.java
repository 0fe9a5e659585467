/*
 * Holds, for one selected competition, the local Competition, its Click-TT counterpart, the
 * entries without a Click-TT match and an observable list of unassigned Click-TT players.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.peripherals.clicktt.MissingEntry;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTCompetition;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import lombok.Data;

@Data
public class ClickTTExportItem
{
    private Competition localCompetition;
    private CTTCompetition cttCompetition;
    /**
     * Null until set. ClickTTExportFrame calls isEmpty on it for each item after preparation, so
     * it has to be filled before the item reaches the frame.
     */
    private List<MissingEntry> missingEntries;

    private ObservableList<CTTPlayer> unassignedPlayers = FXCollections.observableArrayList();


    public Competition getLocalCompetition()
    {
        return localCompetition;
    }


    public CTTCompetition getCttCompetition()
    {
        return cttCompetition;
    }


    public List<MissingEntry> getMissingEntries()
    {
        return missingEntries;
    }


    public ObservableList<CTTPlayer> getUnassignedPlayers()
    {
        return unassignedPlayers;
    }


    public void setLocalCompetition(final Competition localCompetition)
    {
        this.localCompetition = localCompetition;
    }


    public void setCttCompetition(final CTTCompetition cttCompetition)
    {
        this.cttCompetition = cttCompetition;
    }


    public void setMissingEntries(final List<MissingEntry> missingEntries)
    {
        this.missingEntries = missingEntries;
    }


    /**
     * Replaces the list instance, so anything observing the previous list does not see later
     * changes.
     */
    public void setUnassignedPlayers(final ObservableList<CTTPlayer> unassignedPlayers)
    {
        this.unassignedPlayers = unassignedPlayers;
    }
}
