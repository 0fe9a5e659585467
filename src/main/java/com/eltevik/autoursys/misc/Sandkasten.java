/*
 * Starts the interactive page-unit calculator on standard input.
 */
package com.eltevik.autoursys.misc;

public class Sandkasten {
    public static void main(final String[] args) {
        PDFCalculator calculator = new PDFCalculator();
        calculator.run();
    }
}
