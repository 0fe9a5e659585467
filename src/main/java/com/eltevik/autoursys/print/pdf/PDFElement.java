/*
 * Base for drawable PDF pieces. Callers set position, width, font size and style through chained
 * setters, then call build, which draws on the context's current page and returns a y coordinate.
 * The font comes from the shared PDFContext according to fontStyle, and the font height is derived
 * from the font's descriptor metrics.
 */
package com.eltevik.autoursys.print.pdf;

import java.awt.Color;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.font.PDType0Font;

public abstract class PDFElement {

	/**
	 * Shared drawing constants for subclasses: a light grey fill, a black border and a half-point
	 * border width.
	 */
	protected static final Color BACKGROUND_COLOR = new Color(0xf9, 0xf9, 0xf9);
	protected static final Color BORDER_COLOR = Color.black;
	protected static final float BORDER_WIDTH = .5f;

	public abstract float build() throws IOException;

	protected final PDFContext context;

	private FontStyle fontStyle;

	protected float x, y, width;

	protected int fontSize = 12;

	/**
	 * A null style falls back to the regular font, so elements need no explicit style.
	 */
	protected PDType0Font getFont() {
		if (fontStyle == null)
			return context.getFontRegular();
		else
			return switch (fontStyle) {
				case REGULAR -> context.getFontRegular();
				case BOLD -> context.getFontBold();
				case ITALIC -> context.getFontItalic();
				case BOLD_ITALIC -> context.getFontBoldItalic();
			};
	}

	/**
	 * Cap height minus 1.2 times the descent (which is negative), converted from 1/1000 text-space
	 * units to points. Example: cap height 700, descent -250, size 10 gives (700 + 300) * 10 /
	 * 1000 = 10.
	 */
	protected float getFontHeight(PDType0Font font, int fontSize) {
		return (font.getFontDescriptor().getCapHeight() - (font.getFontDescriptor().getDescent() * 1.2f)) * fontSize
			/ 1000F;
	}

	protected float getFontHeight() {
		return getFontHeight(getFont(), fontSize);
	}

	public PDFElement(final PDFContext context) {
		this.context = context;
	}

	public PDFElement fontStyle(final FontStyle fontStyle) {
		this.fontStyle = fontStyle;
		return this;
	}

	public PDFElement x(final float x) {
		this.x = x;
		return this;
	}

	public PDFElement y(final float y) {
		this.y = y;
		return this;
	}

	public PDFElement width(final float width) {
		this.width = width;
		return this;
	}

	public PDFElement fontSize(final int fontSize) {
		this.fontSize = fontSize;
		return this;
	}
}
