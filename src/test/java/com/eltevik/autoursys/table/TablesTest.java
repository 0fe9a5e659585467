/*
 * Exercises table management on the FX thread against a generated test file: bulk creation and its
 * upper limit, choosing accepted competitions in the table dialog, and recalling a running game
 * from its table. The single test runs one sequence in which each step builds on the one before.
 * It starts a group competition, then draws, accepts and starts its phase, and assigns a game to a
 * table before recalling it.
 */
package com.eltevik.autoursys.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.misc.ConfigException;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.messages.MessageService;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class TablesTest extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	void createTablesAcceptCompetitionsAndRecallAGame() throws Exception {
		onFx(() -> {
			bean(MessageService.class);
			bean(DevService.class).createTestFile();
			TableService tables = bean(TableService.class);
			tables.createMultiple(3);
			// The test file already holds 12 tables, so the three new ones sit at indexes 12 to 14
			// and are named Tisch 1 to Tisch 3.
			assertEquals(List.of("Tisch 1", "Tisch 2", "Tisch 3"), tables.getAllTables().subList(12, 15).stream().map(Table::getName).toList());
			// Asking for 301 tables at once is rejected with ConfigException.
			assertThrows(ConfigException.class, () -> tables.createMultiple(301));

			Cache cache = bean(Cache.class);
			Competition group = cache.getCompetitions().stream().filter(c -> c.getName().equals("Einzel Gruppe")).findFirst().orElseThrow();
			Table table = tables.getAllTables().get(0);
			TableDialog dialog = bean(TableDialog.class);
			// The dialog is shown first for a newly created table and then for an existing one, so
			// it must switch content.
			dialog.show(tables.create("Mitte", 7, true, List.of()));
			dialog.show(table);
			// The dialog window is located by its competitions list.
			Parent root = Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(r -> r.lookup("#competitionsView") != null).findFirst().orElseThrow();
			assertNull(((TextField) root.lookup("#callNrField")).getText());
			ListView<AcceptedCompetitionItem> items = (ListView<AcceptedCompetitionItem>) root.lookup("#competitionsView");
			// Ticks only the item for the group competition, found by identity.
			items.getItems().stream().filter(i -> i.getCompetition() == group).findFirst().orElseThrow().setSelected(true);
			dialog.save();
			assertEquals(List.of(group), table.getAcceptedCompetitions());
			assertEquals("Einzel Gruppe", table.acceptedCompetitionDisplayProperty().get());
			dialog.show(table);
			// Reopened, the dialog marks exactly the one saved competition.
			assertEquals(1, items.getItems().stream().filter(AcceptedCompetitionItem::isSelected).count());

			// Start, draw, accept and start of the phase are called in this order before the
			// competition has games to assign.
			bean(CompetitionService.class).start(group);
			PhaseService phases = bean(PhaseService.class);
			phases.draw(group.getStartPhase());
			phases.accept(group.getStartPhase());
			phases.start(group.getStartPhase());
			Game game = group.getGames().get(0);
			tables.setGame(table, game);
			game.changeState(GameState.RUNNING);
			// The button is kept from the root found earlier. Later assertions read it after each
			// show call, so the dialog keeps using these same nodes.
			Button recall = (Button) root.lookup("#recallBtn");
			assertFalse(recall.isDisabled());
			// opened for a new table, the dialog offers no recall
			dialog.show();
			assertTrue(recall.isDisabled());
			dialog.show(table);
			// Recall frees the table, unlinks the game on both sides and pauses the game.
			recall.fire();
			assertNull(table.getGame());
			assertNull(game.getTable());
			assertEquals(TableState.FREE, table.getState());
			assertTrue(game.isPaused());
			// Cancel closes the dialog without saving.
			dialog.cancel();
			return null;
		});
	}
}
