/*
 * Drives a three-step wizard that imports players from a CSV file. loadFile() reads the chosen
 * file into a CSVImporter built over the cache and ties the skip-first-line checkbox to it. It
 * also builds one row per CSV column, where the user maps that column to a PlayerField.
 * importPlayer() then imports, saves the cache, resets the importer and shows the players frame.
 * initialize must run before either, since it creates the importer and the wizard steps both
 * depend on.
 */
package com.eltevik.autoursys.peripherals.exportimport.players;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.exportimport.CSVImporter;
import com.eltevik.autoursys.peripherals.exportimport.PlayerField;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayersFrame;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.helper.DisplayedConverter;
import com.eltevik.autoursys.view.messages.MessageService;
import com.eltevik.autoursys.view.wizard.StepsBuilder;
import com.eltevik.autoursys.view.wizard.Wizard;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlayerImportFrame extends AbstractFrame {
    private static final Logger log = LoggerFactory.getLogger(PlayerImportFrame.class);
    /**
     * Restricts the open dialog to .csv files.
     */
    private static final FileChooser.ExtensionFilter FILTER = new FileChooser.ExtensionFilter("Text CSV Datei (*.csv)",
            "*.csv");

    // **************************************************** //
    // *************** AUTOWIRE *****************  //
    // **************************************************** //
    private final SystemService systemService;
    private final Cache cache;
    private final PlayersFrame playersFrame;

    // **************************************************** //
    // *************** UI ELEMENTS ****************  //
    // **************************************************** //
    @FXML
    private Wizard wizard;
    @FXML
    private TabPane steps;
    @FXML
    private Button importBtn;
    @FXML
    private Pane fieldPane;
    @FXML
    private CheckBox skipFirstLineCB;
    // **************************************************** //
    // *************** FIELDS ****************  //
    // **************************************************** //
    private final BooleanProperty skipFirstLine = new SimpleBooleanProperty();
    /**
     * Drives the import button's disabled state; it turns true once the column grid has been built
     * for a loaded file.
     */
    private final BooleanProperty canImport = new SimpleBooleanProperty();
    /**
     * Path of the last loaded file, used to open the next dialog in the same folder.
     */
    private Path selectedPath;
    /**
     * Created in initialize and reused across loads and imports; holds the parsed file and the
     * column-to-field choices.
     */
    private CSVImporter importer;

    @Override
    public String getName() {
        return "Spieler Import";
    }

    @FXML
    public void importPlayer() {
        // At least one column must be mapped to a field; otherwise the import is refused with a
        // message and nothing is saved.
        if (importer.isNoFieldChoosen()) {
            MessageService.showError("Felder aussuchen",
                    "Bitte wählen sie aus welche Spalte(n) importiert werden soll(en)");
            return;
        }

        try {
            List<Player> imported = importer.importPlayer();
            // The cache is saved right after the import returns, and the importer is reset before
            // the success message.
            cache.saveAll();
            importer.reset();
            // The count comes from the returned list, e.g. 12 players gives '12 Spieler
            // importiert'.
            MessageService.showInfo("Importiert", imported.size() + " Spieler importiert");
            // The players frame is shown only after a successful import; an IOException skips it.
            playersFrame.show();
        } catch (IOException e) {
            // When the import throws, the save and reset above are both skipped.
            MessageService.showError("Fehler bei Import",
                    "Bei dem Import ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
        }
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The importer is built over the shared cache and must exist before the step setup below,
        // which binds to its file-loaded property.
        this.importer = new CSVImporter(cache);
        // bind skip first line cb
        this.skipFirstLineCB.selectedProperty().bindBidirectional(skipFirstLine);
        // Disable import btn
        this.importBtn.disableProperty().bind(Bindings.not(canImport));
        // Set steps
        wizard.setTabPane(steps);
        //@formatter:off
        new StepsBuilder()
                .withPrevHidden()
                .withNextBind(importer.fileLoadedProperty())
                .add()
                .withDefault()
                .add()
                .withPrevShown()
                .withNextHidden()
                .add()
            .buildInto(wizard);
        //@formatter:on
    }

    @FXML
    public void loadFile() {
        try {
            //@formatter:off
            final var fileChooser = new FileChooser();
            fileChooser.setTitle("Datei laden");
            fileChooser.getExtensionFilters().add(FILTER);
            //@formatter:on
            if (selectedPath != null) {
                fileChooser.setInitialDirectory(selectedPath.getParent().toFile());
            } else if (systemService.isDevelop()) {
                fileChooser.setInitialDirectory(Paths.get("src", "test", "resources").toFile());
            }

            File file = fileChooser.showOpenDialog(AuTourSysMain.getMainFrame());
            if (file != null) {
                selectedPath = file.toPath();
                // If readFile throws, selectedPath has already changed, but neither the binding
                // nor the grid is updated.
                importer.readFile(selectedPath);
                // Links the checkbox-backed property to the importer's own flag after reading, so
                // toggling the checkbox changes the importer's setting.
                skipFirstLine.bindBidirectional(importer.skipFirstLineProperty());
                setFieldsGrid();
                MessageService.showInfo("Datei ausgelesen", "Datei ausgelesen");
            }
        } catch (IOException e) {
            //@formatter:off
            MessageService.showError(
                    "Fehler",
                    "Beim laden der Datei ist ein Fehler aufgetreten: " +
                            e.getLocalizedMessage());
            // The error is logged with its stack trace after the user sees the dialog.
            log.error("Load error");
            log.error("Caused by", e);
            //@formatter:on
        }
    }

    private void setFieldsGrid() {
        // Removes rows from any earlier file so the grid shows only the current file's columns.
        fieldPane.getChildren().clear();

        List<String> columnNames = importer.getColumnNames();
        List<ObjectProperty<PlayerField>> playerFields = importer.getFields();
        // Column names and field properties are matched by index, so the importer's field list
        // must hold at least as many entries as there are columns. For a file with columns A, B
        // and C, three rows are built, each with a combo offering every PlayerField.
        for (int i = 0; i < columnNames.size(); i++) {
            String name = columnNames.get(i);
            ObjectProperty<PlayerField> fieldProperty = playerFields.get(i);

            ComboBox<PlayerField> fieldCombo = new ComboBox<>();
            fieldCombo.getItems().addAll(PlayerField.values());
            fieldCombo.setConverter(new DisplayedConverter<>());
            // The bidirectional binding writes the user's choice straight into the importer's
            // property, which importPlayer later checks.
            fieldCombo.valueProperty().bindBidirectional(fieldProperty);
            //@formatter:off
            Label label = new Label(name + ":");
            // A fixed label size keeps the combos lined up across rows.
            label.setPrefWidth(190.0);
            label.setPrefHeight(43.0);

            HBox pane = new HBox();
            pane.getChildren().add(label);
            pane.getChildren().add(fieldCombo);
            //@formatter:on
            fieldPane.getChildren().add(pane);
        }
        // Set after the loop, so with zero columns the grid is empty yet import is still enabled.
        canImport.set(true);
    }

    @Lazy
    public PlayerImportFrame(final SystemService systemService,
            final Cache cache,
            final PlayersFrame playersFrame) {
        this.systemService = systemService;
        this.cache = cache;
        this.playersFrame = playersFrame;
    }

}
