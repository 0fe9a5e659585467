/*
 * Keeps the list of known tournaments and the one that is currently open, and moves tournaments
 * between memory and their save slots through SaveFileService. Every switch goes through
 * closeCurrent before a new tournament is created, loaded or imported. closeCurrent saves the open
 * tournament, clears the loaded data and cache, and sets the current property to null, so
 * listeners on that property see the null in between. initialize fills the list from the save
 * directory at startup, and autosave runs every five minutes on a scheduler thread.
 */
package com.eltevik.autoursys.tournament;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.peripherals.persistent.SaveRotator;
import com.eltevik.autoursys.view.messages.ConfirmationService;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class TournamentService implements ServiceInitalizable {

    private static final Logger log = LoggerFactory.getLogger(TournamentService.class);
    private final SaveFileService saveFileService;
    private final SystemService systemService;
    private final SaveRotator saveRotator;
    private final Cache cache;

    /**
     * Holds the tournaments found on disk or created or imported in this session; entries are
     * matched by id when importing and by equals when deleting.
     */
    private final List<Tournament> tournaments = new ArrayList<>();
    private final ObjectProperty<Tournament> currentTournament = new SimpleObjectProperty<>();


    /**
     * Saves the current tournament and rotates the save files
     * @throws IOException if persisting fails
     */
    @Scheduled(fixedRate = 5, timeUnit = TimeUnit.MINUTES)
    public synchronized void autosave() throws IOException {
        // Rotation runs only after the current tournament has been written; if saving throws, no
        // rotation happens.
        saveCurrent();
        saveRotator.rotate();
    }

    /**
     * Saves the current tournament and clears all loaded data; synchronized with the autosave,
     * which runs on its own thread.
     * @throws IOException if persisting fails
     */
    public synchronized void closeCurrent() throws IOException {
        // Saving comes before clearing, so the open tournament's data still exists when it is
        // written.
        saveCurrent();
        saveFileService.clearData();
        cache.clear();
        currentTournament.set(null);
    }

    /**
     * To be used by host
     */
    @HostCallOnly
    public void create(String name, String description) throws IOException {
        // A blank name such as "  " is rejected before anything is closed, so the open tournament
        // stays open.
        if(name.isBlank()){
            throw new IllegalArgumentException();
        }
        closeCurrent();
        Tournament tournament = new Tournament();

        tournament.setId(saveFileService.generateId());
        tournament.setCreated(LocalDate.now());
        tournament.setAppVersion(systemService.getVersion());
        tournament.setName(name);
        tournament.setDescription(description);

        // The metadata and the cache contents are written before saveToSlot stores them under the
        // new id.
        saveFileService.saveTournament(tournament);
        cache.saveAll();
        saveFileService.saveToSlot(tournament.getId());
        tournaments.add(tournament);
        currentTournament.set(tournament);
        log.info("New file created");
    }

    public ObjectProperty<Tournament> currentTournamentProperty(){
        return currentTournament;
    }

    @HostCallOnly
    public void deleteTournament(Tournament tournament) throws IOException {
        // Only the open tournament needs closing; closeCurrent saves it once more before its slot
        // is deleted.
        if(tournament.equals(getCurrentTournament())){
            closeCurrent();
        }

        saveFileService.deleteSlot(tournament.getId());
        tournaments.remove(tournament);
        log.info("Deleted tournament {}", tournament.getName());
    }

    public Tournament getCurrentTournament(){
        return currentTournament.get();
    }

    public List<Tournament> getTournaments() {
        return tournaments;
    }

    /**
     * To be used by host
     */
    @HostCallOnly
    public boolean importTournament(Path path) throws IOException {
        // The metadata and the raw bytes are both read from the same path; the bytes are what
        // later lands in the slot.
        Tournament tournament = saveFileService.readTournament(path);
        byte[] data = Files.readAllBytes(path);
        return importTournament(tournament, data);
    }

    /**
     * To be used by host
     */
    @HostCallOnly
    public boolean importTournament(Tournament tournament, byte[] data) throws IOException {
        // Duplicates are recognised by id, not by name; if the user declines the overwrite, false
        // is returned and nothing has changed.
        if(tournaments.stream().anyMatch(existing -> existing.getId().equals(tournament.getId()))){
            final boolean confirm = ConfirmationService.confirm("\u00dcberschreiben", "Das Turnier ist bereits vorhanden." +
                    " Soll es unwiederruflich \u00fcberschrieben werden? Alle \u00c4nderungen gehen verloren!");
            if(!confirm) {
                return false;
            }
        }

        // An open tournament with the same id is closed first, so its closing save does not
        // overwrite the imported slot.
        if(getCurrentTournament() != null && getCurrentTournament().getId().equals(tournament.getId())){
            closeCurrent();
        }
        // Example: importing id X while X is open closes and saves X above, then overwrites slot X
        // with the imported bytes; load then finds nothing open, so no save replaces them.
        saveFileService.saveToSlot(tournament.getId(), data);
        // an overwritten tournament replaces its old entry
        tournaments.removeIf(existing -> existing.getId().equals(tournament.getId()));
        tournaments.add(tournament);
        // Loading closes and saves the previous current tournament, which is another one by now.
        load(tournament);
        log.info("Importet tournament {}", tournament.getName());
        return true;
    }

    @Override
    public void initialize() throws Exception {
        // A failure to open the save directory propagates, but a file whose metadata cannot be
        // read is logged and skipped so the other tournaments still appear.
        try(DirectoryStream<Path> directoryStream = Files.newDirectoryStream(SaveFileService.SAVES_PATH)) {
            for (Path path : directoryStream){
                try {
                    tournaments.add(saveFileService.readTournament(path));
                }catch (Exception e){
                    log.error("Failed to read meta data of file {}", path);
                    log.error("Caused by ", e);
                }

            }
        }

    }

    /**
     * To be used by host
     */
    @HostCallOnly
    public void load(Tournament tournament) throws IOException {
        closeCurrent();
        // closeCurrent runs first, so the previous tournament is saved before its data is replaced
        // by the slot's contents.
        saveFileService.loadSlot(tournament.getId());
        currentTournament.set(tournament);
        log.info("Tournament {} loaded", tournament.getName());
    }

    public void saveCurrent() throws IOException {
        Tournament current = getCurrentTournament();
        // With no tournament open nothing is written, so autosave and repeated closing touch no
        // slot.
        if(current != null) {
            // name and description may have been edited since create, so the metadata is written again
            saveFileService.saveTournament(current);
            saveFileService.saveToSlot(current.getId());
            log.info("Saved {}", current.getName());
        }
    }

    public TournamentService(final SaveFileService saveFileService,
                             final SystemService systemService,
                             final SaveRotator saveRotator,
                             final Cache cache) {
        this.saveFileService = saveFileService;
        this.systemService = systemService;
        this.saveRotator = saveRotator;
        this.cache = cache;
    }
}
