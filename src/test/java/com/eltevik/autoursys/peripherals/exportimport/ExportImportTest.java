/*
 * Tests the CSV games export, the PDF zip export and the CSV player import. finishedGroupKo makes
 * a new tournament with a GtkTemplate competition, names its start phase and that phase's first
 * child, registers four players and plays to the end. The export test checks the CSV header and
 * one game row, and that each phase's PDF in the zip has pages. The import test reads a file with
 * a header, then an update file without one that is keyed by player id.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import static org.junit.jupiter.api.Assertions.*;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.templates.GtkTemplate;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.tournament.TournamentService;

import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javafx.scene.paint.Color;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.apache.pdfbox.Loader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CSV games export (G4), PDF zip export (G5) and CSV player import (G6). */
class ExportImportTest extends AppTestBase {

	/** A new tournament with a group phase of four and a KO of the two best, played to the end. */
	private static Competition finishedGroupKo() throws Exception {
		return onFx(() -> {
			bean(TournamentService.class).create("Export", "");
			Competition comp = bean(CompetitionService.class).createCompetition("Herren A", Color.BLUE, EntryListType.SINGLE, bean(GtkTemplate.class));
			PhaseService phaseService = bean(PhaseService.class);
			phaseService.setName(comp.getStartPhase(), "Gruppen");
			phaseService.setName(comp.getStartPhase().getChildren().getFirst(), "KO Runde");
			for (String name : List.of("Anna", "Ben", "Carla", "David")) {
				Player player = bean(PlayerService.class).createPlayer(name, "Test");
				// addPlayer returns the new entry, which is registered at once.
				bean(EntryService.class).setRegistered(bean(EntryListService.class).addPlayer(comp.getEntryList(), player), true);
			}
			playToTheEnd(comp, true);
			return comp;
		});
	}

	@Test
	void exportsFinishedGamesAsCsvAndPhasesAsPdfZip(@TempDir Path dir) throws Exception {
		Competition comp = finishedGroupKo();
		Path csv = dir.resolve("spiele.csv");
		Path zip = dir.resolve("ergebnisse.zip");
		onFx(() -> {
			// six group games and the final
			assertEquals(7, bean(CSVExportService.class).exportGames(csv, List.of(comp)));
			bean(PDFExportService.class).export(List.of(comp), zip);
			return null;
		});
		List<CSVRecord> rows = CSVParser.parse(csv, StandardCharsets.UTF_8, CSVFormat.DEFAULT).getRecords();
		assertEquals(List.of("Spiel-Nr", "Klasse", "Host", "Gast", "Ergebnis", "Sätze"), rows.getFirst().toList());
		Game game = comp.getGames().getFirst();
		// The row is found by the game number in the first column.
		CSVRecord row = rows.stream().filter(r -> r.get(0).equals(String.valueOf(game.getNr()))).findFirst().orElseThrow();
		// After the number come class, host, guest and result display, then the first set 5:11 and
		// 11:7 for every further set. Three sets give "5:11", "11:7", "11:7".
		assertEquals(Stream.concat(Stream.of("Herren A", game.getHost().getName(), game.getGuest().getName(), game.getResult().displayProperty().get(), "5:11"),
				Stream.generate(() -> "11:7").limit(game.getResult().getSets().size() - 1)).toList(), row.toList().subList(1, row.size()));

		// Opened as a file system. Paths use the names without spaces: "Herren A" becomes HerrenA
		// and "KO Runde" becomes KORunde.
		try (FileSystem fs = FileSystems.newFileSystem(zip)) {
			for (String pdf : List.of("HerrenA/Gruppen.pdf", "HerrenA/KORunde.pdf")) {
				try (var doc = Loader.loadPDF(Files.readAllBytes(fs.getPath(pdf)))) {
					// Each PDF is loaded with PDFBox and must have at least one page.
					assertTrue(doc.getNumberOfPages() > 0, pdf);
				}
			}
		}
	}

	@Test
	void csvImportCreatesAndUpdatesPlayersById(@TempDir Path dir) throws Exception {
		onFx(() -> {
			bean(TournamentService.class).create("Import", "");
			Cache cache = bean(Cache.class);
			CSVImporter importer = new CSVImporter(cache);
			importer.readFile(Paths.get("src", "test", "resources", "players.csv"));
			// FIRSTNAME, LASTNAME and QTTR are preselected by their header, the club is chosen
			assertEquals(List.of(PlayerField.FIRSTNAME, PlayerField.LASTNAME, PlayerField.IGNORE, PlayerField.QTTR), importer.getFields().stream().map(f -> f.get()).toList());
			// The third column is IGNORE by default and is set to CLUB.
			importer.getFields().get(2).set(PlayerField.CLUB);
			List<Player> created = importer.importPlayer();
			assertEquals(4, created.size());
			assertEquals(4, cache.getPlayers().size());
			Player anna = created.getFirst();
			assertEquals(List.of("Anna", "Berger", "TTC Nord", 1520), List.of(anna.getFirstname(), anna.getLastname(), anna.getClub(), anna.getQttr()));

			// second file without header: the ID column updates, unknown ids are skipped, an empty id creates, blank cells keep values
			Path update = dir.resolve("update.csv");
			// Row one updates Anna to QTTR 1700 with an empty last name, row two has an unknown id
			// and is skipped, and row three has no id and creates Neumann with 1200.
			Files.writeString(update, anna.getId() + ",1700,\n" + UUID.randomUUID() + ",1000,Neu\n,1200,Neumann\n");
			// Reset before reading the second file.
			importer.reset();
			importer.readFile(update);
			// No header line, so the first row is data.
			importer.skipFirstLineProperty().set(false);
			importer.getFields().get(0).set(PlayerField.ID);
			importer.getFields().get(1).set(PlayerField.QTTR);
			importer.getFields().get(2).set(PlayerField.LASTNAME);
			List<Player> updated = importer.importPlayer();
			// The skipped row yields no player, so index 1 is the new Neumann.
			assertEquals(anna, updated.getFirst());
			assertEquals(1700, anna.getQttr());
			assertEquals("Berger", anna.getLastname());
			assertEquals(List.of("Neumann", 1200), List.of(updated.get(1).getLastname(), updated.get(1).getQttr()));
			// Four from the first file plus one new player makes five.
			assertEquals(5, cache.getPlayers().size());
			return null;
		});
	}
}
