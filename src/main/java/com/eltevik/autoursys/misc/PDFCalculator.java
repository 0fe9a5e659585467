/*
 * Interactive console calculator for PDFBox page geometry that prints ISO A page sizes and
 * converts between millimetres and PDF units. run reads commands in a loop and dispatches to
 * helpers that read their own input from the same standard-input Scanner; quit or exit ends the
 * process.
 */
package com.eltevik.autoursys.misc;

import java.util.Scanner;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PDFCalculator {

    /**
     * PDF units are 1/72 inch, so one millimetre is 72 / 25.4 units; 210 mm gives about 595.28
     * units.
     */
    private static final float MM_TO_UNITS = 2.8346457F;

    private final Scanner scanner;

    private PDRectangle getPage() {
        System.out.print("page: ");
        final String pageFormat = this.scanner.nextLine();

        final PDRectangle rectangle;
        switch (pageFormat.toLowerCase().trim()) {
            case "a0" -> rectangle = PDRectangle.A0;
            case "a1" -> rectangle = PDRectangle.A1;
            case "a2" -> rectangle = PDRectangle.A2;
            case "a3" -> rectangle = PDRectangle.A3;
            case "a4" -> rectangle = PDRectangle.A4;
            case "a5" -> rectangle = PDRectangle.A5;
            case "a6" -> rectangle = PDRectangle.A6;
            default -> {
                System.out.println("Error: unknown page format");
                // exit never returns, but the compiler cannot know that, so the throw keeps
                // rectangle definitely assigned.
                System.exit(1);
                throw new IllegalArgumentException();
            }
        }

        return rectangle;
    }

    public void run() {
        while (true) {
            System.out.print("Command: ");
            final String command = this.scanner.nextLine();

            // The nextInt calls in the helpers leave the line break unread, so the following
            // nextLine returns an empty line, which is skipped here.
            if (command.isBlank()) {
                continue;
            }

            switch(command.toLowerCase().trim()) {
                case "page", "p" -> showPage();
                case "tomm", "mm" -> toMM();
                case "tounit", "unit", "u" -> toUnit();
                case "toy", "y" -> toY();
                case "quit", "exit" -> System.exit(0);
                default -> System.out.println("Unknown command");
            }
        }
    }

    private void showPage() {
       final PDRectangle page = getPage();

       System.out.println("height: " + page.getHeight());
       System.out.println(" width: " + page.getWidth());
    }

    private void toMM() {
        System.out.print("units: ");
        // Non-integer input makes nextInt throw InputMismatchException, which run does not catch.
        final int units = this.scanner.nextInt();
        
        final float mm = units / MM_TO_UNITS;
        
        System.out.println("mm: " +mm);
    }

    private void toUnit() {
        System.out.print("mm: ");
        final int mm = this.scanner.nextInt();

        final float units = mm * MM_TO_UNITS;

        System.out.println("units: " + units);
    }

    private void toY() {
        final PDRectangle page = getPage();

        System.out.print("orientation: ");
        final String orientation = this.scanner.nextLine();

        System.out.print("y in mm from top: ");
        final int y = this.scanner.nextInt();

        // PDF y grows upward from the bottom edge, so the distance from the top is subtracted from
        // the height (h) or width (w). On A4 height, 10 mm gives 841.89 − 28.35 = 813.54. Any
        // other orientation prints an error and yields 0.
        final float units = switch (orientation.toLowerCase().trim()) {
            case "h" -> page.getHeight() - (y * MM_TO_UNITS);
            case "w" -> page.getWidth() - (y * MM_TO_UNITS);
            default -> {
                System.out.println("Error: Unknown orientation");
                yield 0;
            }
        };

        System.out.println("units: " + units);
    }
        
    public PDFCalculator() {
        this.scanner = new Scanner(System.in);
    }
}
