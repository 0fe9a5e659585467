/*
 * Renders a knockout bracket into a PDF document. build picks a page layout from the bracket size,
 * drawKo lays each round out as a column of tiles, and drawRound places the node tiles and their
 * connector lines. KoPDFNode and KoPDFConnector do the actual drawing. The module, playerPerEntry
 * and onePager settings are set through the fluent setters before build, and module must be set
 * because build reads its competition and rounds. Without onePager, a 32-entry bracket gets two
 * pages sharing one final tile, and other sizes above 16 are broken into 16-entry pages.
 */
package com.eltevik.autoursys.modules.ko.pdf;

import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.print.pdf.FontStyle;
import com.eltevik.autoursys.print.pdf.PDFBuilder;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.PDFPageInfo;
import com.eltevik.autoursys.print.pdf.Text;

import java.io.IOException;

import javafx.scene.text.TextAlignment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class KoPDFModule extends PDFBuilder {

  private static final float LEFT = 53.0f;
  private static final float H_GAP = 40.0f;

  /**
   * Vertical distance between tiles in the first round; it doubles for each later round so every
   * tile sits midway between its two feeders.
   */
  private static final float V_GAP = 70.0f;

  /**
   * Used for the first round and for all rounds of brackets under 16 entries; drawRound also shows
   * club names only on these wide tiles.
   */
  private static final float TILE_WIDTH_BIG = 220.0f;
  private static final float TILE_WIDTH_SMALL = 140.0f;

  private KoModule module;
  private int playerPerEntry;
  private boolean onePager = false;

  @Override
  public PDDocument build(final boolean embedSubset) throws IOException {
    // Zero means not set, so the value comes from the entry list: 2 players for doubles, 1
    // otherwise.
    if (playerPerEntry == 0) {
      playerPerEntry = module.getCompetition().getEntryList().getType().equals(EntryListType.DOUBLE) ? 2 : 1;
    }

    final PDDocument document = new PDDocument();
    document.setDocumentInformation(getInfo("KO-Phase von " + module.getCompetition().getName()));

    final PDFContext context = new PDFContext(document, embedSubset);
    // 32 entries get the split two-page layout, 2 to 16 entries always fit on one page, and any
    // other size goes through the round-splitting layout.
    switch (module.getSize()) {
      case 32 -> drawKo32(context);
      case 2, 4, 8, 16 -> {
        drawKo(context, module.getFirstRound());
      }
      default -> drawKo(context);
    }

    // The drawing steps added the pages; switching back to the first page puts the competition
    // title only there, right-aligned in an 800-point box that ends 42.5 points from the right
    // edge.
    context.setPage(document.getPage(0));
    new Text(context).text(module.getCompetition().getName())
                     .alignment(TextAlignment.RIGHT)
                     .x(context.getPage().getMediaBox().getWidth() - 800 - 42.5f)
                     .y(context.getPage().getMediaBox().getHeight() - 50)
                     .width(800)
                     .fontSize(24)
                     .fontStyle(FontStyle.BOLD)
                     .build();
    return document;
  }

  private void drawKo(final PDFContext context) throws IOException {
    if (onePager) {
      drawKo(context, module.getFirstRound());
      return;
    }

    // Each pass draws up to four consecutive rounds and then skips past them; rPage counts these
    // passes and is printed after the page number within the pass.
    KoRound round = module.getFirstRound();
    int rPage = 1;

    while (round != null) {
      // getSubRound(i, 16) takes eight nodes of this round plus the matching parts of the next
      // three rounds. A 64-entry bracket thus gives four pages with rounds of 16, 8, 4 and 2
      // entries, after which the loop continues at the 4-entry round.
      if (round.getSize() > 16) {
        int page = 1;
        for (int i = 0; i < round.getSize(); i += 16) {
          final KoRound subRound = round.getSubRound(i, 16);
          drawKo(context, subRound);
          new PDFPageInfo(context, true).text(page + " - " + rPage).build();
          page++;
        }
      } else {
        // A round of 16 or fewer entries is drawn with all of its later rounds, at most four of
        // them, so the skips below end the loop.
        drawKo(context, round);
        new PDFPageInfo(context, true).text("1 - " + rPage).build();
      }
      for (int i = 0; i < 4; i++) {
        round = round.getNext();
        if (round == null) {
          break;
        }
      }
      rPage++;
    }
  }

  private void drawKo(final PDFContext context, final KoRound root) throws IOException {
    // Up to 16 entries the page is A4 landscape. Otherwise the height scales by size/16 and the
    // width by a quarter of log2(size); for 64 entries that is 4 times the height and 1.5 times
    // the width.
    final float yZoom = root.getSize() <= 16 ? 1 : (float) root.getSize() / 16;
    final float xZoom = root.getSize() <= 16 ? 1 : (float) (Math.log(root.getSize()) / Math.log(2)) * 0.25f;
    final PDPage page = new PDPage(new PDRectangle(PDRectangle.A4.getHeight() * xZoom, PDRectangle.A4.getWidth() * yZoom));
    context.addPage(page);

    float x = LEFT;
    float y = context.getPage().getMediaBox().getHeight() - 50;
    float vGap = V_GAP;

    boolean bigTiles = root.getSize() < 16;
    boolean first = true;

    for (KoRound round = root; round != null; round = round.getNext()) {
      final float tileWidth = first || bigTiles ? TILE_WIDTH_BIG : TILE_WIDTH_SMALL;
      final boolean drawConnectors = round.getNext() != null;
      drawRound(context, round, x, y, tileWidth, vGap, drawConnectors);

      // Each later column starts half a gap lower and uses twice the gap, so its tiles land midway
      // between their feeders; with 70, the second round starts 35 lower with 140 spacing.
      x += (tileWidth + H_GAP);
      y -= vGap / 2;
      vGap *= 2;

      if (first) {
        first = false;
      }
    }
  }

  private void drawKo32(final PDFContext context) throws IOException {
    if (onePager) {
      drawKo(context, module.getFirstRound());
      return;
    }

    // The first page holds the top half, the first 16 entries with their later rounds up to the
    // semifinal, and the final tile sits at fixed coordinates to its right.
    final KoRound top = module.getFirstRound().getSubRound(0, 16);
    drawKo(context, top);

    final float xFNode = 673;
    final float yFNode = 100;
    // A fixed height derived from the page top and V_GAP, used as the start of the connectors on
    // both pages.
    final float ySFNode = context.getPage().getMediaBox().getHeight() - 70 - 6 * V_GAP / 2 - V_GAP / 2;
    new PDFPageInfo(context, true).text("1/2").build();
    new KoPDFNode(context, getFinalNode()).playerPerEntry(playerPerEntry).showClub(false).x(xFNode).y(yFNode).width(TILE_WIDTH_SMALL).fontSize(12).build();
    // fromX equals toX, so KoPDFConnector falls back to a width of 20 and draws a bracket shape 10
    // points out and back; this one joins ySFNode to the final tile.
    new KoPDFConnector(context).fromX(xFNode + TILE_WIDTH_SMALL).toX(xFNode + TILE_WIDTH_SMALL).fromY(ySFNode).toY(yFNode).build();
    // Runs from the final tile to -100, below the page edge, leading on toward the bottom half on
    // the second page.
    new KoPDFConnector(context).fromX(xFNode + TILE_WIDTH_SMALL).toX(xFNode + TILE_WIDTH_SMALL).fromY(yFNode).toY(-100).build();

    final KoRound bottom = module.getFirstRound().getSubRound(16, 16);
    drawKo(context, bottom);
    new PDFPageInfo(context, true).text("2/2").build();
    // On the second page the line leaves above the top edge, since a 16-entry page is only A4
    // width, about 595 points, high.
    new KoPDFConnector(context).fromX(xFNode + TILE_WIDTH_SMALL).toX(xFNode + TILE_WIDTH_SMALL).fromY(ySFNode).toY(800).build();
  }

  private void drawRound(final PDFContext context, final KoRound round, final float x, float y, final float width,
                         final float vGap, final boolean drawConnectors)
          throws IOException {
    boolean even = true;
    for (final KoNode node : round.getNodeList()) {
      new KoPDFNode(context, node).playerPerEntry(playerPerEntry).showClub(width > TILE_WIDTH_SMALL).x(x).y(y).width(width).fontSize(12).build();

      if (drawConnectors) {
        // Nodes alternate as the upper and lower feeder of a pair. The upper connector drops and
        // the lower one rises by vGap/2 - 10, e.g. 25 for a gap of 70, so both end 10 points short
        // of the next tile's y.
        final float connGap = (even ? 1 : -1) * (vGap / 2 - 10);
        new KoPDFConnector(context).fromY(y).fromX(x + width).toX(x + width + H_GAP).toY(y - connGap).build();
      }

      y -= vGap;
      even = !even;
    }
  }

  @Override
  public String getFileName() {
    // \W removes every non-word character, so spaces and punctuation drop out of the file name.
    return "KO_" + module.getCompetition().getName().replaceAll("\\W", "");
  }

  private KoNode getFinalNode() {
    // Takes the first node of the last round, so the round list must not be empty.
    final KoRound finalRound = module.getRounds().getLast();
    return finalRound.getNodes().getFirst();
  }

  public KoPDFModule module(final KoModule module) {
    this.module = module;
    return this;
  }

  public KoPDFModule playerPerEntry(final int playerPerEntry) {
    this.playerPerEntry = playerPerEntry;
    return this;
  }

  public KoPDFModule onePager(final boolean onePager) {
    this.onePager = onePager;
    return this;
  }
}
