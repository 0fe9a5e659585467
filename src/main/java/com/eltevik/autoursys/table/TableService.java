/*
 * Creates, edits and removes tables held in the shared Cache, and links games to tables either as
 * the running game or as queued waiting games. Each public mutator except setGame ends with
 * cache.saveAll, and those that change a game's state also call cache.gamesChanged. setGame keeps
 * the link two-sided (table to game and game to table) and derives the table state from the
 * enabled flag and the game. initialize must run before getAllTables, which otherwise returns
 * null.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.exception.GameStateException;
import com.eltevik.autoursys.misc.ConfigException;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import java.util.List;

import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TableService implements ServiceInitalizable {

    private static final Logger log= LoggerFactory.getLogger(TableService.class);

    private final Cache cache;

    /**
     * List taken from cache.getTables in initialize; null before that.
     */
    private ObservableList<Table> allTables;

    @HostCall
    public void addWaitingGame(final Table table, final Game game) throws GameStateException {
        // Only games that are neither finished nor running may be queued; the game moves to
        // ASSIGNED, then everything is saved and game listeners are notified.
        if (game.isFinished() || game.isRunning())
            throw new GameStateException();
        table.getWaitingGameList().add(game);
        game.changeState(GameState.ASSIGNED);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Added waiting game {} to table {}", game.getId(), table.getId());
    }

    @HostCall
    public Table create(final String name) {
        // Defaults: no call number, enabled, and an empty list of accepted competitions.
        return create(name, null, true, List.of());
    }

    @HostCall
    public Table create(final String name, final Integer callNr, final Boolean enabled, final List<Competition> acceptedCompetition) {
        // Checked here because setData would otherwise fail on name.trim() with a
        // NullPointerException instead of an IllegalArgumentException.
        if (name == null)
            throw new IllegalArgumentException();

        final Table table = cache.create(Table.class);
        table.setState(TableState.FREE);
        setData(table, name, callNr, enabled, acceptedCompetition);
        cache.saveAll();

        log.info("Created table {}", table.getId());
        return table;
    }

    @HostCall
    public void createMultiple(final Integer nrOfTables) throws ConfigException {
        // Accepts 1 to 300 inclusive; 0 or 301 throw ConfigException, which TablesFrame turns into
        // an error message.
        if (nrOfTables <= 0 || nrOfTables > 300)
            throw new ConfigException("Nr of tables must be between 1 and 300");

        for (int i = 0; i < nrOfTables; i++) {
            // Names count from 1, so i = 0 gives "Tisch 1"; existing table names are not checked,
            // so a second call repeats the same names.
            create("Tisch "+(i+1));
        }
        log.info("Create {} tables", nrOfTables);
    }

    @Override
    public void initialize() {
        // Must run before getAllTables is used.
        allTables = cache.getTables();
    }

    @HostCall
    public void recallGame(final Table table) {
        // Does nothing when the table has no running game.
        if (table.getGame() != null) {
            final var toRecall = table.getGame();
            // setGame clears both sides of the link and sets the table to FREE or PAUSED before
            // the game itself is marked PAUSED.
            setGame(table,null);
            toRecall.changeState(GameState.PAUSED);
            cache.saveAll();
            cache.gamesChanged();
            log.info("Recalled game {} from table {}", toRecall.getId(), table.getId());
        }
    }

    @HostCall
    public void remove(final Table table) {
        cache.remove(table);
        cache.saveAll();
        log.info("Removed table {}", table.getId());
    }

    @HostCall
    public void removeWaitingGame(final Table table, final Game game) {
        // Reverses addWaitingGame: the game leaves the queue and returns to WAITING.
        table.getWaitingGameList().remove(game);
        game.changeState(GameState.WAITING);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Remove waiting game {} from table {}", game.getId(), table.getId());
    }

    @HostCall
    public void setData(final Table table, final String name, final Integer callNr, final Boolean enabled, final List<Competition> acceptedCompetitions) {
        // A null competition list is rejected; the name is trimmed and must not be blank, so "  A1
        // " is stored as "A1" and "   " throws. callNr and enabled are stored as given.
        if (acceptedCompetitions == null)
            throw new NullPointerException();
        final var trimmedName = name.trim();
        if (trimmedName.isBlank())
            throw new IllegalArgumentException();
        table.setName(trimmedName);
        table.setCallNumber(callNr);
        table.setEnabled(enabled);
        table.setAcceptedCompetitions(acceptedCompetitions);
        cache.saveAll();
        log.info("Set new data for table {}", table.getId());
    }

    @HostCall
    public void setEnabled(final Table table, final Boolean enabled) {
        table.setEnabled(enabled);
        // Disabled always means PAUSED, even with a game; enabled with a game means OCCUPIED,
        // otherwise FREE.
        table.setState(
        !enabled ?
                        TableState.PAUSED:
                table.getGame() != null ?
                        TableState.OCCUPIED:
                        TableState.FREE
        );
        cache.saveAll();
        log.info("Set enable {} for table {}", enabled, table.getId());
    }

    @HostCall
    public void setGame(final Table table, final Game game) {
        // The old game's back-reference is cleared first so it no longer points at this table.
        final var oldGame = table.getGame();
        if (oldGame != null) {
            oldGame.setTable(null);
            log.info("Removed game {} from table {}", oldGame.getId(), table.getId());
        }

        table.setGame(game);

        // Same state rule as setEnabled, applied after the new game is set.
        table.setState(
                !table.isEnabled() ? TableState.PAUSED:
                        game != null ? TableState.OCCUPIED:
                                TableState.FREE);

        // Nothing is saved here; callers such as recallGame call cache.saveAll afterwards.
        if (game != null) {
            game.setTable(table);
            log.info("Set game {} for table {}", game.getId(), table.getId());
        }
    }

    public TableService(Cache cache) {
        this.cache = cache;
    }

    public ObservableList<Table> getAllTables() {
        return allTables;
    }
}
