/*
 * Signals that no print service matches a printer's configured name.
 */
package com.eltevik.autoursys.print;

import java.awt.print.PrinterException;

public class NoPrinterException extends PrinterException {
}
