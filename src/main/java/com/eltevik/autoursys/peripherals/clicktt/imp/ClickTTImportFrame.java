/*
 * Runs a three-step wizard that loads a Click-TT XML file, lets the user assign its competitions
 * to local ones, and shows the import result. The frame owns a single ClickTTImport and passes it
 * to ClickTTImportService to load, import and clear. The wizard moves one step forward only after
 * a service call returns without an IOException. The assignment pane is rebuilt from the import
 * items whenever that list changes, and the result table shows the same list. Showing or closing
 * the frame resets the wizard and all import state, so initialize must run before show or close.
 */
package com.eltevik.autoursys.peripherals.clicktt.imp;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.main.SystemService;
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
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;
import javafx.stage.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ClickTTImportFrame extends AbstractFrame implements InvalidationListener {

    private static final Logger log = LoggerFactory.getLogger(ClickTTImportFrame.class);
    /**
     * Limits the file chooser to files ending in .xml.
     */
    private static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("XML-Datei (*.xml)", "*.xml");
    private final ClickTTFrame clickTTFrame;
    private final ClickTTImportService importService;
    private final SystemService systemService;
    private final List<CompetitionTemplate> templates;
    @FXML
    private Pane mainPane;
    @FXML
    private Pane loadFileStep, importStep, resultStep;
    @FXML
    private Pane importPane;
    @FXML
    private TableView<ImportCompItem> importResultView;
    @FXML
    private TableColumn<ImportCompItem, String> cttCompTC, compTC, compActionTC;
    @FXML
    private TableColumn<ImportCompItem, Integer> playerCreatedTC, playerAddedTC, playerRemovedTC;
    /**
     * Kept between dialogs so the next chooser opens in the directory of the last chosen file.
     */
    private Path selectedPath;
    private final ClickTTImport cttImport = new ClickTTImport();
    /**
     * Created in initialize; clear and the step changes dereference it, so they cannot run before
     * initialize.
     */
    private WizardV2 wizard;

    /**
     * Moves the wizard back to its start and empties the shared import state, so nothing from a
     * previous load remains.
     */
    private void clear() {
        wizard.reset();
        importService.clear(cttImport);
    }

    /**
     * Returns to the Click-TT frame and discards the loaded file and any assignments.
     */
    @FXML
    private void close() {
        clickTTFrame.show();
        clear();
    }

    @Override
    public String getName() {
        return "Click-TT Import";
    }

    /**
     * On success the wizard advances to the result step; on an IOException the message is shown
     * and the wizard stays on the assignment step.
     */
    @FXML
    private void importCompetitions() {
        try {
            importService.importCompetitions(cttImport);
            wizard.nextStep();
            MessageService.showInfo("Importiert", "Klassen wurden importiert");
        } catch (IOException e) {
            MessageService.showError("Fehler", "Fehler beim import: " + e.getMessage());
        }
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The step order here must match the nextStep calls: loadFile leads into "Zuordnungen" and
        // importCompetitions leads into "Ergebnis".
        wizard = new WizardV2(
                new WizardStepV2()
                        .title("Datei laden")
                        .icon(Icon.OPEN)
                        .pane(loadFileStep),
                new WizardStepV2()
                        .title("Zuordnungen")
                        .icon(Icon.OVERVIEW)
                        .pane(importStep),
                new WizardStepV2()
                        .title("Ergebnis")
                        .icon(Icon.ACCEPT)
                        .pane(resultStep));
        mainPane.getChildren().addFirst(wizard);
        // Any change to the import items, such as setAll after a file load, rebuilds the
        // assignment controls through invalidated.
        cttImport.getImportItems().addListener(this);
        // Builds the pane once for the current, normally empty, list; invalidated ignores its
        // argument, so null is accepted.
        invalidated(null);

        // The result table is bound to the same item list that feeds the assignment pane, so the
        // counts appear there after import.
        importResultView.itemsProperty().bind(Bindings.select(cttImport, "importItems"));
        cttCompTC.setCellValueFactory(data -> Bindings.createStringBinding(() -> data.getValue().getCttCompetition().getName(), data.getValue().cttCompetitionProperty()));
        // Leaves the cell empty while no local competition is assigned; the binding depends on the
        // property, so a later assignment updates the cell.
        compTC.setCellValueFactory(data -> Bindings.createStringBinding(() -> data.getValue().getLocalCompetition() != null ? data.getValue().getLocalCompetition().getName() : null, data.getValue().localCompetitionProperty()));
        playerCreatedTC.setCellValueFactory(data -> data.getValue().playerCreatedProperty());
        playerAddedTC.setCellValueFactory(data -> data.getValue().playerAddedProperty());
        playerRemovedTC.setCellValueFactory(data -> data.getValue().playerRemovedProperty());
        // The action text is written by the service, for example "Klasse erstellt" or "Nicht
        // importiert".
        compActionTC.setCellValueFactory(data -> data.getValue().importActionProperty());
    }

    /**
     * Discards every control and creates a new ImportCompControl per item, each given the full
     * template list, so edits held only in a control are lost when the list changes.
     */
    @Override
    public void invalidated(final Observable observable) {
        importPane.getChildren().clear();
        for (ImportCompItem item : cttImport.getImportItems()) {
            final ImportCompControl node = new ImportCompControl(item, templates);
            importPane.getChildren().add(node);
        }
    }

    /**
     * A cancelled chooser returns null and nothing happens; a successful load moves the wizard to
     * the assignment step.
     */
    @FXML
    private void loadFile() {
        try {
            final Path path = selectFile(AuTourSysMain.getMainFrame());
            if (path != null) {
                importService.loadFile(cttImport, path);
                wizard.nextStep();
                MessageService.showInfo("Datei ausgelesen", "Datei ausgelesen");
            }
        } catch (IOException e) {
            MessageService.showError("Fehler", "Beim laden der Datei ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
            log.error("Load error");
            log.error("Caused by", e);
        }

    }

    /**
     * Returns the chosen file, or null if the dialog is cancelled; selectedPath is updated only
     * when a file is chosen.
     */
    protected Path selectFile(Window parent) {
        final FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Datei laden");
        fileChooser.getExtensionFilters().add(FILTER);
        // start in the directory of the last selected file, or in the test resources when developing
        if (selectedPath != null) {
            fileChooser.setInitialDirectory(selectedPath.getParent().toFile());
        } else if (systemService.isDevelop()) {
            // This relative path is resolved against the process working directory.
            fileChooser.setInitialDirectory(Paths.get("src", "test", "resources").toFile());
        }
        final File file = fileChooser.showOpenDialog(parent);
        if (file != null) {
            selectedPath = file.toPath();
            return file.toPath();
        }
        return null;
    }

    /**
     * Every show starts a fresh import, so reopening the frame never shows a stale file.
     */
    @Override
    public void show() {
        super.show();
        clear();
    }

    @Lazy
    public ClickTTImportFrame(final ClickTTFrame clickTTFrame, final ClickTTImportService importService, final SystemService systemService, final List<CompetitionTemplate> templates) {
        this.clickTTFrame = clickTTFrame;
        this.importService = importService;
        this.systemService = systemService;
        this.templates = templates;
    }
}
