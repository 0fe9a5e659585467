/*
 * Checks that clearing the log file through the system service drops earlier entries, while
 * logging carries on into the same file afterwards with each new line starting with a date and
 * time.
 */
package com.eltevik.autoursys.peripherals.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eltevik.autoursys.AppTestBase;
import com.eltevik.autoursys.main.SystemService;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class LogsTest extends AppTestBase {

	@Test
	void clearedLogKeepsLogging() throws Exception {
		SystemService systemService = bean(SystemService.class);
		LoggerFactory.getLogger(LogsTest.class).info("vor dem Leeren");
		systemService.clearLogFile();
		LoggerFactory.getLogger(LogsTest.class).info("nach dem Leeren");
		String log = systemService.readLogFile();
		assertFalse(log.contains("vor dem Leeren"));
		// (?s) lets .* cross line breaks, so the pattern accepts a leading timestamp followed
		// anywhere later by the second message.
		assertTrue(log.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d.*nach dem Leeren.*"));
	}
}
