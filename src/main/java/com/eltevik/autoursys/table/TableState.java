/*
 * Three table states, each with a display text and an icon.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.objects.Displayed;

import java.util.Objects;

import javafx.scene.image.Image;

public enum TableState implements Displayed {
    FREE("Frei"),
    OCCUPIED("Besetzt"),
    PAUSED("Gesperrt");

    private final String display;
    private final Image icon;
    TableState(final String display) {
        this.display = display;
        // Loaded once when the enum initializes; a missing image makes requireNonNull throw, so
        // TableState fails to load.
        final var path = "/images/tablestates/"+name()+".png";
        this.icon = new Image(Objects.requireNonNull(TableState.class.getResourceAsStream(path)));
    }

    @Override
    public String getDisplay() {
        return display;
    }

    public Image getIcon() {
        return icon;
    }
}
