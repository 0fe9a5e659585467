/*
 * Spring service that routes entry-list operations to the single or double list service by the
 * list's runtime class. It also replaces a competition's entry list and stores the register and
 * pay flags. Each change this class makes itself ends with cache.saveAll. As an ObjectRemover it
 * claims EntryList and its subclasses, and before such a list is removed it removes each of its
 * entries.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryListService;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;
import com.eltevik.autoursys.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class EntryListService implements ObjectRemover {

    private static final Logger log = LoggerFactory.getLogger(EntryListService.class);

    private final Cache cache;

    private final SingleEntryListService singleEntryListService;

    private final DoubleEntryListService doubleEntryListService;

    @HostCall
    public Entry addPlayer(EntryList entryList, Player player) {
        // A single list returns the new entry from its service. A double list is delegated and
        // this method returns null. Any other list type throws IllegalStateException.
        if (entryList instanceof SingleEntryList singleEntryList)
            return this.singleEntryListService.addPlayer(singleEntryList, player);
        else if (entryList instanceof DoubleEntryList doubleEntryList)
            this.doubleEntryListService.addPlayer(doubleEntryList, player);
        else
            throw new IllegalStateException();
        return null;
    }

    @Override
    @HostCallOnly
    public void beforeRemove(ModelObject object) {
        if (object instanceof EntryList entryList) {
            // Cascades removal to every entry the list holds at this point.
            entryList.getEntryList().forEach(ModelObject::remove);
        }
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        return EntryList.class.isAssignableFrom(clazz);
    }

    public boolean isValid(EntryList entryList) {
        // A list is drawable only with at least two entries to draw. With registration required,
        // four entries of which one is registered give one, so the list is invalid.
        return entryList.getEntriesToDraw().size() >= 2;
    }

    @HostCall
    public void removePlayer(EntryList entryList, Player player) {
        // Lists of any other type are left unchanged, with no error.
        if (entryList instanceof SingleEntryList singleEntryList)
            this.singleEntryListService.removePlayer(singleEntryList, player);
        else if (entryList instanceof DoubleEntryList doubleEntryList)
            this.doubleEntryListService.removePlayer(doubleEntryList, player);
    }

    @HostCall
    public void setEntryList(Competition competition, EntryListType type) {
        // Throws before anything changes, so a non-editable competition keeps its old list.
        if (!competition.isEditable()) throw new IllegalArgumentException();
        if (competition.getEntryList() != null) {
            // The old list is detached from the competition before it is removed.
            competition.getEntryList().setCompetition(null);
            competition.getEntryList().remove();
        }

        EntryList entryList;
        switch (type) {
            case SINGLE -> entryList = this.cache.create(SingleEntryList.class);
            case DOUBLE -> entryList = this.cache.create(DoubleEntryList.class);
            default -> throw new IllegalArgumentException("Unknown type");
        }
        entryList.setCompetition(competition);
        // When present, the start phase's connector is pointed at the new list before the
        // competition itself takes it.
        if (competition.getStartPhase().getConnector() != null)
            competition.getStartPhase().getConnector().setEntryList(entryList);
        competition.setEntryList(entryList);
        cache.saveAll();
        log.info("Created and set entry list {} to competition {}", entryList.getId(), competition.getId());
    }

    @HostCall
    public void setPay(EntryList entryList, Boolean pay) {
        // The Boolean is unboxed here, so null throws NullPointerException before anything is
        // saved.
        entryList.setPay(pay);
        cache.saveAll();
        log.info("Set entry list {} pay to {}", entryList.getId(), pay);
    }

    @HostCall
    public void setRegister(EntryList entryList, Boolean register) {
        entryList.setRegister(register);
        cache.saveAll();
        log.info("Set entry list {} register to {}", entryList.getId(), register);
    }

    public EntryListService(final Cache cache, final SingleEntryListService singleEntryListService, final DoubleEntryListService doubleEntryListService) {
        this.cache = cache;
        this.singleEntryListService = singleEntryListService;
        this.doubleEntryListService = doubleEntryListService;
    }

}
