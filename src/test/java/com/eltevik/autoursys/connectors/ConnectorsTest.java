/*
 * Checks how start-phase connectors draw entries into group, knockout and swiss modules, and how
 * connectors between phases carry placed groups on into brackets and new groups. Each test builds
 * competitions through the base class helpers, whose entries get falling QTTR values so the entry
 * list order is also the ranking order. The test then starts and draws on the FX thread and checks
 * the resulting module. Where an exception is expected, failure unwraps it from the FX call so
 * only its class is compared.
 */
package com.eltevik.autoursys.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.CompetitionTestBase;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.competition.templates.GtkTemplate;
import com.eltevik.autoursys.competition.templates.KoTemplate;
import com.eltevik.autoursys.competition.templates.MLBracketTemplate;
import com.eltevik.autoursys.connectors.group.group.GtgConnector;
import com.eltevik.autoursys.connectors.group.group.GtgConnectorService;
import com.eltevik.autoursys.connectors.group.group.GtgConnectorType;
import com.eltevik.autoursys.connectors.group.ko.GtkConnector;
import com.eltevik.autoursys.connectors.group.ko.GtkConnectorService;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupSizeType;
import com.eltevik.autoursys.connectors.start.ko.KoConnector;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.connectors.start.switz.SwitzConnector;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.GroupModuleType;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.switz.SwitzModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConnectorsTest extends CompetitionTestBase {

	/** 13 entries in groups of 4: four groups of 4/3/3/3, the top four seeded one per group, one club spread over all groups. */
	@Test
	void groupDraw() throws Exception {
		// Entries 0-3 have no club and are the four best; the four "A" entries sit at indexes 4-7,
		// then one "B" and four more without a club.
		String[] clubs = {null, null, null, null, "A", "A", "A", "A", "B", null, null, null, null};
		Competition competition = competition(GtkTemplate.class, clubs);
		List<Entry> entries = competition.getEntryList().getEntries();
		GroupModule module = (GroupModule) drawn(competition).getModule();
		List<Group> groups = module.getGroups();
		// Sizes are sorted descending so the check does not depend on group order: 13 entries in
		// groups of at most 4 need four groups, 4+3+3+3.
		assertEquals(List.of(4, 3, 3, 3), groups.stream().map(g -> g.getEntries().size()).sorted((a, b) -> b - a).toList());
		for (int i = 0; i < 4; i++) {
			Entry seed = entries.get(i);
			// A seed must be the first entry of exactly one group, so no two of the four best
			// share a group.
			assertEquals(1, groups.stream().filter(g -> g.getEntries().getFirst().getEntry() == seed).count());
			// The loop runs over groups 0-3, so each of the four groups must hold exactly one of
			// the four "A" entries.
			assertEquals(1, groups.get(i).countClubs("A"));
		}

		// clubs(7) yields seven null clubs, so club spreading plays no part in this draw.
		Competition fixed = competition(GtkTemplate.class, clubs(7));
		GroupConnector connector = (GroupConnector) fixed.getStartPhase().getConnector();
		// The setters run on the FX thread; with a fixed size of 2 the seven entries are expected
		// in two groups of 4 and 3.
		onFx(() -> { connector.setSizeType(GroupSizeType.FIX_SIZE); connector.setGroupSize(2); return null; });
		assertEquals(List.of(4, 3), ((GroupModule) drawn(fixed).getModule()).getGroups().stream().map(g -> g.getEntries().size()).sorted((a, b) -> b - a).toList());

		// four seeds per group and 13 entries: every entry is a seed and still drawn once
		Competition seeds = competition(GtkTemplate.class, clubs(13));
		((GroupConnector) seeds.getStartPhase().getConnector()).getSeed().setNumber(4);
		assertEquals(13, ((GroupModule) drawn(seeds).getModule()).getEntries().size());
	}

	/** 5 entries: 8 slots, the two seeds on slots 0 and 7, every first-round game holds an entry; clubs do not meet in round one. */
	@Test
	void koDraw() throws Exception {
		// Five entries with two seeds placed per player.
		Competition competition = competition(KoTemplate.class, clubs(5));
		KoConnector connector = (KoConnector) competition.getStartPhase().getConnector();
		connector.getSeed().setType(SeedType.PER_PLAYER);
		connector.getSeed().setNumber(2);
		KoModule module = (KoModule) drawn(competition).getModule();
		// Five entries round up to the next power of two, 8 slots, so three slots stay free.
		assertEquals(8, module.getSize());
		assertEquals(5, module.getEntrySize());
		// The best entry must be on the first slot and the second best on the last, at opposite
		// ends of the bracket.
		assertEquals(competition.getEntryList().getEntries().get(0), module.getEntry(0));
		assertEquals(competition.getEntryList().getEntries().get(1), module.getEntry(7));
		// Eight slots form four first-round games; with three free slots none of the four may be
		// left without an entry.
		assertTrue(module.getFirstRound().getNodes().stream().noneMatch(KoNode::isEmpty));

		// Four entries give two first-round games, so each must pair an "A" against a "B".
		Competition clubsApart = competition(KoTemplate.class, "A", "A", "B", "B");
		for (KoNode node : ((KoModule) drawn(clubsApart).getModule()).getFirstRound().getNodes()) {
			assertNotEquals(node.getTop().getClub(), node.getBottom().getClub());
		}

		// PER_GROUP seeding on a start phase with no groups before it is expected to make start or
		// draw throw IllegalArgumentException.
		Competition perGroup = competition(KoTemplate.class, clubs(4));
		((KoConnector) perGroup.getStartPhase().getConnector()).getSeed().setType(SeedType.PER_GROUP);
		// Start and draw run inside the callable so the exception arises on the FX thread and
		// failure reports its class.
		assertEquals(IllegalArgumentException.class, failure(() -> {
			bean(CompetitionService.class).start(perGroup);
			bean(PhaseService.class).draw(perGroup.getStartPhase());
			return null;
		}));
	}

	/** Every entry into the swiss module with the set number of rounds; a redraw does not add rounds. */
	@Test
	void swissDraw() throws Exception {
		// The empty template's start phase gets the swiss module and connector from the swiss
		// helper before any draw.
		Competition competition = competition(EmptyTemplate.class, clubs(5));
		Phase phase = swiss(competition);
		((SwitzConnector) phase.getConnector()).setRounds(3);
		SwitzModule module = (SwitzModule) drawn(competition).getModule();
		// The redraw comes after the first draw; the round count is checked only afterwards, so a
		// redraw that added rounds would fail.
		onFx(() -> { bean(PhaseService.class).redraw(phase); return null; });
		assertEquals(3, module.getRounds().size());
		// Entries must match the entry list in the same order, none dropped or added.
		assertEquals(competition.getEntryList().getEntries(), module.getEntries());
	}

	/** From placed groups: main bracket takes places 1-2 (group mates in different halves), the other bracket the rest, new groups by place. */
	@Test
	void groupResultsIntoNextPhases() throws Exception {
		// The template's start phase is groups, and its first two child phases are expected to
		// hold KO modules fed by GtkConnectors.
		Competition competition = competition(MLBracketTemplate.class, clubs(8));
		Phase groupPhase = competition.getStartPhase();
		Phase regrouped = onFx(() -> {
			// A further phase after the group phase, turned into a group phase whose connector
			// regroups the previous groups' entries.
			Phase phase = bean(CompetitionService.class).addPhase(competition, groupPhase);
			bean(PhaseService.class).setModule(phase, bean(GroupModuleType.class));
			bean(PhaseService.class).setConnector(phase, bean(GtgConnectorType.class));
			((GtgConnector) phase.getConnector()).setNumberOfGroups(2);
			return phase;
		});
		// Eight entries in the start phase's groups; the later checks need two groups of four.
		GroupModule groups = (GroupModule) drawn(competition).getModule();
		onFx(() -> {
			for (Group group : groups.getGroups()) {
				for (int i = 0; i < group.getEntries().size(); i++) {
					// Places follow list order, so the first entry of each group is place 1, with
					// no games played.
					group.getEntries().get(i).setPlace(i + 1);
				}
			}
			// Each bracket connector is drawn explicitly from the placed groups; the same is done
			// for the regrouping connector.
			for (Phase bracket : groupPhase.getChildren().subList(0, 2)) {
				bean(GtkConnectorService.class).draw((GtkConnector) bracket.getConnector());
			}
			bean(GtgConnectorService.class).draw((GtgConnector) regrouped.getConnector());
			return null;
		});
		for (int bracket = 0; bracket < 2; bracket++) {
			KoModule ko = (KoModule) groupPhase.getChildren().get(bracket).getModule();
			for (Group group : groups.getGroups()) {
				List<Integer> slots = new ArrayList<>();
				// Only slots 0-3 are read: each bracket holds four entries, two from each of the
				// two groups.
				for (int slot = 0; slot < 4; slot++) {
					GroupEntry placed = groups.getGroupEntry(ko.getEntry(slot));
					if (group.getEntries().contains(placed)) {
						slots.add(slot);
						// The first bracket may hold only places 1 and 2, the second only places 3
						// and below.
						assertEquals(bracket == 0, placed.getPlace() <= 2);
					}
				}
				assertEquals(2, slots.size());
				// slot / 2 is the first-round game: slots 0 and 2 give games 0 and 1 and pass,
				// slots 0 and 1 both give game 0 and fail.
				assertNotEquals(slots.get(0) / 2, slots.get(1) / 2);
			}
		}
		List<Group> newGroups = ((GroupModule) regrouped.getModule()).getGroups();
		// In order: a group of the two group winners, then one of the other six entries.
		assertEquals(List.of(2, 6), newGroups.stream().map(g -> g.getEntries().size()).toList());
		assertTrue(newGroups.getFirst().getEntries().stream().allMatch(e -> groups.getGroupEntry(e.getEntry()).getPlace() == 1));
		// The regrouping connector is expected to keep no entry list of its own.
		assertNull(regrouped.getConnector().getEntryList());
	}
}
