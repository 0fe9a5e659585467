/*
 * Mutable state of one export run: the XML tournaments held by string key, and the export items
 * shown in the wizard. Both containers are created once, and the getters return the live
 * instances, so changes made through them change this object.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.eltevik.autoursys.peripherals.clicktt.xml.CTTTournament;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ClickTTExport
{
    private final Map<String, CTTTournament> xmlData = new HashMap<>();

    private final ObservableList<ClickTTExportItem> exportItems = FXCollections.observableArrayList();


    public ObservableList<ClickTTExportItem> getExportItems()
    {
        return exportItems;
    }


    /**
     * Die Daten die als XML File eingelesen wurden.
     *
     * @return die XML Daten
     */
    public Map<String, CTTTournament> getXmlData()
    {
        return xmlData;
    }
}
