/*
 * Checks entry lists on the test tournament that DevService builds, through the register frame and
 * the single and double list services. Each test runs its whole body on the FX thread and finds
 * competitions by name in the cache. The first follows a player from the frame's filter into a
 * competition and through registration, the start and removal. The second adds and removes single
 * entries, then moves players between pairs, the double list's unpaired players, a copy from a
 * single competition and a random pairing.
 */
package com.eltevik.autoursys.entry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.PossibleDoubleFilter;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.register.RegisterFrame;
import com.eltevik.autoursys.entry.register.RegisterItem;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.collections.transformation.FilteredList;
import javafx.scene.Parent;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

class EntryListsTest extends AppTestBase {

	/**
	 * First cached competition with that name; orElseThrow fails the test when the test file has
	 * none.
	 */
	private static Competition competition(String name) {
		return bean(Cache.class).getCompetitions().stream().filter(c -> c.getName().equals(name)).findFirst().orElseThrow();
	}

	@Test
	@SuppressWarnings("unchecked")
	void registerFrameFollowsNewCompetitionsAndOnlyRegisteredEntriesAreDrawn() throws Exception {
		onFx(() -> {
			// the frame is loaded before the competitions are created
			Parent frame = bean(RegisterFrame.class).getNode();
			// The file is created after the frame is loaded, so the column check proves the frame
			// adds a column per competition created later.
			bean(DevService.class).createTestFile();
			TableView<RegisterItem> rows = (TableView<RegisterItem>) frame.lookup("#registerView");
			// A set, so column order does not matter: three player columns and one per
			// competition.
			assertEquals(Set.of("Vorname", "Nachname", "Verein", "Doppel KO", "Einzel Gruppe", "Einzel Gruppe/KO"),
					rows.getColumns().stream().map(TableColumn::getText).collect(Collectors.toSet()));

			Competition single = competition("Einzel Gruppe");
			EntryList list = single.getEntryList();
			// A new player with no club data, used as the filter target below.
			Player player = bean(PlayerService.class).createPlayer(null, "Ohnverein");
			TextField filter = (TextField) frame.lookup("#filterField");
			String club = list.getEntries().get(0).getClub();
			// Filtering by the club of the list's first entry must show as many rows as the player
			// service's club search finds.
			filter.setText(club);
			assertEquals(bean(PlayerService.class).clubSearch(club).size(), rows.getItems().size());
			// Lowercase text must still match, and only the new player.
			filter.setText("ohnverein");
			assertEquals(player, rows.getItems().get(0).getPlayer());
			assertEquals(1, rows.getItems().size());
			RegisterItem row = rows.getItems().get(0);
			// The row's entry for this competition is empty until the player is added, then shows
			// the new entry without a refresh.
			assertNull(row.getEntryProperty(single).get());
			Entry entry = bean(EntryListService.class).addPlayer(list, player);
			assertEquals(entry, row.getEntryProperty(single).get());

			bean(EntryListService.class).setRegister(list, true);
			// With registration switched on and nobody registered, there is nothing to draw and
			// the start must throw.
			assertThrows(NoEntriesException.class, () -> bean(CompetitionService.class).start(single));
			bean(EntryService.class).setRegistered(entry, true);
			bean(EntryService.class).setRegistered(list.getEntries().get(0), true);
			bean(EntryService.class).setPaid(entry, true);
			// Only registered entries are drawn, in list order, so the first entry comes before
			// the one added last.
			assertEquals(List.of(list.getEntries().get(0), entry), list.getEntriesToDraw());
			bean(CompetitionService.class).start(single);
			bean(EntryListService.class).removePlayer(list, player);
			// After the start the player can still be removed, and the row's entry clears again.
			assertNull(row.getEntryProperty(single).get());
			return null;
		});
	}

	@Test
	void singleAndDoubleListOperations() throws Exception {
		onFx(() -> {
			bean(DevService.class).createTestFile();
			EntryListService lists = bean(EntryListService.class);
			DoubleEntryListService doubles = bean(DoubleEntryListService.class);
			EntryList single = competition("Einzel Gruppe").getEntryList();
			DoubleEntryList pairs = (DoubleEntryList) competition("Doppel KO").getEntryList();
			List<Player> players = bean(Cache.class).getPlayers();

			// Player 29 is expected to be outside the eight single entries, so it adds a ninth.
			Player extra = players.get(29);
			lists.addPlayer(single, extra);
			assertEquals(9, single.getEntries().size());
			lists.removePlayer(single, extra);
			assertEquals(8, single.getEntries().size());

			// the test tournament has drawn four pairs of players 0-7
			assertEquals(4, pairs.getEntries().size());
			// Player 0 already belongs to a pair, so adding it as an unpaired player is rejected.
			assertThrows(IllegalArgumentException.class, () -> doubles.addPlayer(pairs, players.get(0)));
			Entry pair = pairs.getEntries().get(0);
			// Removing a pair returns both its players to the list's unpaired players.
			doubles.removeEntry(pairs, pair);
			assertEquals(pair.getPlayers(), pairs.getPlayers());
			doubles.addPlayer(pairs, extra);
			// The extra player is added unpaired first, then paired with the first freed player,
			// which leaves only the second one unpaired.
			Entry own = doubles.addEntry(pairs, extra, pair.getPlayers().get(0));
			assertTrue(own.contains(extra));
			assertEquals(List.of(pair.getPlayers().get(1)), pairs.getPlayers());

			// single entries of players 0, 2 ... 14: players 8 ... 14 are new, player 1 left unpaired
			doubles.copyFromCompetition(competition("Einzel Gruppe"), pairs);
			// One unpaired player plus the four new ones gives 5.
			assertEquals(5, pairs.getPlayers().size());
			doubles.drawDoubles(pairs);
			// Five unpaired players form two pairs and leave one: 3 pairs + the own pair + 2 = 6
			// entries.
			assertEquals(1, pairs.getPlayers().size());
			assertEquals(6, pairs.getEntries().size());
			// No player lost: eight in the original pairs, the extra one and four copied, 6 pairs
			// of 2 plus 1 unpaired is 13.
			assertEquals(13, pairs.getEntries().stream().mapToInt(e -> e.getPlayers().size()).sum() + pairs.getPlayers().size());

			// the players offered for the list follow its entries: a pair removed as the click-TT import does frees its players
			FilteredList<Player> available = new FilteredList<>(bean(Cache.class).getPlayers());
			// The filter is bound to the list's players and entries, so it re-evaluates when
			// either changes.
			available.predicateProperty().bind(new PossibleDoubleFilter(pairs.getPlayerList(), pairs.getEntryList()));
			Entry removed = pairs.getEntries().getLast();
			assertFalse(available.contains(removed.getPlayers().get(0)));
			// The pair is removed on the list itself, not through the service, and the filter must
			// still free its players.
			pairs.remove(removed);
			assertTrue(available.contains(removed.getPlayers().get(0)));
			return null;
		});
	}
}
