/*
 * Host-side service for the game lifecycle on top of the shared Cache: it creates games and
 * results, moves games through pause, recall, finish and result change, and keeps tables, phases
 * and competitions in step. Each state-changing method mutates the game, informs the related
 * services, then calls cache.saveAll followed by cache.gamesChanged. initialize must run before
 * getAllGames, getWaitingGames or the point input type are used, since it loads the setting and
 * builds both lists. As the ObjectRemover for Game it frees a game's table before the game is
 * removed.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.handicap.HandicapService;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;
import com.eltevik.autoursys.peripherals.properties.PropKeys;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableService;

import java.time.LocalDateTime;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GameService implements ObjectRemover, ServiceInitalizable {

    private static final Logger log = LoggerFactory.getLogger(GameService.class);

    private final TableService tableService;
    private final CompetitionService competitionService;
    private final PhaseService phaseService;
    private final PlayerService playerService;
    private final HandicapService handicapService;
    private final PropertyService propertyService;
    private final Cache cache;

    /**
     * Mirrors the stored GAME_POINT_INPUT_TYPE setting; after initialize each change is written
     * back to the property service.
     */
    private final ObjectProperty<PointInputType> pointInputType = new SimpleObjectProperty<>();

    private ObservableList<Game> allGames;
    private FilteredList<Game> waitingGames;

    @HostCallOnly
    @Override
    public void beforeRemove(ModelObject object) {
        // Only games are handled; clearing the table's link first leaves no table pointing at the
        // removed game.
        if (object instanceof Game game) {
            if (game.getTable() != null) {
                tableService.setGame(game.getTable(), null);
            }
        }
    }

    @HostCall
    public void changeGameResult(Game game, GameResult result) throws InvalidResultException {
        // Allowed only on games already finished or previously changed, so a result can be edited
        // more than once.
        if (!game.isFinished() && !game.isChanged()) {
            throw new IllegalStateException();
        }
        if (game.getResult() == null) {
            throw new IllegalArgumentException();
        }
        if (!result.isValid()) {
            throw new InvalidResultException();
        }
        // The old result is captured before setResult overwrites it and is handed to the phase
        // service together with the new one.
        GameResult oldResult = game.getResult();
        game.setResult(result);
        phaseService.gameResultChanged(game, oldResult, result);
        game.changeState(GameState.CHANGED);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Changed game result for game {}", game.getId());
    }

    @HostCall
    public Game createGame(Module module, Entry host, Entry guest, String info) {
        Game game = cache.create(Game.class);
        game.setHost(host);
        game.setGuest(guest);
        game.setModule(module);
        game.setInfo(info);
        // A handicap is looked up only when there is a module whose competition defines one; in
        // that case host and guest must be non-null because their QTTR values are read.
        if (module != null) {
            if (module.getCompetition().getHandicap() != null) {
                game.setHandicap(handicapService.getHandicap(module.getCompetition().getHandicap(), host.getQttr(), guest.getQttr()));
            }
        }
        return game;
    }

    public GameResult createGameResult(Game game) {
        GameResult gameResult = new GameResult();
        // The module must be set here, since best-of is taken from it.
        gameResult.setBestOf(game.getModule().getBestOf());
        log.info("Created game result");
        return gameResult;
    }

    @HostCall
    public void finishGame(Game game, GameResult result) throws InvalidResultException, GameNotRunningException, CompetitionException {
        // Checks run in a fixed order: missing module, then a game that is not running, then a
        // missing result, then an invalid one.
        if (game.getModule() == null) {
            throw new IllegalArgumentException();
        }
        if (!game.isRunning()) {
            throw new GameNotRunningException();
        }
        if (result == null) {
            throw new IllegalArgumentException();
        }
        if (!result.isValid()) {
            throw new InvalidResultException();
        }
        game.setResult(result);
        // One timestamp is shared so host and guest get the same last-played time.
        LocalDateTime now = LocalDateTime.now();
        game.getHost().setLastPlayed(now);
        game.getGuest().setLastPlayed(now);
        game.changeState(GameState.FINISHED);
        // The table is freed before phase and competition are told the game finished.
        if (game.getTable() != null) {
            tableService.setGame(game.getTable(), null);
        }
        phaseService.gameFinished(game);
        competitionService.gameFinished(game);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Finished game {}", game.getId());
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        // Exact match only, so subclasses of Game are not handled here.
        return clazz.equals(Game.class);
    }

    public PointInputType getPointInputType() {
        return pointInputType.get();
    }

    @Override
    public void initialize() {
        // valueOf fails with an exception if the stored text is not the name of a constant.
        pointInputType.set(PointInputType.valueOf(propertyService.getProperty(PropKeys.GAME_POINT_INPUT_TYPE)));
        // The listener is added after the initial set, so loading the value does not write it
        // back.
        pointInputType.addListener((observable, oldValue, newValue) -> propertyService.setProperty(PropKeys.GAME_POINT_INPUT_TYPE, newValue.toString()));
        allGames = cache.getGames();
        waitingGames = new FilteredList<>(allGames);
        // Holds only games for which isWaiting is true.
        waitingGames.setPredicate(Game::isWaiting);
    }

    /**
     * Returns false only for a waiting or assigned game that has both entries and no blocked
     * player in either; for example a running game, or a waiting game without a guest, counts as
     * blocked.
     */
    public boolean isBlocked(Game game) {
        if (game.isWaiting() || game.isAssigned()) {
            if (game.getHost() != null && game.getGuest() != null) {
                if (game.getHost().getPlayers().stream().anyMatch(playerService::isBlocked)) {
                    return true;
                }
                if (game.getGuest().getPlayers().stream().anyMatch(playerService::isBlocked)) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    @HostCall
    public void pause(Game game) {
        if (game == null) {
            return;
        }
        // Only waiting games can be paused; any other state is logged and ignored.
        if (!game.getState().equals(GameState.WAITING)) {
            log.warn("Game {} not in the right state for pause", game.getId());
            return;
        }
        game.changeState(GameState.PAUSED);
        cache.saveAll();
        cache.gamesChanged();
        log.info("Game {} paused", game.getId());
    }

    public ObjectProperty<PointInputType> pointInputTypeProperty() {
        return pointInputType;
    }

    @HostCall
    public void recall(Game game) {
        if (game == null) {
            return;
        }
        if (game.getTable() == null) {
            log.warn("Game {} is not assigned to table", game.getId());
            return;
        }
        // Kept in a local so the log can still name the table after the recall.
        Table oldTable = game.getTable();
        tableService.recallGame(game.getTable());
        cache.saveAll();
        cache.gamesChanged();
        log.info("Game {} recalled from table {}", game.getId(), oldTable.getId());
    }

    public GameResult setWinByDefault(Game game, GameEntryType entry) {
        // The result is only returned and not stored on the game; it takes best-of from the module
        // and marks the given entry as winner by default.
        GameResult gameResult = createGameResult(game);
        gameResult.winnerByDefault(entry);
        log.info("Set entry type {} to win by default for game {}", entry, game.getId());
        return gameResult;
    }

    public GameService(final TableService tableService, final CompetitionService competitionService,
            final PhaseService phaseService, final PlayerService playerService,
            final HandicapService handicapService, final PropertyService propertyService,
            final Cache cache) {
        this.tableService = tableService;
        this.competitionService = competitionService;
        this.phaseService = phaseService;
        this.playerService = playerService;
        this.handicapService = handicapService;
        this.propertyService = propertyService;
        this.cache = cache;
    }

    public ObservableList<Game> getAllGames() {
        return allGames;
    }

    public FilteredList<Game> getWaitingGames() {
        return waitingGames;
    }
}
