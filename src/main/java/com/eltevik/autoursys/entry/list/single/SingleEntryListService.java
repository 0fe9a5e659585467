/*
 * Changes single entry lists. Adding a player creates a SingleEntry through the cache and appends
 * it to the list. Removing drops either a given entry or the entry belonging to a player. Each
 * successful add or remove calls cache.saveAll and logs the ids involved.
 */
package com.eltevik.autoursys.entry.list.single;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.SingleEntry;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SingleEntryListService {

	private static final Logger log = LoggerFactory.getLogger(SingleEntryListService.class);

	private final Cache cache;

	@HostCall
	public Entry addPlayer(SingleEntryList entryList, Player player) {
		// The entry is created by the cache rather than with new; saveAll runs only after it has
		// been added to the list.
		SingleEntry entry = cache.create(SingleEntry.class);
		entry.setPlayer(player);
		entryList.addEntry(entry);

		cache.saveAll();
		log.info("Added player {} to entry list {} creating entry {}",
				player.getId(),
				entryList.getId(),
				entry.getId());

		return entry;
	}

	@HostCall
	public void removeEntry(EntryList entryList, Entry entry) {
		entryList.remove(entry);

		cache.saveAll();
		log.info("Removed entry {} from entry list {}", entry.getId(), entryList.getId());
	}

	@HostCall
	public void removePlayer(SingleEntryList entryList, Player player) {
		// When the player has no entry in this list, nothing is removed or saved, but the log line
		// is still written.
		Entry entry = entryList.getEntry(player);
		if (entry != null) {
			removeEntry(entryList, entry);
		}

		log.info("Removed player {} from entry list {}", player.getId(), entryList.getId());
	}

	public SingleEntryListService(final Cache cache) {
		this.cache = cache;
	}
}
