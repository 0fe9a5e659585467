/*
 * Tests the Click-TT import and export services against an XML file in the test resources.
 * importFile starts a new tournament, loads the file, gives the first import item the KO template
 * and imports. finishedSingles then registers every singles entry and plays its KO to the end. The
 * tests cover creating and linking competitions and players, re-import by hash, the unlink button
 * in the frame, the written results file, and relinking entries that lost their click-TT ids.
 * Almost all steps run on the FX thread through onFx.
 */
package com.eltevik.autoursys.peripherals.clicktt;

import static org.junit.jupiter.api.Assertions.*;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.competition.templates.KoTemplate;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.clicktt.export.ClickTTExport;
import com.eltevik.autoursys.peripherals.clicktt.export.ClickTTExportItem;
import com.eltevik.autoursys.peripherals.clicktt.export.ClickTTExportService;
import com.eltevik.autoursys.peripherals.clicktt.export.ExportException;
import com.eltevik.autoursys.peripherals.clicktt.imp.ClickTTImport;
import com.eltevik.autoursys.peripherals.clicktt.imp.ClickTTImportService;
import com.eltevik.autoursys.peripherals.clicktt.imp.ImportCompItem;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTPlayer;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTTournament;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.tournament.TournamentService;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Click-TT import (G2) and export (G3) through the services, on src/test/resources/clicktt-test.xml. */
class ClickTTTest extends AppTestBase {

	/**
	 * Relative path, resolved against the working directory, so the tests expect to run from the
	 * project root.
	 */
	private static final Path XML = Paths.get("src", "test", "resources", "clicktt-test.xml");

	/** New tournament, test file imported: singles with the KO template, doubles empty. */
	private static List<ImportCompItem> importFile(ClickTTImport cttImport) throws Exception {
		bean(TournamentService.class).create("Click-TT", "");
		bean(ClickTTImportService.class).loadFile(cttImport, XML);
		// The tests treat the first import item as the singles and the second as the doubles.
		cttImport.getImportItems().getFirst().setTemplate(bean(KoTemplate.class));
		bean(ClickTTImportService.class).importCompetitions(cttImport);
		return cttImport.getImportItems();
	}

	/** Imports the file and plays the singles KO to the end; returns the singles competition. */
	private static Competition finishedSingles() throws Exception {
		return onFx(() -> {
			Competition comp = importFile(new ClickTTImport()).getFirst().getLocalCompetition();
			// Every entry is registered before playToTheEnd runs.
			comp.getEntryList().getEntries().forEach(entry -> bean(EntryService.class).setRegistered(entry, true));
			playToTheEnd(comp, false);
			return comp;
		});
	}

	@Test
	void importCreatesAndLinksAndReimportUpdates() throws Exception {
		onFx(() -> {
			List<ImportCompItem> items = importFile(new ClickTTImport());
			Competition singles = items.get(0).getLocalCompetition();
			Competition doubles = items.get(1).getLocalCompetition();
			assertEquals(items.get(0).getCttCompetition().getHash(), singles.getClickTTHash());
			assertEquals("TTTest20241.xml", singles.getClickTTFile());
			// The singles create four players, add four entries and remove none.
			assertEquals(List.of(4, 4, 0), List.of(items.get(0).getPlayerCreated(), items.get(0).getPlayerAdded(), items.get(0).getPlayerRemoved()));
			// the doubles find three persons from the singles and create one
			assertEquals(1, items.get(1).getPlayerCreated());
			// Sorted, so the order of the entries does not matter.
			assertEquals(List.of("PLAYER5", "PLAYER6"), doubles.getEntryList().getEntries().stream().map(Entry::getClickTTid).sorted().toList());
			// Takes the first player of the singles entry linked to PLAYER1.
			Player max = singles.getEntryList().getEntries().stream().filter(e -> "PLAYER1".equals(e.getClickTTid())).findFirst().orElseThrow().getPlayers().getFirst();
			assertEquals("Berg", max.getLastname());
			// The same player object is in the doubles, so the doubles reused the person from the
			// singles.
			assertTrue(doubles.getEntryList().contains(max));

			// re-import: items find their competitions by hash, players are updated, not created, an unlinked entry is linked again
			max.setQttr(999);
			Entry maxEntry = singles.getEntryList().getEntry(max);
			maxEntry.setClickTTid(null);
			ClickTTImport again = new ClickTTImport();
			bean(ClickTTImportService.class).loadFile(again, XML);
			// assertSame: the item is bound to the very competition found by its hash.
			assertSame(singles, again.getImportItems().getFirst().getLocalCompetition());
			bean(ClickTTImportService.class).importCompetitions(again);
			assertEquals(1600, max.getQttr());
			assertEquals("PLAYER1", maxEntry.getClickTTid());
			assertEquals(0, again.getImportItems().getFirst().getPlayerCreated());
			// Still two competitions, so the re-import created none.
			assertEquals(2, bean(Cache.class).getCompetitions().size());
			// only finished competitions can be exported
			assertThrows(ExportException.class, () -> bean(ClickTTExportService.class).prepare(List.of(doubles)));
			return null;
		});
	}

	private static long unlinkButtons(Parent root) {
		// applyCss and layout bring the tree up to date before the lookup.
		root.applyCss();
		root.layout();
		// Counts the buttons labelled "Lösen".
		return root.lookupAll(".button").stream().filter(node -> "Lösen".equals(((Button) node).getText())).count();
	}

	/** G1: a local class linked by the import gets its "Lösen" button while the frame shows it. */
	@Test
	void frameOffersUnlinkOnceTheImportLinksALocalClass() throws Exception {
		onFx(() -> {
			bean(TournamentService.class).create("Click-TT", "");
			Competition local = bean(CompetitionService.class).createCompetition("Damen lokal", Color.RED, EntryListType.SINGLE, bean(EmptyTemplate.class));
			Parent root = bean(FxWeaver.class).loadView(ClickTTFrame.class, ResourceBundle.getBundle("lang/help"));
			// The scene is needed because applyCss has no effect on a node outside a scene.
			new Scene(root, 800, 600);
			assertEquals(0, unlinkButtons(root));
			ClickTTImport cttImport = new ClickTTImport();
			bean(ClickTTImportService.class).loadFile(cttImport, XML);
			// The first item is linked to the local class and the second is not imported, so
			// exactly one link is made.
			cttImport.getImportItems().getFirst().setLocalCompetition(local);
			cttImport.getImportItems().get(1).setImportComp(false);
			bean(ClickTTImportService.class).importCompetitions(cttImport);
			// The frame shows the new button without being loaded again.
			assertEquals(1, unlinkButtons(root));
			return null;
		});
	}

	@Test
	void exportWritesResults(@TempDir Path dir) throws Exception {
		Competition singles = finishedSingles();
		onFx(() -> {
			ClickTTExportService exportService = bean(ClickTTExportService.class);
			ClickTTExport export = exportService.prepare(List.of(singles));
			assertTrue(exportService.noneMissing(export));
			exportService.export(export, dir);
			return null;
		});
		String xml = Files.readString(dir.resolve("Ergebnisse.xml"));
		// The exact prologue and DOCTYPE are checked. The whole XML is the failure message.
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE tournament SYSTEM \"https://liga.nu/dtd/TournamentPortal.dtd\">\n<tournament"), xml);
		CTTTournament written = new XmlMapper().readValue(xml, CTTTournament.class);
		// the doubles had no results and are left out; a KO of four: two semi-finals and the final, each won by the host
		assertEquals(1, written.getCompetition().size());
		assertEquals(3, written.getCompetition().getFirst().getMatch().size());
		// Splitting counts occurrences: three matches give four parts, because the text goes on
		// after the last match.
		assertEquals(3, xml.split("player-a=\"PLAYER").length - 1);
		// Three matches with sets-a="3": the host won each in three sets.
		assertEquals(3, xml.split("sets-a=\"3\"").length - 1);
		// Four players placed 1, 2, 3, 3: both losing semi-finalists share third.
		assertEquals(List.of(1, 2, 3, 3), written.getCompetition().getFirst().getPlayer().stream().map(CTTPlayer::getPlacement).sorted().toList());
	}

	@Test
	void missingPlayersAreRelinkedOrAssigned() throws Exception {
		Competition singles = finishedSingles();
		onFx(() -> {
			ClickTTExportService exportService = bean(ClickTTExportService.class);
			// two entries lost their link, one player even his click-TT number
			List<Entry> entries = singles.getEntryList().getEntries();
			// All four entries lose their link, and two of their players also lose their own
			// click-TT id.
			entries.forEach(entry -> entry.setClickTTid(null));
			entries.get(0).getPlayers().getFirst().setClickTTid(null);
			entries.get(1).getPlayers().getFirst().setClickTTid(null);
			ClickTTExport export = exportService.prepare(List.of(singles));
			assertEquals(4, export.getExportItems().getFirst().getMissingEntries().size());
			assertFalse(exportService.noneMissing(export));

			// a reloaded file links by click-TT number, the rest is offered for assignment
			exportService.updateForExport(export, XML);
			ClickTTExportItem item = export.getExportItems().getFirst();
			List<MissingEntry> missing = item.getMissingEntries();
			assertEquals(2, missing.size());
			assertEquals(2, item.getUnassignedPlayers().size());
			// Both missing entries get the same file player, which assignMissingEntries refuses.
			missing.forEach(me -> me.setAssingedCttPlayer(item.getUnassignedPlayers().getFirst()));
			assertThrows(ExportException.class, () -> exportService.assignMissingEntries(export));
			for (int i = 0; i < 2; i++) {
				MissingEntry me = missing.get(i);
				// Each missing entry is paired with the file player whose first person has the
				// same last name.
				me.setAssingedCttPlayer(item.getUnassignedPlayers().stream()
						.filter(p -> p.getPerson().getFirst().getLastname().equals(me.getEntry().getPlayers().getFirst().getLastname())).findFirst().orElseThrow());
			}
			exportService.assignMissingEntries(export);
			assertTrue(exportService.noneMissing(export));
			// Assigning also gives the player back his click-TT id.
			assertNotNull(entries.get(0).getPlayers().getFirst().getClickTTid());
			assertEquals(List.of("PLAYER1", "PLAYER2", "PLAYER3", "PLAYER4"), entries.stream().map(Entry::getClickTTid).sorted().toList());
			return null;
		});
	}
}
