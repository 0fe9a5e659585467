/*
 * Draws one bracket tile for a KoNode at (x, y): the top entry in a box above y, the bottom entry
 * in a box below it, and a narrow white column on the right for set counts. When the node's game
 * has a result, the set scores also appear in small italic text under the tile. build draws the
 * boxes, writes both entries through drawPlayer inside one text block, then fills the score column
 * and calls drawResult. playerPerEntry sets how many name lines each box holds, and it must be set
 * before build because the box height comes from it.
 */
package com.eltevik.autoursys.modules.ko.pdf;

import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.print.pdf.FontStyle;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.PDFElement;
import com.eltevik.autoursys.print.pdf.Text;

import java.awt.Color;
import java.io.IOException;
import java.util.stream.Collectors;

import javafx.scene.text.TextAlignment;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

public class KoPDFNode extends PDFElement {

  /**
   * Width of the score column taken off the right of the tile; names are cut to fit the remaining
   * width.
   */
  private static final float SETS_WIDTH = 12f;

  private final KoNode node;
  private int fontSize = 12;
  private boolean showClub = true;
  private int playerPerEntry;

  /**
   * Erzeugt eine neue PDFElement-Instanz
   *
   * @param context Der übergeordnete Kontext
   */
  public KoPDFNode(final PDFContext context, final KoNode node) {
    super(context);

    this.node = node;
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
    final float leading = getFontHeight();
    // Each box holds one line per player plus 6 points of padding; with a font height of 14 and
    // doubles that is 34 points, and the whole tile is twice that.
    final float height = leading * playerPerEntry + 6;

    try (PDPageContentStream contentStream = context.getStream()) {
      contentStream.setStrokingColor(BORDER_COLOR);
      contentStream.setLineWidth(.5f);

      contentStream.setNonStrokingColor(BACKGROUND_COLOR);
      // The first box spans y to y + height and the second y - height to y, so y is the dividing
      // line between the two entries.
      contentStream.addRect(x, y, width - SETS_WIDTH, height);
      contentStream.addRect(x, y - height, width - SETS_WIDTH, height);
      contentStream.fillAndStroke();

      contentStream.beginText();
      contentStream.setNonStrokingColor(Color.BLACK);
      contentStream.setFont(getFont(), fontSize);
      contentStream.newLineAtOffset(x + 3, y + 6 + (playerPerEntry - 1) * leading);

      drawPlayer(node.getTop(), leading, contentStream);
      // drawPlayer has already moved down one leading per player line; this extra step of leading
      // - 6 drops the bottom entry below the divider.
      contentStream.newLineAtOffset(0, -leading + 6);
      drawPlayer(node.getBottom(), leading, contentStream);

      // The text block has to be closed before the rectangles below, because PDFBox rejects path
      // drawing inside a text block.
      contentStream.endText();

      // The white score column is filled before drawResult writes into it, so the fill does not
      // cover the numbers.
      contentStream.setNonStrokingColor(Color.WHITE);
      contentStream.addRect(x + width - SETS_WIDTH, y, SETS_WIDTH, height);
      contentStream.addRect(x + width - SETS_WIDTH, y - height, SETS_WIDTH, height);
      contentStream.fillAndStroke();

      if (node.getGame() != null && node.getGame().getResult() != null) {
        final GameResult result = node.getGame().getResult();

        drawResult(result, height, contentStream, leading);

        final String sets = result.getSets().stream().map(SetResult::getDisplay).collect(Collectors.joining(" "));
        // The offset uses the italic font at size 8, which matches the set-score text size only
        // when fontSize is 12.
        final float resultHeight = getFontHeight(context.getFontItalic(), 8);
        new Text(context).text(sets).alignment(TextAlignment.RIGHT).x(x).y(y - height - resultHeight + 2).width(width - 6).fontSize(fontSize - 4).fontStyle(FontStyle.ITALIC).build();
      }
    }

    // Bottom edge of the lower box.
    return y - (height * 2);
  }

  private void drawPlayer(final Entry entry, final float leading, final PDPageContentStream contentStream)
          throws IOException {
    // A missing entry leaves its box empty and a bye shows "Freilos" in gray. Both still advance
    // playerPerEntry lines, so the following text keeps the same position as after a real entry.
    if (entry == null || entry instanceof ByeEntry) {
      if (entry != null) {
        contentStream.setNonStrokingColor(Color.GRAY);
        contentStream.showText("Freilos");
        contentStream.setNonStrokingColor(Color.BLACK);
      }
      contentStream.newLineAtOffset(0, -(leading * playerPerEntry));
      return;
    }

    for (Player player : entry.getPlayers()) {
      String name = player.getName();
      // KoPDFModule turns showClub on only for wide tiles.
      if (player.getClub() != null && showClub) {
        name += " (" + player.getClub() + ")";
      }

      boolean truncated = false;
      // Font widths are in thousandths of the font size. Characters are dropped until the name
      // fits width - SETS_WIDTH, and a cut name then has its last three characters replaced by
      // "...".
      while (getFont().getStringWidth(name) / 1000 * fontSize > width - SETS_WIDTH) {
        name = name.substring(0, name.length() - 1);
        truncated = true;
      }

      if (truncated) {
        name = name.substring(0, name.length() - 3) + "...";
      }

      contentStream.showText(name);
      contentStream.newLineAtOffset(0, -leading);
    }
  }

  private void drawResult(final GameResult result, final float height, final PDPageContentStream contentStream,
                          final float leading)
          throws IOException {
    contentStream.beginText();
    contentStream.setNonStrokingColor(Color.BLACK);
    contentStream.setFont(getFont(), fontSize);
    // The host count goes in the score column 3 points in, roughly level with the upper box's
    // lines; it then moves down one box height for the guest count.
    contentStream.newLineAtOffset(x + width - SETS_WIDTH + 3, y + 6 + (playerPerEntry - 1) * leading / 2);
    contentStream.showText(String.valueOf(result.getHostSets()));

    contentStream.newLineAtOffset(0, -height);
    contentStream.showText(String.valueOf(result.getGuestSets()));
    contentStream.endText();
  }

  /**
   * Overridden so the chained call returns KoPDFNode and sets the size that build uses.
   */
  @Override
  public KoPDFNode fontSize(final int fontSize) {
    this.fontSize = fontSize;
    return this;
  }

  public KoPDFNode showClub(final boolean showClub) {
    this.showClub = showClub;
    return this;
  }

  public KoPDFNode playerPerEntry(final int playerPerEntry) {
    this.playerPerEntry = playerPerEntry;
    return this;
  }
}
