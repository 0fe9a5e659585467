/*
 * Builds a view node for entry lists of the types it reports support for.
 */
package com.eltevik.autoursys.entry.list;

import javafx.scene.Node;

public interface EntryListPaneFactory<T extends EntryList> {

    boolean isForType(EntryListType type);

    Node getNode(T entryList);

}
