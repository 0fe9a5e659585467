/*
 * Draws a knockout bracket from the results of a group stage. The draw collects the group entries
 * whose place the connector selects and orders them by the group module's placing comparator. It
 * then lets the knockout service create the slots and give the seed sequence. Each entry is placed
 * in turn, choosing the half of the bracket holding fewer players from its own group, down to a
 * single free slot. The setters and undoDraw change only connector or knockout state, and each
 * ends by saving the cache.
 */
package com.eltevik.autoursys.connectors.group.ko;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class GtkConnectorService implements ConnectorServiceImpl<GtkConnector> {

    private final Cache cache;
    private final KoModuleService koModuleService;
    private final ModuleService moduleService;

    /**
     * Counts slots in the given range that hold an entry from this group; null slots are free and
     * are skipped.
     */
    private long countGroup(List<GtkEntry> placings, Group group) {
        return placings.stream()
                .filter(pl -> pl != null && pl.getGroup().equals(group))
                .count();
    }

    @Override
    public GtkConnector create() {
        return cache.create(GtkConnector.class);
    }

    @Override
    public GtkConnectorPane createNode(GtkConnector connector) {
        return new GtkConnectorPane(connector, moduleService, this);
    }

    @Override
    public void draw(GtkConnector connector) {
        // Throws unless the source is a group module and the target a knockout module, the same
        // pair that isValid checks.
        if (!(connector.getFrom() instanceof GroupModule fromModule)
                || !(connector.getTo() instanceof KoModule toModule)) {
            throw new IllegalArgumentException();
        }

        List<GtkEntry> groupWinners = new ArrayList<>();
        for (Group group : fromModule.getGroupList()) {
            for (GroupEntry groupEntry : group.getEntryList()) {
                if (connector.isSelectedPlace(groupEntry.getPlace())) {
                    groupWinners.add(new GtkEntry(groupEntry, group));
                }
            }
        }
        // Entries are placed in this order. Earlier ones therefore fill the bracket first and,
        // when halves are even, take the lowest free seed values.
        groupWinners.sort(Comparator.comparing(GtkEntry::getEntry, fromModule.getPlacingType().getComparator()));

        // Slots are created for the number of selected entries before the seed sequence is read,
        // since the sequence and getSize describe the resized module.
        koModuleService.createEntrySlots(toModule, groupWinners.size());
        int[] seedSeq = koModuleService.getSeedSequence(toModule);

        // Every slot starts as null, and that null marks a free slot for both countGroup and
        // getSeedIndex.
        List<GtkEntry> koPlacings = new ArrayList<>(toModule.getSize());
        for (int i = 0; i < toModule.getSize(); i++) {
            koPlacings.add(null);
        }

        for (var winner : groupWinners) {
            int index = getIndexFor(seedSeq, koPlacings, winner.getGroup());
            koPlacings.set(index, winner);
            // The knockout module receives the group entry's inner entry at the chosen slot index.
            // The local list is updated first, so the next winner sees this slot as taken.
            koModuleService.setEntry(toModule, winner.getEntry().getEntry(), index);
        }

        connector.getPhase().setState(PhaseState.DRAWN);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Drawn GTK connector {}", connector.getId());
    }

    // Recursively descends into the half holding fewer players of the same group,
    // so that players from one group meet as late as possible.
    private int getIndexFor(int[] seedSeq, List<GtkEntry> koPlacings, Group group) {
        List<GtkEntry> topPlacings = koPlacings.subList(0, koPlacings.size() / 2);
        List<GtkEntry> bottomPlacings = koPlacings.subList(koPlacings.size() / 2, koPlacings.size());

        long topCnt = countGroup(topPlacings, group);
        long bottomCnt = countGroup(bottomPlacings, group);

        // Each call halves both the slot list and the seed sequence, so index i in the sub-list
        // still pairs with seedSeq[i]. A half is only entered while it still has a free slot.
        if (topCnt > bottomCnt && bottomPlacings.contains(null)) {
            int[] bottomSeed = Arrays.copyOfRange(seedSeq, seedSeq.length / 2, seedSeq.length);
            // With four slots and the same group already in slot 0, the top count is 1 and the
            // bottom count 0. The call recurses into slots 2 to 3 with seedSeq[2..3], and adding 2
            // turns the sub-list index back into a full-list index.
            return topPlacings.size() + getIndexFor(bottomSeed, bottomPlacings, group);
        } else if (topCnt < bottomCnt && topPlacings.contains(null)) {
            int[] topSeed = Arrays.copyOfRange(seedSeq, 0, seedSeq.length / 2);
            return getIndexFor(topSeed, topPlacings, group);
        } else {
            // With equal counts, or a full preferred half, the free slot with the lowest seed
            // value is taken.
            return getSeedIndex(seedSeq, koPlacings);
        }
    }

    /**
     * Picks the free slot whose seed value is smallest. With seedSeq {1, 4, 3, 2} and slot 0
     * taken, it returns index 3. It returns -1 when no slot is free.
     */
    private int getSeedIndex(int[] seedSeq, List<GtkEntry> koPlacings) {
        int index = -1;
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < seedSeq.length; i++) {
            if (seedSeq[i] < min && koPlacings.get(i) == null) {
                index = i;
                min = seedSeq[i];
            }
        }
        return index;
    }

    @Override
    public boolean isForClass(Class<? extends Connector> clazz) {
        return clazz.equals(GtkConnector.class);
    }

    /**
     * A connector is valid only while its entry list is null, it joins a group module to a
     * knockout module, and its count is positive.
     */
    @Override
    public boolean isValid(GtkConnector connector) {
        return connector.getEntryList() == null
                && connector.getFrom() instanceof GroupModule
                && connector.getTo() instanceof KoModule
                && connector.getCntOfPlayer() > 0;
    }

    @HostCall
    public void setCntOfPlayer(GtkConnector connector, Integer playerPerGroup) {
        if (playerPerGroup <= 0) {
            throw new IllegalArgumentException();
        }
        connector.setCntOfPlayer(playerPerGroup);
        cache.saveAll();
        log.info("Set cnt of player for {} to {}", connector.getId(), playerPerGroup);
    }

    @HostCall
    public void setType(GtkConnector connector, GtkType type) {
        if (type == null) {
            throw new NullPointerException();
        }
        connector.setType(type);
        cache.saveAll();
        log.info("Set connector type of {} to {}", connector.getId(), type);
    }

    /**
     * Only the knockout module's entries are cleared. The connector's own settings stay as they
     * are, so a later draw uses them again.
     */
    @Override
    public void undoDraw(GtkConnector connector) {
        if (!(connector.getTo() instanceof KoModule koModule)) {
            throw new IllegalArgumentException();
        }

        koModuleService.clearEntries(koModule);

        cache.saveAll();
        log.info("Undone draw of GTK connecotr {}", connector.getId());
    }
}
