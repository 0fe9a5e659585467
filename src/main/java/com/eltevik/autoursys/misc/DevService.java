/*
 * Developer helpers that start a local host on port 12345 and connect to it, generate random
 * players from CSV test data, build a complete test tournament and play out running games with
 * random scores. createTestFile chains the steps in order: tournament, tables, players, a cache
 * save, then three competitions whose phases get modules and connectors before players are
 * entered. The class keeps no state beyond its injected references, so all data flows through the
 * services and the cache. Only playGames is marked with HostCall.
 */
package com.eltevik.autoursys.misc;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.connectors.group.ko.GtkConnectorType;
import com.eltevik.autoursys.connectors.start.group.GroupConnectorType;
import com.eltevik.autoursys.connectors.start.ko.KoConnectorType;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryListService;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.exception.SetException;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.modules.group.GroupModuleType;
import com.eltevik.autoursys.modules.ko.KoModuleType;
import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.network.host.HostService;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.player.Sex;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableService;
import com.eltevik.autoursys.tournament.TournamentService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;

import javafx.scene.control.TextInputDialog;
import javafx.scene.paint.Color;
import javafx.util.Pair;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class DevService {

    /**
     * Read back after saving to get the generated players and to find the tables that hold a game.
     */
    private final Cache cache;
    private final GameService gameService;
    private final TableService tableService;
    private final PlayerService playerService;
    private final CompetitionService competitionService;
    private final PhaseService phaseService;
    private final SingleEntryListService singleEntryListService;
    private final DoubleEntryListService doubleEntryListService;
    private final TournamentService tournamentService;
    private final HostService hostService;
    private final ClientService clientService;
    /**
     * Fixed module, connector and template instances handed to the competition and phase services
     * to shape the three test competitions.
     */
    private final KoConnectorType koConnectorType;
    private final GroupConnectorType groupConnectorType;
    private final GtkConnectorType gtkConnectorType;
    private final KoModuleType koModuleType;
    private final GroupModuleType groupModuleType;
    private final EmptyTemplate emptyTemplate;

    /**
     * Uses the same hard-coded port that createHost starts on, on localhost. An IOException is
     * rethrown wrapped in a RuntimeException, so the info message only appears after a successful
     * connect.
     */
    public void connectToHost() {
        try {
            this.clientService.connectToServer("localhost", 12345, null);

            MessageService.showInfo("Connected", "Connected with host");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A failure to start is rethrown unchecked, and no message appears.
     */
    public void createHost() {
        try {
            this.hostService.start(12345);
            MessageService.showInfo("Host started", "Started host");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Cancelling the dialog leaves the Optional empty and creates nothing. Text that is not a
     * whole number makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public void createPlayers() throws IOException, URISyntaxException {
        final TextInputDialog dialog = new TextInputDialog();
        dialog.setHeaderText("Wie viele Spieler sollen erzeugt werden?");
        dialog.getEditor().setPromptText("Anzahl Spieler");
        final Optional<String> answer = dialog.showAndWait();
        if (answer.isPresent()) {
            final int cntPlayer = Integer.parseInt(answer.get());
            this.createPlayers(cntPlayer);
        }
    }

    /**
     * Loads all three test-data lists in full, then picks each field independently at random, so
     * names and clubs repeat. The seed is the current time, so runs differ. A count of zero or
     * less still reads the files but creates nobody, while an empty list makes nextInt throw as
     * soon as a player is requested.
     */
    private void createPlayers(int cnt) throws IOException, URISyntaxException {
        final List<Pair<String, Sex>> firstnames = new ArrayList<>();
        final List<String> lastnames = new ArrayList<>();
        final List<String> clubs = new ArrayList<>();

        // create random object
        final Random rnd = new Random(System.currentTimeMillis());

        // read firstnames
        try (final BufferedReader input = Files.newBufferedReader(Path.of(Objects.requireNonNull(DevService.class.getResource("/testdata/firstnames.csv")).toURI()))) {
            while (input.ready()) {
                // Each line must be name;SEX, where the second field is exactly a Sex constant
                // name; otherwise valueOf throws IllegalArgumentException, and a line without a
                // semicolon fails at data[1].
                final String[] data = input.readLine().split(";");
                firstnames.add(new Pair<>(data[0], Sex.valueOf(data[1])));
            }
        }

        // read lastnames
        try (final BufferedReader input = Files.newBufferedReader(Path.of(Objects.requireNonNull(DevService.class.getResource("/testdata/lastnames.csv")).toURI()))) {
            while (input.ready()) {
                final String data = input.readLine();
                lastnames.add(data);
            }
        }

        // read clubs
        try (final BufferedReader input = Files.newBufferedReader(Path.of(Objects.requireNonNull(DevService.class.getResource("/testdata/clubs.csv")).toURI()))) {
            while (input.ready()) {
                final String data = input.readLine();
                clubs.add(data);
            }
        }

        // generate players
        for (int i = 0; i < cnt; i++) {
            // The first name and its sex come from the same pair, so the two stay consistent for
            // each player.
            final Pair<String, Sex> firstname = firstnames.get(rnd.nextInt(firstnames.size()));
            final String lastname = lastnames.get(rnd.nextInt(lastnames.size()));
            final String club = clubs.get(rnd.nextInt(clubs.size()));
            final Player player = this.playerService.createPlayer(firstname.getKey(), lastname);
            player.setSex(firstname.getValue());
            // nextInt(1000) yields 0 to 999, so the value lies between 1000 and 1999; for example,
            // a draw of 437 gives 1437.
            player.setQttr(rnd.nextInt(1000) + 1000);
            player.setClub(club);
        }
    }

    /**
     * Order matters: players must be saved in the cache before the entry lists are filled, and
     * each competition's phases get their module and connector right after creation.
     */
    public void createTestFile() throws IOException, URISyntaxException, CompetitionException {
        // tournament
        this.tournamentService.create("Test Turnier", null);

        // tables
        for (int i = 0; i < 12; i++) {
            // Creates twelve tables named Tisch 1 to Tisch 12.
            this.tableService.create("Tisch " + (i + 1));
        }

        // players
        this.createPlayers(30);
        // Saved before the cache's player list is read below.
        this.cache.saveAll();

        // double ko
        Competition ko = this.competitionService.createCompetition("Doppel KO", Color.RED, EntryListType.DOUBLE, this.emptyTemplate);
        // Created with a DOUBLE entry list and the empty template; its start phase becomes a
        // knockout with the knockout start connector.
        Phase phase = ko.getStartPhase();
        this.phaseService.setModule(phase, this.koModuleType);
        this.phaseService.setConnector(phase, this.koConnectorType);

        // single group
        Competition group = this.competitionService.createCompetition("Einzel Gruppe", Color.GREEN, EntryListType.SINGLE, this.emptyTemplate);
        // Single-player entry list with one group phase.
        phase = group.getStartPhase();
        this.phaseService.setModule(phase, this.groupModuleType);
        this.phaseService.setConnector(phase, this.groupConnectorType);

        // single group-ko
        Competition groupToKo = this.competitionService.createCompetition("Einzel Gruppe/KO", Color.BLUE, EntryListType.SINGLE, this.emptyTemplate);
        // The group phase comes first; addPhase takes it and returns the following phase, which
        // gets the knockout module and the gtk connector type.
        phase = groupToKo.getStartPhase();
        this.phaseService.setModule(phase, this.groupModuleType);
        this.phaseService.setConnector(phase, this.groupConnectorType);
        phase = this.competitionService.addPhase(groupToKo, phase);
        this.phaseService.setModule(phase, this.koModuleType);
        this.phaseService.setConnector(phase, this.gtkConnectorType);

        // add players in entrylists
        List<Player> players = this.cache.getPlayers();
        // Entries per competition: ko gets players 0 to 7, group gets 0, 2, … 14, and groupToKo
        // gets 0, 3, … 21. The same players therefore appear in several competitions, and the
        // cache needs at least 22 players. The casts hold because each entry list was created with
        // the matching EntryListType.
        for (int i = 0; i < 8; i++) {
            this.doubleEntryListService.addPlayer((DoubleEntryList) ko.getEntryList(), players.get(i));
            this.singleEntryListService.addPlayer((SingleEntryList) group.getEntryList(), players.get(i * 2));
            this.singleEntryListService.addPlayer((SingleEntryList) groupToKo.getEntryList(), players.get(i * 3));
        }

        // draw doubles
        this.doubleEntryListService.drawDoubles((DoubleEntryList) ko.getEntryList());
    }

    /**
     * Works on a list of tables with a game taken before any game is finished, so tables changed
     * by finishGame are not revisited in this call. An exception from one game stops the loop and
     * leaves the later tables unplayed.
     */
    @HostCall
    public void playGames() throws SetException, CompetitionException, InvalidResultException, GameNotRunningException {
        final List<Table> tables = this.cache.getTables().stream().filter(table -> table.getGame() != null).toList();
        final Random rnd = new Random(System.currentTimeMillis());
        for (final Table table : tables) {
            final Game game = table.getGame();
            GameResult gr = this.gameService.createGameResult(game);

            // complete game result
            while (!gr.isValid()) {
                if (rnd.nextBoolean()) {
                    gr.addSet(11, rnd.nextInt(9));
                } else {
                    gr.addSet(rnd.nextInt(9), 11);
                }
            }

            this.gameService.finishGame(game, gr);
        }
    }

    /**
     * Only shows a fixed info message.
     */
    public void sandkasten() {
        MessageService.showInfo("Sandkasten called", "Beep beep boop");
    }

    @Lazy
    public DevService(final Cache cache, final GameService gameService, final TableService tableService, PlayerService playerService, final CompetitionService competitionService, final PhaseService phaseService, final SingleEntryListService singleEntryListService, DoubleEntryListService doubleEntryListService, final TournamentService tournamentService, final HostService hostService, final ClientService clientService, final KoConnectorType koConnectorType, final GroupConnectorType groupConnectorType, final GtkConnectorType gtkConnectorType, final KoModuleType koModuleType, final GroupModuleType groupModuleType, final EmptyTemplate emptyTemplate) {
        this.cache = cache;
        this.gameService = gameService;
        this.tableService = tableService;
        this.playerService = playerService;
        this.competitionService = competitionService;
        this.phaseService = phaseService;
        this.singleEntryListService = singleEntryListService;
        this.doubleEntryListService = doubleEntryListService;
        this.tournamentService = tournamentService;
        this.hostService = hostService;
        this.clientService = clientService;
        this.koConnectorType = koConnectorType;
        this.groupConnectorType = groupConnectorType;
        this.gtkConnectorType = gtkConnectorType;
        this.koModuleType = koModuleType;
        this.groupModuleType = groupModuleType;
        this.emptyTemplate = emptyTemplate;
    }
}
