/*
 * Lets the user choose competitions that are no longer editable and export them into a ZIP file
 * through the PDF export service. Both dependencies arrive through the constructor. initialize
 * sets up the checkbox cells, and show() reloads the list from the cache and rebuilds the
 * export-button binding. export() then passes the checked competitions and the chosen path to the
 * service.
 */
package com.eltevik.autoursys.peripherals.exportimport.games;

import com.eltevik.autoursys.competition.CompetitionItem;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.exportimport.PDFExportService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PDFExportFrame extends AbstractFrame {
    private static final Logger log = LoggerFactory.getLogger(PDFExportFrame.class);
    /**
     * Restricts the save dialog to .zip targets.
     */
    private static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("ZIP Datei (*.zip)",
            "*.zip");

    // **************************************************** //
    // *************** AUTOWIRE *****************  //
    // **************************************************** //
    private final Cache cache;
    private final PDFExportService pdfExportService;

    // **************************************************** //
    // *************** UI ELEMENTS ****************  //
    // **************************************************** //
    @FXML
    private ListView<CompetitionItem> competitionsView;
    @FXML
    private Button exportBtn;

    @FXML
    private void export() {
        try {
            // Collects the underlying competitions of the checked rows, keeping list order.
            var toExport = competitionsView.getItems().stream().filter(CompetitionItem::isSelected)
                    .map(CompetitionItem::getCompetition).toList();

            //@formatter:off
            final var fileChooser = new FileChooser();
            fileChooser.setTitle("Exportieren");
            fileChooser.getExtensionFilters().add(FILTER);
            //@formatter:on
            var file = fileChooser.showSaveDialog(getThisWindow(competitionsView));
            // Cancelling the dialog yields null, which skips both the export and the info message.
            if (file != null) {
                pdfExportService.export(toExport, file.toPath());
                MessageService.showInfo("Exportiert", "Ergebnisse wurden export");
            }
        } catch (IOException e) {
            // The failure is logged together with its stack trace before the user sees the message
            // dialog.
            log.error("Failed to export zip file");
            log.error("Caused by ", e);
            MessageService.showError("Fehler", "Fehler beim Export der Datei: " + e.getLocalizedMessage());
        }
    }

    @Override
    public String getName() {
        return "PDF Export";
    }

    /**
     * Gives each row a checkbox bound to its item's selectedProperty, which both export() and the
     * button binding read.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // set competitionsView cell factory boolean
        competitionsView.setCellFactory(CheckBoxListCell.forListView(CompetitionItem::selectedProperty));
    }

    /**
     * Runs each time the frame is displayed. The button binding is recreated after the items are
     * replaced because it must listen to the new items' selected properties. This keeps export
     * disabled while nothing is checked.
     */
    @Override
    public void show() {
        // Only non-editable competitions are listed. They are wrapped in fresh items on every
        // show, so previous selections are dropped.
        super.show();
        //@formatter:off
        competitionsView.getItems().setAll(
                cache
                    .getCompetitions()
                    .stream()
                    .filter(competition -> !competition.isEditable())
                    .map(CompetitionItem::new)
                    .toList()
        );
        //@formatter:on
        // Update disable button binding
        exportBtn.disableProperty()
                .bind(Bindings.createBooleanBinding(
                        () -> competitionsView.getItems().stream().noneMatch(CompetitionItem::isSelected),
                        competitionsView.getItems().stream().map(CompetitionItem::selectedProperty)
                                .toArray(Observable[]::new)));
    }

    @Lazy
    public PDFExportFrame(final Cache cache, final PDFExportService pdfExportService) {
        this.cache = cache;
        this.pdfExportService = pdfExportService;
    }
}
