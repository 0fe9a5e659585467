/*
 * Images for the game states, one constant per GameState, each loading its picture once when the
 * enum is initialized.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.objects.Displayed;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.PttIcon;

import java.util.Objects;

import javafx.scene.image.Image;

public enum GameStateIcon implements Displayed, PttIcon {

    CREATED("Erstellt"),
    PAUSED("Pausiert"),
    WAITING("Wartend"),
    RUNNING("Laufend"),
    FINISHED("Beendet"),
    CHANGED("Geändert"),
    ASSIGNED("Tisch zugeordnet");

    private final String display;
    private final Image image;

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public Image getImage() {
        return image;
    }

    GameStateIcon(String display) {
        this.display = display;
        // The path is built from the constant name, so RUNNING loads
        // /images/gamestates/RUNNING.png; the leading slash makes it absolute on the classpath.
        String path = "/images/gamestates/" + this + ".png";
        // requireNonNull makes a missing image fail during enum initialization instead of passing
        // a null stream to Image, which leaves the whole enum unusable.
        image = new Image(Objects.requireNonNull(Icon.class.getResourceAsStream(path)));
    }

}
