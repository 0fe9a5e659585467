/*
 * Edits handicap settings in two alternating sections chosen by whether a mapping exists. Without
 * one, the user picks difference mode and either generates evenly spaced bounds from three number
 * fields or imports a CSV table, both through HandicapService; with one, the table is shown in a
 * HandicapMapView and can be removed. Binding each section's managed flag to its visibility keeps
 * the hidden section from taking layout space. Setting or clearing the mapping switches the
 * sections.
 */
package com.eltevik.autoursys.competition.handicap;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandicapPane extends VBox {

    private static final Logger log = LoggerFactory.getLogger(HandicapPane.class);
    private static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("CSV (*.csv)", "*.csv");

    private final Handicap handicap;
    private final HandicapService handicapService;

    /**
     * These can be null, for example before anything is typed, and generateTable throws
     * NullPointerException on any null.
     */
    private final ObjectProperty<Integer> from = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> to = new SimpleObjectProperty<>();
    private final ObjectProperty<Integer> steps = new SimpleObjectProperty<>();

    public HandicapPane(Handicap handicap, HandicapService handicapService, Cache cache) {
        this.handicap = handicap;
        this.handicapService = handicapService;
        setSpacing(5);

        VBox genVBox = new VBox();
        genVBox.visibleProperty().bind(handicap.mappingProperty().isNull());
        genVBox.managedProperty().bind(genVBox.visibleProperty());
        genVBox.setSpacing(5);
        getChildren().add(genVBox);

        // The checkbox sits in the generation section, so the mode is chosen while no table exists
        // and generateTable can size the mapping to it: one row for difference mode, one row per
        // bound otherwise.
        CheckBox useQttrDifferenceCB = new CheckBox("QTTR-Differenz verwenden");
        useQttrDifferenceCB.setSelected(handicap.isUseQttrDifference());
        useQttrDifferenceCB.setOnAction(event -> {
            // Goes through the service so that the flag is saved with the cache.
            handicapService.setUseQttrDifference(handicap, useQttrDifferenceCB.isSelected());
        });
        genVBox.getChildren().add(useQttrDifferenceCB);

        HBox genBox = new HBox();
        genBox.setSpacing(5);
        genVBox.getChildren().add(genBox);
        genBox.getChildren().add(new Label("Vorgaben erstellen für QTTR-Werte von"));
        TextField fromQttrTF = new TextField();
        fromQttrTF.textProperty().bindBidirectional(from, new NumberStringNullConverter());
        fromQttrTF.setTextFormatter(new NumberTextFormatter());
        genBox.getChildren().add(fromQttrTF);
        genBox.getChildren().add(new Label("bis"));
        TextField toQttrTF = new TextField();
        toQttrTF.textProperty().bindBidirectional(to, new NumberStringNullConverter());
        toQttrTF.setTextFormatter(new NumberTextFormatter());
        genBox.getChildren().add(toQttrTF);
        genBox.getChildren().add(new Label("in"));
        TextField stepsTF = new TextField();
        stepsTF.textProperty().bindBidirectional(steps, new NumberStringNullConverter());
        stepsTF.setTextFormatter(new NumberTextFormatter());
        genBox.getChildren().add(stepsTF);
        genBox.getChildren().add(new Label("Schritten"));

        Button genBtn = new Button("Generieren");
        genBtn.setOnAction(event -> {
            // Invalid input (from not below to, steps not positive, or an empty field) makes
            // generateTable throw before anything is set; generate does not catch it, and no table
            // is created.
            generate();
        });
        genVBox.getChildren().add(genBtn);

        Button importBtn = new Button("Aus CSV importieren");
        importBtn.setOnAction(event -> {
            importFromFile();
        });
        genVBox.getChildren().add(importBtn);

        VBox tabVBox = new VBox();
        tabVBox.visibleProperty().bind(handicap.mappingProperty().isNotNull());
        tabVBox.managedProperty().bind(tabVBox.visibleProperty());
        tabVBox.setSpacing(5);
        getChildren().add(tabVBox);

        Button remBtn = new Button("Entfernen");
        remBtn.setOnAction(event -> {
            if (ConfirmationService.confirm("Entfernen?", "Die Tablle wirklich löschen? Alle Änderungen gehen unwiederruflich verloren!")) {
                // Only the mapping is cleared: the bounds stay on the handicap, but isValid turns
                // false and the map view empties its grid.
                handicap.setMapping(null);
            }
        });
        tabVBox.getChildren().add(remBtn);

        tabVBox.getChildren().add(new Label("Vorgaben-Tabelle"));

        ScrollPane mapScroll = new ScrollPane();
        VBox.setVgrow(mapScroll, Priority.ALWAYS);
        tabVBox.getChildren().add(mapScroll);

        // Built once; it listens to the mapping property itself and redraws after each generate,
        // import or removal.
        HandicapMapView mapView = new HandicapMapView(handicap, cache);
        mapScroll.setContent(mapView);

    }

    private void generate() {
        handicapService.generateTable(handicap, from.get(), to.get(), steps.get());
    }

    private void importFromFile() {
        try {
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Importieren");
            fileChooser.getExtensionFilters().add(FILTER);
            File file = fileChooser.showOpenDialog(AuTourSysMain.getMainFrame());
            // A cancelled dialog returns null and leaves the table untouched.
            if (file != null) {
                handicapService.importMapping(handicap, file.toPath());
                MessageService.showInfo("Vorgaben geladen", "Die Vorgaben wurden erfolgreich aus der Datei geladen");
            }
        } catch (IOException e) {
            MessageService.showError("Fehler", "Beim Importieren der Datei ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
            log.error("Load error");
            log.error("Caused by", e);
        }
    }

}
