/*
 * Keeps every loaded model object indexed by UUID, alongside observable lists of games, players,
 * competitions and tables that views can bind to. Objects enter through create, addObject or load.
 * Each observable field of an added object gets a listener that records the object as dirty. save
 * sends the dirty set to clients through the host service, clears it, and writes the whole cache
 * to the save file unless this instance is connected as a client. remove runs matching
 * ObjectRemover hooks before dropping an object and announcing the deletion. initialize must run
 * before ModelObject.remove can reach this cache.
 */
package com.eltevik.autoursys.objects;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.network.IllegalCallException;
import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.network.host.HostService;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.view.messages.MessageService;
import com.sun.istack.NotNull;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class Cache implements Observable, ServiceInitalizable {

    private static final Logger log = LoggerFactory.getLogger(Cache.class);
    private final SystemService system;
    private final HostService hostService;
    private final ClientService clientService;
    private final SaveFileService saveFileService;
    /**
     * Hooks consulted by remove: each one whose forClass accepts the object's class gets
     * beforeRemove while the object is still cached.
     */
    private final List<ObjectRemover> objectRemovers;
    /**
     * Every added object by id; the source for getCacheArray, and so for file saves and the
     * initial broadcast.
     */
    private final Map<UUID, ModelObject> allObjects = new HashMap<>();
    /**
     * Objects changed since the last save, keyed by id so repeated changes to one object leave a
     * single entry.
     */
    private final Map<UUID, ModelObject> dirtyObjects = new HashMap<>();
    /**
     * The extractor makes this list report an update when a game's stateProperty changes, not only
     * on add or remove.
     */
    private final ObservableList<Game> games =
            FXCollections.observableArrayList(game -> new Observable[] { game.stateProperty() });
    private final ObservableList<Player> players = FXCollections.observableArrayList();
    private final ObservableList<Competition> competitions =
            FXCollections.observableArrayList();
    private final ObservableList<Table> tables = FXCollections.observableArrayList();
    /**
     * Listeners registered through the Observable interface; they are called only from
     * gamesChanged, not by changes to the games list.
     */
    private final List<InvalidationListener> gamesListeners = new ArrayList<>();

    @Override
    public void addListener(InvalidationListener listener) {
        this.gamesListeners.add(listener);
    }

    /**
     * Puts the object into its typed list, if it has one, wires dirty listeners and indexes it by
     * id; other subclasses go only into allObjects. It does not mark the object dirty, so loaded
     * objects start clean. Adding the same object twice lists it twice but keeps one map entry.
     */
    public void addObject(ModelObject object) {
        if (object instanceof Game) {
            this.games.add((Game) object);
        } else if (object instanceof Player) {
            this.players.add((Player) object);
        } else if (object instanceof Competition) {
            this.competitions.add((Competition) object);
        } else if (object instanceof Table) {
            this.tables.add((Table) object);
        }

        addObservableListeners(object);
        this.allObjects.put(object.getId(), object);
    }

    /**
     * Walks the class and every superclass, because getDeclaredFields returns only one class's own
     * fields; any change to an Observable field then marks the whole object dirty. A null value in
     * such a field, or a failed reflective read, ends the process with status 100.
     */
    private void addObservableListeners(ModelObject object) {
        try {
            Class<?> clazz = object.getClass();
            while (clazz != null) {
                for (Field field : clazz.getDeclaredFields()) {
                    if (Observable.class.isAssignableFrom(field.getType())) {
                        field.setAccessible(true);
                        Observable value = (Observable) field.get(object);
                        value.addListener(__ -> setDirty(object));
                    }
                }
                clazz = clazz.getSuperclass();
            }
        } catch (Exception e) {
            log.error("Failed to access observable field. Exit!");
            log.error("Caused by ", e);
            System.exit(100);
        }
    }

    /**
     * Forgets pending changes without sending them anywhere.
     */
    public void cleanAll() {
        this.dirtyObjects.clear();
    }

    /**
     * Also resets game numbering through Game.clearNextNr; listeners registered in gamesListeners
     * stay.
     */
    public void clear() {
        this.allObjects.clear();
        this.dirtyObjects.clear();
        this.games.clear();
        this.players.clear();
        this.competitions.clear();
        this.tables.clear();
        Game.clearNextNr();
    }

    /**
     * Builds the object with its no-argument constructor and gives it a new random id, plus a
     * number if it is a game. It is then added and marked dirty, so the next save sends it.
     * Reflection failures become IllegalStateException.
     */
    @NotNull
    public <T extends ModelObject> T create(Class<T> clazz) {
        try {
            T object = clazz.newInstance();
            object.generateId();
            if (object instanceof Game) {
                ((Game) object).generateNumber();
            }
            addObject(object);
            setDirty(object);
            return object;
        } catch (IllegalAccessException | InstantiationException e) {
            log.error("failed to create class");
            log.error("Caused by", e);
            throw new IllegalStateException();
        }
    }

    public void gamesChanged() {
        // Runs on the FX thread through runInFX and passes this cache as the invalidated
        // Observable.
        this.system.runInFX(() -> this.gamesListeners.forEach(gcl -> gcl.invalidated(this)));
    }

    /**
     * Snapshot of all objects, in HashMap iteration order rather than insertion order.
     */
    public CacheArray getCacheArray() {
        CacheArray cacheArray = new CacheArray();
        cacheArray.fromMap(this.allObjects);
        return cacheArray;
    }

    /**
     * Distinct non-null club names, in order of first appearance in the players list.
     */
    public List<String> getClubs() {
        return this.players.stream().map(Player::getClub).filter(Objects::nonNull).distinct()
                .collect(Collectors.toList());
    }

    public ObservableList<Competition> getCompetitions() {
        return this.competitions;
    }

    /**
     * Linear search; empty when no game has that id.
     */
    public Optional<Game> getGame(UUID id) {
        return this.games.stream().filter(game -> game.getId().equals(id)).findFirst();
    }

    public ObservableList<Game> getGames() {
        return this.games;
    }

    /**
     * Returns null for an unknown id.
     */
    public ModelObject getModelObject(UUID id) {
        return this.allObjects.get(id);
    }

    public ObservableList<Player> getPlayers() {
        return this.players;
    }

    public ObservableList<Table> getTables() {
        return this.tables;
    }

    @Override
    public Integer initPrio() {
        return 0;
    }

    /**
     * Must run before any ModelObject.remove call, which otherwise dereferences a null cache.
     */
    @Override
    public void initialize() {
        ModelObject.setCache(this);
    }

    /**
     * Throws IllegalStateException when no autosave exists. The next game number is set after
     * loading because load clears the cache, which resets numbering. For example, loaded games 3,
     * 7 and 5 give next number 8; no games give 1. The full cache is then sent to clients.
     */
    public void load() throws IOException {
        if (!this.saveFileService.autosaveExists()) {
            throw new IllegalStateException();
        }

        // Load autosave file
        load(this.saveFileService.loadCurrentFile());

        // Set next game number
        Game.setNextNr(getGames().stream().mapToInt(Game::getNr).max().orElse(0) + 1);

        // Broadcast cache to clients
        this.hostService.sendInitial(getCacheArray());
    }

    /**
     * Objects added here are not marked dirty. Players, competitions and tables are sorted by
     * natural order, while games keep their saved order. The next game number is not set here.
     */
    public void load(CacheArray cacheArray) {
        clear();
        cacheArray.getObjects().forEach(this::addObject);
        Collections.sort(this.players);
        Collections.sort(this.competitions);
        Collections.sort(this.tables);
        log.info("Cache loaded {} objects", cacheArray.getObjects().size());
    }

    /**
     * Hooks run first, while the object is still reachable through the cache. Then it leaves the
     * map and its typed list, and clients are told.
     */
    public void remove(ModelObject object) {
        for (ObjectRemover objectRemover : this.objectRemovers) {
            if (objectRemover.forClass(object.getClass())) {
                objectRemover.beforeRemove(object);
            }
        }

        this.allObjects.remove(object.getId());
        // Objects of other subclasses were only in allObjects, so nothing more is removed for
        // them.
        switch (object) {
        case Game game -> this.games.remove(game);
        case Player player -> this.players.remove(player);
        case Competition competition -> this.competitions.remove(competition);
        case Table table -> this.tables.remove(table);
        default -> {
        }
        }

        this.hostService.sendDeleted(object);
    }

    @Override
    public void removeListener(InvalidationListener listener) {
        this.gamesListeners.remove(listener);
    }

    /**
     * Synchronized so that overlapping saves cannot interleave their send, clear and write. The
     * dirty values are copied before sending because cleanAll empties the map right after. The
     * dirty set is cleared even when nothing is sent, and even if the following file write fails;
     * an IOException is only logged.
     */
    public synchronized void save(boolean sendOverNetwork) {
        if (sendOverNetwork) {
            List<ModelObject> dirty = new ArrayList<>(this.dirtyObjects.values());
            this.hostService.sendChanged(dirty);
        }

        cleanAll();

        if (!this.clientService.isConnected()) {
            try {
                CacheArray cacheArray = getCacheArray();
                this.saveFileService.saveObjects(cacheArray);
            } catch (IOException e) {
                log.error("Failed to save data");
                log.error("Caused by", e);
            }
        }
    }

    /**
     * A connected client gets an error dialog and IllegalCallException; otherwise it saves and
     * broadcasts.
     */
    public void saveAll() {
        if (this.clientService.isConnected()) {
            log.error("Client should never save the cache");
            MessageService.showError("Datenfehler", "Der Client kann diese Daten nicht verändern");
            throw new IllegalCallException();
        }
        save(true);
    }

    public void setDirty(ModelObject object) {
        // Objects without an id cannot be keyed, so they are ignored.
        if (object == null || object.getId() == null) {
            return;
        }
        this.dirtyObjects.put(object.getId(), object);
    }

    @Lazy
    public Cache(final SystemService system, final HostService hostService, final ClientService clientService,
            final SaveFileService saveFileService, final List<ObjectRemover> objectRemovers) {
        this.system = system;
        this.hostService = hostService;
        this.clientService = clientService;
        this.saveFileService = saveFileService;
        this.objectRemovers = objectRemovers;
    }

}
