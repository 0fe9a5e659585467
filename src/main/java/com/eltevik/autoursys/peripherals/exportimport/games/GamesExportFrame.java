/*
 * Lets the user choose competitions that have games and write their games to a CSV file through
 * the export service. Each call to show() refills the checkbox list from the cache and rebuilds
 * the export-button binding over the new items' selected properties. initialize wires the checkbox
 * cells and the count label. export() gathers the checked items, asks for a target path and
 * reports the returned count in the label and in a dialog.
 */
package com.eltevik.autoursys.peripherals.exportimport.games;

import com.eltevik.autoursys.competition.CompetitionItem;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.exportimport.CSVExportService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class GamesExportFrame extends AbstractFrame {
    private static final Logger log = LoggerFactory.getLogger(GamesExportFrame.class);
    /**
     * Restricts the save dialog to .csv targets; every export dialog opened by this frame shares
     * this one static filter.
     */
    private static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("Text CSV Datei (*.csv)",
            "*.csv");

    // **************************************************** //
    // *************** AUTOWIRE *****************  //
    // **************************************************** //
    @Autowired
    @Lazy
    private Cache cache;
    @Autowired
    @Lazy
    private CSVExportService exportService;

    // **************************************************** //
    // *************** UI ELEMENTS ****************  //
    // **************************************************** //
    @FXML
    private ListView<CompetitionItem> competitionsView;
    @FXML
    private Label exportCntLabel;
    @FXML
    private Button exportBtn;

    // **************************************************** //
    // *************** FIELDS ****************  //
    // **************************************************** //
    private final IntegerProperty exportCnt = new SimpleIntegerProperty();

    @FXML
    private void export() {
        try {
            // Only checked rows are exported; the bound export button is disabled while nothing is
            // checked, so this list is normally non-empty.
            var toExport = competitionsView.getItems().stream().filter(CompetitionItem::isSelected)
                    .map(CompetitionItem::getCompetition).toList();

            //@formatter:off
            final var fileChooser = new FileChooser();
            fileChooser.setTitle("Exportieren");
            fileChooser.getExtensionFilters().add(FILTER);
            //@formatter:on
            var file = fileChooser.showSaveDialog(getThisWindow(competitionsView));
            // A null file means the dialog was cancelled, so nothing is written and no message is
            // shown.
            if (file != null) {
                int exported = exportService.exportGames(file.toPath(), toExport);
                // Setting the count updates the label through its binding from initialize; a
                // result of 0 or less is reported as an error, e.g. 0 games yields the 'Keine
                // Spiele' dialog instead of the info dialog.
                exportCnt.set(exported);
                if (exported <= 0) {
                    MessageService.showError("Keine Spiele", "Keine Spiele zum exportieren");
                } else {
                    MessageService.showInfo("Exportiert", exported + " Spiele exportiert");
                }
            }
        } catch (IOException e) {
            // Write failures appear only as a dialog with the exception's message, and the count
            // label keeps its previous value.
            MessageService.showError("Fehler", "Beim speichern ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
        }
    }

    @Override
    public String getName() {
        return "Spiele-Export";
    }

    public void initialize(URL location, ResourceBundle resources) {
        // set competitionsView cell factory boolean
        competitionsView.setCellFactory(CheckBoxListCell.forListView(CompetitionItem::selectedProperty));
        // exportcnt bind
        exportCntLabel.textProperty()
                .bind(Bindings.concat("Anzahl exportierter Spiele: ", exportCnt));
    }

    @Override
    public void show() {
        super.show();
        // Competitions with no games are left out, and each show wraps the cached competitions in
        // fresh CompetitionItem objects, so earlier checkbox selections are not kept.
        competitionsView.getItems()
                .setAll(cache.getCompetitions().stream().filter(comp -> !comp.getGames().isEmpty())
                        .map(CompetitionItem::new).toList());
        // Update disable button binding
        exportBtn.disableProperty()
                .bind(Bindings.createBooleanBinding(
                        () -> competitionsView.getItems().stream().noneMatch(CompetitionItem::isSelected),
                        competitionsView.getItems().stream().map(CompetitionItem::selectedProperty)
                                .toArray(Observable[]::new)));
    }
}
