/*
 * Holds the shared state for drawing one PDF: the document, the page drawn on now, and four fonts
 * that are each loaded the first time they are requested. Elements get their fonts and content
 * streams from here, so every element of one build shares the same font objects. getStream appends
 * to the current page, so addPage or setPage must be called before any element is built. A font
 * that fails to load is logged and returned as null, and the next call tries to load it again.
 */
package com.eltevik.autoursys.print.pdf;

import java.io.IOException;

import lombok.Getter;
import lombok.Setter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PDFContext {

	private static final Logger log = LoggerFactory.getLogger(PDFContext.class);

	@Getter
	private final PDDocument document;

	/**
	 * Passed to every font load; when true, only the glyphs the document uses are embedded.
	 */
	private final boolean embedSubset;

	private PDType0Font fontRegular;

	private PDType0Font fontBold;

	private PDType0Font fontItalic;

	private PDType0Font fontBoldItalic;

	@Setter
	@Getter
	private PDPage page;

	/**
	 * Adds the page to the document and makes it the target of later getStream calls.
	 */
	public void addPage(final PDPage page) {
		document.addPage(page);
		this.page = page;
	}

	/**
	 * Loads the font from a classpath resource on the first call and caches it; if an IOException
	 * occurs the field stays null, so the getter returns null and the next call retries. The other
	 * three font getters work the same way.
	 */
	public PDType0Font getFontBold() {
		if (fontBold == null)
			try {
				fontBold = PDType0Font.load(document,
					PDFElement.class.getClassLoader().getResourceAsStream("font/GentiumPlus-Bold.ttf"), embedSubset);
			} catch (IOException e) {
				log.error("Failed to load bold font");
				log.error("Caused by", e);
			}

		return fontBold;
	}

	public PDType0Font getFontBoldItalic() {
		if (fontBoldItalic == null)
			try {
				fontBoldItalic = PDType0Font.load(document,
					PDFElement.class.getClassLoader().getResourceAsStream("font/GentiumPlus-BoldItalic.ttf"),
					embedSubset);
			} catch (IOException e) {
				log.error("Failed to load bold italic font");
				log.error("Caused by", e);
			}

		return fontBoldItalic;
	}

	public PDType0Font getFontItalic() {
		if (fontItalic == null)
			try {
				fontItalic = PDType0Font.load(document,
					PDFElement.class.getClassLoader().getResourceAsStream("font/GentiumPlus-Italic.ttf"), embedSubset);
			} catch (IOException e) {
				log.error("Failed to load italic font");
				log.error("Caused by", e);
			}
		return fontItalic;
	}

	public PDType0Font getFontRegular() {
		if (fontRegular == null)
			try {
				fontRegular = PDType0Font.load(document,
					PDFElement.class.getClassLoader().getResourceAsStream("font/GentiumPlus-Regular.ttf"), embedSubset);
			} catch (IOException e) {
				log.error("Failed to load regular font");
				log.error("Caused by", e);
			}

		return fontRegular;
	}

	/**
	 * Each call opens a new stream in APPEND mode without compression, so earlier content on the
	 * page is kept; the caller must close the stream, which is why callers use try-with-resources.
	 */
	public PDPageContentStream getStream() throws IOException {
		return new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false);
	}

	public PDFContext(final PDDocument document, final boolean embedSubset) {
		this.document = document;
		this.embedSubset = embedSubset;
	}

}
