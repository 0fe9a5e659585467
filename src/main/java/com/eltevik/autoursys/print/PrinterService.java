/*
 * Keeps one Printer per PrinterType loaded from and saved to properties, and turns PDFBuilders for
 * games, groups and knockout modules into PDF files and print jobs. Each public print method
 * creates a builder and hands it to printPDF. printPDF does nothing while printing is globally
 * disabled, queues the builder while the printer is inactive, and otherwise saves a file and/or
 * sends a job. Reactivating a printer replays its queue through printPDF. initialize must run
 * before getPrinter or any print call, because the printer map starts empty.
 */
package com.eltevik.autoursys.print;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.pdf.GamePDF;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.pdf.GroupPDFModule;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.pdf.KoPDFModule;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.peripherals.properties.PropKeys;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.print.pdf.PDFBuilder;
import com.eltevik.autoursys.view.messages.MessageService;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.SimpleDoc;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;

import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class PrinterService implements ServiceInitalizable {
	
	private final PropertyService propertyService;
	
	private final BooleanProperty enabled = new SimpleBooleanProperty();
	
	public BooleanProperty enabledProperty() {
		return enabled;
	}
	
	private String getPrefix(PrinterType printerType) {
		// For GAME this gives "printing.printers.GAME.", so keys look like
		// "printing.printers.GAME.active".
		return "printing.printers." + printerType.name() + ".";
	}
	
	private PrintService getPrintService(Printer printer) throws PrinterException {
		// Exact, case-sensitive name match over the current services; a null name never matches
		// and so also ends in NoPrinterException.
		var availableServices = PrinterJob.lookupPrintServices();
		PrintService service = null;
		for (var aService : availableServices) {
			if (aService.getName().equals(printer.getName())) {
				service = aService;
				break;
			}
		}
		if (service == null) {
			throw new NoPrinterException();
		}
		return service;
	}

	private final Map<PrinterType, Printer> printers = new HashMap<>();
	
	public Printer getPrinter(PrinterType type) {
		return printers.get(type);
	}
	
	public List<String> getPrinterNames() {
		return Arrays.stream(PrinterJob.lookupPrintServices()).map(PrintService::getName).toList();
	}

	@Override
	public void initialize() {
		enabled.set(propertyService.getBooleanProperty(PropKeys.PRINTING_ENABLED));
		// Every change of the global switch is written back to the properties at once.
		enabled.addListener((observable, oldValue, newValue) ->
			propertyService.setProperty(PropKeys.PRINTING_ENABLED, newValue.booleanValue()));
		for (var type : PrinterType.values()) {
			load(type);
		}
	}
	
	public boolean isEnabled() {
		return enabled.get();
	}

	private void load(PrinterType type) {
		var printer = new Printer(type);
		var prefix = getPrefix(type);
		printer.setActive(propertyService.getBooleanProperty(prefix + "active"));
		printer.setFilePath(propertyService.getPathProperty(prefix + "file-path"));
		printer.setName(propertyService.getProperty(prefix + "name"));
		// Paper size and orientation per type are fixed here: GAME uses A6, GROUP_PAGE uses A4
		// landscape and KO_PAGE uses A4.
		switch (type) {
			case GAME:
				printer.getPrintAttributes().add(MediaSizeName.ISO_A6);
				break;
			case GROUP_PAGE:
				printer.getPrintAttributes().add(MediaSizeName.ISO_A4);
				printer.getPrintAttributes().add(OrientationRequested.LANDSCAPE);
				break;
			case KO_PAGE:
				printer.getPrintAttributes().add(MediaSizeName.ISO_A4);
				break;
		}
		// The listener is added after setActive above, so loading stored values does not trigger a
		// save or a queue flush.
		printer.activeProperty().addListener((observable, oldValue, newValue) ->
			onActiveChanged(printer, newValue));
		printers.put(type, printer);
	}
	
	private void onActiveChanged(Printer printer, boolean active) {
		// On reactivation each queued builder is passed through printPDF again, and because the
		// printer is now active it is printed instead of queued. The count is shown before the
		// list is cleared. Both turning on and turning off end in a save.
		if (active && !printer.getWaitList().isEmpty()) {
			printer.getWaitList().forEach(builder -> printPDF(printer.getType(), builder));
			MessageService.showInfo("Gedruckt", "Es werden " + printer.getWaitList().size() + " Dokumente nachträglich gedruckt");
			printer.getWaitList().clear();
		}
		save(printer);
	}
	
	@HostCall
	public synchronized void printGame(Game game) {
		var builder = new GamePDF().game(game).withQRCode(true);
		printPDF(PrinterType.GAME, builder);
	}
	
	@HostCall
	public void printGroup(Group group) {
		var builder = new GroupPDFModule().group(group);
		printPDF(PrinterType.GROUP_PAGE, builder);
	}
	
	@HostCall
	public void printGroupModule(GroupModule groupModule) {
		var builder = new GroupPDFModule().module(groupModule);
		printPDF(PrinterType.GROUP_PAGE, builder);
	}
	
	@HostCall
	public void printKOModule(KoModule koModule) {
		var builder = new KoPDFModule().module(koModule);
		printPDF(PrinterType.KO_PAGE, builder);
	}
	
	/**
	 * Synchronized on the service, so concurrent print calls and queue replays run one at a time.
	 */
	private synchronized void printPDF(PrinterType type, PDFBuilder builder) {
		if (!isEnabled()) {
			return;
		}
		var printer = printers.get(type);
		// While paused, nothing is written or printed; the builder waits in the queue.
		if (!printer.isActive()) {
			printer.add(builder);
			MessageService.showWarning("Pausiert", type.getDisplay() + " ist pausiert");
			return;
		}
		// File output and printing are independent: either, both or neither may run, and a failed
		// file save still lets printing go ahead.
		if (printer.getFilePath() != null) {
			try (var document = builder.build(true);
					var out = Files.newOutputStream(printer.getFilePath().resolve(builder.getFileName() + ".pdf"))) {
				document.save(out);
			} catch (IOException e) {
				MessageService.showError("Fehler", "PDF-Datei konnte nicht gespeichert werden:\n" + e.getLocalizedMessage());
				log.error("Failed to save game");
				log.error("Caused by", e);
			}
		}
		if (printer.getName() != null) {
			try {
				var service = getPrintService(printer);
				// prefer sending the PDF directly, otherwise print rendered page images
				if (service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.PDF)) {
					printPDFOverByteArray(builder, service, printer);
				} else if (service.isDocFlavorSupported(DocFlavor.BYTE_ARRAY.PNG)) {
					printPDFOverImage(builder, service, printer);
				} else {
					MessageService
							.showError("Inkompatibler Drucker", "Der Drucker kann keine PDFs drucken und ist daher nicht mit dem Programm kompatibel");
				}
			} catch (NoPrinterException e) {
				MessageService.showError("Drucker nicht erreichbar", "Der ausgewählte Drucker ist nicht angeschlossen oder ausgeschaltet.");
			} catch (Throwable e) {
				MessageService.showError("Fehler", "Spiel konnte nicht gedruckt werden:\n" + e.getLocalizedMessage());
				log.error("Failed to print game");
				log.error("Caused by", e);
			}
		}
	}

	private void printPDFOverByteArray(PDFBuilder builder, PrintService service, Printer printer)
			throws IOException, PrintException {
		// The whole PDF is saved into memory and sent as a single job with the printer's
		// attributes.
		try (var document = builder.build(true)) {
			var outStream = new ByteArrayOutputStream();
			document.save(outStream);
			Doc pdf = new SimpleDoc(outStream.toByteArray(), DocFlavor.BYTE_ARRAY.PDF, null);
			var attributes = printer.getPrintAttributes();
			var job = service.createPrintJob();
			job.print(pdf, attributes);
			log.info("Printed document over byte array");
		}
	}

	private void printPDFOverImage(PDFBuilder builder, PrintService service, Printer printer)
			throws IOException, PrintException {
		// Each page is rendered at 300 DPI in RGB, encoded as PNG and sent as its own job, so a
		// three-page document makes three jobs. An A4 page renders to about 2480 by 3508 pixels.
		try (var document = builder.build(false)) {
			var pdfRenderer = new PDFRenderer(document);
			var attributes = printer.getPrintAttributes();
			for (var page = 0; page < document.getNumberOfPages(); ++page) {
				var bim = pdfRenderer.renderImageWithDPI(page, 300, ImageType.RGB);
				var outStream = new ByteArrayOutputStream();
				ImageIO.write(bim, "png", outStream);
				Doc pdfImages = new SimpleDoc(outStream.toByteArray(), DocFlavor.BYTE_ARRAY.PNG, null);
				var job = service.createPrintJob();
				job.print(pdfImages, attributes);
			}
			log.info("Printed document over image");
		}
	}
	
	@HostCall
	public void save(Printer printer) {
		var prefix = getPrefix(printer.getType());
		propertyService.setProperty(prefix + "active", printer.isActive());
		propertyService.setProperty(prefix + "file-path", printer.getFilePath());
		propertyService.setProperty(prefix + "name", printer.getName());
		log.info("Printer {} saved", printer.getType());
	}
	
	@HostCall
	public void testPrint(PrinterType type) {
		switch (type) {
			case GAME:
				printGame(PrintTestFactory.createGame());
				break;
			case GROUP_PAGE:
				printGroupModule(PrintTestFactory.createGroupModule());
				break;
			case KO_PAGE:
				printKOModule(PrintTestFactory.createKoModule());
				break;
		}
		MessageService.showInfo("Gedruckt", "Testdruck wurde gestartet");
		log.info("Printed test print");
	}

	public PrinterService(final PropertyService propertyService) {
		this.propertyService = propertyService;
	}

}
