/*
 * Holds one output channel's settings as JavaFX properties so views can bind to them: whether it
 * is active, the print service name, the directory for PDF files, request attributes and a queue
 * of documents held back while inactive. A null name or null file path means that output is off,
 * and the type is fixed at construction.
 */
package com.eltevik.autoursys.print;

import com.eltevik.autoursys.print.pdf.PDFBuilder;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class Printer {
	
	private final PrinterType type;
	/**
	 * Starts true; PrinterService overwrites it from stored properties when loading.
	 */
	private final BooleanProperty active = new SimpleBooleanProperty(true);
	private final StringProperty name = new SimpleStringProperty();
	/**
	 * Filled once per type by PrinterService and passed to every print job of this printer.
	 */
	private final PrintRequestAttributeSet printAttributes = new HashPrintRequestAttributeSet();
	private final ObjectProperty<Path> filePath = new SimpleObjectProperty<>();
	/**
	 * Builders collected while the printer is inactive; getWaitList returns this live list, and
	 * the service clears it after printing the queue.
	 */
	private final List<PDFBuilder> waitList = new ArrayList<>();

	public BooleanProperty activeProperty() {
		return active;
	}

	public void add(PDFBuilder builder) {
		waitList.add(builder);
	}

	public ObjectProperty<Path> filePathProperty() {
		return filePath;
	}

	public Path getFilePath() {
		return filePath.get();
	}

	public void setFilePath(Path filePath) {
		this.filePath.set(filePath);
	}

	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
	}

	public boolean isActive() {
		return active.get();
	}

	public void setActive(boolean active) {
		this.active.set(active);
	}

	public StringProperty nameProperty() {
		return name;
	}

	public Printer(final PrinterType type) {
		this.type = type;
	}

	public PrinterType getType() {
		return type;
	}

	public PrintRequestAttributeSet getPrintAttributes() {
		return printAttributes;
	}

	public List<PDFBuilder> getWaitList() {
		return waitList;
	}

}
