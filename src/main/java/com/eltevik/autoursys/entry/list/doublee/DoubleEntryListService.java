/*
 * Performs the operations on a double entry list: moving players into and out of the unpaired
 * pool, pairing two pooled players into a DoubleEntry, splitting a pair back into the pool,
 * copying players from another competition and randomly pairing the rest. Each operation saves the
 * whole cache after changing the list and logs the change.
 */
package com.eltevik.autoursys.entry.list.doublee;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.entry.DoubleEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.NoEntriesException;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class DoubleEntryListService {

	private static final Logger log = LoggerFactory.getLogger(DoubleEntryListService.class);

	private final Cache cache;

	@HostCall
	public Entry addEntry(DoubleEntryList entryList, Player player1, Player player2) {
		// Both players must still be in the pool. Otherwise an IllegalArgumentException is thrown
		// and nothing is created.
		if (!(entryList.getPlayerList().contains(player1) && entryList.getPlayerList().contains(player2))) {
			throw new IllegalArgumentException();
		}

		DoubleEntry entry = this.cache.create(DoubleEntry.class);
		entry.setPlayer1(player1);
		entry.setPlayer2(player2);
		entryList.getEntryList().add(entry);
		// The pair leaves the pool, so the size stays the same: two pooled players become one
		// entry that counts two.
		entryList.getPlayerList().removeAll(player1, player2);
		this.cache.saveAll();
		log.info("Added entry {} to entry list {}", entry.getId(), entryList.getId());

		return entry;
	}

	@HostCall
	public void addPlayer(DoubleEntryList entryList, Player player) {
		// A player already in the pool or already in a pair is rejected with
		// IllegalArgumentException.
		if (entryList.getPlayerList().contains(player)
				|| entryList.getEntryList().stream().anyMatch(entry -> entry.contains(player))){
			throw new IllegalArgumentException();
		}

		entryList.add(player);
		this.cache.saveAll();
		log.info("Added player {} to entry list {}", player.getId(), entryList.getId());
	}

	@HostCall
	public void copyFromCompetition(Competition competition, DoubleEntryList doubleEntryList) {
		if (competition.getEntryList() == doubleEntryList) {
			throw new IllegalArgumentException();
		}
		List<Player> toAdd = competition.getEntryList()
				.getEntriesToDraw()
				.stream()
				.flatMap(entry -> entry.getPlayers().stream())
				.collect(Collectors.toList());
		// Pooled players are dropped up front. The contains check in the loop also skips a player
		// added in an earlier iteration, such as one appearing in two source entries, which
		// addPlayer would otherwise reject.
		toAdd.removeAll(doubleEntryList.getPlayerList());
		int copied = 0;
		for (Player player : toAdd) {
			if (!doubleEntryList.contains(player)) {
				this.addPlayer(doubleEntryList, player);
				copied++;
			}
		}
		log.info("Copied {} player from {} to {}", copied, competition.getName(), doubleEntryList.getCompetition().getName());
	}

	@HostCall
	public void drawDoubles(DoubleEntryList entryList) throws CompetitionException {
		List<Player> players = entryList.getPlayers();
		if (players.isEmpty()) {
			throw new NoEntriesException();
		}

		// Only pool players not already in an entry are drawn, and addEntry removes each drawn
		// pair from the pool.
		List<Player> playersToSeed = new ArrayList<>(players);
		entryList
				.getEntryList()
				.forEach(entry -> playersToSeed.removeAll(entry.getPlayers()));

		Random rnd = new Random(System.currentTimeMillis());
		// Each round takes two random players. With 5 players, two pairs are drawn and one player
		// stays unpaired.
		while (playersToSeed.size() >= 2) {
			Player p1 = playersToSeed.remove(rnd.nextInt(playersToSeed.size()));
			Player p2 = playersToSeed.remove(rnd.nextInt(playersToSeed.size()));
			this.addEntry(entryList, p1, p2);
		}
		cache.saveAll();
		log.info("Drawn remaining doubles for entry list {}", entryList.getId());
	}

	@HostCall
	public void removeEntry(DoubleEntryList entryList, Entry entry) {
		entryList.getEntryList().remove(entry);
		// The pair's players go back to the pool, so they can be paired again or drawn.
		entryList.getPlayerList().addAll(entry.getPlayers());
		this.cache.saveAll();
		log.info("Removed entry {} from entry list {}", entry.getId(), entryList.getId());
	}

	@HostCall
	public void removePlayer(DoubleEntryList entryList, Player player) {
		// Only the unpaired pool is touched, so a player inside a pair stays in that pair.
		entryList.getPlayerList().remove(player);
		this.cache.saveAll();
		log.info("Removed player {} from entry list {}", player.getId(), entryList.getId());
	}

	public DoubleEntryListService(final Cache cache) {
		super();
		this.cache = cache;
	}
}
