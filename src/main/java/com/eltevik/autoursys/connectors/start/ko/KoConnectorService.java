/*
 * Creates, validates, draws and undoes knockout draws for KoConnector. draw copies the entries to
 * be drawn, sorts them with the QTTR comparator and sizes the bracket to a power of two. It then
 * puts the first entries into seeding slots and each remaining entry on a random free slot from
 * KoModuleService. Each state change ends in cache.saveAll, and a draw also flags games as
 * changed. draw and undoDraw both require the connector's target to be a KoModule.
 */
package com.eltevik.autoursys.connectors.start.ko;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.connectors.start.seeding.Seed;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.modules.ModuleService;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class KoConnectorService implements ConnectorServiceImpl<KoConnector> {
    private static final Logger log = LoggerFactory.getLogger(KoConnectorService.class);

    private final Cache cache;
    private final EntryService entryService;
    private final KoModuleService koModuleService;
    private final ModuleService moduleService;

    @Override
    public KoConnector create() {
        return cache.create(KoConnector.class);
    }

    /**
     * Records the real entry count, then sets the bracket to the smallest power of two that holds
     * it, never below 2. For 5 entries realSize goes 2, 4, 8, so 8 is set; for 1 entry it stays 2.
     */
    private void createEntrySlots(KoModule module, int size) {
        module.setEntrySize(size);
        if (size < 1) throw new IllegalArgumentException();
        // round up to the next power of two
        int realSize = 2;
        while (realSize < size) {
            realSize *= 2;
        }
        koModuleService.setSize(module, realSize);
    }

    @Override
    public KoConnectorPane createNode(KoConnector connector) {
        return new KoConnectorPane(connector, moduleService, this);
    }

    @Override
    public void draw(KoConnector connector) {
        if (!(connector.getTo() instanceof KoModule module)) throw new IllegalArgumentException();
        if (connector.getSeed() != null && connector.getSeed().getType() == SeedType.PER_GROUP) throw new IllegalArgumentException();

        EntryList entryList = connector.getEntryList();
        // Copied into a new list because it is sorted, trimmed and reordered below.
        List<Entry> entries = new ArrayList<>(entryList.getEntriesToDraw());
        entries.sort(Entry.QTTR_COMPARATOR);
        boolean respectClubs = connector.isRespectClubs();
        // Slots must exist before seeding and random placement, since both look up indexes in the
        // module.
        createEntrySlots(module, entries.size());

        int seedCnt = connector.getSeed() != null ? getSeededPlayer(connector.getSeed(), entries.size()) : 0;

        if (seedCnt > 0) {
            // The entries are in comparator order, so the first seedCnt of them are the seeded
            // ones.
            List<Entry> seedEntries = entries.stream().limit(seedCnt).toList();
            seedPlayerEntries(module, seedEntries);
            entries.removeAll(seedEntries);
        }

        // With clubs respected, entryService sets the order and getFreeIndexes is told to honor
        // clubs; otherwise the order is random.
        if (respectClubs) {
            entries = entryService.getSortedClubEntries(entries);
        } else {
            Collections.shuffle(entries);
        }

        Random rnd = new Random(System.currentTimeMillis());
        for (Entry entry : entries) {
            // If this list is empty, nextInt(0) throws IllegalArgumentException, which ends the
            // draw before the phase is marked as drawn.
            List<Integer> freeSpots = koModuleService.getFreeIndexes(module, entry, respectClubs);
            int index = freeSpots.get(rnd.nextInt(freeSpots.size()));
            koModuleService.setEntry(module, entry, index);
        }

        connector.getPhase().setState(PhaseState.DRAWN);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Drawn KO connector {}", connector.getId());
    }

    /**
     * Turns the seed rule into a count of seeded entries. PERCENT truncates, so 7 entries at 50
     * give (int) 3.5 = 3. PER_PLAYER returns the number as given, and NONE, PER_GROUP and a null
     * type give 0.
     */
    private int getSeededPlayer(Seed seed, int entrySize) {
        if (seed.getType() == null) return 0;
        return switch (seed.getType()) {
            case ALL -> entrySize;
            case PER_PLAYER -> seed.getNumber();
            case PERCENT -> (int) (entrySize * (seed.getNumber() / 100.0));
            default -> 0;
        };
    }

    @Override
    public boolean isForClass(Class<? extends Connector> clazz) {
        return clazz.equals(KoConnector.class);
    }

    @Override
    public boolean isValid(KoConnector connector) {
        return connector.getEntryList() != null && connector.getTo() instanceof KoModule && connector.getSeed() != null;
    }

    /**
     * Fills seeding slots in the order getSeedingIndexes returns them. removeFirst gives each seed
     * a distinct index and needs a mutable list. More seeds than the first round holds are
     * rejected before any entry is placed.
     */
    private void seedPlayerEntries(KoModule module, List<Entry> seedEntries) {
        if (seedEntries.size() > module.getFirstRound().getSize()) throw new IllegalArgumentException();
        List<Integer> indexes = koModuleService.getSeedingIndexes(module);
        for (Entry entry : seedEntries) {
            Integer index = indexes.removeFirst();
            koModuleService.setEntry(module, entry, index);
        }
    }

    @HostCall
    public void setRespectClubs(KoConnector connector, Boolean respectClubs) {
        connector.setRespectClubs(respectClubs);
        cache.saveAll();
        log.info("Set respected club for ko connector {} to {}", connector.getId(), respectClubs);
    }

    /**
     * Asks KoModuleService to clear the module's entries, then saves.
     */
    @Override
    public void undoDraw(KoConnector connector) {
        if (!(connector.getTo() instanceof KoModule koModule)) throw new IllegalArgumentException();
        koModuleService.clearEntries(koModule);
        cache.saveAll();
        log.info("Undone draw of KO connector {}", connector.getId());
    }

    public KoConnectorService(final Cache cache, final EntryService entryService, final KoModuleService koModuleService, final ModuleService moduleService) {
        this.cache = cache;
        this.entryService = entryService;
        this.koModuleService = koModuleService;
        this.moduleService = moduleService;
    }
}
