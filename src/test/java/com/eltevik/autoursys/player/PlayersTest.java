/*
 * Drives player management through its dialogs, its table and the player service on the FX thread,
 * against a test file that is generated before each test. The first test adds a player in the
 * dialog, edits and cancels, filters the players table, and deletes players with and without
 * entries. The second plays a knock-out competition to its end, reads the places dialog and
 * renames a club across all of its members. Controls are found by fx id in whichever open window
 * holds them, filled in, and their default or cancel buttons fired, as a user would.
 */
package com.eltevik.autoursys.player;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.messages.MessageService;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PlayersTest extends AppTestBase {

	@BeforeEach
	void testTournament() throws Exception {
		onFx(() -> {
			// Requested first so that this bean exists before createTestFile runs.
			bean(MessageService.class);
			bean(DevService.class).createTestFile();
			return null;
		});
	}

	/**
	 * Returns the root of the first open window whose scene contains a node matching the selector,
	 * for example "#firstNameField". Throws NoSuchElementException if no window has one.
	 */
	private static Parent dialogRoot(String fxId) {
		return Window.getWindows().stream().map(w -> w.getScene().getRoot()).filter(r -> r.lookup(fxId) != null)
				.findFirst().orElseThrow();
	}

	@Test
	void playersFrameDialogAddEditAndRemoval() throws Exception {
		onFx(() -> {
			PlayerService players = bean(PlayerService.class);
			bean(PlayerDialog.class).show();
			Parent dialog = dialogRoot("#firstNameField");
			((TextField) dialog.lookup("#firstNameField")).setText("Hans");
			((TextField) dialog.lookup("#lastNameField")).setText("Neu");
			((TextField) dialog.lookup("#qttrField")).setText("1500");
			// Finds the default button among all nodes with the button style class and fires it,
			// which saves the new player.
			dialog.lookupAll(".button").stream().map(b -> (Button) b).filter(Button::isDefaultButton).findFirst().orElseThrow().fire();
			Player hans = players.getAllPlayers().stream().filter(p -> "Hans Neu".equals(p.getName())).findFirst().orElseThrow();
			assertEquals(1500, hans.getQttr());
			// No club was entered, so the saved player has none.
			assertNull(hans.getClub());
			// edited and closed unsaved, the dialog opened again for the same player shows the saved name
			bean(PlayerDialog.class).show(hans);
			((TextField) dialogRoot("#firstNameField").lookup("#firstNameField")).setText("Fritz");
			// Cancel discards the edited first name, which the next assertion confirms.
			dialogRoot("#firstNameField").lookupAll(".button").stream().map(b -> (Button) b).filter(Button::isCancelButton).findFirst().orElseThrow().fire();
			bean(PlayerDialog.class).show(hans);
			assertEquals("Hans", ((TextField) dialogRoot("#firstNameField").lookup("#firstNameField")).getText());

			// The players table sits inside the titled pane. The lower-case filter "hans neu" must
			// still match the player and leave exactly that one row.
			Node table = ((TitledPane) bean(PlayersFrame.class).getNode().lookup("#playersPane")).getContent();
			((TextField) table.lookup(".ptt-list-filter")).setText("hans neu");
			assertEquals(List.of(hans), ((TableView<?>) table.lookup(".table-view")).getItems());

			// The first player of the first entry in the first competition is entered, so deleting
			// that player is refused, while the new player without entries is removed.
			Player entered = bean(Cache.class).getCompetitions().get(0).getEntryList().getEntries().get(0).getPlayers().get(0);
			assertThrows(NotRemovableException.class, () -> players.delete(entered));
			players.delete(hans);
			assertTrue(players.getAllPlayers().contains(entered));
			assertFalse(players.getAllPlayers().contains(hans));
			return null;
		});
	}

	@Test
	void placingsOfAFinishedCompetitionAndClubReplace() throws Exception {
		onFx(() -> {
			Competition ko = bean(Cache.class).getCompetitions().stream().filter(c -> c.getName().equals("Doppel KO")).findFirst().orElseThrow();
			// Plays the knock-out competition to its end so that placings exist.
			playToTheEnd(ko, false);
			// the winner of the competition is the only entry that won both rounds
			Player winner = ko.getGames().stream().map(Game::getWinner).filter(e -> ko.getGames().stream().filter(g -> g.getWinner() == e).count() == 2)
					.findFirst().orElseThrow().getPlayers().get(0);
			bean(PlayerPlacesDialog.class).show(winner);
			// The first titled pane of the places pane shows the first placing, and its label
			// spans five lines ending in the place.
			Node places = ((TitledPane) ((Pane) dialogRoot("#placesPane").lookup("#placesPane")).getChildren().get(0)).getContent();
			assertEquals(winner.getName() + "\nerreichte in\nDoppel KO\nden\n1. Platz", ((Label) places.lookup(".label")).getText());
			bean(PlayerPlacesDialog.class).close();

			PlayerService players = bean(PlayerService.class);
			String club = winner.getClub();
			// The member count of the old club, taken before the rename, lets the test check that
			// every member moved and that none stayed behind.
			int members = players.clubSearch(club).size();
			players.clubReplace(club, "TSV Neu");
			assertEquals("TSV Neu", winner.getClub());
			assertEquals(members, players.clubSearch("TSV Neu").size());
			assertTrue(players.clubSearch(club).isEmpty());
			return null;
		});
	}
}
