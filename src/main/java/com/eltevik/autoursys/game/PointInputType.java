/*
 * Two ways of entering points, each with a German label; GameService stores the choice by constant
 * name, so renaming a constant breaks saved settings.
 */
package com.eltevik.autoursys.game;

import com.eltevik.autoursys.objects.Displayed;

public enum PointInputType implements Displayed {

    EASY("Einfache"),
    OPTIMIZED("Optimierte");

    private final String display;

    @Override
    public String getDisplay() {
        return display;
    }

    PointInputType(final String display) {
        this.display = display;
    }

}
