package com.eltevik.autoursys.modules.ko;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.InvalidModuleException;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleServiceImpl;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.modules.ko.view.KoCorrectionPane;
import com.eltevik.autoursys.modules.ko.view.KoModulePane;
import com.eltevik.autoursys.modules.ko.view.KoModuleView;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;
import com.eltevik.autoursys.print.PrinterService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class KoModuleService implements ModuleServiceImpl<KoModule>, ObjectRemover {

    private final Cache cache;
    private final AddToKODialog addToKODialog;
    private final PrinterService printerService;
    private final GameDialog gameDialog;
    private final GameService gameService;
    private final SystemService systemService;

    /**
     * Adds first-round slot i to indexes when it is empty and, if clubs are respected, the
     * opponent slot does not hold an entry of the same club.
     */
    private static void addIfFree(KoModule module, Entry entry, boolean respectClubs, List<Integer> indexes, int i) {
        boolean free = module.getEntry(i) == null;
        // Index of the opposing slot in the same first-round game: even i pairs with i + 1, odd i
        // with i - 1, e.g. 4 -> 5 and 5 -> 4.
        int ivs = i + (i + 1) % 2 - i % 2;
        Entry vsEntry = module.getEntry(ivs);

        // A missing club on either side never counts as the same club.
        boolean sameClub = vsEntry != null && entry.getClub() != null && entry.getClub().equals(vsEntry.getClub());

        if (free && !(respectClubs && sameClub)) {
            indexes.add(i);
        }
    }

    @Override
    @HostCall
    public void accept(KoModule module) throws CompetitionException {
        //if entry slots are not set
        if (module.getEntrySize() <= 1)
            throw new DrawException("Ein KO-Feld muss mindestens zwei Spieler enthalten");
        if (module.getFirstRound() == null)
            throw new IllegalStateException();

        //setting free slots in first round to bye
        for (KoNode node : module.getFirstRound().getNodeList()) {
            if (node.getTop() == null)
                setTop(node, cache.create(ByeEntry.class));
            if (node.getBottom() == null)
                setBottom(node, cache.create(ByeEntry.class));
        }
        log.info("Accepted KO module {}", module.getId());
    }

    @Override
    public void beforeRemove(ModelObject object) {
        //if first round exists, remove it and therefore its following rounds and nodes
        if (object instanceof KoModule module && module.getFirstRound() != null)
            module.getFirstRound().remove();
        //also removing nodes in rounds and the following round
        if (object instanceof KoRound koRound) {
            koRound.getNodeList().forEach(ModelObject::remove);
            if (koRound.getNext() != null)
                koRound.getNext().remove();
        }
        //remove game of node
        if (object instanceof KoNode koNode && koNode.getGame() != null)
            koNode.getGame().remove();
    }

    //delete entries in rounds
    private void clearEntries(KoRound round) {
        //setting all slots to null
        for (KoNode node : round.getNodeList()) {
            setTop(node, null);
            setBottom(node, null);
        }
        //clearing entries in next round because free entries get calculated by start
        if (round.getNext() != null)
            clearEntries(round.getNext());
    }

    @HostCall
    public void clearEntries(KoModule module) {
        clearEntries(module.getFirstRound());
    }

    @Override
    @HostCallOnly
    public KoModule create() {
        return cache.create(KoModule.class);
    }

    @HostCall
    public void createEntrySlots(KoModule module, int size) {
        // The requested size is stored before validation, so a rejected size still stays on the
        // module.
        module.setEntrySize(size);
        if (size < 1)
            throw new IllegalArgumentException();

        int realSize;
        //calculating next power of 2 of entry size
        for (realSize = 2; realSize < size; realSize *= 2) ;

        setSize(module, realSize);
    }

    @Override
    public Node createNode(KoModule module, boolean readOnly) {
        if (readOnly)
            return new KoModuleView(module);

        else if (module.getPhase().getState().equals(PhaseState.DRAWN))
            return new KoCorrectionPane(module, this, cache, gameDialog);
        else
            return new KoModulePane(module, addToKODialog, printerService, this, cache, gameDialog, systemService);
    }

    /**
     * Builds size / 2 nodes for this round and links each consecutive pair of previous-round nodes
     * to one new node, the first as top feeder and the second as bottom. Recurses until a round
     * with a single node, the final.
     */
    private void createNodes(KoRound round, int size, KoModule module, KoRound prev) {
        //get nodes of previous round to link with new nodes
        List<KoNode> prevNodes = prev != null ? prev.getNodes() : null;


        //iterate over each game in the round
        for (int i = 0; i < size; i += 2) {
            KoNode node = cache.create(KoNode.class);
            node.setRound(round);
            node.setModule(module);
            round.getNodeList().add(node);

            //set previous nodes to point to this new node
            if (prev != null) {
                prevNodes.get(i).setNext(node, true);
                prevNodes.get(i + 1).setNext(node, false);
            }
        }

        //if there should be next rounds create them by calling this method recursively
        if (size > 2) {
            // An existing next round is reused, so calling again on the same rounds appends
            // further nodes to it.
            if (round.getNext() == null)
                round.setNext(cache.create(KoRound.class));
            createNodes(round.getNext(), size / 2, module, round);
        }
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        return clazz.equals(KoModule.class) || clazz.equals(KoRound.class) || clazz.equals(KoNode.class);
    }

    private void gameFinished(KoRound round, Game game) {
        //search nodes in this round
        for (KoNode node : round.getNodeList()) {
            //if node contains game put winner to next game and return
            if (game.equals(node.getGame())) {
                //last node
                if (node.getNext() == null) {
                    return;
                }

                Entry winner = node.getGame().getWinner();

                toNext(node, winner);
                return;
            }
        }
        //search in next round
        if (round.getNext() != null)
            gameFinished(round.getNext(), game);
    }

    @Override
    @HostCall
    public void gameFinished(KoModule module, Game game) {
        if (module == null)
            return;
        if (module.getFirstRound() == null)
            return;

        gameFinished(module.getFirstRound(), game);
        log.info("Finished game {} in KO module {}", game.getId(), module.getId());
    }

    private void gameResultChanged(KoRound round, Game game) {
        //search nodes in this round
        for (KoNode node : round.getNodeList()) {
            //if node contains game put winner to next game and return
            if (game.equals(node.getGame())) {
                //last node
                if (node.getNext() == null) {
                    return;
                }

                Entry winner = game.getWinner();

                toNext(node, winner);
                return;
            }
        }
        //search in next round
        if (round.getNext() != null)
            gameResultChanged(round.getNext(), game);
    }

    @Override
    @HostCall
    public void gameResultChanged(KoModule module, Game game, GameResult oldResult, GameResult newResult) {
        if (module.getFirstRound() == null)
            return;

        gameResultChanged(module.getFirstRound(), game);
        log.info("Result of game {} changed in KO module {}", game.getId(), module.getId());
    }

    public List<Integer> getFreeIndexes(KoModule module, Entry entry, boolean respectClubs) {
        List<Integer> indexes = new ArrayList<>();

        //first add only indexes not next to same club than entry
        //top slots (even indexes) first
        for (int i = 0; i < module.getFirstRound().getSize(); i += 2) {
            addIfFree(module, entry, respectClubs, indexes, i);
        }
        // Bottom slots are offered only when no top slot qualifies.
        if (indexes.isEmpty()) {
            for (int i = 1; i < module.getFirstRound().getSize(); i += 2) {
                addIfFree(module, entry, respectClubs, indexes, i);
            }
        }
        //if no index is free try again with adding all indexes with not check if club is same
        if (respectClubs && indexes.isEmpty())
            return getFreeIndexes(module, entry, false);

        return indexes;
    }

    @Override
    public Integer getPlace(KoModule module, Entry entry) {
        if (!module.contains(entry))
            throw new IllegalArgumentException();
        return getPlace(module.getFirstRound(), entry);

    }

    /**
     * A finished final gives 1 or 2. Otherwise an entry eliminated in a round of size n, counted
     * in slots, gets place n / 2 + 1, e.g. 3 for semi-final losers in a size-4 round. null means
     * not yet decided.
     */
    private Integer getPlace(KoRound round, Entry entry) {
        //last round
        if (round.getNext() == null) {
            Game game = round.getNodeList().getFirst().getGame();
            //if final game is finished
            if (game != null && game.isFinished())
                if (game.getWinner().equals(entry))
                    return 1;
                else
                    return 2;
            else
                return null;
        }

        //if next round contains entry search there
        if (round.getNext().contains(entry))
            return getPlace(round.getNext(), entry);
            //else check if round has a finished game with entry and return round size / 2 + 1 as place
        else {
            if (round.getGames().stream().anyMatch(game -> game.contains(entry) && game.isFinished()))
                return round.getSize() / 2 + 1;
            else
                return null;
        }
    }

    /**
     * Inverse of getSeedingIndexes: for size 4 the indexes [0,3,2,1] give the sequence [0,3,2,1]
     * of seed per slot.
     */
    public int[] getSeedSequence(KoModule module) {
        List<Integer> seedIndexes = getSeedingIndexes(module);
        //inverts the seeding indexes: slot index -> seed
        int[] seedSeq = new int[seedIndexes.size()];

        for (int i = 0; i < seedIndexes.size(); i++) {
            int index = seedIndexes.get(i);
            seedSeq[index] = i;
        }
        return seedSeq;
    }


    /**
     * Returns, for each seed, its first-round slot index. Assumes the first-round size is a power
     * of two; otherwise the result length is the next power of two.
     */
    public List<Integer> getSeedingIndexes(KoModule module) {
        int[] seeds = new int[]{0};
        int entrySize = module.getFirstRound().getSize();

        //doubling the bracket, each seed gets paired with its counterpart (size - 1 - seed)
        while (seeds.length < entrySize) {
            final int[] newSeeds = new int[seeds.length * 2];
            for (int i = 0; i < seeds.length; i++) {
                // Alternating which side the old seed keeps spreads the top seeds so they can meet
                // only in late rounds.
                boolean newDown = i % 2 == 0;
                int indexOld = i * 2 + (newDown ? 0 : 1);
                int indexNew = i * 2 + (newDown ? 1 : 0);

                newSeeds[indexOld] = seeds[i];
                newSeeds[indexNew] = newSeeds.length - 1 - seeds[i];
            }
            seeds = newSeeds;
        }

        Integer[] indexes = new Integer[seeds.length];

        //seed -> slot index
        for (int i = 0; i < seeds.length; i++) {
            indexes[seeds[i]] = i;

        }
        return new ArrayList<>(Arrays.asList(indexes));
    }

    @Override
    public boolean isForClass(Class<? extends Module> clazz) {
        return clazz.equals(KoModule.class);
    }

    /**
     * Does nothing until both slots are filled. A bye lets the other entry advance without a game,
     * except in the final, where a game is started instead.
     */
    private void process(KoNode node) {
        if (node.getTop() == null || node.getBottom() == null)
            return;

        //if top is bye bottom advances to next node
        if (node.getTop() instanceof ByeEntry && node.getNext() != null)
            toNext(node, node.getBottom());
            //if bottom is bye top advances to next node
        else if (node.getBottom() instanceof ByeEntry && node.getNext() != null)
            toNext(node, node.getTop());
            //else start game
        else {
            //game already exists
            if (node.getGame() != null)
                node.getGame().remove();
            startGame(node);
        }
        node.setProcessed(true);
    }

    /**
     * Drops the node's game, empties the slot this node fed in the next node, which may cascade
     * there, and processes the node again.
     */
    private void reprocess(KoNode node) {
        //removing old game
        Game oldGame = node.getGame();
        if (oldGame != null) {
            node.setGame(null);
            oldGame.remove();
        }

        //if a participant is missing the node is not processed
        if (!(node.getTop() != null && node.getBottom() != null))
            node.setProcessed(false);

        //clearing next node
        KoNode next = node.getNext();
        if (next != null) {
            if (node.isTopNode())
                setTop(next, null);
            else
                setBottom(next, null);
        }

        //if top and bottom exists process it again
        process(node);
    }

    private void setBottom(KoNode node, Entry entry) {
        Entry old = node.getBottom();
        node.setBottom(entry);
        //reprocess only if entry was new
        if (old != null && !old.equals(entry) && node.isProcessed())
            reprocess(node);
    }

    public Entry setEntry(KoModule module, Entry entry, int index) {
        if (module.getFirstRound() == null)
            throw new IllegalStateException();
        if (index >= module.getFirstRound().getSize() || index < 0)
            throw new IllegalArgumentException();

        //entry previously at this index
        Entry old = module.getEntry(index);

        //even is top, odd is bottom
        boolean top = index % 2 == 0;
        //getting node we look at
        KoNode node = module.getFirstRound().getNodes().get(index / 2);

        if (top)
            setTop(node, entry);
        else
            setBottom(node, entry);

        //if there is an old entry remove it
        if (old != null) {
            // The replaced entry is detached from the round and removed from the model.
            module.getFirstRound().getEntries().remove(old);
            old.remove();
        }

        return old;
    }

    @HostCall
    public void setPause(KoRound round, Boolean pause) {
        round.setPaused(pause);
        // Persists the change right away.
        cache.saveAll();
        log.info("Set ko round {} pause to {}", round.getId(), pause);
    }

    @HostCall
    public void setSize(KoModule module, int size) {
        module.setFirstRound(cache.create(KoRound.class));
        createNodes(module.getFirstRound(), size, module, null);
    }

    private void setTop(KoNode node, Entry entry) {
        Entry old = node.getTop();
        node.setTop(entry);
        //reprocess only if entry was new
        if (old != null && !old.equals(entry) && node.isProcessed())
            reprocess(node);
    }

    @Override
    @HostCall
    public void start(KoModule module) throws CompetitionException {
        if (module.getFirstRound().isEmpty())
            throw new InvalidModuleException();

        //process each node of the first round
        module.getFirstRound().getNodeList().forEach(this::process);
        log.info("Started KO module {}", module.getId());
    }

    private void startGame(KoNode node) {
        //creates game with top and bottom
        Game game = gameService.createGame(node.getModule(), node.getTop(), node.getBottom(), node.getRound().getInfo());
        // Games in a paused round are created paused; otherwise they wait to be played.
        if (node.getRound().isPaused())
            game.changeState(GameState.PAUSED);
        else
            game.changeState(GameState.WAITING);
        node.setGame(game);
    }

    /**
     * Requires a next node; callers check that before calling. Processing is skipped when the
     * entry already holds the slot, which stops repeated propagation.
     */
    private void toNext(KoNode node, Entry entry) {
        KoNode next = node.getNext();
        if (node.isTopNode()) {
            if (!entry.equals(next.getTop())) {
                setTop(next, entry);
                process(next);
            }
        } else {
            if (!entry.equals(next.getBottom())) {
                setBottom(next, entry);
                process(next);
            }
        }
    }

    @Override
    @HostCall
    public void undoStart(KoModule module) {
        undoStart(module.getFirstRound());
        log.info("Undone start of KO module {}", module.getId());
    }

    private void undoStart(KoRound round) {
        //first get all games
        Set<Game> toDelete = round.getNodeList().stream().map(KoNode::getGame).filter(Objects::nonNull).collect(Collectors.toSet());

        //then set all round games to null so no reference is against them
        round.getNodeList().forEach(node -> node.setGame(null));

        //then remove the games
        toDelete.forEach(Game::remove);

        //undo for the next rounds
        if (round.getNext() != null) {
            //entries in next round are calculated anyway so remove them
            clearEntries(round.getNext());
            undoStart(round.getNext());
        }
    }

    public KoModuleService(final Cache cache, final AddToKODialog addToKODialog,
                           final PrinterService printerService, final GameDialog gameDialog,
                           final GameService gameService, final SystemService systemService) {
        this.cache = cache;
        this.addToKODialog = addToKODialog;
        this.printerService = printerService;
        this.gameDialog = gameDialog;
        this.gameService = gameService;
        this.systemService = systemService;
    }
}
