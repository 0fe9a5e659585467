package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.connectors.start.switz.SwitzConnectorType;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.modules.switz.SwitzModuleType;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.tournament.TournamentService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javafx.scene.paint.Color;

import org.junit.jupiter.api.BeforeAll;

/** A fresh tournament per test class and competitions built through the program's services. */
public abstract class CompetitionTestBase extends AppTestBase {

	/**
	 * Runs once per test class, so all tests in a class share one tournament and the competitions
	 * they create pile up in it.
	 */
	@BeforeAll
	static void newTournament() throws Exception {
		// onFx takes a Callable, hence the null return for a call that yields nothing.
		onFx(() -> { bean(TournamentService.class).create("Konkurrenztest", ""); return null; });
	}

	/** Creates the competition from the template with one entry per club (null = no club), QTTR 2000, 1990, ... */
	protected static Competition competition(Class<? extends CompetitionTemplate> template, String... clubs) throws Exception {
		return onFx(() -> {
			Competition competition = bean(CompetitionService.class).createCompetition("Test", Color.RED, EntryListType.SINGLE, bean(template));
			// Registration is switched off so every added entry is drawn; with it on, starting
			// fails while no entry is registered.
			competition.getEntryList().setRegister(false);
			for (int i = 0; i < clubs.length; i++) {
				Player player = bean(PlayerService.class).createPlayer("Spieler", "" + i);
				// Ratings fall by 10 per index (2000, 1990, 1980 ...), so entry i is the i-th
				// strongest and the seeding tests can take the first entries as seeds.
				bean(PlayerService.class).setData(player, "Spieler", "" + i, clubs[i], 2000 - 10 * i);
				bean(EntryListService.class).addPlayer(competition.getEntryList(), player);
			}
			return competition;
		});
	}

	/**
	 * All nulls: entries without a club, so club spreading cannot shape the draw.
	 */
	protected static String[] clubs(int count) {
		return new String[count];
	}

	/** The class of the exception the call throws on the FX thread, null if it passes. */
	protected static Class<?> failure(Callable<?> call) throws Exception {
		try {
			onFx(call);
			return null;
		} catch (ExecutionException e) {
			// Only ExecutionException is caught; the call's own exception arrives as its cause,
			// and that class is what the tests compare.
			return e.getCause().getClass();
		}
	}

	/** Starts the competition and draws its start phase. */
	protected static Phase drawn(Competition competition) throws Exception {
		return onFx(() -> {
			bean(CompetitionService.class).start(competition);
			// Started first, then the start phase is drawn, in that order.
			bean(PhaseService.class).draw(competition.getStartPhase());
			return competition.getStartPhase();
		});
	}

	/** Gives the start phase the swiss module and its draw. */
	protected static Phase swiss(Competition competition) throws Exception {
		return onFx(() -> {
			Phase phase = competition.getStartPhase();
			bean(PhaseService.class).setModule(phase, bean(SwitzModuleType.class));
			bean(PhaseService.class).setConnector(phase, bean(SwitzConnectorType.class));
			return phase;
		});
	}
}
