/*
 * Draws a small right-aligned text line low on the page. Its x position depends on page
 * orientation, and drawing is handed to a Text element.
 */
package com.eltevik.autoursys.print.pdf;

import java.io.IOException;

import javafx.scene.text.TextAlignment;

public class PDFPageInfo extends PDFElement {

	private String str;

	public PDFPageInfo(PDFContext context, boolean landscape) {
		super(context);
		if (landscape)
			x = 770.5f;
		else
			x = 524.5f;

		y = 42.5f;
	}

	@Override
	public float build() throws IOException {
		// The text box is 28 wide and right-aligned, so its right edge ends at x + 28: 798.5
		// landscape, 552.5 portrait. The fixed return value is the same y the line is drawn at.
		new Text(context).text(str).fontSize(7).alignment(TextAlignment.RIGHT).width(28).x(x).y(y).build();
		return 42.5f;
	}

	public PDFPageInfo text(final String str) {
		this.str = str;
		return this;
	}

}
