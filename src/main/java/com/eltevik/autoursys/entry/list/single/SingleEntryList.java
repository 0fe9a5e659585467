/*
 * Entry list for single competitions: its type is always SINGLE and kept out of JSON, and its size
 * is bound to the number of entries.
 */
package com.eltevik.autoursys.entry.list.single;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.EntryListType;

import javafx.beans.binding.Bindings;

public class SingleEntryList extends EntryList {

	public SingleEntryList() {
		super();
		this.size.bind(Bindings.size(getEntryList()));
	}

	@Override
	@JsonIgnore
	public EntryListType getType() {
		return EntryListType.SINGLE;
	}
}
