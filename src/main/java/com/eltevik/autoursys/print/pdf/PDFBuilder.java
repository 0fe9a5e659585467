/*
 * Base for classes that produce a complete PDF document. Subclasses supply a file name and build
 * the document, and embedSubset says whether fonts are embedded as subsets. They can reuse getInfo
 * for the document metadata.
 */
package com.eltevik.autoursys.print.pdf;

import java.io.IOException;
import java.util.Calendar;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;

public abstract class PDFBuilder {

	public abstract String getFileName();

	public abstract PDDocument build(boolean embedSubset) throws IOException;

	/**
	 * Creates new metadata on each call, with the given title and the current time as the creation
	 * date. Author and producer are fixed strings.
	 */
	protected PDDocumentInformation getInfo(String title) {
		var pdi = new PDDocumentInformation();
		pdi.setAuthor("Automatisch generiert");
		pdi.setTitle(title);
		pdi.setCreationDate(Calendar.getInstance());
		pdi.setProducer("poinTT Tournament");
		return pdi;
	}

}
