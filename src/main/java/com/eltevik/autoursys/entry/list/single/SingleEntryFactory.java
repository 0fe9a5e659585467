/*
 * Spring component that supplies the editing pane for single entry lists. isForType accepts only
 * EntryListType.SINGLE, and getNode wraps the given list in a new SingleEntryListPane that shares
 * the injected list service, entry service and cache.
 */
package com.eltevik.autoursys.entry.list.single;

import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListPaneFactory;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.objects.Cache;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class SingleEntryFactory implements EntryListPaneFactory<SingleEntryList> {

	private final SingleEntryListService singleEntryListService;
	private final Cache cache;
	private final EntryService entryService;

	/**
	 * Each call builds a fresh pane and keeps no reference to it, so two calls for the same list
	 * give two separate views.
	 */
	@Override
	public SingleEntryListPane getNode(SingleEntryList entryList) {
		return new SingleEntryListPane(entryList, singleEntryListService, entryService, cache);
	}

	@Override
	public boolean isForType(EntryListType type) {
		return EntryListType.SINGLE.equals(type);
	}

	@Lazy
	public SingleEntryFactory(final SingleEntryListService singleEntryListService, final Cache cache,
			final EntryService entryService) {
		super();
		this.singleEntryListService = singleEntryListService;
		this.cache = cache;
		this.entryService = entryService;
	}
}
