/*
 * Three-step wizard that exports results to Click-TT: pick competitions, resolve missing entries,
 * then write the file(s) to a chosen directory. selectComps asks ClickTTExportService to build a
 * ClickTTExport. Every later action passes that export back to the service; it is null until that
 * call succeeds and is dropped again by clear. Each change to the export rebuilds the
 * missing-player pane. Showing the frame resets the wizard, and closing or a successful save
 * returns to ClickTTFrame.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import com.eltevik.autoursys.competition.CompetitionTableView;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.clicktt.ClickTTFrame;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.messages.MessageService;
import com.eltevik.autoursys.view.wizard.v2.WizardStepV2;
import com.eltevik.autoursys.view.wizard.v2.WizardV2;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ClickTTExportFrame extends AbstractFrame
{
    private static final Logger log = LoggerFactory.getLogger(ClickTTExportFrame.class);

    private static final ExtensionFilter FILTER = new ExtensionFilter("XML-Datei (*.xml)", "*.xml");

    private final ClickTTFrame clickTTFrame;

    private final ClickTTExportService exportService;

    private final Cache cache;

    private final SystemService systemService;

    @FXML
    private Pane mainPane;
    @FXML
    private Pane competitionsStep;
    @FXML
    private Pane missingPlayerStep;
    @FXML
    private Pane saveFileStep;
    @FXML
    private Button selectCompBtn;
    @FXML
    private Pane missingPlayerPane;

    /**
     * Last file loaded in loadFile. clear does not reset it, so later file dialogs open in its
     * directory for the lifetime of this bean.
     */
    private Path selectedPath;

    /**
     * Created by selectComps. loadFile, assignMissingEntries, saveFile and updateMissingPlayer all
     * use it and need it non-null.
     */
    private ClickTTExport cttExport;

    private CompetitionTableView competitionTableView;
    private WizardV2 wizard;


    /**
     * Hands the current assignments to the service. It then moves to the save step once nothing is
     * missing, or otherwise rebuilds the missing-player views to show what is still open. The info
     * message appears in both cases; on ExportException the wizard stays where it is.
     */
    @FXML
    private void assignMissingEntries()
    {
        try
        {
            exportService.assignMissingEntries(cttExport);

            if (exportService.noneMissing(cttExport))
            {
                wizard.nextStep();
            }
            else
            {
                updateMissingPlayer();
            }

            MessageService.showInfo("Gespeichert", "Zuordnungen wurden gespeichert");
        }
        catch (final ExportException e)
        {
            log.error("Failed to assing missing entries");
            log.error("Caused by ", e);
            MessageService.showError("Fehler",
                    "Beim Zuordnen der Spieler aus Click-TT ist ein Fehler aufgetreten. " + e.getLocalizedMessage());
        }
    }


    /**
     * Called on every show and close, so each visit starts at the first wizard step with no export
     * in progress.
     */
    private void clear()
    {
        wizard.reset();
        cttExport = null;
    }


    @FXML
    private void close()
    {
        // Switches back to the overview frame before resetting. The reset does not touch the
        // competition selection or selectedPath.
        clickTTFrame.show();
        clear();
    }


    @Override
    public String getName()
    {
        return "Click-TT Export";
    }


    /**
     * Leaves the remaining missing entries as they are and goes straight to the save step.
     */
    @FXML
    private void ignoreMissingEntries()
    {
        wizard.nextStep();
    }


    /**
     * With multiple selection, any number of competitions can go into one export.
     */
    public void initialize(final URL location, final ResourceBundle resources)
    {
        // Wizard
        wizard = new WizardV2(
                new WizardStepV2().title("Klasse auswählen")
                                  .icon(Icon.OPEN)
                                  .pane(competitionsStep),
                new WizardStepV2().title("Fehlende Spieler")
                                  .icon(Icon.OVERVIEW)
                                  .pane(missingPlayerStep),
                new WizardStepV2().title("Datei(en) speichern")
                                  .icon(Icon.SAVE)
                                  .pane(saveFileStep));
        mainPane.getChildren().addFirst(wizard);

        // Wettbewerbe
        competitionTableView = new CompetitionTableView(cache.getCompetitions(), false);
        competitionTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        competitionTableView.setAccessibleText(systemService.getString("help.click-tt.export.competitions.text"));
        competitionTableView.setAccessibleHelp(systemService.getString("help.click-tt.export.competitions.help"));
        competitionsStep.getChildren().addFirst(competitionTableView);
        selectCompBtn.setOnAction(event -> selectComps());
        // The select button stays disabled while nothing is selected, so prepare never receives an
        // empty selection from it.
        selectCompBtn.disableProperty()
                     .bind(Bindings.isEmpty(competitionTableView.getSelectionModel().getSelectedItems()));
    }


    @FXML
    private void loadFile()
    {
        try
        {
            // So oder so ein Dateinamen auswählen
            final FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Datei laden");
            fileChooser.getExtensionFilters().add(FILTER);

            // The initial directory is the folder of the last loaded file, otherwise the test
            // resources folder in develop mode, otherwise the chooser's default.
            if (selectedPath != null)
            {
                fileChooser.setInitialDirectory(selectedPath.getParent()
                                                            .toFile());
            }
            else if (systemService.isDevelop())
            {
                fileChooser.setInitialDirectory(Paths.get("src", "test", "resources")
                                                     .toFile());
            }

            final File file = fileChooser.showOpenDialog(getThisWindow(mainPane));
            if (file != null)
            {
                selectedPath = file.toPath();
                // The chosen file is applied to the existing export, and the missing-player views
                // are rebuilt to match.
                exportService.updateForExport(cttExport, selectedPath);
                updateMissingPlayer();
                MessageService.showInfo("Aktualisiert", "Die Spieler aus Click-TT wurden aktualisiert");
            }
        }
        catch (final IOException e)
        {
            log.error("Failed to update export");
            log.error("Caused by ", e);
            MessageService.showError("Fehler beim Update",
                    "Beim update der Klassen ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
        }
    }


    @FXML
    private void saveFile()
    {
        try
        {
            // Zielverzeichnis auswählen
            final DirectoryChooser directoryChooser = new DirectoryChooser();
            final File directory = directoryChooser.showDialog(getThisWindow(mainPane));
            // Cancelling the directory dialog keeps the wizard on the save step; only a successful
            // export closes the frame.
            if (directory != null)
            {
                exportService.export(cttExport, directory.toPath());
                MessageService.showInfo("Datei(en) gespeichert",
                        "Die Datei(en) für den Click-TT export wurde gespeichert");
                close();
            }
        }
        catch (final IOException e)
        {
            MessageService.showError("Fehler",
                    "Beim speichern der Datei(en) ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
            log.error("Save error of clicktt file(s)");
            log.error("Caused by", e);
        }
    }


    /**
     * Builds a new export for the selected competitions and moves to the missing-player step, or
     * one step further to the save step when no item has missing entries. For example, two
     * selected competitions whose items both report empty missing entries go straight from step
     * one to step three. If prepare throws, the wizard does not move and the previous export is
     * kept.
     */
    private void selectComps()
    {
        try
        {
            cttExport = exportService.prepare(competitionTableView.getSelectionModel()
                                                                  .getSelectedItems());
            // The views are built before the step changes, so the missing-player step already
            // shows its content when it appears.
            updateMissingPlayer();
            wizard.nextStep();

            if (cttExport.getExportItems().stream().allMatch(item -> item.getMissingEntries().isEmpty()))
            {
                wizard.nextStep();
            }

            MessageService.showInfo("Ausgewählt", "Die Klassen wurden ausgewählt");
        }
        catch (final IOException e)
        {
            log.error("Failed to prepare click tt export");
            log.error("Caused by", e);
            MessageService.showError("Fehler",
                    "Beim vorbereiten des Exports der Ergebnisse ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
        }
    }


    @Override
    public void show()
    {
        super.show();
        clear();
    }


    private void updateMissingPlayer()
    {
        // Old views are removed first, so repeated calls do not stack views for the same item.
        missingPlayerPane.getChildren().clear();
        for (final ClickTTExportItem item : cttExport.getExportItems())
        {
            final MissingPlayerView missingPlayerView = new MissingPlayerView(item);
            missingPlayerPane.getChildren().add(missingPlayerView);
        }
    }


    @Lazy
    public ClickTTExportFrame(final ClickTTFrame clickTTFrame, final ClickTTExportService exportService,
            final Cache cache, final SystemService systemService)
    {
        this.clickTTFrame = clickTTFrame;
        this.exportService = exportService;
        this.cache = cache;
        this.systemService = systemService;
    }
}
