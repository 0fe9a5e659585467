/*
 * Non-collapsible titled pane with two flags that toggle style classes through change listeners:
 * action sets "ptt-action" and highlight sets "highlight".
 */
package com.eltevik.autoursys.view;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TitledPane;

public class Tile extends TitledPane {
    /**
     * Can only be written through setAction; no getter or property accessor exposes it.
     */
    private final BooleanProperty action = new SimpleBooleanProperty();
    private final BooleanProperty highlight = new SimpleBooleanProperty();

    public Tile() {
        this.getStyleClass().add("ptt-tile");
        this.setCollapsible(false);
        action.addListener((observable, oldAction, newAction) -> actionChanged(newAction));
        highlight.addListener(
                (observable, oldHighlight, newHighlight) -> highlightChanged(newHighlight));
    }

    /**
     * Change listeners fire only when the value really changes, so setting true twice adds the
     * class once and the single remove clears it.
     */
    private void actionChanged(boolean newAction) {
        if (newAction) {
            this.getStyleClass().add("ptt-action");
        } else {
            this.getStyleClass().remove("ptt-action");
        }
    }

    private void highlightChanged(boolean newHighlight) {
        if (newHighlight) {
            this.getStyleClass().add("highlight");
        } else {
            this.getStyleClass().remove("highlight");
        }
    }

    public BooleanProperty highlightProperty() {
        return highlight;
    }

    public void setAction(boolean action) {
        this.action.set(action);
    }

}
