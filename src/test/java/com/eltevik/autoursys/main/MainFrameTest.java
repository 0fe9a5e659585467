/*
 * Loads the main frame and the about dialog through FxWeaver with the help resource bundle, then
 * checks the menu check items and the version label. The check items must mirror the game caller
 * and the KO page printer in both directions. Selecting an item changes the service, and changing
 * the service updates the item.
 */
package com.eltevik.autoursys.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.print.PrinterType;
import com.eltevik.autoursys.view.AboutDialog;

import java.util.ResourceBundle;

import javafx.scene.Parent;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;

class MainFrameTest extends AppTestBase {

	private static Parent load(Class<?> view) throws Exception {
		return onFx(() -> bean(FxWeaver.class).loadView(view, ResourceBundle.getBundle("lang/help")));
	}

	/**
	 * Searches every menu of the frame's menu bar for the item with the given id and casts it to
	 * CheckMenuItem. A missing id throws NoSuchElementException from orElseThrow.
	 */
	private static CheckMenuItem item(Parent mainFrame, String id) {
		return (CheckMenuItem) ((MenuBar) mainFrame.lookup(".menu-bar")).getMenus().stream()
				.flatMap(menu -> menu.getItems().stream()).filter(item -> id.equals(item.getId())).findFirst().orElseThrow();
	}

	@Test
	void menuCheckItemsFollowTheServicesBothWays() throws Exception {
		Parent mainFrame = load(MainFrame.class);
		GameCaller gameCaller = bean(GameCaller.class);
		var koPrinter = bean(PrinterService.class).getPrinter(PrinterType.KO_PAGE);
		// The printer's starting state is saved and set back at the end. The item is set to the
		// opposite state, so a change is seen whichever state the printer starts in.
		boolean wasActive = koPrinter.isActive();
		onFx(() -> {
			item(mainFrame, "gameCallerCMI").setSelected(false);
			assertFalse(gameCaller.isEnabled());
			gameCaller.setEnabled(true);
			assertTrue(item(mainFrame, "gameCallerCMI").isSelected());
			// The caller is disabled again so it is left off after the test.
			gameCaller.setEnabled(false);
			item(mainFrame, "printingKoCMI").setSelected(!wasActive);
			assertEquals(!wasActive, koPrinter.isActive());
			koPrinter.setActive(wasActive);
			return null;
		});
	}

	@Test
	void aboutShowsDevelopmentVersionWithoutManifestVersion() throws Exception {
		// With no manifest version available, the label is expected to show the text
		// Entwicklerversion.
		assertEquals("Entwicklerversion", ((Label) load(AboutDialog.class).lookup("#versionLabel")).getText());
	}
}
