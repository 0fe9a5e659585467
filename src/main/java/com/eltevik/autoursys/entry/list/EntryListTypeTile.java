/*
 * Tile that shows an entry-list type's display label; click handling is left to whoever places it.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.view.Tile;

import javafx.scene.control.Label;

public class EntryListTypeTile extends Tile {

    public EntryListTypeTile(EntryListType type) {
        Label label = new Label(type.getDisplay());
        getChildren().add(label);
    }

}
