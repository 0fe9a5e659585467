/*
 * Lifecycle states of a game, each carrying a German display label, a matching icon and a flag for
 * whether the icon is shown. The flag is true for PAUSED, WAITING, RUNNING and ASSIGNED and false
 * for CREATED, FINISHED and CHANGED.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.objects.Displayed;
import com.eltevik.autoursys.objects.Iconed;

public enum GameState implements Displayed, Iconed {

    CREATED("Erstellt", GameStateIcon.CREATED, false),
    PAUSED("Pausiert", GameStateIcon.PAUSED, true),
    WAITING("Wartend", GameStateIcon.WAITING, true),
    RUNNING("Laufend", GameStateIcon.RUNNING, true),
    FINISHED("Beendet", GameStateIcon.FINISHED, false),
    CHANGED("Geändert", GameStateIcon.CHANGED, false),
    ASSIGNED("Tisch zugeordnet", GameStateIcon.ASSIGNED, true);

    private final String display;
    private final GameStateIcon icon;
    private final boolean showIcon;

    @Override
    public String getDisplay() {
        return display;
    }

    @Override
    public GameStateIcon getIcon() {
        return icon;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    GameState(final String display, final GameStateIcon icon, final boolean showIcon) {
        this.display = display;
        this.icon = icon;
        this.showIcon = showIcon;
    }

}
