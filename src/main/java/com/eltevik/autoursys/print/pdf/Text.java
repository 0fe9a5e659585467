/*
 * Draws one string onto the current page in the chosen font style and size, either as a single
 * line or wrapped to width. Wrapped input is first split at line breaks, then each line is broken
 * greedily at word boundaries. Each line is aligned left, right or centered inside width.
 * Characters the font cannot encode are dropped before drawing. build returns the baseline y of
 * the last wrapped line, or 0 when wrapping is off.
 */
package com.eltevik.autoursys.print.pdf;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.text.TextAlignment;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class Text extends PDFElement {

	private String text;

	// Hides the inherited field; getFontHeight() still uses the inherited size, so the leading of
	// wrapped text passes this one
	private int fontSize = 12;

	@Override
	public Text fontSize(final int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	private boolean wrap = false;

	private TextAlignment alignment = TextAlignment.LEFT;

	public Text(PDFContext context) {
		super(context);
	}

	@Override
	public float build() throws IOException {
		// Stays 0 for unwrapped text; only the wrap path reports where it ended.
		float height = 0;
		try (final PDPageContentStream contentStream = context.getStream()) {
			contentStream.beginText();

			contentStream.setNonStrokingColor(Color.BLACK);
			// Uses this class's own fontSize field, the one set through the overridden fontSize
			// setter.
			contentStream.setFont(getFont(), fontSize);
			if (wrap)
				height = drawWrap(contentStream);
			else
				drawNoWrap(contentStream);

			contentStream.endText();
		}
		return height;
	}

	private void drawNoWrap(PDPageContentStream contentStream) throws IOException {
		// Filtered like wrapped lines, so a code point the font cannot encode is left out.
		final String shown = filter(text);
		contentStream.newLineAtOffset(toAlignedX(shown), y);

		contentStream.showText(shown);
	}

	/**
	 * Handles both LF and CRLF breaks. The first line is placed absolutely at its aligned x and y;
	 * each later line moves by a relative offset. Example: y 500 with leading 14 and three lines
	 * puts baselines at 500, 486 and 472, and returns 472.
	 */
	private float drawWrap(PDPageContentStream contentStream) throws IOException {
		var leading = getFontHeight(getFont(), fontSize);
		var lines = text.split("\r?\n");
		var endY = 0f;
		var oldX = 0f;
		boolean first = true;
		for (String txtLine : lines)
			for (String line : wrapText(txtLine)) {
				var newX = toAlignedX(line);
				if (first) {
					contentStream.newLineAtOffset(newX, y);
					endY = y;
				} else {
					// newLineAtOffset is relative to the start of the previous line, so the x step
					// is the difference between the aligned positions; e.g. 100 then 120 gives
					// +20.
					contentStream.newLineAtOffset(newX - oldX, -leading);
					endY -= leading;
				}
				contentStream.showText(line);
				oldX = newX;
				first = false;
			}
		return endY;
	}

	/**
	 * Steps by code point so a surrogate pair is tested as one character. Any exception from
	 * encode drops just that character, e.g. "a😀b" becomes "ab" if the font lacks the emoji.
	 */
	private String filter(String text) {
		StringBuilder filtered = new StringBuilder();
		int codeChars;
		for (int i = 0; i < text.length(); i += codeChars) {
			final int codePoint = text.codePointAt(i);
			codeChars = Character.charCount(codePoint);
			final String codePointString = text.substring(i, i + codeChars);
			try {
				getFont().encode(codePointString);
				filtered.append(codePointString);
			} catch (Exception e) {}
		}
		return filtered.toString();
	}

	/**
	 * Without a positive width, with LEFT or null alignment, and for any other alignment such as
	 * JUSTIFY, the text starts at x. Width is in 1/1000 units scaled by fontSize; e.g. x 770.5,
	 * width 28, text width 20 aligned right gives 778.5.
	 */
	private float toAlignedX(String text) throws IOException {
		if (width <= 0 || alignment == null || alignment.equals(TextAlignment.LEFT))
			return x;
		var textWidth = getFont().getStringWidth(text) / 1000 * fontSize;
		if (alignment.equals(TextAlignment.RIGHT))
			return x + (width - textWidth);
		else if (alignment.equals(TextAlignment.CENTER))
			return x + (width / 2 - textWidth / 2);
		else return x;
	}

	private List<String> wrapText(String toWrap) throws IOException {
		List<String> result = new ArrayList<>();

		// The lookbehind split keeps each non-word character at the end of its piece, so "ab, cd"
		// becomes "ab,", " ", "cd". An empty line yields one empty piece and so survives as a
		// blank line.
		final String[] split = toWrap.split("(?<=\\W)");

		// Cumulative end offsets of the pieces, i.e. every position where a line may end.
		final int[] possibleWrapPoints = new int[split.length];

		possibleWrapPoints[0] = split[0].length();
		for (int i = 1; i < split.length; i++)
			possibleWrapPoints[i] = possibleWrapPoints[i - 1] + split[i].length();

		int start = 0, end = 0;
		for (int i : possibleWrapPoints) {
			var cursorWidth = getFont().getStringWidth(toWrap.substring(start, i)) / 1000 * fontSize;
			// A line is cut only when it overflows and a break point lies past start, so a single
			// piece wider than width stays on its own line.
			if (start < end && cursorWidth > width) {
				// Widths are measured on the raw text and each emitted line is filtered
				// afterwards.
				result.add(filter(toWrap.substring(start, end)));
				start = end;
			}
			end = i;
		}
		result.add(filter(toWrap.substring(start)));
		return result;
	}

	public Text wrap(final boolean wrap) {
		this.wrap = wrap;
		return this;
	}

	public Text alignment(final TextAlignment alignment) {
		this.alignment = alignment;
		return this;
	}

	public Text text(final String text) {
		this.text = text;
		return this;
	}

}
