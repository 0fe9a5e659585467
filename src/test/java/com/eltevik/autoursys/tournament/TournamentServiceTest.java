/*
 * Covers the tournament lifecycle in the tournament service. Creating a tournament writes it to a
 * save slot, closing it empties the cache, and loading it restores its players. Renames survive a
 * close and reload, and an exported file can be imported again with confirmation. Calls that
 * change the current tournament run on the FX thread through onFx, while slot files are read
 * directly from the test thread.
 */
package com.eltevik.autoursys.tournament;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

class TournamentServiceTest extends AppTestBase {

	private final TournamentService tournaments = bean(TournamentService.class);

	/**
	 * Save slots live in the saves folder, one per tournament, named by the tournament id with the
	 * .ptt extension.
	 */
	private Path slot(Tournament tournament) {
		return SaveFileService.SAVES_PATH.resolve(tournament.getId() + ".ptt");
	}

	@Test
	void createdTournamentIsSavedClosedAndLoadedBack() throws Exception {
		Tournament created = onFx(() -> {
			tournaments.create("Stadtmeisterschaft", "Jugend");
			bean(PlayerService.class).createPlayer("Timo", "Boll");
			return tournaments.getCurrentTournament();
		});
		// Right after create, with no explicit save, the slot already holds the tournament name.
		assertEquals("Stadtmeisterschaft", bean(SaveFileService.class).readTournament(slot(created)).getName());
		onFx(() -> { tournaments.closeCurrent(); return null; });
		assertNull(tournaments.getCurrentTournament());
		// Closing clears the player cache as well as the current tournament.
		assertTrue(bean(Cache.class).getPlayers().isEmpty());
		onFx(() -> { tournaments.load(created); return null; });
		assertEquals(created, tournaments.getCurrentTournament());
		assertEquals("Boll", bean(Cache.class).getPlayers().get(0).getLastname());
	}

	@Test
	void renamedTournamentKeepsNameAfterCloseAndLoad() throws Exception {
		Tournament tournament = onFx(() -> {
			tournaments.create("Alt", "alt");
			Tournament current = tournaments.getCurrentTournament();
			// Name and description are changed on the object only, and the close and load then
			// carry them through the slot.
			current.setName("Neu");
			current.setDescription("neu");
			tournaments.closeCurrent();
			tournaments.load(current);
			return current;
		});
		Tournament saved = bean(SaveFileService.class).readTournament(slot(tournament));
		assertEquals("Neu", saved.getName());
		assertEquals("neu", saved.getDescription());
	}

	@Test
	void savedAsFileImportsAgainAfterConfirmation() throws Exception {
		Path file = Files.createTempFile("export", ".ptt");
		Tournament tournament = onFx(() -> {
			tournaments.create("Pokal", "");
			bean(PlayerService.class).createPlayer("Dimitrij", "Ovtcharov");
			// The current state is saved before it is exported to the temporary file.
			tournaments.saveCurrent();
			bean(SaveFileService.class).saveToFile(file);
			return tournaments.getCurrentTournament();
		});
		// The confirmation shown on import is answered No, so the import returns false.
		answerNextDialog(ButtonType.NO);
		assertFalse(onFx(() -> tournaments.importTournament(file)));
		onFx(() -> { tournaments.deleteTournament(tournament); return null; });
		// After the tournament is deleted its slot is gone, and importing the file then succeeds
		// and recreates the slot under the same id.
		assertFalse(Files.exists(slot(tournament)));
		assertTrue(onFx(() -> tournaments.importTournament(file)));
		assertEquals("Pokal", tournaments.getCurrentTournament().getName());
		assertEquals("Ovtcharov", bean(Cache.class).getPlayers().get(0).getLastname());
		assertTrue(Files.exists(slot(tournament)));

		// imported again over the open tournament, the file's data replaces what was added since
		onFx(() -> bean(PlayerService.class).createPlayer("Nach", "Dem Export"));
		answerNextDialog(ButtonType.YES);
		// Confirmed with Yes, the import drops the player added after the export and leaves only
		// the exported one.
		assertTrue(onFx(() -> tournaments.importTournament(file)));
		assertEquals(List.of("Ovtcharov"), bean(Cache.class).getPlayers().stream().map(Player::getLastname).toList());
	}
}
