package com.eltevik.autoursys.modules.ko.pdf;

import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.PDFElement;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class KoPDFConnector extends PDFElement {

  private float fromX;
  private float fromY;
  private float toX;
  private float toY;

  /**
   * Erzeugt eine neue PDFElement-Instanz
   *
   * @param context Der übergeordnete Kontext
   */
  public KoPDFConnector(final PDFContext context) {
    super(context);
  }

  /**
   * Baut das PDF-Element als neue Ebene in den Kontext.
   *
   * @return Den ermittelten Y-Parameter
   *
   * @throws IOException Wenn ein Fehler beim Erzeugen der Ebene auftritt
   */
  @Override
  public float build() throws IOException {
    try (PDPageContentStream contentStream = context.getStream()) {
      float width = Math.abs(toX - fromX);
      // Endpoints with equal x would give a vertical jog of no width, so a fixed 20-point
      // horizontal run is used instead.
      if (width == 0) {
        width = 20;
      }

      // Draws an elbow: half the width across, vertical to the target height, then on to the end
      // point.
      contentStream.moveTo(fromX, fromY);
      contentStream.lineTo(fromX + width / 2, fromY);
      contentStream.lineTo(fromX + width / 2, toY);
      contentStream.lineTo(toX, toY);
      contentStream.stroke();
    }

    // Connectors take no vertical space in the layout, so 0 is returned.
    return 0;
  }

  public KoPDFConnector fromX(final float fromX) {
    this.fromX = fromX;
    return this;
  }

  public KoPDFConnector fromY(final float fromY) {
    this.fromY = fromY;
    return this;
  }

  public KoPDFConnector toX(final float toX) {
    this.toX = toX;
    return this;
  }

  public KoPDFConnector toY(final float toY) {
    this.toY = toY;
    return this;
  }
}
