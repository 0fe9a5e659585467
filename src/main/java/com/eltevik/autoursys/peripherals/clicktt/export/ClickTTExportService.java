/*
 * Builds result XML files from finished local competitions that are linked to tournament XML
 * files. prepare checks the selection, loads each linked tournament once into the export's shared
 * xmlData map and lists entries that have no external id. updateForExport re-links entries against
 * a chosen file, and assignMissingEntries applies manual choices. export turns games into match
 * elements, sets placements and writes one file per tournament held in xmlData. export relies on
 * items whose CTT competitions and xmlData were filled by prepare or updateForExport, and every
 * mutating step ends with cache.saveAll.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.ser.ToXmlGenerator;
import com.fasterxml.jackson.dataformat.xml.ser.XmlSerializerProvider;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.clicktt.ClickTTService;
import com.eltevik.autoursys.peripherals.clicktt.MissingEntry;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTCompetition;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTMatch;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPerson;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTTournament;
import com.eltevik.autoursys.peripherals.clicktt.xml.DtdXmlSerializerProvider;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.player.Player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@HostCallOnly
public class ClickTTExportService {

    private static final Logger log = LoggerFactory.getLogger(ClickTTExportService.class);
    /**
     * Scheduled times are written with minute precision, year first, separated by a space from the
     * time.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private final CompetitionService competitionService;
    private final ClickTTService clickTTService;
    private final Cache cache;

    /**
     * Items are handled one by one, so an ExportException in a later item leaves earlier items
     * already changed and unsaved, because cache.saveAll only runs after the loop.
     */
    public void assignMissingEntries(ClickTTExport export) throws ExportException {
        for (ClickTTExportItem item : export.getExportItems()) {
            List<CTTPlayer> assigned = item.getMissingEntries().stream().map(MissingEntry::getAssingedCttPlayer).filter(Objects::nonNull).toList();
            Set<CTTPlayer> unique = new HashSet<>(assigned);
            // Duplicates are checked only within one item; choices [A, A, null] give a list of
            // size 2 and a set of size 1, so it throws.
            if (assigned.size() != unique.size()) {
                throw new ExportException("Ein Spieler zwei mal zugeordnet");
            }
            for (MissingEntry missingEntry : item.getMissingEntries()) {
                if (missingEntry.getAssingedCttPlayer() == null) {
                    continue;
                }
                Entry entry = missingEntry.getEntry();
                CTTPlayer player = missingEntry.getAssingedCttPlayer();
                // A doubles entry with two players must get a CTT player carrying two persons; a
                // count mismatch aborts before any id is written for this entry.
                if (entry.getPlayers().size() != player.getPerson().size()) {
                    throw new ExportException("Wrong competition type in export");
                }
                entry.setClickTTid(player.getId());
                // Local players and CTT persons are paired by index, so both lists must be in the
                // same order.
                for (int i = 0; i < entry.getPlayers().size(); i++) {
                    clickTTService.importPerson(entry.getPlayers().get(i), player.getPerson().get(i));
                }
            }
            // Recomputed from the phase entries, so entries that now carry an id drop out and the
            // remaining ones come back as fresh MissingEntry objects without a chosen player.
            item.setMissingEntries(getMissingEntries(item));
        }
        cache.saveAll();
    }

    public void export(ClickTTExport cttExport, Path directory) throws IOException {
        for (ClickTTExportItem item : cttExport.getExportItems()) {
            CTTCompetition cttComp = item.getCttCompetition();
            Competition localComp = item.getLocalCompetition();
            // ExportException is an IOException, so callers handle it together with file errors.
            if (localComp == null || !localComp.isFinished()) {
                throw new ExportException("Competition not ready");
            }
            exportGames(cttComp, localComp);
        }
        // Competitions left without matches, including those in xmlData that no item touched, are
        // removed from the shared tournaments before writing, so later exports from the same
        // object no longer contain them.
        for (CTTTournament tournament : cttExport.getXmlData().values()) {
            tournament.getCompetition().removeIf(cttComp -> cttComp.getMatch() == null || cttComp.getMatch().isEmpty());
        }
        Path path = directory.resolve("Ergebnisse.xml");
        // fileNr and path carry over between tournaments: with an empty directory and two
        // tournaments, the first is written to Ergebnisse.xml and the second then finds that file
        // taken and goes to Ergebnisse(1).xml.
        int fileNr = 0;
        for (CTTTournament cttTournament : cttExport.getXmlData().values()) {
            // pick the first file name not yet in use
            while (Files.exists(path)) {
                fileNr++;
                path = directory.resolve("Ergebnisse(" + fileNr + ").xml");
            }
            try (OutputStream out = Files.newOutputStream(path)) {
                XmlMapper xmlMapper = new XmlMapper();
                xmlMapper.enable(ToXmlGenerator.Feature.WRITE_XML_DECLARATION);
                // Woodstox property that makes the XML declaration use double quotes instead of
                // single ones.
                String propName = "com.ctc.wstx.useDoubleQuotesInXmlDecl";
                xmlMapper.getFactory()
                        .getXMLOutputFactory()
                        .setProperty(propName, true);
                String dtd = "<!DOCTYPE tournament SYSTEM \"https://liga.nu/dtd/TournamentPortal.dtd\">";

                // The DOCTYPE string is handed to a DtdXmlSerializerProvider built from the
                // mapper's own provider, config and factory, and it replaces the mapper's provider
                // before writing.
                DtdXmlSerializerProvider serializerProvider = new DtdXmlSerializerProvider(
                        (XmlSerializerProvider) xmlMapper.getSerializerProvider(),
                        xmlMapper.getSerializationConfig(),
                        xmlMapper.getSerializerFactory(),
                        dtd
                );
                xmlMapper.setSerializerProvider(serializerProvider);
                xmlMapper.writeValue(out, cttTournament);
            }
        }
        cache.saveAll();
        log.info("Exported click tt file(s)");
    }

    /**
     * Games without ids on both sides or won by default are skipped, with a log line each.
     */
    private void exportGames(CTTCompetition cttComp, Competition localComp) {
        List<CTTMatch> matches = new ArrayList<>();
        for (Game game : localComp.getGames()) {
            if (game.getHost().getClickTTid() == null || game.getGuest().getClickTTid() == null) {
                log.warn("Game {} not exported because of missing clicktt IDs", game.getId());
                continue;
            }
            if (game.getResult().isWinByDefault()) {
                log.info("Game {} not exported because of win by default", game.getId());
                continue;
            }
            CTTMatch cttMatch = new CTTMatch();
            cttMatch.setNr(game.getNr());
            cttMatch.setGroup(game.getInfo());
            cttMatch.setScheduled(FORMAT.format(game.getStarted()));
            cttMatch.setPlayerA(game.getHost().getClickTTid());
            cttMatch.setPlayerB(game.getGuest().getClickTTid());
            GameResult result = game.getResult();
            cttMatch.setResult(result);
            matches.add(cttMatch);
        }
        // setMatch replaces the whole list, so running export again rebuilds the matches instead
        // of appending to them.
        cttComp.setMatch(matches);
        // Each CTT player is matched to a local player through the name of its first person, and
        // from there to that player's entry and place.
        for (CTTPlayer cttPlayer : cttComp.getPlayer()) {
            Player player = findLocalPlayer(cttPlayer.getPerson().getFirst());
            Entry entry = localComp.getEntryList().getEntry(player);
            if (localComp.isFinished()) {
                Integer place = competitionService.getPlace(localComp, entry);
                cttPlayer.setPlacement(place);
            }
        }
    }

    /**
     * Matches on first and last name, then narrows by club only if more than one player remains.
     * Two players named alike in different clubs are told apart by club, but two in the same club
     * give null, as does no match at all.
     */
    private Player findLocalPlayer(CTTPerson person) {
        List<Player> found = cache.getPlayers().stream()
                .filter(player -> person.getFirstname().equals(player.getFirstname()))
                .filter(player -> person.getLastname().equals(player.getLastname()))
                .collect(Collectors.toList());
        if (found.isEmpty()) {
            return null;
        }
        if (found.size() == 1) {
            return found.getFirst();
        }
        found = found.stream().filter(player -> person.getClubName().equals(player.getClub())).toList();
        if (found.isEmpty()) {
            return null;
        }
        if (found.size() == 1) {
            return found.getFirst();
        }
        return null;
    }

    /**
     * Picks the first CTT competition whose hash equals the competition's stored hash.
     */
    private CTTCompetition getCttCompetition(Competition competition, CTTTournament cttTournament) throws ExportException {
        return cttTournament.getCompetition().stream()
                .filter(cttComp -> cttComp.getHash().equals(competition.getClickTTHash()))
                .findFirst()
                .orElseThrow(() -> new ExportException("Competition not found in xml file"));
    }

    /**
     * Loads a tournament file from CTT_PATH only the first time its name is seen, so competitions
     * linked to the same file share one CTTTournament object.
     */
    private CTTCompetition getCttCompetition(ClickTTExport export, Competition competition) throws IOException {
        if (!export.getXmlData().containsKey(competition.getClickTTFile())) {
            CTTTournament cttTournament = loadTournament(SaveFileService.CTT_PATH.resolve(competition.getClickTTFile()));
            export.getXmlData().put(competition.getClickTTFile(), cttTournament);
        }
        CTTTournament cttTournament = export.getXmlData().get(competition.getClickTTFile());
        return getCttCompetition(competition, cttTournament);
    }

    /**
     * Any phase entry whose ClickTTid is null is wrapped in a new MissingEntry.
     */
    public List<MissingEntry> getMissingEntries(ClickTTExportItem item) {
        return item.getLocalCompetition().getPhaseEntries().stream()
                .filter(entry -> entry.getClickTTid() == null)
                .map(MissingEntry::new)
                .toList();
    }

    private CTTTournament loadTournament(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            XmlMapper xmlMapper = new XmlMapper();
            return xmlMapper.readValue(in, CTTTournament.class);
        }
    }

    /**
     * Also returns true when the export has no items, since allMatch holds on an empty stream.
     */
    public boolean noneMissing(ClickTTExport export) {
        return export.getExportItems().stream().allMatch(item -> item.getMissingEntries().isEmpty());
    }

    /**
     * All three checks run before any file is loaded, so a bad selection fails without reading
     * XML.
     */
    public ClickTTExport prepare(List<Competition> competitions) throws IOException {
        if (competitions.isEmpty()) {
            throw new ExportException("No competition selected");
        }
        if (competitions.stream().anyMatch(comp -> comp.getClickTTHash() == null || comp.getClickTTFile() == null)) {
            throw new ExportException("Competition not linked");
        }
        if (competitions.stream().anyMatch(comp -> !comp.isFinished())) {
            throw new ExportException("Competition not finished");
        }
        ClickTTExport export = new ClickTTExport();
        for (Competition competition : competitions) {
            ClickTTExportItem item = new ClickTTExportItem();
            CTTCompetition cttCompetition = getCttCompetition(export, competition);
            item.setLocalCompetition(competition);
            item.setCttCompetition(cttCompetition);
            item.setMissingEntries(getMissingEntries(item));
            export.getExportItems().add(item);
        }
        cache.saveAll();
        return export;
    }

    public void updateForExport(ClickTTExport export, Path path) throws IOException {
        CTTTournament cttTournament = loadTournament(path);
        for (ClickTTExportItem item : export.getExportItems()) {
            Competition competition = item.getLocalCompetition();
            CTTCompetition cttCompetition = getCttCompetition(competition, cttTournament);
            item.setCttCompetition(cttCompetition);
            // The one loaded tournament is stored under each competition's file key, replacing any
            // tournament loaded earlier for that key.
            export.getXmlData().put(competition.getClickTTFile(), cttTournament);
            // All ids are cleared first so links from an earlier file do not survive; only entries
            // re-matched below get an id again.
            competition.getPhaseEntries().forEach(entry -> entry.setClickTTid(null));
            // Keyed by the first player's ClickTTid; two entries whose first players share an id
            // make Collectors.toMap throw IllegalStateException.
            Map<String, Entry> entryMap = competition.getPhaseEntries().stream()
                    .filter(entry -> entry.getPlayers().getFirst().getClickTTid() != null)
                    .collect(Collectors.toMap(entry -> entry.getPlayers().getFirst().getClickTTid(), Function.identity()));
            // A repeated update lists the unassigned players afresh.
            item.getUnassignedPlayers().clear();
            // A CTT player matches when its first person's internal number equals that key; it
            // then gives its id to the entry, otherwise it is offered as unassigned.
            for (CTTPlayer cttPlayer : cttCompetition.getPlayer()) {
                String internalNr = cttPlayer.getPerson().getFirst().getInternalNr();
                if (entryMap.containsKey(internalNr)) {
                    entryMap.get(internalNr).setClickTTid(cttPlayer.getId());
                    continue;
                }
                item.getUnassignedPlayers().add(cttPlayer);
            }
            item.setMissingEntries(getMissingEntries(item));
        }
        cache.saveAll();
    }

    public ClickTTExportService(final CompetitionService competitionService, final ClickTTService clickTTService, final Cache cache) {
        this.competitionService = competitionService;
        this.clickTTService = clickTTService;
        this.cache = cache;
    }
}
