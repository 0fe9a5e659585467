/*
 * Marker type for entry-list panes, which EntryListView uses to find and remove them.
 */
package com.eltevik.autoursys.entry.list;

public interface EntryListPane {

}
