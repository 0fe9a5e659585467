/*
 * Edits one Printer's print and file settings in a dialog. show copies the printer's values into
 * the controls, and the bindings made in initialize keep the panes, type label and path label in
 * step with the checkboxes, the chosen directory and the current printer. save writes the controls
 * back into that same Printer object and persists it through PrinterService, while cancel only
 * closes, so edits are kept only on save.
 */
package com.eltevik.autoursys.print;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.Pane;
import javafx.stage.DirectoryChooser;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PrinterChooseDialog extends AbstractDialog {
	
	private final PrinterService printerService;

	@FXML
	private Label typeLab;
	@FXML
	private CheckBox printingCB;
	@FXML
	private Pane printingPane;
	@FXML
	private ComboBox<String> printerName;
	@FXML
	private CheckBox fileCB;
	@FXML
	private Label filePathLab;
	@FXML
	private Pane filePane;
	
	/**
	 * Directory picked in this dialog; it reaches the printer only on save.
	 */
	private final ObjectProperty<Path> path = new SimpleObjectProperty<>();
	private final ObjectProperty<Printer> printer = new SimpleObjectProperty<>();
	
	@FXML
	private void cancel() {
		closeDialog(printingPane);
	}
	
	@FXML
	private void choosePath() {
		var directoryChooser = new DirectoryChooser();
		directoryChooser.setTitle("PDF-Verzeichnis");
		// Opens the chooser at the previously chosen directory when there is one.
		if (path.get() != null) {
			directoryChooser.setInitialDirectory(path.get().toFile());
		}
		var file = directoryChooser.showDialog(AuTourSysMain.getMainFrame());
		// A null result means the chooser was dismissed, so the old path is kept.
		if (file == null) {
			return;
		}
		path.set(file.toPath());
	}

	public void initialize(URL location, ResourceBundle resources) {
		printingPane.disableProperty().bind(printingCB.selectedProperty().not());
		filePane.disableProperty().bind(fileCB.selectedProperty().not());
		// Printer names are read once here, so print services that appear later are not offered
		// until this runs again.
		printerName.getItems().setAll(printerService.getPrinterNames());
		typeLab.textProperty().bind(
				Bindings.selectString(printer, "type", "display"));
		filePathLab.textProperty().bind(
				Bindings.createStringBinding(() -> path.get() != null ? path.get().toString() : "Wert nicht gesetzt", path));
	}
	
	@FXML
	private void save() {
		var printer = this.printer.get();
		if (printingCB.isSelected()) {
			// If nothing was picked in the combo box, the value is null and printing stays off,
			// just as when the box is unchecked.
			printer.setName(printerName.getValue());
		} else {
			printer.setName(null);
		}
		if (fileCB.isSelected()) {
			printer.setFilePath(path.get());
		} else {
			printer.setFilePath(null);
		}
		printerService.save(printer);
		MessageService.showInfo("Gespeichert", "Drucker wurde gespeichert");
		closeDialog(printingPane);
	}
	
	public void show(Printer printer) {
		super.show();
		this.printer.set(printer);
		// Each checkbox state is derived from whether the matching value is non-null, mirroring
		// how save maps unchecked boxes to null.
		printingCB.setSelected(printer.getName() != null);
		printerName.setValue(printer.getName());
		fileCB.setSelected(printer.getFilePath() != null);
		path.set(printer.getFilePath());
	}
	
	@Lazy
	public PrinterChooseDialog(final PrinterService printerService) {
		this.printerService = printerService;
	}

}
