/*
 * Runs the group phase: it checks the drawn groups, builds a round-robin schedule of rounds for
 * each group, starts a group's rounds one after another as their games finish, and recomputes
 * placings whenever a result comes in. The rounds of a group are sorted and then linked through
 * nextRound, and gameFinished follows that link, so start and addEntry must build the chain before
 * any game ends. getPlace turns group places into overall places, and beforeRemove passes removal
 * down to children.
 */
package com.eltevik.autoursys.modules.group;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.InvalidModuleException;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleServiceImpl;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.modules.group.impl.RoundClubComparator;
import com.eltevik.autoursys.modules.group.impl.StartedRoundComparator;
import com.eltevik.autoursys.modules.group.view.GroupModulePane;
import com.eltevik.autoursys.modules.group.view.GroupModuleView;
import com.eltevik.autoursys.modules.group.view.GroupsCorrectionPane;
import com.eltevik.autoursys.modules.group.view.LateRegistrationDialog;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;
import com.eltevik.autoursys.print.PrinterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.scene.Node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class GroupModuleService implements ModuleServiceImpl<GroupModule>, ObjectRemover {

    private static final Logger log = LoggerFactory.getLogger(GroupModuleService.class);

    /**
     * cache creates and saves the model objects made here, and gameService creates new games;
     * lateRegistrationDialog, printerService, gameDialog and systemService are only handed to
     * GroupModulePane in createNode.
     */
    private final Cache cache;
    private final LateRegistrationDialog lateRegistrationDialog;
    private final PrinterService printerService;
    private final GameDialog gameDialog;
    private final GameService gameService;
    private final SystemService systemService;

    @Override
    @HostCall
    public void accept(GroupModule module) throws CompetitionException {
        /* Every group should have at least two players. */
        if(module.getGroups().stream().anyMatch(g -> g.getEntries().size() <= 1)) {
            throw new DrawException("Jede Gruppe muss mindestens zwei Spieler enthalten");
        }
        log.info("Accepted group module {}", module.getId());
    }

    /**
     * Appends the entry to the group. Before the group is generated, nothing else happens. Once it
     * is generated, the whole schedule is rebuilt for the new size, reusing each game whose two
     * players still meet so that recorded results survive, and creating games only for pairs that
     * include the newcomer.
     */
    @HostCall
    public void addEntry(Group group, Entry entry) {
        var groupEntry = cache.create(GroupEntry.class);
        groupEntry.setEntry(entry);

        var entryList = group.getEntryList();
        var roundList = group.getRoundList();
        entryList.add(groupEntry);

        if(group.isGenerated()) {
            // Taken before the rounds are emptied; createGames searches this set for a game
            // between the same two entries before it creates one.
            var existingGames = group.getGames();
            /* recreate rounds */
            roundList.forEach(g -> {
                g.setNextRound(null);
                g.getGameList().clear();
            });
            roundList.clear();
            // createGames refills the entries' game lists, so a reused game is not counted twice.
            entryList.forEach(ge -> ge.getGames().clear());
            // Chained with the rounds holding finished games first, so gameFinished starts the
            // others in turn.
            generateRounds(group, existingGames, new StartedRoundComparator());

            /* start rounds in which some games are finished */
            for(int i = 0; i < roundList.size(); i++) {
                var round = roundList.get(i);
                // Rounds that already contain a finished game are started, so their results stay
                // in a started round after reordering, and so is a round after a finished round,
                // which no gameFinished will start.
                if(round.getGames().stream().anyMatch(Game::isFinished) || (i > 0 && roundList.get(i - 1).isFinished()))
                    round.start();
            }

            /* start first round */
            roundList.getFirst().start();
        }
        log.info("Added entry {} to group {}", entry.getId(), group.getId());
    }

    /**
     * Removes children one level down: a module's groups, a group's rounds and a round's games;
     * forClass lists the same three types.
     */
    @Override
    public void beforeRemove(ModelObject object) {
        if(object instanceof GroupModule groupSystem) {
            groupSystem.getGroupList().forEach(ModelObject::remove);
        }
        if(object instanceof Group group) {
            group.getRoundList().forEach(ModelObject::remove);
        }
        if(object instanceof GroupRound groupRound) {
            groupRound.getGameList().forEach(ModelObject::remove);
        }
    }

    @HostCallOnly
    @Override
    public GroupModule create() {
        return cache.create(GroupModule.class);
    }

    /**
     * Reads the index list as consecutive host/guest pairs of positions in the sorted entry list.
     * A pair naming a position at or past the entry count is dropped, which gives one player a
     * rest when an odd group uses an even schedule: with five entries, indices 0,4,1,3,2,5 yield
     * games 0–4 and 1–3 while entry 2 sits out.
     */
    private Set<Game> createGames(Group group, Set<Game> existingGames, int... playerIndex) {
        var entryList = group.getEntryList();
        var games = new HashSet<Game>();
        for(int i = 0; i < playerIndex.length; i+=2) {
            if(playerIndex[i] < entryList.size() && playerIndex[i + 1] < entryList.size()) {
                var host = entryList.get(playerIndex[i]);
                var guest = entryList.get(playerIndex[i + 1]);
                var existing = Optional.<Game>empty();

                // A reused game matches on both entries in either order, so its host and guest may
                // differ from this pair; with a null set, as from start, every game is new.
                if(existingGames != null)  //try to recycle an existing game
                    existing = existingGames.stream().filter(existingGame -> existingGame.contains(host.getEntry()) && existingGame.contains(guest.getEntry())).findAny();

                var game = existing.orElseGet(() -> gameService.createGame(group.getModule(), host.getEntry(), guest.getEntry(), "Gruppe " + group.getNr() ));
                games.add(game);
                host.add(game);
                guest.add(game);
            }
        }
        return games;
    }

    /**
     * Appends groupCnt new groups numbered 1 to groupCnt and returns a read-only view of the
     * module's whole group list; a count of zero or less adds nothing.
     */
    @HostCallOnly
    public List<Group> createGroups(GroupModule module, int groupCnt) {
        for(int i = 0; i < groupCnt; i++) {
            var group = cache.create(Group.class);
            group.setNr(i + 1);
            group.setModule(module);
            module.getGroupList().add(group);
        }
        return module.getGroups();
    }

    /**
     * A read-only request always gets the plain view; otherwise a phase still in DRAWN state gets
     * the pane for correcting the draw, and any later state gets the full working pane.
     */
    @Override
    public Node createNode(GroupModule module, boolean readOnly) {
        if(readOnly) {
            return new GroupModuleView(module);
        } else if(module.getPhase().getState().equals(PhaseState.DRAWN)) {
            return new GroupsCorrectionPane(module, cache);
        } else {
            return new GroupModulePane(module, lateRegistrationDialog, printerService, gameDialog, systemService);
        }
    }

    private GroupRound createRound(Group group, Set<Game> existingGames, int... playerIndex) {
        var games = createGames(group, existingGames, playerIndex);
        var round = cache.create(GroupRound.class);
        round.getGameList().setAll(games);
        return round;
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        return clazz.equals(GroupModule.class) || clazz.equals(Group.class) || clazz.equals(GroupRound.class);
    }

    /**
     * Starts the next round only when the finished game was the last open one in its round, then
     * renumbers the group's placings; getRound throws IllegalArgumentException for a game that is
     * in no round of this module.
     */
    @HostCall
    @Override
    public void gameFinished(GroupModule module, Game game) {
        if (module == null)
            return;

        var round = module.getRound(game);
        if(round.getGameList().stream().allMatch(Game::isFinished) && round.getNextRound() != null)
            round.getNextRound().start();

        updateResults(game, module);
        log.info("Game {} finished in group module {}", game.getId(), module.getId());
    }

    /**
     * Only placings are recomputed here; no round is started.
     */
    @Override
    public void gameResultChanged(GroupModule module, Game game, GameResult oldResult, GameResult newResult) {
        updateResults(game, module);
        log.info("Result of game {} changed in group module {}", game.getId(), module.getId());
    }

    /**
     * Builds the group's rounds, orders them with the given comparator and links each round to the
     * next, leaving the last round's nextRound as it is; the entry list itself is reordered in
     * place.
     */
    private void generateRounds(Group group, Set<Game> existingGames, Comparator<GroupRound> order) {
        var entryList = group.getEntryList();
        var roundList = group.getRoundList();

        entryList.sort(Comparator.comparing(GroupEntry::getEntry, Entry.QTTR_COMPARATOR));  //sort first so that for the same players always the same rounds are generated

        // Fixed tables cover two to eight entries, and in each table every entry meets every other
        // exactly once. Five or seven entries reuse the six- or eight-player table with the
        // missing index dropped, so seven entries get seven rounds of three games. Other sizes
        // take the generated schedule.
        switch (entryList.size()) {
            case 2 -> {
                roundList.add(createRound(group, existingGames, 0, 1));
            }
            case 3 -> {
                roundList.add(createRound(group, existingGames, 0, 2));
                roundList.add(createRound(group, existingGames, 1, 2));
                roundList.add(createRound(group, existingGames, 0, 1));
            }
            case 4 -> {
                roundList.add(createRound(group, existingGames, 0, 2, 1, 3));
                roundList.add(createRound(group, existingGames, 0, 3, 1, 2));
                roundList.add(createRound(group, existingGames, 0, 1, 2, 3));
            }
            case 5, 6 -> {
                roundList.add(createRound(group, existingGames, 0, 4, 1, 3, 2, 5));
                roundList.add(createRound(group, existingGames, 0, 5, 1, 4, 2, 3));
                roundList.add(createRound(group, existingGames, 0, 3, 1, 2, 4, 5));
                roundList.add(createRound(group, existingGames, 0, 2, 1, 5, 3, 4));
                roundList.add(createRound(group, existingGames, 0, 1, 2, 4, 3, 5));
            }
            case 7, 8 -> {
                roundList.add(createRound(group, existingGames, 0, 7, 1, 6, 2, 5, 3, 4));
                roundList.add(createRound(group, existingGames, 0, 6, 1, 5, 2, 4, 3, 7));
                roundList.add(createRound(group, existingGames, 0, 5, 1, 4, 2, 7, 3, 6));
                roundList.add(createRound(group, existingGames, 0, 4, 1, 7, 2, 6, 3, 5));
                roundList.add(createRound(group, existingGames, 0, 3, 1, 2, 4, 7, 5, 6));
                roundList.add(createRound(group, existingGames, 0, 2, 1, 3, 4, 6, 5, 7));
                roundList.add(createRound(group, existingGames, 0, 1, 2, 3, 4, 5, 6, 7));
            }
            default -> generateRoundsForBigGroup(group, existingGames);
        }
        // Sorting comes before linking, so nextRound follows the comparator's order, not the table
        // order.
        roundList.sort(order);
        for(int i = 0; i < roundList.size() - 1; i++)
            roundList.get(i).setNextRound(roundList.get(i + 1));
    }

    /**
     * Circle-method round robin: positions are split into a top row 0..n/2-1 and a reversed bottom
     * row, column j pairs top[j] with bottom[j], and between rounds every position but 0 rotates
     * one step, which gives n-1 rounds in which each pair meets once.
     */
    private void generateRoundsForBigGroup(Group group, Set<Game> existingGames) {
        var entryList = group.getEntryList();
        var roundList = group.getRoundList();

        // An odd count adds one index past the last entry, so nine entries give ten positions and
        // nine rounds; whoever is paired with index 9 rests that round, because createGames drops
        // the pair.
        int playerSize = entryList.size() % 2 == 0 ? entryList.size() : entryList.size() + 1;  //make it even so that the algorithm can generate games for all players
        int roundSize = playerSize - 1;
        int[] playerTopPosition = new int[playerSize / 2];
        int[] playerBottomPosition = new int[playerSize / 2];

        Arrays.setAll(playerTopPosition, c -> c);
        Arrays.setAll(playerBottomPosition, c -> playerSize - 1 - c);

        for(int i = 0; i < roundSize; i++) {
            int[] playerIndex = new int[playerSize];

            //generate entries pairs for games
            int c = 0;
            int top, bottom;
            for(int j = 0; j < playerSize / 2; j++) {
                top = playerTopPosition[j];
                bottom = playerBottomPosition[j];
                if(top < bottom) {
                    playerIndex[c++] = top;
                    playerIndex[c++] = bottom;
                } else {
                    playerIndex[c++] = bottom;
                    playerIndex[c++] = top;
                }
            }
            roundList.add(createRound(group, existingGames, playerIndex));
            //rearrange players (pos 0 stays where is)
            var oldPT = Arrays.copyOf(playerTopPosition, playerSize / 2);
            var oldPB = Arrays.copyOf(playerBottomPosition, playerSize / 2);
            System.arraycopy(oldPT, 0, playerTopPosition, 1, playerTopPosition.length - 1);
            System.arraycopy(oldPB, 1, playerBottomPosition, 0, playerBottomPosition.length - 1);
            playerTopPosition[1] = oldPB[0];
            playerBottomPosition[playerBottomPosition.length - 1] = oldPT[oldPT.length - 1];
        }
    }

    @Override
    public Integer getPlace(GroupModule module, Entry entry) {
        var groupEntry = module.getGroupEntry(entry);
        int place = groupEntry.getPlace();
        return place + ((place - 1) * (module.getGroupList().size() - 1));
    }

    @Override
    public boolean isForClass(Class<? extends Module> clazz) {
        return clazz.equals(GroupModule.class);
    }

    /**
     * Needs at least one group. It builds every group's rounds from scratch without reusing games
     * and starts each group's first round, then saves everything once and announces the new games.
     */
    @Override
    @HostCall
    public void start(GroupModule module) throws CompetitionException {
        if(module.getGroupList().isEmpty())
            throw new InvalidModuleException();

        for(var group : module.getGroupList()) {
            generateRounds(group, null, new RoundClubComparator());
            group.getRoundList().getFirst().start();  //start first round
        }

        cache.saveAll();
        cache.gamesChanged();
        log.info("Started group module {}", module.getId());
    }

    /**
     * Reverts start: it clears each entry's results, removes every game and round from the model
     * and empties the round lists, so start can generate them again; the groups and their entries
     * stay.
     */
    @Override
    @HostCall
    public void undoStart(GroupModule module) {
        for(var group : module.getGroupList()) {
            group.getEntryList().forEach(GroupEntry::clearResults);

            var rounds = group.getRoundList();
            for (var round : rounds) {
                round.getGameList().forEach(ModelObject::remove);
                round.getGameList().clear();
                round.remove();
            }
            rounds.clear();
        }
        cache.saveAll();
        cache.gamesChanged();
        log.info("Undone start of group module {}", module.getId());
    }

    /**
     * Recalculates each entry of the game's group, sorts a copy by the module's placing comparator
     * and numbers places from 1 in that order; List.sort is stable, so entries the comparator ties
     * keep their list order but still get distinct places.
     */
    private void updateResults(Game game, GroupModule module) {
        var group = module.getGroup(game);
        var groupEntries = new ArrayList<>(group.getEntries());
        groupEntries.forEach(GroupEntry::recalculate);
        groupEntries.sort(group.getModule().getPlacingType().getComparator());

        for (int i = 0; i < groupEntries.size(); i++) {
            groupEntries.get(i).setPlace(i + 1);
        }
    }

    public GroupModuleService(final Cache cache, final LateRegistrationDialog lateRegistrationDialog,
                              final PrinterService printerService, final GameDialog gameDialog,
                              final GameService gameService, final SystemService systemService) {
        this.cache = cache;
        this.lateRegistrationDialog = lateRegistrationDialog;
        this.printerService = printerService;
        this.gameDialog = gameDialog;
        this.gameService = gameService;
        this.systemService = systemService;
    }

}
