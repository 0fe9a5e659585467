package com.eltevik.autoursys.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionTestBase;
import com.eltevik.autoursys.competition.DrawException;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.competition.templates.EmptyTemplate;
import com.eltevik.autoursys.competition.templates.KoTemplate;
import com.eltevik.autoursys.competition.templates.QualificationTemplate;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupSizeType;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.connectors.start.switz.SwitzConnectorType;
import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.switz.SwitzModule;
import com.eltevik.autoursys.modules.switz.SwitzModuleType;
import com.eltevik.autoursys.objects.Cache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ModulesTest extends CompetitionTestBase {

	private static void acceptAndStart(Phase phase) throws Exception {
		onFx(() -> { bean(PhaseService.class).accept(phase); bean(PhaseService.class).start(phase); return null; });
	}

	/** C9: accept fills free KO slots with byes, start lets bye opponents advance and creates the real games only. */
	@Test
	void koAcceptWithByesAndStart() throws Exception {
		Competition competition = competition(KoTemplate.class, clubs(5));
		Phase phase = drawn(competition);
		KoModule module = (KoModule) phase.getModule();
		acceptAndStart(phase);
		List<KoNode> firstRound = module.getFirstRound().getNodes();
		assertEquals(3, firstRound.stream().filter(n -> n.getTop() instanceof ByeEntry || n.getBottom() instanceof ByeEntry).count());
		assertTrue(firstRound.stream().noneMatch(n -> n.getTop() instanceof ByeEntry && n.getBottom() instanceof ByeEntry));
		for (KoNode node : firstRound) {
			boolean bye = node.getTop() instanceof ByeEntry || node.getBottom() instanceof ByeEntry;
			assertEquals(!bye, node.getGame() != null);
			if (bye) {
				Entry advanced = node.getTop() instanceof ByeEntry ? node.getBottom() : node.getTop();
				assertTrue(module.getFirstRound().getNext().contains(advanced));
			}
		}

		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		assertTrue(module.getFirstRound().getNext().getNodes().stream().allMatch(KoNode::isEmpty));
		assertEquals(PhaseState.ACCEPTED, phase.getState());
	}

	/** C9: a started group plays every pair once, each entry at most once per round, only round one waits. */
	@Test
	void groupRoundRobin() throws Exception {
		for (int size = 2; size <= 10; size++) {
			Competition competition = competition(QualificationTemplate.class, clubs(size));
			((GroupConnector) competition.getStartPhase().getConnector()).setGroupSize(size);
			Phase phase = drawn(competition);
			acceptAndStart(phase);
			Group group = ((GroupModule) phase.getModule()).getGroups().getFirst();
			Set<Set<Entry>> pairs = new HashSet<>();
			for (GroupRound round : group.getRounds()) {
				Set<Entry> playing = new HashSet<>();
				for (Game game : round.getGames()) {
					assertTrue(playing.add(game.getHost()) && playing.add(game.getGuest()), "size " + size);
					pairs.add(Set.of(game.getHost(), game.getGuest()));
					assertEquals(round == group.getRounds().getFirst(), game.getState() == GameState.WAITING);
				}
			}
			assertEquals(size * (size - 1) / 2, pairs.size(), "size " + size);
			assertEquals(pairs.size(), group.getGameSize(), "size " + size);
		}
	}

	/** C8, C9: a group of one cannot be accepted; undo start / accept / draw step back and drop games and groups. */
	@Test
	void groupAcceptAndUndoSteps() throws Exception {
		Competition single = competition(QualificationTemplate.class, clubs(2));
		GroupConnector connector = (GroupConnector) single.getStartPhase().getConnector();
		onFx(() -> { connector.setSizeType(GroupSizeType.FIX_SIZE); connector.setGroupSize(2); connector.getSeed().setType(SeedType.NONE); return null; });
		Phase singles = drawn(single);
		assertEquals(DrawException.class, failure(() -> { bean(PhaseService.class).accept(singles); return null; }));

		Phase phase = drawn(competition(QualificationTemplate.class, clubs(6)));
		GroupModule module = (GroupModule) phase.getModule();
		acceptAndStart(phase);
		List<Game> games = List.copyOf(module.getGames());
		assertEquals(15, games.size());
		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		assertTrue(games.stream().noneMatch(bean(Cache.class).getGames()::contains));
		onFx(() -> { bean(PhaseService.class).undoAccept(phase); bean(PhaseService.class).undoDraw(phase); return null; });
		assertEquals(PhaseState.WAITING, phase.getState());
		assertTrue(module.getGroups().isEmpty());
	}

	/** C9: swiss round one pairs every entry once, the odd one out sits out; undo start drops the games. */
	@Test
	void swissStart() throws Exception {
		Competition competition = competition(EmptyTemplate.class, clubs(5));
		Phase phase = competition.getStartPhase();
		onFx(() -> {
			bean(PhaseService.class).setModule(phase, bean(SwitzModuleType.class));
			bean(PhaseService.class).setConnector(phase, bean(SwitzConnectorType.class));
			return null;
		});
		drawn(competition);
		acceptAndStart(phase);
		SwitzModule module = (SwitzModule) phase.getModule();
		List<Game> games = List.copyOf(module.getCurrentRound().getGames());
		assertEquals(2, games.size());
		assertEquals(4, games.stream().flatMap(g -> Stream.of(g.getHost(), g.getGuest())).distinct().count());
		onFx(() -> { bean(PhaseService.class).undoStart(phase); return null; });
		assertTrue(module.getGames().isEmpty());
		assertFalse(bean(Cache.class).getGames().contains(games.getFirst()));
	}
}
