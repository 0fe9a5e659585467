/*
 * Target attribute for one import column: the display text is for the UI, while CSVImporter
 * matches header cells against the constant names.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.objects.Displayed;

/**
 * Beschreibt eine Spalte in der Import-CSV-Tabelle
 */
public enum PlayerField implements Displayed {

    ID("Spieler-id"), FIRSTNAME("Vorname"), LASTNAME("Nachname"), CLUB("Verein"), QTTR("QTTR"), IGNORE("Ignorieren");

    private final String display;

    PlayerField(String display) {
        this.display = display;
    }

    @Override
    public String getDisplay() {
        return display;
    }
}
