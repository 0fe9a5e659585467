/*
 * Checks the developer helpers. The generated test tournament must have its tables, players,
 * competitions and entry counts, and its games must be callable onto tables and then finished by
 * playGames. createPlayers must make as many random players as are typed into its input dialog.
 * That dialog is answered from a second thread, because the createPlayers call on the FX thread
 * does not return until the dialog is answered.
 */
package com.eltevik.autoursys.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.tournament.TournamentService;

import java.util.List;
import java.util.Objects;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class DevServiceTest extends AppTestBase {

	@Test
	void testTournamentHasTablesPlayersAndThreeCompetitionsWhoseGamesArePlayed() throws Exception {
		Cache cache = bean(Cache.class);
		onFx(() -> { bean(DevService.class).createTestFile(); return null; });
		assertEquals(12, cache.getTables().size());
		assertEquals(30, cache.getPlayers().size());
		// Names are sorted before comparing, so the order in the cache does not matter.
		assertEquals(List.of("Doppel KO", "Einzel Gruppe", "Einzel Gruppe/KO"), cache.getCompetitions().stream().map(Competition::getName).sorted().toList());
		for (Competition competition : cache.getCompetitions()) {
			// Competitions whose name starts with Doppel are expected to have four entries, the
			// others eight.
			assertEquals(competition.getName().startsWith("Doppel") ? 4 : 8, competition.getEntryList().getEntries().size());
		}
		Competition ko = cache.getCompetitions().stream().filter(c -> c.getName().equals("Doppel KO")).findFirst().orElseThrow();
		GameCaller caller = bean(GameCaller.class);
		// The enabled flag is saved so the single startGames run can happen enabled and the caller
		// can then be returned to its previous state.
		boolean enabled = caller.isEnabled();
		PhaseService phases = bean(PhaseService.class);
		onFx(() -> {
			bean(CompetitionService.class).start(ko);
			phases.draw(ko.getStartPhase());
			phases.accept(ko.getStartPhase());
			phases.start(ko.getStartPhase());
			caller.setEnabled(true);
			caller.startGames();
			caller.setEnabled(enabled);
			return null;
		});
		// Collects the games the caller put on tables. At least one must be there, because
		// allMatch on an empty list would pass the finish check trivially.
		List<Game> onTables = cache.getTables().stream().map(Table::getGame).filter(Objects::nonNull).toList();
		assertFalse(onTables.isEmpty());
		onFx(() -> { bean(DevService.class).playGames(); return null; });
		assertTrue(onTables.stream().allMatch(Game::isFinished));
	}

	@Test
	void createsTheAskedNumberOfRandomPlayers() throws Exception {
		// The new tournament must start without players, since the count below expects exactly the
		// five created.
		onFx(() -> { bean(TournamentService.class).create("Spieler", ""); return null; });
		// Polls every 50 ms, up to 200 times (about ten seconds), for a window whose root is a
		// DialogPane. When found, it types 5 into the dialog's text field, presses OK and stops.
		Thread typing = new Thread(() -> {
			for (int i = 0; i < 200; i++) {
				try {
					Thread.sleep(50);
					if (onFx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
							.map(w -> (DialogPane) w.getScene().getRoot()).findFirst().map(pane -> {
								((TextField) pane.lookup(".text-field")).setText("5");
								((Button) pane.lookupButton(ButtonType.OK)).fire();
								return true;
							}).orElse(false))) {
						return;
					}
				} catch (Exception e) {
					// Any exception, such as an interrupt, just ends the helper thread.
					return;
				}
			}
		});
		// A daemon thread cannot keep the JVM alive if the dialog never appears.
		typing.setDaemon(true);
		typing.start();
		onFx(() -> { bean(DevService.class).createPlayers(); return null; });
		List<Player> players = bean(Cache.class).getPlayers();
		assertEquals(5, players.size());
		for (Player player : players) {
			// Each random player's QTTR must lie in [1000, 2000), with a non-blank club and a sex
			// set.
			assertTrue(player.getQttr() >= 1000 && player.getQttr() < 2000);
			assertFalse(player.getClub().isBlank());
			assertNotNull(player.getSex());
		}
	}
}
