/*
 * Spring component that builds the editing pane for double entry lists, handing each pane the
 * injected double list service, entry service and cache. isForType answers true only for
 * EntryListType.DOUBLE.
 */
package com.eltevik.autoursys.entry.list.doublee;

import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListPaneFactory;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.objects.Cache;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class DoubleEntryFactory implements EntryListPaneFactory<DoubleEntryList> {

	private final DoubleEntryListService doubleEntryListService;

	private final Cache cache;

	private final EntryService entryService;

	@Override
	public DoubleEntryListPane getNode(DoubleEntryList entryList) {
		return new DoubleEntryListPane(entryList, doubleEntryListService, entryService, cache);
	}

	@Override
	public boolean isForType(EntryListType type) {
		// Comparing from the constant side makes a null type yield false instead of throwing.
		return EntryListType.DOUBLE.equals(type);
	}

	@Lazy
	public DoubleEntryFactory(final DoubleEntryListService doubleEntryListService, final Cache cache,
			final EntryService entryService) {
		super();
		this.doubleEntryListService = doubleEntryListService;
		this.cache = cache;
		this.entryService = entryService;
	}

}
