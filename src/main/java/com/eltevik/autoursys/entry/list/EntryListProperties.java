/*
 * Titled panel with two check boxes that show and change the register and pay flags of whichever
 * entry list is set in entryListProperty. A click passes the new state to EntryListService, which
 * stores the flag and saves the cache. Setting a different list copies its flags into the boxes.
 * The boxes are not bound to the list, so a flag changed elsewhere shows only after the list is
 * set again.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntryListProperties extends TitledPane {

    private static final Logger log = LoggerFactory.getLogger(EntryListProperties.class);
    private final ObjectProperty<EntryList> entryList = new SimpleObjectProperty<>();
    private final CheckBox registerCB;
    private final CheckBox payCB;

    {
        // This runs in an instance initializer, before the constructor body. It fires only on a
        // later change, and by then both check boxes exist.
        entryList.addListener(this::onEntryListChanged);
    }

    public EntryListProperties(Cache cache, SystemService systemService, EntryListService entryListService) {
        setText("Meldungen");

        VBox content = new VBox();
        content.setSpacing(5);
        setContent(content);

        registerCB = new CheckBox("Registrierung sind für die Klasse nötig");
        registerCB.setOnAction(event -> entryListService.setRegister(entryList.get(), registerCB.isSelected()));
        registerCB.setAccessibleText(systemService
                .getString("help.competition.entry-list.property.register.text"));
        registerCB.setAccessibleHelp(systemService
                .getString("help.competition.entry-list.property.register.help"));
        content.getChildren().add(registerCB);

        payCB = new CheckBox("Bezahlung sind für die Klasse nötig");
        payCB.setOnAction(event -> entryListService.setPay(entryList.get(), payCB.isSelected()));
        payCB.setAccessibleText(systemService
                .getString("help.competition.entry-list.property.pay.text"));
        payCB.setAccessibleHelp(systemService
                .getString("help.competition.entry-list.property.pay.help"));
        content.getChildren().add(payCB);
    }

    public ObjectProperty<EntryList> entryListProperty() {
        return entryList;
    }

    private void onEntryListChanged(Observable observable, EntryList oldList, EntryList newList) {
        // Setting null leaves the boxes showing the previous list's flags.
        if (newList != null) {
            registerCB.setSelected(newList.isRegister());
            payCB.setSelected(newList.isPay());
        }
    }

}
