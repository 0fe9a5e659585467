/*
 * Turns a Click-TT tournament XML file into local competitions and entry lists. loadFile reads the
 * bytes, parses them with Jackson's XmlMapper into a CTTTournament, and builds one ImportCompItem
 * per Click-TT competition, matching existing local competitions by their stored Click-TT hash.
 * After the user edits the items, importCompetitions stores a copy of the file under CTT_PATH. For
 * each selected item it then creates a competition or reuses the assigned one, synchronizes its
 * single or double entry list with the file's players, and finally saves the cache. clear resets
 * the shared ClickTTImport between runs.
 */
package com.eltevik.autoursys.peripherals.clicktt.imp;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryListService;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.clicktt.ClickTTService;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTCompetition;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPerson;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTTournament;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.player.Player;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@HostCallOnly
public class ClickTTImportService {
    private static final Logger log = LoggerFactory.getLogger(ClickTTImportService.class);
    private final Cache cache;
    private final CompetitionService competitionService;
    private final DoubleEntryListService doubleEntryListService;
    private final SingleEntryListService singleEntryListService;
    private final ClickTTService clickTTService;
    private final EmptyTemplate emptyTemplate;

    /**
     * Maps the exact type "Einzel" to SINGLE and any other non-null type to DOUBLE; a missing type
     * yields null.
     */
    private static EntryListType getEntryTypeFrom(final CTTCompetition cttCompetition) {
        if (cttCompetition.getType() == null) {
            return null;
        }
        return cttCompetition
                .getType()
                .equals("Einzel") ? EntryListType.SINGLE : EntryListType.DOUBLE;
    }

    /**
     * Brings an existing local competition in line with the file's players and records the action
     * shown in the result table.
     */
    private void assignCompetition(final ImportCompItem item) throws ImportException {
        assignPlayer(item);
        item.setImportAction("Klasse ge\u00e4ndert");
    }

    /**
     * Each Click-TT player here is a pair. Both persons are taken out of the map by internal
     * number, so after the loop the map holds only id-carrying players absent from the file. Pairs
     * already handled stay changed if a later pair throws.
     */
    private void assignDoubleComp(ImportCompItem item, Map<String, Player> players) throws ImportException {
        final CTTCompetition cttComp = item.getCttCompetition();
        final Competition localComp = item.getLocalCompetition();
        if (localComp.getEntryList() instanceof final DoubleEntryList localEntryList) {
            final boolean removeMissing = item.isRemoveMissing();
            int created = 0;
            int added = 0;
            int removed = 0;
            if (cttComp.getPlayer() != null && !cttComp.getPlayer().isEmpty()) {
                /* add all new players */
                for (CTTPlayer cttPlayer : cttComp.getPlayer()) {
                    if (!cttPlayer.getType().equals("double")) {
                        throw new ImportException();
                    }
                    // Assumes each double player has at least two persons; fewer makes get(1)
                    // throw IndexOutOfBoundsException.
                    final CTTPerson cttPerson1 = cttPlayer.getPerson().get(0);
                    final CTTPerson cttPerson2 = cttPlayer.getPerson().get(1);
                    Player player1 = players.remove(cttPerson1.getInternalNr());
                    Player player2 = players.remove(cttPerson2.getInternalNr());
                    // Only newly created players receive the imported person data; players found
                    // in the map are used unchanged.
                    if (player1 == null) {
                        // Player not found => create it
                        player1 = cache.create(Player.class);
                        clickTTService.importPerson(player1, cttPerson1);
                        created++;
                    }
                    if (player2 == null) {
                        // Player not found => create it
                        player2 = cache.create(Player.class);
                        clickTTService.importPerson(player2, cttPerson2);
                        created++;
                    }
                    // If both players already share one entry, that entry keeps its place and only
                    // gets the Click-TT id. Otherwise every entry of either player is dissolved
                    // and the pair is re-entered. For example, a local pair A+C against a file
                    // pair A+B removes A+C and adds A+B.
                    if (localEntryList.contains(player1) || localEntryList.contains(player2)) {
                        final Entry entry1 = localEntryList.getEntry(player1);
                        final Entry entry2 = localEntryList.getEntry(player2);
                        if (entry1 != null && entry1.equals(entry2)) {
                            entry1.setClickTTid(cttPlayer.getId());
                            continue;
                        }
                        if (entry1 != null) {
                            localEntryList.remove(entry1);
                        }
                        if (entry2 != null) {
                            localEntryList.remove(entry2);
                        }
                    }
                    doubleEntryListService.addPlayer(localEntryList, player1);
                    doubleEntryListService.addPlayer(localEntryList, player2);
                    final Entry entry = doubleEntryListService.addEntry(localEntryList, player1, player2);
                    entry.setClickTTid(cttPlayer.getId());
                    // Counts players rather than pairs, so each newly entered pair adds 2 and a
                    // kept pair adds 0.
                    added += 2;
                }
            }
            // Players without a Click-TT id are never in the map and so are never removed. For
            // each removed player, its pair entry goes first and then the player itself.
            if (removeMissing) {
                // remove players not in list
                final List<Player> toRemove = players.values().stream().filter(localEntryList::contains).toList();
                for (Player player : toRemove) {
                    final Entry pEntry = localEntryList.getEntry(player);
                    if (pEntry != null) {
                        localEntryList.remove(pEntry);
                    }
                    localEntryList.remove(player);
                }
                removed = toRemove.size();
            }
            item.setPlayerAdded(added);
            item.setPlayerCreated(created);
            item.setPlayerRemoved(removed);
        } else {
            throw new ImportException();
        }
    }

    private void assignPlayer(ImportCompItem item) throws ImportException {
        // Built fresh on every call from all cached players that have a Click-TT id;
        // Collectors.toMap throws IllegalStateException if two players share an id.
        final Map<String, Player> players = cache.getPlayers().stream().filter(player -> player.getClickTTid() != null).collect(Collectors.toMap(Player::getClickTTid, player -> player));
        // Chooses the branch by the local entry list type, not by the Click-TT type; a mismatch
        // with the file's player type ends in ImportException.
        if (item.getLocalCompetition().getEntryList().getType().equals(EntryListType.SINGLE)) {
            assignSingleComp(item, players);
        } else {
            assignDoubleComp(item, players);
        }
    }

    /**
     * Unlike the double path, importPerson runs for existing players too, so their stored data is
     * refreshed from the file. created counts new players and added counts new entries.
     */
    private void assignSingleComp(ImportCompItem item, Map<String, Player> players) throws ImportException {
        final CTTCompetition cttComp = item.getCttCompetition();
        final Competition localComp = item.getLocalCompetition();
        if (localComp.getEntryList() instanceof SingleEntryList localEntryList) {
            final boolean removeMissing = item.isRemoveMissing();
            int created = 0;
            int added = 0;
            if (cttComp.getPlayer() != null && !cttComp.getPlayer().isEmpty()) {
                for (CTTPlayer cttPlayer : cttComp.getPlayer()) {
                    if (!cttPlayer.getType().equals("single")) {
                        throw new ImportException();
                    }
                    // List.getFirst throws NoSuchElementException if the player has no person.
                    final CTTPerson cttPerson = cttPlayer.getPerson().getFirst();
                    Player player = players.remove(cttPerson.getInternalNr());
                    if (player == null) {
                        // Player not found => create it
                        player = cache.create(Player.class);
                        created++;
                    }
                    clickTTService.importPerson(player, cttPerson);
                    if (localEntryList.contains(player)) {
                        final Entry entry = localEntryList.getEntry(player);
                        // An existing entry keeps its place and gets the Click-TT id, whether or
                        // not the player is on the waiting list.
                        entry.setClickTTid(cttPlayer.getId());
                        continue;
                    }
                    // Waiting-list players are still created, refreshed and taken out of the map,
                    // so removeMissing keeps them, but they get no new entry.
                    if (cttPlayer.isWaitingListPlayer()) {
                        // don't add in waiting list
                        continue;
                    }
                    final Entry entry = singleEntryListService.addPlayer(localEntryList, player);
                    entry.setClickTTid(cttPlayer.getId());
                    added++;
                }
            }
            item.setPlayerCreated(created);
            item.setPlayerAdded(added);
            // The removed count is set before removal, and only players still on this entry list
            // are removed.
            if (removeMissing) {
                // remove players not in list
                final List<Player> toRemove = players.values().stream().filter(localEntryList::contains).toList();
                item.setPlayerRemoved(toRemove.size());
                toRemove.forEach(localEntryList::remove);
            }
        } else {
            throw new ImportException();
        }
    }

    /**
     * Resets all four parts of the shared state so that a following load starts empty.
     */
    public void clear(ClickTTImport cttImport) {
        cttImport.setImported(false);
        cttImport.getImportItems().clear();
        cttImport.setXmlData(null);
        cttImport.setXmlFile(null);
    }

    /**
     * Uses the item's template, or the empty template if none was chosen; the entry list type is
     * null when the Click-TT competition has no type.
     */
    private void createCompetition(final ImportCompItem item) throws ImportException {
        /* Create new competition */
        final CTTCompetition cttCompetition = item.getCttCompetition();
        final EntryListType entryListType = getEntryTypeFrom(cttCompetition);
        final CompetitionTemplate template = item.getTemplate() != null ? item.getTemplate() : emptyTemplate;
        final Competition competition = competitionService.createCompetition(cttCompetition.getName(), null, entryListType, template);
        competition.setClickTTHash(cttCompetition.getHash());
        item.setLocalCompetition(competition);

        // add Players
        assignPlayer(item);
        item.setImportAction("Klasse erstellt");
    }

    private void createImportItems(ClickTTImport cttImport) {
        final List<ImportCompItem> items = new ArrayList<>();
        // Maps each stored Click-TT hash to its local competition; on duplicate hashes the first
        // competition wins.
        Map<String, Competition> competitionMap = cache.getCompetitions().stream()
                .filter(comp -> comp.getClickTTHash() != null)
                .collect(Collectors.toMap(Competition::getClickTTHash, comp -> comp, (c1, c2) -> c1));

        for (CTTCompetition competition : cttImport.getXmlData().getCompetition()) {
            final ImportCompItem item = new ImportCompItem();
            String hash = competition.getHash();
            item.setEntryType(getEntryTypeFrom(competition));
            if (competitionMap.containsKey(hash)) {
                item.setLocalCompetition(competitionMap.get(hash));
            }
            item.setCttCompetition(competition);
            Competition localComp = competitionMap.get(hash);
            if (localComp != null) {
                item.setLocalCompetition(localComp);
            } else {
                // Unmatched items may only be assigned to local competitions that are not yet
                // linked to Click-TT.
                item.getPossibleComps().setAll(cache.getCompetitions().stream().filter(comp -> !comp.isCTTConnected()).toList());
            }
            items.add(item);
        }
        // A single setAll fires one change, so the frame rebuilds its controls once per load.
        cttImport.getImportItems().setAll(items);
    }

    public void importCompetitions(final ClickTTImport cttImport) throws IOException {
        // Both checks run before anything is written. The second rejects an item that is to be
        // imported into an existing competition when none has been chosen.
        if (cttImport.getXmlFile() == null) {
            throw new ImportException("No file loaded");
        }
        if (cttImport.getImportItems().stream().anyMatch(item -> item.isImportComp() && !item.isNewComp() && item.getLocalCompetition() == null)) {
            throw new ImportException("F\u00fcr eine Klasse aus Click TT wurde keine lokale Konkurrenz ausgew\u00e4hlt.");
        }
        // For example, tournament id "T-1.2" gives "T-1.2.xml"; with the default open options, an
        // existing file of that name is overwritten.
        final String clickTTFile = cttImport.getFileName() + ".xml";
        // createDirectory creates only the last directory level, so the parent of CTT_PATH must
        // already exist.
        if (!Files.exists(SaveFileService.CTT_PATH)) {
            Files.createDirectory(SaveFileService.CTT_PATH);
        }
        try (OutputStream out = Files.newOutputStream(SaveFileService.CTT_PATH.resolve(clickTTFile))) {
            out.write(cttImport.getXmlFile());
        }

        for (ImportCompItem item : cttImport.getImportItems()) {
            // Counts are reset for every item, including skipped ones, so the table shows only
            // this run's numbers.
            item.resetCnts();
            if (!item.isImportComp()) {
                item.setImportAction("Nicht importiert");
                continue;
            }
            // A new competition is created only when none is assigned and newComp is set; an
            // assigned local competition always takes precedence.
            if (item.getLocalCompetition() == null && item.isNewComp()) {
                createCompetition(item);
            } else {
                assignCompetition(item);
            }
            // Stamping the hash and file name links the competition, so a later load of the same
            // tournament matches it automatically.
            item.getLocalCompetition().setClickTTHash(item.getCttCompetition().getHash());
            item.getLocalCompetition().setClickTTFile(clickTTFile);
        }

        // Reached only if every item succeeded; an exception on any item skips the save and leaves
        // imported false.
        cache.saveAll();
        cttImport.setImported(true);
        log.info("Imported click-tt competitions");
    }

    /**
     * The raw bytes are kept alongside the parsed data so that import can store the file exactly
     * as read. Jackson parse errors are IOExceptions and reach the caller.
     */
    public void loadFile(ClickTTImport cttImport, Path path) throws IOException {
        try (InputStream in = new FileInputStream(path.toFile())) {
            byte[] file = in.readAllBytes();
            XmlMapper xmlMapper = new XmlMapper();
            cttImport.setXmlFile(file);
            cttImport.setXmlData(xmlMapper.readValue(file, CTTTournament.class));
            createImportItems(cttImport);
            // A fresh load is always marked as not yet imported.
            cttImport.setImported(false);
        }
    }

    public ClickTTImportService(final Cache cache, final CompetitionService competitionService, final DoubleEntryListService doubleEntryListService, final SingleEntryListService singleEntryListService, final ClickTTService clickTTService, final EmptyTemplate emptyTemplate) {
        this.cache = cache;
        this.competitionService = competitionService;
        this.doubleEntryListService = doubleEntryListService;
        this.singleEntryListService = singleEntryListService;
        this.clickTTService = clickTTService;
        this.emptyTemplate = emptyTemplate;
    }
}
