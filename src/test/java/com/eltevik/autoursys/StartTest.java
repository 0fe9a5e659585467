/*
 * Checks that the started application has set up its basic state: the saves folder exists, the
 * property service answers a known key, and the loader frame loads with its save file list.
 */
package com.eltevik.autoursys;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.main.LoaderFrame;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.peripherals.properties.PropertyService;

import java.nio.file.Files;

import javafx.scene.Parent;

import net.rgielen.fxweaver.core.FxWeaver;

import org.junit.jupiter.api.Test;

class StartTest extends AppTestBase {

	@Test
	void servicesInitialiseAndLoaderLoads() throws Exception {
		assertTrue(Files.isDirectory(SaveFileService.SAVES_PATH));
		assertNotNull(bean(PropertyService.class).getProperty("game.caller.order"));
		// Views must be built on the JavaFX thread, so loading goes through onFx.
		Parent loader = onFx(() -> bean(FxWeaver.class).loadView(LoaderFrame.class));
		// The id lookup finds the node only if the loaded FXML contains the save file list.
		assertNotNull(loader.lookup("#saveFilesView"));
	}
}
