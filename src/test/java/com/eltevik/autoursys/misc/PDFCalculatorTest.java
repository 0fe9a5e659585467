/*
 * Runs the PDF calculator's console loop on scripted standard input and checks that fragments of
 * the computed values and an unknown-command message appear in what it prints.
 */
package com.eltevik.autoursys.misc;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

class PDFCalculatorTest {

	@Test
	void commandsComputeFromTheInputTheyRead() {
		// The real System.in and System.out are saved and restored in finally, so later tests keep
		// working console streams even when an assertion throws.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		try {
			// Holds one command or value per line, including an empty line, and ends without a
			// quit command.
			System.setIn(new ByteArrayInputStream("u\n10\nmm\n100\n\nP\na4\ny\nA4\nh\n10\nw\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
			// the input ends without quit, so the calculator stops with an unread line
			assertThrows(NoSuchElementException.class, () -> new PDFCalculator().run());
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String text = printed.toString(StandardCharsets.UTF_8);
		// Each fragment is matched as a substring of the whole output. The failure message shows
		// the full text when a fragment is missing.
		for (String expected : new String[] {"units: 28.34", "mm: 35.27", "height: 841.8", " width: 595.2", "units: 813.5", "Unknown command"}) {
			assertTrue(text.contains(expected), expected + " in " + text);
		}
	}
}
