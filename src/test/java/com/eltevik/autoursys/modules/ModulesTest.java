/*
 * Drives the group, KO and swiss modules through draw, accept, start, play and undo, using the
 * CompetitionTestBase helpers to build drawn competitions from club entries. Games are finished as
 * the game dialog would finish them: set RUNNING, then passed to finishGame with a result built
 * set by set until valid. The modules themselves advance rounds, fill follow-up phases and set
 * places. The assertions then read places, phase and competition states and game lists back from
 * the modules, the cache and CompetitionService.
 */
package com.eltevik.autoursys.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.CompetitionState;
import com.eltevik.autoursys.competition.CompetitionTestBase;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.competition.templates.GtkTemplate;
import com.eltevik.autoursys.competition.templates.KoTemplate;
import com.eltevik.autoursys.competition.templates.MLBracketTemplate;
import com.eltevik.autoursys.competition.templates.QualificationTemplate;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupSizeType;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.connectors.start.switz.SwitzConnector;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.modules.group.pdf.GroupTablePDF;
import com.eltevik.autoursys.modules.group.view.LateRegistrationDialog;
import com.eltevik.autoursys.modules.ko.AddToKODialog;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.modules.switz.Round;
import com.eltevik.autoursys.modules.switz.SwitzModule;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.view.messages.MessageService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;

class ModulesTest extends CompetitionTestBase {

	/**
	 * Runs accept, then start, in one FX call, giving the tests a phase whose games exist.
	 */
	private static void acceptAndStart(Phase phase) throws Exception {
		onFx(() -> { bean(PhaseService.class).accept(phase); bean(PhaseService.class).start(phase); return null; });
	}

	/** The winner takes three sets after the loser's sets. */
	private static GameResult result(Game game, Entry winner, int loserSets) throws Exception {
		// The winner is compared by reference, so host is true only when the winner object is the
		// game's host.
		boolean host = game.getHost() == winner;
		GameResult result = bean(GameService.class).createGameResult(game);
		// Points are given host first. With the host winning, each lost set is 5:11 and each won
		// set 11:5, mirrored when the guest wins. The loser's sets are added first so the won sets
		// cannot make the result valid before the loser's sets are in. Won sets are then added
		// until isValid accepts the result.
		for (int i = 0; i < loserSets; i++) {
			result.addSet(host ? 5 : 11, host ? 11 : 5);
		}
		while (!result.isValid()) {
			result.addSet(host ? 11 : 5, host ? 5 : 11);
		}
		return result;
	}

	/** Finishes the game as the game dialog does once the game caller has it running. */
	private static void play(Game game, Entry winner, int loserSets) throws Exception {
		onFx(() -> {
			// The game is set RUNNING before finishGame, taking the place of the game caller.
			game.changeState(GameState.RUNNING);
			bean(GameService.class).finishGame(game, result(game, winner, loserSets));
			return null;
		});
	}

	/** Plays the waiting games until none waits, the higher QTTR winning. */
	private static void playOut(Module module) throws Exception {
		List<Game> waiting;
		// The waiting list is read again after each pass, because finished games let the modules
		// release next-round games. Paused games do not count as waiting, which lets the
		// paused-final test stop short of the final.
		while (!(waiting = module.getGames().stream().filter(Game::isWaiting).toList()).isEmpty()) {
			for (Game game : waiting) {
				play(game, stronger(game), 0);
			}
		}
	}

	private static Entry stronger(Game game) {
		// On equal QTTR the guest counts as the stronger entry.
		return game.getHost().getQttr() > game.getGuest().getQttr() ? game.getHost() : game.getGuest();
	}

	private static Integer place(Competition competition, Entry entry) {
		// Null means the entry has no place yet, as asserted while a competition is still running.
		return bean(CompetitionService.class).getPlace(competition, entry);
	}

	/** The places of the competition's entries in entry list order. */
	private static List<Integer> places(Competition competition) {
		return competition.getEntryList().getEntries().stream().map(entry -> place(competition, entry)).toList();
	}

	/** C9: accept fills free KO slots with byes, start lets bye opponents advance and creates the real games only. */
	@Test
	void koAcceptWithByesAndStart() throws Exception {
		Competition competition = competition(KoTemplate.class, clubs(5));
		Phase phase = drawn(competition);
		KoModule module = (KoModule) phase.getModule();
		acceptAndStart(phase);
		List<KoNode> firstRound = module.getFirstRound().getNodes();
		// Five entries in eight slots leave three byes. Each bye is paired with a real entry, and
		// no node holds two byes.
		assertEquals(3, firstRound.stream().filter(n -> n.getTop() instanceof ByeEntry || n.getBottom() instanceof ByeEntry).count());
		assertTrue(firstRound.stream().noneMatch(n -> n.getTop() instanceof ByeEntry && n.getBottom() instanceof ByeEntry));
		for (KoNode node : firstRound) {
			boolean bye = node.getTop() instanceof ByeEntry || node.getBottom() instanceof ByeEntry;
			// Only nodes with two real entries get a game. A bye's opponent already stands in the
			// next round.
			assertEquals(!bye, node.getGame() != null);
			if (bye) {
				Entry advanced = node.getTop() instanceof ByeEntry ? node.getBottom() : node.getTop();
				assertTrue(module.getFirstRound().getNext().contains(advanced));
			}
		}

		// Undoing the start must drop every game, empty the next-round nodes that the byes had
		// filled, and leave the phase ACCEPTED.
		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		assertTrue(module.getFirstRound().getNext().getNodes().stream().allMatch(KoNode::isEmpty));
		assertEquals(PhaseState.ACCEPTED, phase.getState());
	}

	/** How far the group page's round tables reach below its cross table (landscape A4 as GroupPDFModule). */
	private static float roundsDepth(Group group) throws Exception {
		// build returns the height at which the table ends, and PDF y grows upward. The end
		// without rounds minus the end with rounds is therefore a positive depth. Each build gets
		// a fresh page so they start at the same height.
		PDFContext context = new PDFContext(new PDDocument(), true);
		// Width and height of A4 are swapped for a landscape page.
		context.addPage(new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth())));
		float crossTable = new GroupTablePDF(context).group(group).build();
		context.addPage(new PDPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth())));
		return crossTable - new GroupTablePDF(context).group(group).withRounds(true).build();
	}

	/** C9: a started group plays every pair once, each entry at most once per round, only round one waits; D5: its page ends below the round tables. */
	@Test
	void groupRoundRobin() throws Exception {
		// Indexed by group size from 2 to 10, so indexes 0 and 1 stay unused.
		float[] depth = new float[11];
		for (int size = 2; size <= 10; size++) {
			Competition competition = competition(QualificationTemplate.class, clubs(size));
			((GroupConnector) competition.getStartPhase().getConnector()).setGroupSize(size);
			Phase phase = drawn(competition);
			acceptAndStart(phase);
			Group group = ((GroupModule) phase.getModule()).getGroups().getFirst();
			Set<Set<Entry>> pairs = new HashSet<>();
			for (GroupRound round : group.getRounds()) {
				Set<Entry> playing = new HashSet<>();
				for (Game game : round.getGames()) {
					// Set.add returns false on a second add, so an entry appearing twice in one
					// round fails here.
					assertTrue(playing.add(game.getHost()) && playing.add(game.getGuest()), "size " + size);
					pairs.add(Set.of(game.getHost(), game.getGuest()));
					// Right after the start, only the first round's games are WAITING. Later
					// rounds' games already exist in another state.
					assertEquals(round == group.getRounds().getFirst(), game.getState() == GameState.WAITING);
				}
			}
			// Every pair must be played exactly once, e.g. size 6 gives 6·5/2 = 15 distinct pairs.
			assertEquals(size * (size - 1) / 2, pairs.size(), "size " + size);
			assertEquals(pairs.size(), group.getGameSize(), "size " + size);
			depth[size] = roundsDepth(group);
		}
		// 3 round tables of two games fill one row, 5 take a second row of the same height
		assertTrue(0 < depth[4] && depth[4] < depth[5] - 20, depth[4] + " " + depth[5]);
	}

	/** C8, C9: a group of one cannot be accepted; undo start / accept / draw step back and drop games and groups. */
	@Test
	void groupAcceptAndUndoSteps() throws Exception {
		Competition single = competition(QualificationTemplate.class, clubs(2));
		GroupConnector connector = (GroupConnector) single.getStartPhase().getConnector();
		// The connector is set to fixed size 2 with no seeding on the FX thread before drawing, so
		// the draw uses these settings.
		onFx(() -> { connector.setSizeType(GroupSizeType.FIX_SIZE); connector.setGroupSize(2); connector.getSeed().setType(SeedType.NONE); return null; });
		Phase singles = drawn(single);
		// Accept is expected to fail with DrawException, compared by the class of the failure.
		assertEquals(DrawException.class, failure(() -> { bean(PhaseService.class).accept(singles); return null; }));

		Phase phase = drawn(competition(QualificationTemplate.class, clubs(6)));
		GroupModule module = (GroupModule) phase.getModule();
		acceptAndStart(phase);
		// The games are copied before the undo, because undoStart empties the module's own list
		// and the cache check below needs them.
		List<Game> games = List.copyOf(module.getGames());
		// Six entries are expected to give 15 games.
		assertEquals(15, games.size());
		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		// The dropped games must also be gone from the cache, not only from the module.
		assertTrue(games.stream().noneMatch(bean(Cache.class).getGames()::contains));
		// Undo accept and undo draw step back in reverse order of the forward steps, ending in
		// WAITING with no groups.
		onFx(() -> { bean(PhaseService.class).undoAccept(phase); bean(PhaseService.class).undoDraw(phase); return null; });
		assertEquals(PhaseState.WAITING, phase.getState());
		assertTrue(module.getGroups().isEmpty());
	}

	/** C9: swiss round one pairs every entry once, the odd one out sits out; undo start drops the games. */
	@Test
	void swissStart() throws Exception {
		Competition competition = competition(EmptyTemplate.class, clubs(5));
		Phase phase = swiss(competition);
		drawn(competition);
		acceptAndStart(phase);
		SwitzModule module = (SwitzModule) phase.getModule();
		List<Game> games = List.copyOf(module.getCurrentRound().getGames());
		// Five entries give two games over four distinct entries, so one entry sits out round one.
		assertEquals(2, games.size());
		assertEquals(4, games.stream().flatMap(g -> Stream.of(g.getHost(), g.getGuest())).distinct().count());
		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		assertFalse(bean(Cache.class).getGames().contains(games.getFirst()));
	}

	/**
	 * C10, C15: groups of three with one win each rank on sets, then on their game (2 beats 0 3:0, 0 beats 1 3:1,
	 * 1 beats 2 3:2); the done group phase draws its first two into the KO, whose end finishes the competition.
	 */
	@Test
	void groupAndKoPlayedToTheEnd() throws Exception {
		Competition competition = competition(GtkTemplate.class, clubs(6));
		Phase groupPhase = drawn(competition);
		acceptAndStart(groupPhase);
		// winner[h][g] is the index of the winner when entry h hosts entry g, and loserSets[h][g]
		// is the number of sets the loser takes. Both matrices are symmetric, so either seating
		// gives the same game. Traced: index 0 ends 3:4 in sets, index 1 ends 4:5 and index 2 ends
		// 5:3. Index 2 is first; 0 and 1 are tied at -1, and 0 beat 1, giving places 2, 3, 1.
		int[][] winner = {{0, 0, 2}, {0, 1, 1}, {2, 1, 2}};
		int[][] loserSets = {{0, 1, 0}, {1, 0, 2}, {0, 2, 0}};
		List<Group> groups = ((GroupModule) groupPhase.getModule()).getGroups();
		for (Group group : groups) {
			List<Entry> entries = group.getEntries().stream().map(GroupEntry::getEntry).toList();
			for (GroupRound round : group.getRounds()) {
				for (Game game : round.getGames()) {
					// Every game is already waiting when reached, because playing a round in full
					// releases the next round before the loop comes to it.
					assertTrue(game.isWaiting());
					int host = entries.indexOf(game.getHost()), guest = entries.indexOf(game.getGuest());
					play(game, entries.get(winner[host][guest]), loserSets[host][guest]);
				}
			}
			// Places are read in the group's entry order.
			assertEquals(List.of(2, 3, 1), group.getEntries().stream().map(GroupEntry::getPlace).toList());
		}
		// Finishing the last group game closes the group phase and draws its first child. The KO
		// entries must equal each group's first two result entries, compared as sets.
		assertEquals(PhaseState.DONE, groupPhase.getState());
		Phase koPhase = groupPhase.getChildren().getFirst();
		assertEquals(PhaseState.DRAWN, koPhase.getState());
		assertEquals(groups.stream().flatMap(g -> g.getResultEntries().subList(0, 2).stream()).collect(Collectors.toSet()),
				Set.copyOf(koPhase.getModule().getEntries()));

		assertEquals(CompetitionState.STARTED, competition.getState());
		// The first entry has no place yet while the KO is unplayed.
		assertNull(place(competition, competition.getEntryList().getEntries().getFirst()));
		acceptAndStart(koPhase);
		playOut(koPhase.getModule());
		assertEquals(CompetitionState.FINISHED, competition.getState());
		assertEquals(1.0, competition.getProgress());
		// the seeds 0 and 1 came second in their groups and meet in the final, the group winners lose the semi-finals
		assertEquals(List.of(1, 2, 3, 3, 5, 5), places(competition).stream().sorted().toList());
		// In entry list order, the first two entries take places 1 and 2.
		assertEquals(List.of(1, 2), places(competition).subList(0, 2));

		// five groups of 4, 4, 4, 3 and 3: their places 3 and 4 fill the consolation bracket of 8, each in a slot of its own
		Competition five = competition(MLBracketTemplate.class, clubs(18));
		GroupConnector fiveGroups = (GroupConnector) five.getStartPhase().getConnector();
		// Fixed size is set with group size 5 on the FX thread before drawing.
		onFx(() -> { fiveGroups.setSizeType(GroupSizeType.FIX_SIZE); fiveGroups.setGroupSize(5); return null; });
		Phase fivePhase = drawn(five);
		acceptAndStart(fivePhase);
		playOut(fivePhase.getModule());
		KoModule consolation = (KoModule) fivePhase.getChildren().get(1).getModule();
		// A repeated entry, or more than one empty slot, would lower the distinct count of slots 0
		// to 7 below eight.
		assertEquals(8, IntStream.range(0, 8).mapToObj(consolation::getEntry).distinct().count());
	}

	/** C11: byes advance, a paused round creates its game paused, the final's result can be corrected and turns the places. */
	@Test
	void koPlayedWithByesAndCorrectedFinal() throws Exception {
		Competition competition = competition(KoTemplate.class, clubs(5));
		Phase phase = drawn(competition);
		KoModule module = (KoModule) phase.getModule();
		KoRound last = module.getRounds().getLast();
		// The last round is paused before accept and start, so its game is created PAUSED and the
		// first playOut stops before it.
		onFx(() -> { bean(KoModuleService.class).setPause(last, true); return null; });
		acceptAndStart(phase);
		playOut(module);
		Game end = last.getNodes().getFirst().getGame();
		assertEquals(GameState.PAUSED, end.getState());
		onFx(() -> { bean(KoModuleService.class).setPause(last, false); return null; });
		playOut(module);
		// Four games are finished: with three byes the first round has one real game, then two
		// semi-finals and the final.
		assertEquals(4, module.getFinishedGameSize());
		assertEquals(CompetitionState.FINISHED, competition.getState());
		Entry winner = end.getWinner(), loser = end.getHost() == winner ? end.getGuest() : end.getHost();
		assertEquals(List.of(1, 2), List.of(place(competition, winner), place(competition, loser)));

		// Reversing the final's result is expected to mark the game CHANGED and swap places 1 and
		// 2.
		onFx(() -> { bean(GameService.class).changeGameResult(end, result(end, loser, 0)); return null; });
		assertEquals(GameState.CHANGED, end.getState());
		assertEquals(List.of(2, 1), List.of(place(competition, winner), place(competition, loser)));
	}

	/** C12: swiss rounds pair winners with winners and no pair twice; undo start drops the statistics, the restart plays to the end. */
	@Test
	void swissRoundsUntilFinished() throws Exception {
		// Four entries over three rounds can play each of the 4·3/2 = 6 pairs once.
		Competition competition = competition(EmptyTemplate.class, clubs(4));
		Phase phase = swiss(competition);
		((SwitzConnector) phase.getConnector()).setRounds(3);
		drawn(competition);
		acceptAndStart(phase);
		SwitzModule module = (SwitzModule) phase.getModule();
		for (Game game : module.getCurrentRound().getGames()) {
			// Round one is played with every host winning, only to be undone.
			play(game, game.getHost(), 0);
		}
		// Undo start followed by start again must reset the swiss statistics from the played round
		// to zero.
		onFx(() -> { bean(PhaseService.class).undoStart(phase); bean(PhaseService.class).start(phase); return null; });
		assertTrue(module.getSwitzEntries().stream().allMatch(e -> e.getGamesWon() + e.getSetsWon() + e.getPointsWon() == 0));

		List<Round> rounds = module.getRounds();
		Set<Set<Entry>> pairs = new HashSet<>();
		for (Round round : rounds) {
			// The round being checked must be the module's current round when the loop reaches it.
			assertEquals(round, module.getCurrentRound());
			for (Game game : round.getGames()) {
				assertTrue(pairs.add(Set.of(game.getHost(), game.getGuest())));
				// the winners of round one meet in round two
				if (round == rounds.get(1)) {
					assertEquals(module.getSwitzEntry(game.getHost()).getGamesWon(), module.getSwitzEntry(game.getGuest()).getGamesWon());
				}
			}
			// A snapshot is iterated, so changes to the round's own list during play cannot
			// disturb the loop.
			for (Game game : List.copyOf(round.getGames())) {
				play(game, stronger(game), 0);
			}
		}
		assertEquals(6, pairs.size());
		assertEquals(CompetitionState.FINISHED, competition.getState());
		// With the stronger entry always winning, places come out 1 to 4 in entry list order.
		assertEquals(List.of(1, 2, 3, 4), places(competition));
	}

	/** Opens the dialog, picks the player (and slot) and saves. */
	@SuppressWarnings("unchecked")
	private static void register(Runnable show, Player player, String slot) throws Exception {
		onFx(() -> {
			bean(MessageService.class);
			show.run();
			// The dialog is found as a showing window whose scene holds the player list.
			Scene scene = Window.getWindows().stream().filter(Window::isShowing).map(Window::getScene)
					.filter(s -> s.lookup("#playerListView") != null).findFirst().orElseThrow();
			((ListView<Player>) scene.lookup("#playerListView")).getSelectionModel().select(player);
			// The slot text is typed only when one is given. The KO test passes it 1-based.
			if (slot != null) {
				((TextField) scene.lookup("#indexField")).setText(slot);
			}
			((Button) scene.lookup("#saveBtn")).fire();
			return null;
		});
	}

	/** C13: a late entry joins a started group with its played game kept and the group played to its end, and takes a bye's slot in a started KO. */
	@Test
	void lateRegistration() throws Exception {
		Player late = onFx(() -> {
			Player player = bean(PlayerService.class).createPlayer("Nach", "Melder");
			bean(PlayerService.class).setData(player, "Nach", "Melder", "Verein", 1000);
			return player;
		});
		Phase groupPhase = drawn(competition(GtkTemplate.class, "Verein", null, null));
		acceptAndStart(groupPhase);
		Group group = ((GroupModule) groupPhase.getModule()).getGroups().getFirst();
		Game played = group.getRounds().getFirst().getGames().getFirst();
		// One game is finished before the late entry joins, and that game must survive the
		// registration.
		play(played, played.getHost(), 0);
		register(() -> bean(LateRegistrationDialog.class).show(group), late, null);
		assertTrue(group.getEntries().stream().anyMatch(e -> e.getEntry().contains(late)));
		// Six games equal 4·3/2, matching a group that now holds four entries.
		assertEquals(6, group.getGames().size());
		assertTrue(group.getGames().contains(played) && played.isFinished());
		Game next = group.getGames().stream().filter(Game::isWaiting).findFirst().orElseThrow();
		play(next, next.getHost(), 0);
		// Two wins in total: the game played before the registration and the one played after it.
		assertEquals(2, group.getEntries().stream().mapToInt(GroupEntry::getGamesWon).sum());
		// every round is started in turn: the group finishes and draws the KO
		playOut(groupPhase.getModule());
		assertTrue(group.getGames().stream().allMatch(Game::isFinished));
		assertEquals(PhaseState.DONE, groupPhase.getState());
		assertEquals(PhaseState.DRAWN, groupPhase.getChildren().getFirst().getState());

		Competition koCompetition = competition(KoTemplate.class, clubs(3));
		Phase koPhase = drawn(koCompetition);
		KoModule module = (KoModule) koPhase.getModule();
		acceptAndStart(koPhase);
		// Three entries in four slots leave one bye. bye ^ 1 is the slot sharing its node, e.g.
		// slot 2 pairs with slot 3, both in node 2 / 2 = 1.
		int bye = IntStream.range(0, 4).filter(i -> module.getEntry(i) instanceof ByeEntry).findFirst().orElseThrow();
		Entry advanced = module.getEntry(bye ^ 1);
		register(() -> bean(AddToKODialog.class).show(module), late, "" + (bye + 1));
		KoNode node = module.getFirstRound().getNodes().get(bye / 2);
		// The late entry takes the bye's slot. The node gets a waiting game against the former
		// opponent, who is taken back out of the next round.
		assertTrue(node.getGame().contains(advanced) && module.getEntry(bye).contains(late));
		assertTrue(node.getGame().isWaiting());
		assertFalse(module.getFirstRound().getNext().contains(advanced));
	}
}
