/*
 * Checks game results and the game flow on three levels: set and match rules on plain result
 * objects, state changes through GameService, and the game dialog and games frame. All but the
 * first test start "Einzel Gruppe" and use the base class helpers to list waiting games and call
 * them to tables. UI steps run on the FX thread and find the open dialog by its root id.
 */
package com.eltevik.autoursys.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.exception.SetException;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.game.frames.GamesFrame;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.GameResultPane;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.table.Table;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

class GameTest extends GameTestBase {

	/**
	 * One row index per node styled "winner", so a row with several styled nodes appears several
	 * times.
	 */
	private static List<Integer> winnerRows(GameResultPane pane) {
		return pane.getChildren().stream().filter(node -> node.getStyleClass().contains("winner")).map(GridPane::getRowIndex).toList();
	}

	@Test
	void setAndMatchResultRules() throws Exception {
		// Accepted: 11:9, 12:10 with a two-point lead after 10:10, and a guest win 8:11.
		new SetResult(11, 9);
		new SetResult(12, 10);
		new SetResult(8, 11);
		// All six must be rejected, among them a one-point lead, 13:10 after deuce, a tie, a
		// negative score and 60:58; the message names the failing pair.
		for (int[] set : new int[][] {{11, 10}, {10, 11}, {13, 10}, {11, 11}, {-1, 11}, {60, 58}}) {
			assertThrows(SetException.class, () -> new SetResult(set[0], set[1]), set[0] + ":" + set[1]);
		}
		GameResult result = new GameResult();
		// Best of 5 means three won sets end the match.
		result.setBestOf(5);
		// the dialog's result pane marks the winner's row (0 host, 1 guest) only while there is one
		GameResultPane pane = new GameResultPane(false, false);
		pane.setResult(result);
		result.addSet(11, 5);
		result.addSet(11, 5);
		// At 2:0 in sets the match is not decided yet, so no row is marked.
		assertFalse(result.isValid());
		assertEquals(List.of(), winnerRows(pane));
		result.addSet(5, 11);
		result.addSet(11, 7);
		assertTrue(result.isValid() && result.isHostWinner());
		// After 3:1 the host's row 0 is marked, by two nodes.
		assertEquals(List.of(0, 0), winnerRows(pane));
		assertEquals("3:1", result.getDisplay());
		// A set played after the match is decided makes the result invalid and clears the mark.
		result.addSet(5, 11);
		assertFalse(result.isValid());
		assertEquals(List.of(), winnerRows(pane));
		result.winnerByDefault(GameEntryType.GUEST);
		assertTrue(result.isValid() && result.isGuestWinner());
		// A default win shows the minimum sets won, 0:3 for the guest, with "*" appended.
		assertEquals("0:3*", result.getDisplay());
		result.removeLastSet();
		// Removing the last set after a default win leaves no sets and an invalid result.
		assertTrue(result.getSets().isEmpty());
		assertFalse(result.isValid());
	}

	@Test
	void gameStatesThroughTheService() throws Exception {
		startCompetitions("Einzel Gruppe");
		onFx(() -> {
			GameService games = bean(GameService.class);
			List<Game> waiting = waitingGames();
			// Pausing the fourth waiting game before games are called keeps it off a table.
			games.pause(waiting.get(3));
			assertTrue(waiting.get(3).isPaused());
			// Calling games is expected to put the first waiting game on a table.
			callGames();
			Game game = waiting.get(0);
			Table table = game.getTable();
			assertTrue(game.isRunning() && table != null);
			GameResult result = games.createGameResult(game);
			result.addSet(11, 3);
			// One set is not a finished best-of result, so finishing fails and the game keeps
			// running.
			assertThrows(InvalidResultException.class, () -> games.finishGame(game, result));
			assertTrue(game.isRunning());
			while (!result.isValid()) {
				result.addSet(11, 3);
			}
			games.finishGame(game, result);
			assertTrue(game.isFinished());
			// Finishing frees the table and stamps the host players' last played time.
			assertNull(table.getGame());
			assertNotNull(game.getHost().getPlayers().get(0).getLastPlayed());
			// A finished game is no longer running, so finishing it twice throws.
			assertThrows(GameNotRunningException.class, () -> games.finishGame(game, result));
			// Replacing a finished result with a guest default win marks the game CHANGED and the
			// guest as winner.
			games.changeGameResult(game, games.setWinByDefault(game, GameEntryType.GUEST));
			assertEquals(GameState.CHANGED, game.getState());
			assertEquals(game.getGuest(), game.getWinner());
			Game recalled = waiting.get(1);
			// Recalling a game pauses it and takes it off its table.
			games.recall(recalled);
			assertTrue(recalled.isPaused());
			assertNull(recalled.getTable());
			return null;
		});
	}

	@Test
	void gameDialogEntersSetsWithOptimizedInputAndSaves() throws Exception {
		startCompetitions("Einzel Gruppe");
		Game game = onFx(() -> {
			callGames();
			Game running = bean(GameService.class).getAllGames().filtered(Game::isRunning).get(0);
			// With optimized input only the host's points are typed; the set is expected to
			// complete to 11 for the guest, so "5" gives 5:11.
			bean(GameService.class).pointInputTypeProperty().set(PointInputType.OPTIMIZED);
			bean(GameDialog.class).show(running);
			return running;
		});
		onFx(() -> {
			Scene dialog = dialogScene();
			for (String hostPoints : List.of("5", "9", "3")) {
				((TextField) dialog.lookup("#hostPointsTF")).setText(hostPoints);
				((Button) dialog.lookup("#addSetBtn")).fire();
			}
			((Button) dialog.lookup("#saveGameBtn")).fire();
			// The input type is a property of the shared service bean, so it goes back to EASY.
			bean(GameService.class).pointInputTypeProperty().set(PointInputType.EASY);
			return null;
		});
		assertTrue(game.isFinished());
		// Three sets with the host under 11 each: the guest wins 0:3 and the points read as shown.
		assertEquals("5:11, 9:11, 3:11", game.getResult().displayPointsProperty().get());
		// shown again, the finished game opens without the set input
		assertFalse(onFx(() -> {
			bean(GameDialog.class).show(game);
			// The set input pane must be hidden for a finished game.
			return dialogScene().lookup("#inputPane").isVisible();
		}));
	}

	@Test
	void gamesFrameFiltersAndOpensAScannedGameId() throws Exception {
		startCompetitions("Einzel Gruppe");
		onFx(() -> {
			Parent frame = bean(GamesFrame.class).getNode();
			// Lookups and CSS need a scene, so one is created only when the frame has none yet.
			if (frame.getScene() == null) {
				new Scene(frame);
			}
			frame.applyCss();
			ListView<?> list = (ListView<?>) frame.lookup("#gamesView");
			assertEquals(waitingGames().size(), list.getItems().size());
			Game game = waitingGames().get(1);
			TextField search = (TextField) frame.lookup("#searchField");
			// The game's id without hyphens, typed as a scanner would; Enter then opens that
			// game's dialog.
			search.setText(game.getId().toString().replace("-", ""));
			search.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			// The opened dialog must show this game's host.
			assertEquals(game.getHost().getName(), ((Label) dialogScene().lookup("#hostLabel")).getText());
			return null;
		});
	}

	/**
	 * The showing window whose scene root has id "mainPane"; orElseThrow fails the test when no
	 * dialog is open.
	 */
	private static Scene dialogScene() {
		return Window.getWindows().stream().filter(Window::isShowing).map(Window::getScene)
				.filter(scene -> "mainPane".equals(scene.getRoot().getId())).findFirst().orElseThrow();
	}
}
