/*
 * Names the four type faces a PDF element can pick its font from.
 */
package com.eltevik.autoursys.print.pdf;

public enum FontStyle {
	REGULAR,
	BOLD,
	ITALIC,
	BOLD_ITALIC,
}
