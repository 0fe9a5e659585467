/*
 * Spring service for entry bookkeeping: it orders entries by club group and sets the paid and
 * registered flags, saving the cache after each change.
 */
package com.eltevik.autoursys.entry;

import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class EntryService {

	private static final Logger log = LoggerFactory.getLogger(EntryService.class);

	private final Cache cache;

	public List<Entry> getSortedClubEntries(List<Entry> entries) {
		Map<String, List<Entry>> clubEntries = new HashMap<>();

		for (Entry entry : entries) {
			String club = entry.getClub();
			// HashMap accepts a null key, so all entries without a club gather in one group, in
			// input order.
			clubEntries.computeIfAbsent(club, key -> new ArrayList<>()).add(entry);
		}

		// The sort is stable, so equal-sized groups keep HashMap iteration order, which the input
		// does not determine.
		List<List<Entry>> entryLists = new ArrayList<>(clubEntries.values());

		//@formatter:off
		entryLists.sort((el1, el2) -> {
			// The group of club-less entries sorts last and the rest go by size, largest first:
			// groups A×3, B×1 and none×2 yield A's three entries, then B's one, then the two
			// without a club.
			if(el1.stream().anyMatch((entry) -> entry.getClub() == null)) {
				return 1;
			}else if(el2.stream().anyMatch(entry -> entry.getClub() == null)) {
				return -1;
			}else {
				return -1 * Integer.compare(el1.size(), el2.size());
			}
		});
		//@formatter:on

		return entryLists.stream().flatMap(List::stream).toList();
	}

	@HostCall
	public void setPaid(Entry entry, Boolean paid) {
		entry.setPaid(paid);
		cache.saveAll();
		log.info("Set entry {} paid to {}", entry.getId(), paid);
	}

	@HostCall
	public void setRegistered(Entry entry, Boolean registered) {
		entry.setRegistered(registered);
		cache.saveAll();
		log.info("Set entry {} registered to {}", entry.getId(), registered);
	}

}
