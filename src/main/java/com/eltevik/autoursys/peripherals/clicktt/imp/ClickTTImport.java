/*
 * Holds the state of one Click-TT import: the raw XML bytes, the parsed tournament, the observable
 * list of per-competition import items and an imported flag. The import frame owns one instance
 * and hands it to the import service, which fills it on load, updates it on import and empties it
 * on clear.
 */
package com.eltevik.autoursys.peripherals.clicktt.imp;

import com.eltevik.autoursys.peripherals.clicktt.xml.CTTTournament;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ClickTTImport {
    private final ObservableList<ImportCompItem> importItems = FXCollections.observableArrayList();
    private final ReadOnlyBooleanWrapper imported = new ReadOnlyBooleanWrapper(false);
    private final ObjectProperty<byte[]> xmlFile = new SimpleObjectProperty<>();
    private CTTTournament xmlData;

    /**
     * Removes every character except ASCII letters, digits, dots and hyphens from the tournament
     * id, so "T 1/2.a" becomes "T12.a"; xmlData must already be set, otherwise this throws a
     * NullPointerException.
     */
    public String getFileName() {
        return xmlData.getTournamentID().replaceAll("[^a-zA-Z0-9\\.\\-]", "");
    }

    public ObservableList<ImportCompItem> getImportItems() {
        return importItems;
    }

    public CTTTournament getXmlData() {
        return xmlData;
    }

    public byte[] getXmlFile() {
        return xmlFile.get();
    }

    public void setXmlFile(byte[] xmlFile) {
        this.xmlFile.set(xmlFile);
    }

    public void setImported(boolean imported) {
        this.imported.set(imported);
    }

    public void setXmlData(final CTTTournament xmlData) {
        this.xmlData = xmlData;
    }

}
