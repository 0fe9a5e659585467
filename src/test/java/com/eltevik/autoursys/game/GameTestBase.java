package com.eltevik.autoursys.game;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.objects.Cache;

import java.util.ArrayList;
import java.util.List;

/** Base for the game, game caller and print tests: the test tournament with started competitions. */
public abstract class GameTestBase extends AppTestBase {

	/**
	 * Creates the loader's test tournament (12 tables, 30 players, three competitions) and starts
	 * the first phase of each named competition, as the competition views do.
	 */
	protected static List<Competition> startCompetitions(String... names) throws Exception {
		// Services, the cache and the views are changed on the FX thread, so the whole setup runs
		// there and hands back the started competitions.
		return onFx(() -> {
			// the tests call games themselves (callGames), not the schedule
			bean(GameCaller.class).setEnabled(false);
			bean(DevService.class).createTestFile();
			List<Competition> started = new ArrayList<>();
			for (String name : names) {
				Competition competition = bean(Cache.class).getCompetitions().stream()
						.filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
				bean(CompetitionService.class).start(competition);
				PhaseService phases = bean(PhaseService.class);
				// Draw, accept and start in this order; each step builds on the state the one
				// before leaves.
				phases.draw(competition.getStartPhase());
				phases.accept(competition.getStartPhase());
				phases.start(competition.getStartPhase());
				started.add(competition);
			}
			return started;
		});
	}

	/**
	 * Cache order, not call order; use the caller's getWaitingGames for the order it calls in.
	 */
	protected static List<Game> waitingGames() {
		return bean(Cache.class).getGames().stream().filter(Game::isWaiting).toList();
	}

	/** One run of the game caller, as its schedule does it while enabled; call on the FX thread. */
	protected static void callGames() {
		GameCaller caller = bean(GameCaller.class);
		// startGames runs as the schedule does only while enabled; switching off right after keeps
		// later scheduled runs from calling games between test steps.
		caller.setEnabled(true);
		caller.startGames();
		caller.setEnabled(false);
	}
}
