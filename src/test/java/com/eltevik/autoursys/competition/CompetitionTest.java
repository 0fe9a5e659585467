/*
 * Exercises competitions through the real Spring beans and views: creation from templates, the
 * phase tree and the choice of modules and connectors, start and undo checks, cascading deletion,
 * and handicap tables. Helpers such as competition, clubs, drawn, swiss and failure come from
 * CompetitionTestBase. Work that touches views or observable state runs on the JavaFX thread
 * through onFx, while calls expected to throw go through failure and compare only the exception
 * class. All tests share one application context and save file, so each test builds its own
 * competitions.
 */
package com.eltevik.autoursys.competition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.handicap.Handicap;
import com.eltevik.autoursys.competition.handicap.HandicapService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseEditTile;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseSystemChooser;
import com.eltevik.autoursys.competition.phase.PhasesView;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.competition.templates.GtkTemplate;
import com.eltevik.autoursys.competition.templates.KoTemplate;
import com.eltevik.autoursys.competition.templates.MLBracketTemplate;
import com.eltevik.autoursys.competition.templates.QualificationTemplate;
import com.eltevik.autoursys.competition.templates.TemplatesView;
import com.eltevik.autoursys.connectors.group.group.GtgConnectorType;
import com.eltevik.autoursys.connectors.group.ko.GtkConnector;
import com.eltevik.autoursys.connectors.group.ko.GtkConnectorType;
import com.eltevik.autoursys.connectors.group.ko.GtkType;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupConnectorType;
import com.eltevik.autoursys.connectors.start.ko.KoConnector;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.entry.NoEntriesException;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.main.MainFrame;
import com.eltevik.autoursys.modules.group.GroupModuleType;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleType;
import com.eltevik.autoursys.modules.switz.SwitzModuleType;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;

class CompetitionTest extends CompetitionTestBase {

	/**
	 * Returns the first node below root that has the given type. CSS and layout are applied first
	 * so that controls built by their skins exist in the scene graph. orElseThrow fails the test
	 * when no such node is found.
	 */
	private static <T> T find(Parent root, Class<T> type) {
		root.applyCss();
		root.layout();
		return root.lookupAll("*").stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
	}

	/** C1, C2: the create frame makes a competition from a template (none from a blank name), the competitions frame's tile opens it. */
	@Test
	void createFrameAndCompetitionTiles() throws Exception {
		Competition other = competition(EmptyTemplate.class);
		onFx(() -> {
			Parent main = bean(FxWeaver.class).loadView(MainFrame.class, ResourceBundle.getBundle("lang/help"));
			// The view is put into a scene because applyCss in find only works on nodes that
			// belong to one.
			new Scene(main);
			CompetitionCreateFrame create = bean(CompetitionCreateFrame.class);
			create.show();
			find(main, TemplatesView.class).setSelected(bean(KoTemplate.class));
			// a blank name creates nothing and saves nothing
			List<Competition> before = List.copyOf(bean(CompetitionService.class).getAll());
			// The save file text before the blank-name attempt, compared afterwards to show that
			// nothing was written.
			String saved = Files.readString(SaveFileService.OBJECTS_FILE);
			create.name.setText("   ");
			create.saveButton.fire();
			assertEquals(before, List.copyOf(bean(CompetitionService.class).getAll()));
			assertEquals(saved, Files.readString(SaveFileService.OBJECTS_FILE));
			create.name.setText("Herren");
			create.saveButton.fire();
			// After a successful save, the competition frame holds the new competition.
			Competition created = bean(CompetitionFrame.class).getCompetition().get();
			assertEquals("Herren", created.getName());
			// The KO template gives the start phase a KO module.
			assertInstanceOf(KoModule.class, created.getStartPhase().getModule());

			// Showing another competition first means the tile click below must switch the frame
			// back to created.
			bean(CompetitionFrame.class).show(other);
			bean(CompetitionsFrame.class).show();
			// Called only to apply CSS and layout, so the tiles exist before lookupAll runs.
			find(main, CompetitionTile.class);
			List<CompetitionTile> tiles = main.lookupAll("*").stream().filter(CompetitionTile.class::isInstance).map(CompetitionTile.class::cast).toList();
			// Tiles and stored competitions are compared as sets: order does not matter, but every
			// competition needs a tile.
			assertEquals(Set.copyOf(bean(CompetitionService.class).getAll()), tiles.stream().map(CompetitionTile::getCompetition).collect(Collectors.toSet()));
			Node tile = tiles.stream().filter(t -> t.getCompetition() == created).findFirst().orElseThrow();
			// A single primary click built by hand. The only true flag is primaryButtonDown; the
			// click count is 1.
			tile.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
			assertSame(created, bean(CompetitionFrame.class).getCompetition().get());
			return null;
		});
	}

	@Test
	void templatesBuildTheirPhasesAndConnectors() throws Exception {
		// Empty template: exactly one phase, with no module and no phase entries.
		Competition empty = competition(EmptyTemplate.class);
		assertEquals(1, empty.getPhases().size());
		assertNull(empty.getStartPhase().getModule());
		assertTrue(empty.getPhaseEntries().isEmpty());

		// KO template: the connector reads the competition's own entry list, feeds the start
		// module and seeds 25 percent.
		Competition ko = competition(KoTemplate.class);
		KoConnector koConnector = (KoConnector) ko.getStartPhase().getConnector();
		assertSame(ko.getEntryList(), koConnector.getEntryList());
		assertSame(ko.getStartPhase().getModule(), koConnector.getTo());
		assertEquals(SeedType.PERCENT, koConnector.getSeed().getType());
		assertEquals(25, koConnector.getSeed().getNumber());

		// Group template: groups of four are seeded per group. One KO child is fed by the group
		// module, and its cntOfPlayer is 2.
		Competition gtk = competition(GtkTemplate.class);
		GroupConnector groupConnector = (GroupConnector) gtk.getStartPhase().getConnector();
		assertEquals(4, groupConnector.getGroupSize());
		assertEquals(SeedType.PER_GROUP, groupConnector.getSeed().getType());
		Phase koPhase = gtk.getStartPhase().getChildren().getFirst();
		GtkConnector gtkConnector = (GtkConnector) koPhase.getConnector();
		assertSame(gtk.getStartPhase().getModule(), gtkConnector.getFrom());
		assertSame(koPhase.getModule(), gtkConnector.getTo());
		assertEquals(2, gtkConnector.getCntOfPlayer());

		// ML bracket template: the start phase has a main bracket and a loser bracket child in
		// that order, three phases in all.
		Competition ml = competition(MLBracketTemplate.class);
		List<Phase> brackets = ml.getStartPhase().getChildren();
		assertEquals(List.of(GtkType.MAIN_BRACKET, GtkType.LOSER_BRACKET), brackets.stream().map(p -> ((GtkConnector) p.getConnector()).getType()).toList());
		assertEquals(3, ml.getPhases().size());

		// Qualification template: groups of seven with seed type ALL.
		Competition quali = competition(QualificationTemplate.class);
		assertEquals(7, ((GroupConnector) quali.getStartPhase().getConnector()).getGroupSize());
		assertEquals(SeedType.ALL, ((GroupConnector) quali.getStartPhase().getConnector()).getSeed().getType());

		for (Competition competition : List.of(ko, gtk, ml, quali)) {
			// The start phase name labels a failure, so the failing template can be told apart.
			assertTrue(bean(PhaseService.class).isValid(competition.getPhases()), competition.getStartPhase().getName());
		}
	}

	/** C5, C6: the tree shows an added phase at once; only matching draws are offered; module changes rewire them. */
	@Test
	void phaseTreeAndPhaseSystems() throws Exception {
		Competition competition = competition(EmptyTemplate.class);
		PhaseService phases = bean(PhaseService.class);
		onFx(() -> {
			// The tree is bound before the phase is added, so the tile count checks that it reacts
			// to the addition itself.
			PhasesView tree = new PhasesView(bean(CompetitionService.class));
			tree.competitionProperty().set(competition);
			Phase start = competition.getStartPhase();
			Phase child = bean(CompetitionService.class).addPhase(competition, start);
			assertEquals(3, tree.getChildren().stream().filter(PhaseEditTile.class::isInstance).count());

			// Setting a group module also renames the phase, as the next assertion shows.
			phases.setModule(start, bean(GroupModuleType.class));
			assertEquals("Gruppen-Phase", start.getName());
			assertEquals(List.of(bean(GroupConnectorType.class)), phases.getConnectorTypes(start));
			phases.setModule(child, bean(KoModuleType.class));
			assertEquals(List.of(bean(GtkConnectorType.class)), phases.getConnectorTypes(child));
			phases.setConnector(child, bean(GtkConnectorType.class));
			// Setting the start module again must keep the child's connector pointed at start's
			// current module, which assertSame checks.
			phases.setModule(start, bean(GroupModuleType.class));
			assertSame(start.getModule(), child.getConnector().getFrom());
			// Connector and module are cleared first. With a group module on the child afterwards,
			// only the group-to-group connector type fits.
			phases.removeConnector(child);
			phases.removeModule(child);
			phases.setModule(child, bean(GroupModuleType.class));
			assertEquals(List.of(bean(GtgConnectorType.class)), phases.getConnectorTypes(child));
			// A swiss module after a group phase gets no fitting connector type.
			phases.setModule(child, bean(SwitzModuleType.class));
			assertEquals(List.of(), phases.getConnectorTypes(child));
			// no draw fits: the chooser offers only the reset, which takes the module back
			((Button) new PhaseSystemChooser(child, List.of(), phases).getChildren().getFirst()).fire();
			assertNull(child.getModule());

			// Names are trimmed, so "  Finale " becomes "Finale". A blank name is refused below.
			phases.setName(child, "  Finale ");
			assertEquals("Finale", child.getName());
			return null;
		});
		// A blank name and deleting the start phase both fail with IllegalArgumentException.
		assertEquals(IllegalArgumentException.class, failure(() -> { phases.setName(competition.getStartPhase(), " "); return null; }));
		assertEquals(IllegalArgumentException.class, failure(() -> { phases.delete(competition.getStartPhase()); return null; }));
		// Deleting the only child leaves just the start phase.
		onFx(() -> { phases.delete(competition.getStartPhase().getChildren().getFirst()); return null; });
		assertEquals(1, competition.getPhases().size());
		assertTrue(competition.getStartPhase().getChildren().isEmpty());
	}

	/** C3, C7: name and handicap rules; start refuses what cannot be drawn, undo refuses once a phase is drawn. */
	@Test
	void startChecksAndProperties() throws Exception {
		CompetitionService service = bean(CompetitionService.class);
		Competition noEntries = competition(KoTemplate.class);
		Competition noModule = competition(EmptyTemplate.class, clubs(4));
		Competition oneEntry = competition(KoTemplate.class, clubs(1));
		Competition ready = competition(KoTemplate.class, clubs(4));
		// Each case fails for its own reason: no entries at all, entries but no module, and a
		// single entry.
		assertEquals(NoEntriesException.class, failure(() -> { service.start(noEntries); return null; }));
		assertEquals(CompetitionException.class, failure(() -> { service.start(noModule); return null; }));
		assertEquals(CompetitionException.class, failure(() -> { service.start(oneEntry); return null; }));
		// Adding a handicap is saved at once, as the search for its id in the save file shows.
		onFx(() -> { service.addHandicap(ready); return null; });
		String handicap = ready.getHandicap().getId().toString();
		assertTrue(Files.readString(SaveFileService.OBJECTS_FILE).contains(handicap));
		// While the handicap is attached, start fails with CompetitionException even with four
		// entries.
		assertEquals(CompetitionException.class, failure(() -> { service.start(ready); return null; }));
		onFx(() -> { service.removeHandicap(ready); service.setName(ready, " Damen "); return null; });
		// Removing the handicap also removes its id from the save file.
		assertFalse(Files.readString(SaveFileService.OBJECTS_FILE).contains(handicap));
		assertEquals("Damen", ready.getName());
		assertEquals(IllegalArgumentException.class, failure(() -> { service.setName(ready, "  "); return null; }));

		Phase phase = drawn(ready);
		// After drawn, the competition is STARTED, and adding a handicap is refused with
		// IllegalArgumentException.
		assertEquals(CompetitionState.STARTED, ready.getState());
		assertEquals(IllegalArgumentException.class, failure(() -> { service.addHandicap(ready); return null; }));
		// undoStart fails while a phase is drawn. Undoing the draw first lets it return the state
		// to IN_WORK.
		assertEquals(CompetitionException.class, failure(() -> { service.undoStart(ready); return null; }));
		onFx(() -> { bean(PhaseService.class).undoDraw(phase); service.undoStart(ready); return null; });
		assertEquals(CompetitionState.IN_WORK, ready.getState());
	}

	/** C14: deleting started competitions removes phases, modules, entries and every game of group, KO (later rounds too) and swiss phases. */
	@Test
	void deleteCascades() throws Exception {
		// Covers three kinds: qualification groups with 4 clubs, a KO with 5 clubs, and a swiss
		// phase put on an empty template by swiss.
		Competition groups = competition(QualificationTemplate.class, clubs(4));
		Competition ko = competition(KoTemplate.class, clubs(5));
		Competition swiss = competition(EmptyTemplate.class, clubs(4));
		swiss(swiss);
		Cache cache = bean(Cache.class);
		for (Competition competition : List.of(groups, ko, swiss)) {
			Phase phase = drawn(competition);
			onFx(() -> { bean(PhaseService.class).accept(phase); bean(PhaseService.class).start(phase); return null; });
			// The parts are collected before deletion, because the check afterwards looks up their
			// ids in the cache.
			List<ModelObject> parts = new ArrayList<>(List.of(phase, phase.getModule(), phase.getConnector(), competition.getEntryList()));
			parts.addAll(competition.getEntryList().getEntries());
			List<Game> games = competition.getGames();
			// The game list is taken before deletion and must not be empty, so the check below
			// proves games were removed, not merely that none existed.
			assertFalse(games.isEmpty());
			onFx(() -> { bean(CompetitionService.class).delete(competition); return null; });
			assertFalse(cache.getCompetitions().contains(competition));
			// Every collected part must be gone from the cache by its id.
			assertTrue(parts.stream().allMatch(part -> cache.getModelObject(part.getId()) == null));
			assertTrue(games.stream().noneMatch(cache.getGames()::contains), competition.getStartPhase().getName());
		}
	}

	/** C4: generated table (descending bounds), lookup by both ratings or by their difference, CSV import; games get the handicap. */
	@Test
	void handicap() throws Exception {
		HandicapService service = bean(HandicapService.class);
		Competition competition = competition(QualificationTemplate.class, clubs(2));
		Path csv = Files.createTempFile("vorgabe", ".csv");
		// A temporary CSV with a header line and two rows; their first column gives the bounds
		// 1995 and 0, and the first row's last value is 7.
		Files.writeString(csv, "QTTR,a,b\n1995,0,7\n0,0,0\n");
		onFx(() -> {
			bean(CompetitionService.class).addHandicap(competition);
			Handicap handicap = competition.getHandicap();
			// From 1000 to 2000 in steps of 500 gives the bounds 2000, 1500 and 1000, highest
			// first.
			service.generateTable(handicap, 1000, 2000, 500);
			assertEquals(List.of(2000, 1500, 1000), handicap.getIntervalls());
			// Sets row 0, column 2 to 3. The pairs 2100/1200 and 2000/900 both read that cell,
			// while the reversed pair 1200/2100 gives 0.
			handicap.getMapping()[0][2] = 3;
			assertEquals(3, service.getHandicap(handicap, 2100, 1200));
			assertEquals(0, service.getHandicap(handicap, 1200, 2100));
			assertEquals(3, service.getHandicap(handicap, 2000, 900));
			// In difference mode, the table from 0 to 100 in steps of 50 has one row. The ratings
			// 1990 and 2000 differ by 10 and read the value 2 set in that row.
			service.setUseQttrDifference(handicap, true);
			service.generateTable(handicap, 0, 100, 50);
			assertEquals(1, handicap.getMapping().length);
			handicap.getMapping()[0][2] = 2;
			assertEquals(2, service.getHandicap(handicap, 1990, 2000));
			service.setUseQttrDifference(handicap, false);
			// Difference mode is turned off before the import. The import replaces the bounds with
			// the CSV's first column, 1995 and 0.
			service.importMapping(handicap, csv);
			assertEquals(List.of(1995, 0), handicap.getIntervalls());
			return null;
		});
		Phase phase = drawn(competition);
		onFx(() -> { bean(PhaseService.class).accept(phase); bean(PhaseService.class).start(phase); return null; });
		// The first game of the started phase carries 7, the value from the imported CSV row.
		assertEquals(7, competition.getGames().getFirst().getHandicap());
	}
}
