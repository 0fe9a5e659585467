/*
 * Verifies that changing settings held as observable properties in several services and on a
 * printer is written straight to user.properties in the app folder, and that the property service
 * reads the stored values back when initialized again. The test sets each setting to a value that
 * differs from its current one, checks the file under fixed keys, and restores every original in a
 * finally block so that later tests see the old configuration.
 */
package com.eltevik.autoursys.peripherals.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.PointInputType;
import com.eltevik.autoursys.gamecaller.CallOrder;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.print.Printer;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.print.PrinterType;

import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import javafx.beans.property.ObjectProperty;

import org.junit.jupiter.api.Test;

class ConfigurationTest extends AppTestBase {

	@Test
	void configurationChangesAreKeptInUserProperties() throws Exception {
		ObjectProperty<Integer> minPause = bean(PlayerService.class).minPauseProperty();
		ObjectProperty<CallOrder> callOrder = bean(GameCaller.class).callOrderProperty();
		ObjectProperty<PointInputType> inputType = bean(GameService.class).pointInputTypeProperty();
		Printer koPrinter = bean(PrinterService.class).getPrinter(PrinterType.KO_PAGE);
		Integer oldPause = minPause.get();
		CallOrder oldOrder = callOrder.get();
		PointInputType oldType = inputType.get();
		boolean oldActive = koPrinter.isActive();
		try {
			// Each new value differs from the old one (the pause grows by 7, and the enums and the
			// flag toggle), so a value that was not written would leave the old value in the file
			// and fail the check.
			minPause.set(oldPause + 7);
			callOrder.set(oldOrder == CallOrder.PRIO ? CallOrder.FIFO : CallOrder.PRIO);
			inputType.set(oldType == PointInputType.EASY ? PointInputType.OPTIMIZED : PointInputType.EASY);
			koPrinter.setActive(!oldActive);
			Properties saved = new Properties();
			// The file is read right after the setters with no explicit save call, so every change
			// must already have been written to the file by then.
			try (Reader reader = Files.newBufferedReader(SystemService.APP_PATH.resolve("user.properties"))) {
				saved.load(reader);
			}
			assertEquals(String.valueOf(oldPause + 7), saved.getProperty("player.pause.min"));
			assertEquals(callOrder.get().name(), saved.getProperty("game.caller.order"));
			assertEquals(inputType.get().name(), saved.getProperty("game.point.input.type"));
			assertEquals(String.valueOf(!oldActive), saved.getProperty("printing.printers.KO_PAGE.active"));
			// a restart reads them back
			bean(PropertyService.class).initialize();
			assertEquals(oldPause + 7, bean(PropertyService.class).getIntProperty(PropKeys.PLAYER_PAUSE_MIN));
		} finally {
			// Restoring through the same properties writes the old values back to the file as
			// well.
			minPause.set(oldPause);
			callOrder.set(oldOrder);
			inputType.set(oldType);
			koPrinter.setActive(oldActive);
		}
	}
}
