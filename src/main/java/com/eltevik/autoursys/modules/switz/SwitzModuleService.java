/*
 * Runs a Swiss-system module. `start` pairs the first round. Each finished game adds its result to
 * both entries' running totals, re-ranks all entries and pairs the next round once the current one
 * is finished and another round exists. A changed result is taken back and applied again.
 * `undoStart` removes every game and zeroes the totals. The wins, sets and points stored on each
 * `SwitzEntry` are the state that both the ranking and the pairing read, so they must stay in step
 * with the games.
 */
package com.eltevik.autoursys.modules.switz;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleServiceImpl;
import com.eltevik.autoursys.modules.switz.view.SwitzModulePane;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SwitzModuleService implements ModuleServiceImpl<SwitzModule>, ObjectRemover {

    private static final Logger log = LoggerFactory.getLogger(SwitzModuleService.class);

    private final Cache cache;
    private final GameDialog gameDialog;
    private final GameService gameService;

    /**
     * Applies one game's result to both entries when add is true and takes it back when add is
     * false. The factor c is +1 or -1, so one code path does both. Example: the host won 3:1 in
     * sets and add is false; the host's setsWon drops by 3, setsLost by 1 and gamesWon by 1, and
     * the guest's totals move the mirrored way.
     */
    private static void calculateStats(SwitzEntry host, SwitzEntry guest, GameResult gameResult, boolean add) {
        int c = add ? 1 : -1;

        host.setPointsWon(host.getPointsWon() + c * gameResult.getHostPoints());
        host.setPointsLost(host.getPointsLost() + c * gameResult.getGuestPoints());
        host.setSetsWon(host.getSetsWon() + c * gameResult.getHostSets());
        host.setSetsLost(host.getSetsLost() + c * gameResult.getGuestSets());
        // Each side checks its own winner flag, and a side that is not flagged as winner is booked
        // a lost game.
        if (gameResult.isHostWinner()) host.setGamesWon(host.getGamesWon() + c);
        else host.setGamesLost(host.getGamesLost() + c);

        guest.setPointsWon(guest.getPointsWon() + c * gameResult.getGuestPoints());
        guest.setPointsLost(guest.getPointsLost() + c * gameResult.getHostPoints());
        guest.setSetsWon(guest.getSetsWon() + c * gameResult.getGuestSets());
        guest.setSetsLost(guest.getSetsLost() + c * gameResult.getHostSets());
        if (gameResult.isGuestWinner()) guest.setGamesWon(guest.getGamesWon() + c);
        else guest.setGamesLost(guest.getGamesLost() + c);
    }

    @HostCall
    @Override
    public void accept(SwitzModule module) throws CompetitionException {
        // With fewer than two entries not even one game can be paired, so the module is rejected
        // with a `DrawException`.
        if (module.getSwitzEntryList().size() < 2) {
            throw new DrawException("Das Modul muss mindestens zwei Spieler enthalten");
        }

        log.info("Accepted switz module {}", module.getId());
    }

    private void calculatePlaces(SwitzModule module) {
        List<SwitzEntry> entries = module.getSwitzEntryList();
        // The comparator ranks weakest first, so it is reversed to put the best entry at index 0,
        // and the place is the index plus one. Ties still get distinct consecutive places in
        // whatever order the sort leaves them. The module's own list is reordered in place, and
        // the entry table shows that same list.
        entries.sort(new SwitzPlaceComparator().reversed());
        for (int i=0;i<entries.size(); i++) {
            entries.get(i).setPlace(i+1);
        }
    }

    @Override
    public void beforeRemove(ModelObject object) {
        // Removal cascades like in the other modules: module to rounds, rounds to games.
        if (object instanceof SwitzModule module) {
            module.getRoundList().forEach(ModelObject::remove);
        }
        if (object instanceof Round round) {
            round.getGameList().forEach(ModelObject::remove);
        }
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        // Removal hooks cover both modules and their rounds, while `isForClass` below matches only
        // the module class.
        return clazz.equals(SwitzModule.class) || clazz.equals(Round.class);
    }

    @HostCallOnly
    @Override
    public SwitzModule create() {
        return cache.create(SwitzModule.class);
    }

    @Override
    public Node createNode(SwitzModule module, boolean readOnly) {
        return new SwitzModulePane(module, gameDialog, this);
    }

    @HostCall
    @Override
    public void gameFinished(SwitzModule module, Game game) {
        SwitzEntry host = module.getSwitzEntry(game.getHost());
        SwitzEntry guest = module.getSwitzEntry(game.getGuest());
        GameResult gameResult = game.getResult();

        // Totals must be updated before ranking, because `calculatePlaces` sorts on them and the
        // next pairing groups entries by games won.
        calculateStats(host, guest, gameResult, true);

        calculatePlaces(module);

        // A new round is paired only after the last game of the current round finishes and a
        // further round exists; otherwise the module stays on its current round.
        if (module.getCurrentRound().isFinished() && module.hasNextRound()) startNextRound(module);

        log.info("Finished game {} in switz module {}", game.getId(), module.getId());
    }

    @HostCall
    @Override
    public void gameResultChanged(SwitzModule module, Game game, GameResult oldResult, GameResult newResult) {
        SwitzEntry host = module.getSwitzEntry(game.getHost());
        SwitzEntry guest = module.getSwitzEntry(game.getGuest());

        // The old result is subtracted before the new one is added, so the net effect is a
        // replacement. Example: an old 3:0 host win replaced by a 1:3 loss gives the host gamesWon
        // -1 and gamesLost +1.
        calculateStats(host, guest, oldResult, false);
        calculateStats(host, guest, newResult, true);

        calculatePlaces(module);

        log.info("Result for game {} changed in switz module {}", game.getId(), module.getId());
    }

    @Override
    public Integer getPlace(SwitzModule module, Entry entry) {
        return module.getSwitzEntry(entry).getPlace();
    }

    private boolean hasPlayed(List<Game> games, Entry host, Entry guest) {
        // Counts any earlier game containing both entries, whichever of them was host.
        return games.stream().anyMatch(game -> game.contains(host) && game.contains(guest));
    }

    @Override
    public boolean isForClass(Class<? extends Module> clazz) {
        return clazz.equals(SwitzModule.class);
    }

    @HostCall
    public void setNoRematches(SwitzModule module, Boolean noRematches) {
        module.setNoRematches(noRematches);

        // Persists the changed flag through the cache right away.
        cache.saveAll();

        log.info("Set no rematches for switz module {} to {}", module.getId(), noRematches);
    }

    @HostCall
    @Override
    public void start(SwitzModule module) {
        startNextRound(module);

        log.info("Started switz module {}", module.getId());
    }

    private void startNextRound(SwitzModule module) {
        module.setCurrentRound(module.getNextRound());
        // The round number is the 1-based position of the new current round in the round list and
        // labels each game as "Runde N".
        int roundNr = module.getRoundList().indexOf(module.getCurrentRound()) + 1;

        // Entries are grouped by games won, each group is shuffled, and the groups are joined from
        // most wins to fewest. Opponents are therefore drawn at random within a score group, and
        // the nearest candidate in the list is nearest in score. Example: {2:[A,B], 1:[C,D,E],
        // 0:[F]} may give B,A,E,C,D,F.
        Map<Integer, List<SwitzEntry>> entryMap = module.getSwitzEntryList().stream().collect(Collectors.groupingBy(SwitzEntry::getGamesWon));

        // shuffle all entry lists
        entryMap.values().forEach(Collections::shuffle);

        List<Integer> winList = entryMap.keySet().stream().sorted(Comparator.reverseOrder()).toList();

        List<Entry> entryStartList = new ArrayList<>();

        for (Integer wins : winList) {
            entryStartList.addAll(entryMap.get(wins).stream().map(SwitzEntry::getEntry).toList());
        }

        List<Game> games = module.getGames();

        // The first remaining entry hosts and its guest is taken from those after it. With an odd
        // count, one entry is left unpaired for this round when the loop stops.
        while (entryStartList.size() >= 2) {
            Entry host = entryStartList.removeFirst();

            int guestIndex = 0;
            // With noRematches set, the scan skips candidates the host has already played. If all
            // of them have played the host, the index resets to 0 and the rematch is accepted.
            // Example: host A, remaining [B,C], A has met both: the index goes 1, then 2 equals
            // the size, so A meets B.
            while (module.isNoRematches() && hasPlayed(games, host, entryStartList.get(guestIndex))) {
                guestIndex += 1;
                if (guestIndex == entryStartList.size()) {
                    guestIndex = 0;
                    // no guest without a rematch left, fall back to the first one
                    break;
                }
            }

            Entry guest = entryStartList.remove(guestIndex);

            Game game = gameService.createGame(module, host, guest, "Runde " + roundNr);
            // Each new game starts in `WAITING` and is added to the current round's list, which
            // that round's `RoundView` displays.
            game.changeState(GameState.WAITING);
            module.getCurrentRound().getGameList().add(game);
        }

    }

    @HostCall
    @Override
    public void undoStart(SwitzModule module) {
        // Games are removed through `ModelObject.remove` first and only then dropped from each
        // round's list; the rounds themselves are kept.
        module.getRoundList().forEach(round -> round.getGameList().forEach(ModelObject::remove));
        module.getRoundList().forEach(round -> round.getGameList().clear());
        module.setCurrentRound(null);
        // The statistics go with the games, so a restart pairs on fresh results.
        module.getSwitzEntryList().forEach(entry -> {
            entry.setPointsWon(0);
            entry.setPointsLost(0);
            entry.setSetsWon(0);
            entry.setSetsLost(0);
            entry.setGamesWon(0);
            entry.setGamesLost(0);
            // Place 0 stands for unranked until `calculatePlaces` runs after the next finished
            // game.
            entry.setPlace(0);
        });

        log.info("Undone start of switz module {}", module.getId());
    }

    public SwitzModuleService(final Cache cache, final GameDialog gameDialog, final GameService gameService) {
        this.cache = cache;
        this.gameDialog = gameDialog;
        this.gameService = gameService;
    }
}
