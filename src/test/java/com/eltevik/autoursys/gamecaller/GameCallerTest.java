/*
 * Exercises the game caller on the test tournament with only the group competition started: which
 * waiting games it puts on which tables, how each call order sorts its waiting list, and how the
 * players' minimum pause holds games back. Each test runs its body on the FX thread through onFx.
 * Each one triggers the caller itself with callGames, because startCompetitions leaves the caller
 * disabled and nothing is called by the schedule in between.
 */
package com.eltevik.autoursys.gamecaller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.GameTestBase;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableService;

import java.time.LocalDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class GameCallerTest extends GameTestBase {

	@Test
	void callsWaitingGamesToFreeEnabledAcceptingTablesByCallNumber() throws Exception {
		List<Competition> started = startCompetitions("Einzel Gruppe");
		onFx(() -> {
			List<Table> tables = bean(Cache.class).getTables();
			Competition other = bean(Cache.class).getCompetitions().filtered(c -> c != started.get(0)).get(0);
			for (Table table : tables) {
				// Every table is reset with a null number, false and an empty competition list, so
				// none of them can take a game. Only the three tables set true below are
				// candidates.
				bean(TableService.class).setData(table, table.getName(), null, false, List.of());
			}
			// Index 2 gets number 2 and no competition list. Index 3 gets number 1 but only the
			// other competition. Index 4 gets no number and only the started competition. The
			// asserts expect index 3 to stay empty despite its lower number, because its list
			// excludes the games' competition.
			bean(TableService.class).setData(tables.get(2), "Tisch 3", 2, true, List.of());
			bean(TableService.class).setData(tables.get(3), "Tisch 4", 1, true, List.of(other));
			bean(TableService.class).setData(tables.get(4), "Tisch 5", null, true, List.of(started.get(0)));
			// The waiting list is read before the call, so its order is the caller's call order.
			// The asserts rely on that order and need at least four waiting games.
			List<Game> waiting = bean(GameCaller.class).getWaitingGames();
			callGames();
			assertEquals(GameState.RUNNING, waiting.get(0).getState());
			assertEquals(tables.get(2), waiting.get(0).getTable());
			assertEquals(tables.get(4), waiting.get(1).getTable());
			// Only two tables qualify, so the third and fourth games in call order stay waiting.
			assertTrue(waiting.get(2).isWaiting() && waiting.get(3).isWaiting());
			assertNull(tables.get(3).getGame());
			return null;
		});
	}

	@Test
	void sortsWaitingGamesInEachCallOrder() throws Exception {
		startCompetitions("Einzel Gruppe");
		onFx(() -> {
			GameCaller caller = bean(GameCaller.class);
			List<Game> g = waitingGames();
			// Setting WAITING again in a shuffled order, with 2 ms sleeps in between, keeps the
			// changes apart in time. FIFO is expected to return exactly this order.
			for (Game game : List.of(g.get(2), g.get(0), g.get(3), g.get(1))) {
				game.changeState(GameState.WAITING);
				Thread.sleep(2);
			}
			caller.callOrderProperty().set(CallOrder.FIFO);
			assertEquals(List.of(g.get(2), g.get(0), g.get(3), g.get(1)), caller.getWaitingGames());
			// Prio 1 sorts before prio 2, and both sort before games without a prio. Those keep
			// their FIFO order, g2 before g0.
			g.get(1).setPrio(1);
			g.get(3).setPrio(2);
			caller.callOrderProperty().set(CallOrder.PRIO);
			assertEquals(List.of(g.get(1), g.get(3), g.get(2), g.get(0)), caller.getWaitingGames());
			// longest pause first; a player who has never played counts as the longest pause
			g.get(0).getHost().setLastPlayed(LocalDateTime.now().minusMinutes(30));
			g.get(0).getGuest().setLastPlayed(LocalDateTime.now().minusMinutes(30));
			g.get(1).getHost().setLastPlayed(LocalDateTime.now().minusMinutes(60));
			g.get(1).getGuest().setLastPlayed(LocalDateTime.now().minusMinutes(60));
			g.get(2).getHost().setLastPlayed(LocalDateTime.now().minusMinutes(20));
			g.get(2).getGuest().setLastPlayed(LocalDateTime.now().minusMinutes(20));
			// The host of g3 has no last-played time, so g3 ranks first. It is followed by g1 at
			// 60 minutes, g0 at 30 and g2 at 20.
			g.get(3).getGuest().setLastPlayed(LocalDateTime.now().minusMinutes(90));
			caller.callOrderProperty().set(CallOrder.PAUSE);
			assertEquals(List.of(g.get(3), g.get(1), g.get(0), g.get(2)), caller.getWaitingGames());
			// Puts the caller back on FIFO so the order chosen here does not stay set after the
			// test.
			caller.callOrderProperty().set(CallOrder.FIFO);
			return null;
		});
	}

	@Test
	void skipsGamesWhosePlayersAreInTheirMinimumPause() throws Exception {
		startCompetitions("Einzel Gruppe");
		onFx(() -> {
			// The minimum pause is ten minutes. The first game's host played five minutes ago, so
			// the call must pass that game over and give a table to the second game instead.
			bean(PlayerService.class).minPauseProperty().set(10);
			List<Game> waiting = bean(GameCaller.class).getWaitingGames();
			waiting.get(0).getHost().setLastPlayed(LocalDateTime.now().minusMinutes(5));
			callGames();
			assertTrue(waiting.get(0).isWaiting());
			assertTrue(waiting.get(1).isRunning());
			// At eleven minutes the pause has run out, and the next call starts the held game.
			waiting.get(0).getHost().setLastPlayed(LocalDateTime.now().minusMinutes(11));
			callGames();
			assertTrue(waiting.get(0).isRunning());
			return null;
		});
	}
}
