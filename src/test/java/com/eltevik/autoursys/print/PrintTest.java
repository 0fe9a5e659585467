/*
 * Checks the PDF output of the printing service written into a temporary folder: game sheets with
 * a QR code, group and knock-out pages, text layout on a page, a paused printer's wait list, and
 * the printer choice dialog. Printers receive the temp folder as their file path so that output
 * lands there as files. Each test then resets the paths, the enabled flag or the names it changed.
 */
package com.eltevik.autoursys.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameTestBase;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.Text;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.stage.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintTest extends GameTestBase {

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void calledGamesGroupAndKoPagesAreWrittenToTheFolder() throws Exception {
		List<Competition> started = startCompetitions("Einzel Gruppe", "Doppel KO");
		PrinterService printing = bean(PrinterService.class);
		Game game = onFx(() -> {
			printing.enabledProperty().set(true);
			// While printing is enabled, every printer type writes into the temp folder.
			for (PrinterType type : PrinterType.values()) {
				printing.getPrinter(type).setFilePath(dir);
			}
			// Calling games produces the game sheets checked below, each named Spiel followed by
			// the game number.
			callGames();
			GroupModule groups = (GroupModule) started.get(0).getStartPhase().getModule();
			printing.printGroupModule(groups);
			printing.printGroup(groups.getGroups().get(1));
			printing.printKOModule((KoModule) started.get(1).getStartPhase().getModule());
			// Paths and the enabled flag are reset inside the same FX call, before any assertion
			// can fail and leave them set.
			for (PrinterType type : PrinterType.values()) {
				printing.getPrinter(type).setFilePath(null);
			}
			printing.enabledProperty().set(false);
			// A running game is returned so that its printed sheet can be checked.
			return bean(GameService.class).getAllGames().filtered(Game::isRunning).get(0);
		});
		try (PDDocument sheet = Loader.loadPDF(dir.resolve("Spiel" + game.getNr() + ".pdf").toFile())) {
			// The game sheet has the height of an A6 page.
			assertEquals(PDRectangle.A6.getHeight(), sheet.getPage(0).getMediaBox().getHeight());
			String text = new PDFTextStripper().getText(sheet);
			// the font sets ff, fi and fl as ligatures, which the text extraction reads as blanks
			String guest = game.getGuest().getPlayers().get(0).getLastname().replaceAll("[f ]", "");
			// Both the extracted text and the last name lose every f and every blank, so a name
			// with a ligature still matches.
			assertTrue(text.contains("Spiel " + game.getNr()) && text.replaceAll("[f ]", "").contains(guest), text);
			// the QR image itself: a decoder reading the whole rendered page is misled by its lines now and then
			var resources = sheet.getPage(0).getResources();
			// Takes the first image XObject on the page and decodes it directly.
			BufferedImage image = ((PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next())).getImage();
			// The QR content must equal the game id's text with its hyphens removed.
			assertEquals(game.getId().toString().replace("-", ""), new MultiFormatReader()
					.decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText());
		}
		// Each name combines the page kind, an optional group number and the competition name
		// without its blank. The full group module yields two pages, while the single group and
		// the knock-out page yield one each.
		for (String file : List.of("Gruppe_EinzelGruppe", "Gruppe2_EinzelGruppe", "KO_DoppelKO")) {
			try (PDDocument page = Loader.loadPDF(dir.resolve(file + ".pdf").toFile())) {
				assertEquals(file.equals("Gruppe_EinzelGruppe") ? 2 : 1, page.getNumberOfPages(), file);
				assertTrue(new PDFTextStripper().getText(page).contains(file.startsWith("KO") ? "Doppel KO" : "Gruppe 2"), file);
			}
		}
	}

	/** D4, D5: wrapped lines are spaced by their own font size; a sign the font lacks is left out of a line. */
	@Test
	void pageTextsKeepTheirSpacingAndSkipUnknownSigns() throws Exception {
		PDFContext context = new PDFContext(new PDDocument(), true);
		context.addPage(new PDPage(PDRectangle.A6));
		// build returns the y position after the text, so 200 minus that value is the height taken
		// by two wrapped lines.
		float twelve = 200 - new Text(context).text("a\nb").wrap(true).width(200).y(200).build();
		float twentyFour = 200 - new Text(context).fontSize(24).text("a\nb").wrap(true).width(200).y(200).build();
		// At font size 24 that height must be twice the height at the default size, within 0.01.
		assertEquals(2 * twelve, twentyFour, 0.01);
		// The CJK sign is missing from the font, and the test passes if building returns without
		// throwing.
		new Text(context).text("Herren \u4E2D").y(100).build();
	}

	@Test
	void pausedPrinterQueuesTheTestPrintAndPrintsItOnReactivation() throws Exception {
		PrinterService printing = bean(PrinterService.class);
		Printer printer = printing.getPrinter(PrinterType.GAME);
		Path sheet = dir.resolve("Spiel23.pdf");
		onFx(() -> {
			printing.enabledProperty().set(true);
			printer.setFilePath(dir);
			// While the printer is inactive, the test print goes to the wait list instead of into
			// a file.
			printer.setActive(false);
			printing.testPrint(PrinterType.GAME);
			assertFalse(Files.exists(sheet));
			assertEquals(1, printer.getWaitList().size());
			// Reactivating prints the queued job at once and empties the list, which writes the
			// sheet into the folder.
			printer.setActive(true);
			assertTrue(printer.getWaitList().isEmpty());
			printer.setFilePath(null);
			// Saving after clearing the path stores the cleared setting.
			printing.save(printer);
			printing.enabledProperty().set(false);
			return null;
		});
		try (PDDocument document = Loader.loadPDF(sheet.toFile())) {
			assertTrue(new PDFTextStripper().getText(document).contains("Mustermann"));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void printerDialogSavesPrinterNameAndFolder() throws Exception {
		PrinterService printing = bean(PrinterService.class);
		Printer printer = printing.getPrinter(PrinterType.KO_PAGE);
		// The dialog is shown in one FX call and driven in a second, so it is open and showing
		// when it is looked up.
		onFx(() -> {
			printer.setFilePath(dir);
			bean(PrinterChooseDialog.class).show(printer);
			return null;
		});
		onFx(() -> {
			Scene dialog = Window.getWindows().stream().filter(Window::isShowing).map(Window::getScene)
					.filter(scene -> scene.lookup("#printingCB") != null).findFirst().orElseThrow();
			((CheckBox) dialog.lookup("#printingCB")).setSelected(true);
			((ComboBox<String>) dialog.lookup("#printerName")).setValue("PDF");
			// Fires only the button labelled Speichern, which stores the dialog's values.
			for (Node button : dialog.getRoot().lookupAll(".button")) {
				if ("Speichern".equals(((Button) button).getText())) {
					((Button) button).fire();
				}
			}
			PropertyService properties = bean(PropertyService.class);
			assertEquals("PDF", properties.getProperty("printing.printers.KO_PAGE.name"));
			// The folder set before the dialog opened is stored together with the printer name.
			assertEquals(dir, properties.getPathProperty("printing.printers.KO_PAGE.file-path"));
			printer.setName(null);
			printer.setFilePath(null);
			printing.save(printer);
			return null;
		});
	}
}
