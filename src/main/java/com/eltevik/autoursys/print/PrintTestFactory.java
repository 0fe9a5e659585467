/*
 * Builds small in-memory sample data for test prints: a game, a group module with four entries,
 * and a two-round knockout module. Objects are wired both ways (module to group, node to round and
 * module, node to its next node) so PDF builders can walk the structure. Each entry is a fresh
 * SingleEntry holding a Player with only first and last name set, and each module gets its own
 * fresh competition.
 */
package com.eltevik.autoursys.print;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.SingleEntry;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.table.Table;

import java.util.List;
import java.util.UUID;

public class PrintTestFactory {
	
	/**
	 * The game's module is a separately built group module, and host and guest are new entries,
	 * not the GroupEntry objects inside that module's group.
	 */
	public static Game createGame() {
		var game = new Game();
		game.setId(UUID.randomUUID());
		game.setNr(23);
		game.setInfo("Gruppe 1");
		game.setModule(createGroupModule());
		var table = new Table();
		table.setName("Tisch 42");
		game.setTable(table);
		game.setHost(createEntry("Max", "Mustermann"));
		game.setGuest(createEntry("John", "Doe"));
		return game;
	}
	
	private static Competition createCompetition() {
		var comp = new Competition();
		comp.setName("Musterklasse");
		comp.setEntryList(new SingleEntryList());
		return comp;
	}
	
	private static Entry createEntry(String firstName, String lastname) {
		var player = new Player();
		player.setFirstname(firstName);
		player.setLastname(lastname);
		var entry = new SingleEntry();
		entry.setPlayer(player);
		return entry;
	}
	
	private static GroupEntry createGroupEntry(String firstname, String lastname) {
		var groupEntry = new GroupEntry();
		groupEntry.setEntry(createEntry(firstname, lastname));
		return groupEntry;
	}

	public static GroupModule createGroupModule() {
		var module = new GroupModule();
		module.setCompetition(createCompetition());
		var group = new Group();
		group.setNr(42);
		// List.of returns an immutable list, so groups cannot be added to this module later
		// through getGroups.
		module.setGroups(List.of(group));
		group.setModule(module);
		group.getEntryList().add(createGroupEntry("Max", "Mustermann"));
		group.getEntryList().add(createGroupEntry("John", "Doe"));
		group.getEntryList().add(createGroupEntry("Jean", "Doe"));
		group.getEntryList().add(createGroupEntry("Juan", "Pérez"));
		return module;
	}
	
	public static KoModule createKoModule() {
		var module = new KoModule();
		module.setCompetition(createCompetition());
		module.setEntrySize(4);
		module.setFirstRound(new KoRound());
		module.getFirstRound().setNext(new KoRound());
		// First call, size 4: the loop runs for i = 0 and 2, giving two first-round nodes with no
		// predecessors. Second call, size 2: i = 0 only, giving one final node fed by first-round
		// nodes 0 and 1.
		createNodes(module.getFirstRound(), 4, module, null);
		createNodes(module.getFirstRound().getNext(), 2, module, module.getFirstRound());
		// Only the two first-round nodes receive players; the final node stays empty.
		module.getFirstRound().getNodeList().get(0).setTop(createEntry("Max", "Mustermann"));
		module.getFirstRound().getNodeList().get(0).setBottom(createEntry("John", "Doe"));
		module.getFirstRound().getNodeList().get(1).setTop(createEntry("Jean", "Doe"));
		module.getFirstRound().getNodeList().get(1).setBottom(createEntry("Juan", "Pérez"));
		return module;
	}
	
	/**
	 * Creates one node per pair of the given size and, when a previous round is given, links
	 * previous nodes i and i+1 to the new node as top and bottom feeders. The previous round must
	 * hold at least size nodes, or get(i + 1) fails.
	 */
	private static void createNodes(KoRound round, int size, KoModule module, KoRound prev) {
		List<KoNode> prevNodes = prev != null ? prev.getNodes() : null;
		for (var i = 0; i < size; i += 2) {
			var node = new KoNode();
			node.setRound(round);
			node.setModule(module);
			round.getNodeList().add(node);
			if (prev != null) {
				prevNodes.get(i).setNext(node, true);
				prevNodes.get(i + 1).setNext(node, false);
			}
		}
	}

}
