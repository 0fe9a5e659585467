/*
 * Shows a non-collapsible titled pane for one printer type. It holds an active checkbox bound both
 * ways to the printer, labels describing the print and file outputs, and buttons that open the
 * edit dialog or start a test print. The labels are bound to the printer's properties, so values
 * changed in the dialog appear at once.
 */
package com.eltevik.autoursys.print;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PrinterPane extends TitledPane {
	
	public PrinterPane(PrinterType type, PrinterService printerService, PrinterChooseDialog printerChooseDialog) {
		// PrinterService must already have loaded this type; a missing entry gives null and fails
		// at the binding below.
		var printer = printerService.getPrinter(type);
		setText(type.getDisplay());
		setCollapsible(false);
		var content = new VBox();
		content.setSpacing(5);
		setContent(content);
		var activeCB = new CheckBox("Drucker aktiv");
		// Toggling this box changes the printer's active flag, which the service listens to in
		// order to persist it and print any queued documents.
		activeCB.selectedProperty().bindBidirectional(printer.activeProperty());
		content.getChildren().add(activeCB);
		var printerLab = new Label();
		printerLab.textProperty().bind(
				Bindings.createStringBinding(
						() -> printer.getName() != null ?
								"Wird gedruckt mit: " + printer.getName() : "Wird nicht gedruckt", printer.nameProperty()));
		content.getChildren().add(printerLab);
		var fileLab = new Label();
		fileLab.textProperty().bind(
				Bindings.createStringBinding(
						() -> printer.getFilePath() != null ?
								"Wird gespeichert in: " + printer.getFilePath() : "Wird nicht gespeichert", printer.filePathProperty()));
		content.getChildren().add(fileLab);
		var btns = new HBox();
		btns.setSpacing(5);
		content.getChildren().add(btns);
		var changeBtn = new Button("Anpassen");
		changeBtn.setOnAction(event -> printerChooseDialog.show(printer));
		btns.getChildren().add(changeBtn);
		var testPrintBtn = new Button("Testdruck");
		testPrintBtn.setOnAction(event -> printerService.testPrint(type));
		btns.getChildren().add(testPrintBtn);
	}

}
