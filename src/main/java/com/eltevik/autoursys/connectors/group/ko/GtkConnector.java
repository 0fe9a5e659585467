/*
 * Holds a group-to-knockout connector's settings: which bracket it feeds and how many top group
 * places count. Both values sit in read-only JavaFX wrappers, so outside code can observe them
 * through the property methods but changes go only through the setters. isSelectedPlace combines
 * the two to decide, place by place, which group entries the draw picks up.
 */
package com.eltevik.autoursys.connectors.group.ko;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.connectors.Connector;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class GtkConnector extends Connector {

    /**
     * A new connector starts as the main bracket with the top two places of each group selected.
     */
    private final ReadOnlyObjectWrapper<GtkType> type = new ReadOnlyObjectWrapper<>(GtkType.MAIN_BRACKET);
    private final ReadOnlyIntegerWrapper cntOfPlayer = new ReadOnlyIntegerWrapper(2);

    public ReadOnlyIntegerProperty cntOfPlayerProperty() {
        return cntOfPlayer.getReadOnlyProperty();
    }

    public Integer getCntOfPlayer() {
        return cntOfPlayer.get();
    }

    public void setCntOfPlayer(Integer playerPerGroup) {
        cntOfPlayer.set(playerPerGroup);
    }

    @Override
    @JsonIgnore
    public String getDisplay() {
        return "Gruppen zu KO";
    }

    public GtkType getType() {
        return type.get();
    }

    public void setType(GtkType type) {
        this.type.set(type);
    }

    /**
     * With the count at 2, places 1 and 2 are selected for MAIN_BRACKET and places 3 and up for
     * LOSER_BRACKET. The two types therefore split a group's places with no overlap.
     */
    @JsonIgnore
    public boolean isSelectedPlace(int place) {
        return (getType().equals(GtkType.MAIN_BRACKET) && place <= getCntOfPlayer())
                || (getType().equals(GtkType.LOSER_BRACKET) && place > getCntOfPlayer());
    }

    public ReadOnlyObjectProperty<GtkType> typeProperty() {
        return type.getReadOnlyProperty();
    }
}
