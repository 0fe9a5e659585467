/*
 * Tests how the tournament service and the save-file service persist data: the backup folder is
 * rotated by count on autosave, and a tournament's working data is written into its save slot when
 * the save-file service is initialized again. Each test first creates a tournament on the FX
 * thread through onFx, then checks files on disk from the test thread.
 */
package com.eltevik.autoursys.peripherals.persistent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.tournament.Tournament;
import com.eltevik.autoursys.tournament.TournamentService;

import java.nio.file.FileSystem;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class AutosaveTest extends AppTestBase {

	private final TournamentService tournaments = bean(TournamentService.class);

	@Test
	void autosaveRotationKeepsTheNewest300Backups() throws Exception {
		onFx(() -> { tournaments.create("Autosave", ""); return null; });
		// Adds 300 dummy backups whose zero-padded numbers keep them in index order when sorted as
		// text, so 1999_000.json comes first.
		for (int i = 0; i < 300; i++) {
			Files.writeString(SaveFileService.BACKUP_PATH.resolve(String.format("1999_%03d.json", i)), "{}");
		}
		tournaments.autosave();
		try (var backups = Files.list(SaveFileService.BACKUP_PATH)) {
			// The count stays at 300 because the new backup is added and one old file is removed.
			assertEquals(300, backups.count());
		}
		// 300 old ones and the new copy: the oldest goes
		assertFalse(Files.exists(SaveFileService.BACKUP_PATH.resolve("1999_000.json")));
	}

	@Test
	void leftOverTournamentIsSavedToItsSlotAtStart() throws Exception {
		Tournament tournament = onFx(() -> {
			tournaments.create("Absturz", "");
			bean(PlayerService.class).createPlayer("Jörg", "Roßkopf");
			return tournaments.getCurrentTournament();
		});
		// the slot holds the state of create; the next start stores the working data into it
		SaveFileService saveFileService = bean(SaveFileService.class);
		saveFileService.initialize();
		// The slot is a .ptt file named by the tournament id and opened as a zip file system,
		// whose objects.json must hold the player created after create.
		try (FileSystem zip = saveFileService.createZipFileSystem(SaveFileService.SAVES_PATH.resolve(tournament.getId() + ".ptt"), false)) {
			assertTrue(Files.readString(zip.getPath("objects.json")).contains("Roßkopf"));
		}
	}
}
