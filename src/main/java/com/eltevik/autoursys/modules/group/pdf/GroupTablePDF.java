/*
 * Draws one group's results onto the current page of a PDFContext. At the top sit the competition
 * title and group number, then a cross table of entries with each pairing's result plus sets,
 * games and place. Optionally, one small table per round follows below it, listing that round's
 * games with per-set scores. build draws the title, then the cross table at a fixed top, then the
 * round tables 14 points under it, and returns the lowest y reached. The group must be set before
 * build, and each table is drawn through a content stream taken from the context and closed right
 * after drawing.
 */
package com.eltevik.autoursys.modules.group.pdf;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.modules.group.impl.GroupRound;
import com.eltevik.autoursys.print.pdf.FontStyle;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.PDFElement;
import com.eltevik.autoursys.print.pdf.Text;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

import javafx.scene.text.TextAlignment;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.vandeseer.easytable.TableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

public class GroupTablePDF extends PDFElement {

    /**
     * Grey fill for the diagonal cells, where an entry would meet itself.
     */
    private static final Color BACKGROUND_NOGAME  = new Color(200, 200, 200);
    /**
     * Top edge of the cross table in PDF coordinates, where y grows upward, placed under the
     * titles drawn at 538.
     */
    private static final float TABLE_Y            = 512;
    private static final float NR_WIDTH           = 17f;
    private static final float RESULT_WIDTH       = 57f;
    private static final float SET_WIDTH          = 34f;
    private static final float ROUND_NR_WIDTH     = 22f;
    /**
     * Round table columns are number, pairing, one points column per set and the set score; with
     * bestOf 3 one table is 22 + 95 + 3 * 20 + 18 = 195 points wide.
     */
    private static final float ROUND_ENTITY_WIDTH = 95f;
    private static final float ROUND_POINTS_WIDTH = 20f;
    private static final float ROUND_SETS_WIDTH   = 18f;

    private Group   group;
    /**
     * Defaults to false, so round tables are drawn only when enabled.
     */
    private boolean withRounds;

    public GroupTablePDF(PDFContext context) {
        super(context);
    }

    @Override
    public float build() throws IOException {
        // The title starts at x 53, the same left margin as the tables. The group label is
        // right-aligned in a box ending at x 788, about 53 points from the right edge of a
        // landscape A4 page.
        new Text(context).text(group.getModule().getCompetition().getName()).x(53f).y(538)
                .fontSize(24).fontStyle(FontStyle.BOLD).build();
        new Text(context).text("Gruppe " + group.getNr()).alignment(TextAlignment.RIGHT).x(675).y(538).width(113)
                .fontSize(16).build();

        float currentY = drawTable();

        // Leaves a 14-point gap between the cross table and the round tables.
        currentY -= 14;
        if (withRounds)
            currentY = drawRounds(currentY);
        return currentY;
    }

    private float drawRounds(float roundsY) throws IOException {
        int bestOf = group.getModule().getBestOf();
        // Number and pairing, one column per possible set, and the set score; the headline cell
        // spans all of them.
        int cols = 3 + bestOf;
        float tableY = roundsY;
        float tableX = 53f;
        // Holds the height of the most recent round table, needed for the result when the last row
        // of tables has not wrapped.
        float rowHeight = 0;

        for (int i = 0; i < group.getRoundList().size(); i++) {
            GroupRound round = group.getRoundList().get(i);

            // Each round gets its own table, and the tables are laid out side by side. All of them
            // share the same column widths, so they are the same width.
            Table.TableBuilder tableBuilder = Table.builder()
                    .addColumnsOfWidth(ROUND_NR_WIDTH, ROUND_ENTITY_WIDTH)
                    .fontSize(10)
                    .font(getFont())
                    .borderColor(BORDER_COLOR)
                    .wordBreak(false);
            for (int j = 0; j < bestOf; j++)
                tableBuilder.addColumnOfWidth(ROUND_POINTS_WIDTH);
            tableBuilder.addColumnOfWidth(ROUND_SETS_WIDTH);

            // first row headline
            tableBuilder.addRow(
                    Row.builder()
                            .add(
                                    TextCell.builder()
                                            .text("Runde " + (i + 1))
                                            .colSpan(cols)
                                            .build()
                            )
                            .backgroundColor(BACKGROUND_COLOR)
                            .build()
            );

            // games
            for (Game game : round.getGames()) {
                String roundGame = group.toNumbers(game);
                Row.RowBuilder row = Row.builder()
                        .add(
                                TextCell.builder()
                                        .text(roundGame)
                                        .build()
                        )
                        .add(
                                TextCell.builder()
                                        .text(game.getHost().getShortestName() + " - " + game.getGuest().getShortestName())
                                        .build()
                        );
                // Every row gets exactly bestOf set cells so it matches the headline span. Sets
                // not played, or a game without a result, leave empty cells; a 2-set result with
                // bestOf 3 fills two cells and leaves the third empty.
                for (int j = 0; j < bestOf; j++) {
                    if (game.getResult() != null && j < game.getResult().getSets().size())
                        row.add(
                                TextCell.builder()
                                        .text(game.getResult().getSets().get(j).getDisplay())
                                        .build()
                        );
                    else
                        row.add(
                                TextCell.builder()
                                        .text("")
                                        .build()
                        );
                }
                // The set score column stays empty until the game has a result.
                if (game.getResult() != null)
                    row.add(
                            TextCell.builder()
                                    .text(game.getResult().getDisplay())
                                    .build()
                    );
                else
                    row.add(
                            TextCell.builder()
                                    .text("")
                                    .build()
                    );
                tableBuilder.addRow(row.build());
            }


            // write table
            Table table = tableBuilder.build();
            try (PDPageContentStream contentStream = context.getStream()) {
                TableDrawer.builder()
                        .page(context.getPage())
                        .contentStream(contentStream)
                        .table(table)
                        .startY(tableY)
                        .startX(tableX)
                        .build()
                        .draw();
            }

            // Moves right by the table width plus a 14-point gap.
            rowHeight = table.getHeight();
            tableX += table.getWidth() + 14;
            // new row
            if (tableX + table.getWidth() > context.getPage().getMediaBox().getWidth() - 53f) {
                tableX = 53f;
                tableY -= table.getHeight() + 8.5f;
            }
        }

        // The bottom of the last row; after a wrap tableY already lies below it.
        return tableX == 53f ? tableY : tableY - rowHeight;
    }

    /**
     * Builds the cross table: a header row, then one row per entry with a cell for each opponent,
     * and the sets, games and place columns. Returns the table's bottom y.
     */
    private float drawTable() throws IOException {
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(getColumnWidths(context.getPage()))
                .fontSize(12)
                .font(getFont())
                .borderColor(BORDER_COLOR)
                .wordBreak(false);

        List<GroupEntry> entryList = group.getEntryList();
        // Header cells are bold, centered and shaded; the outer edges drop their borders below, so
        // only the inner grid lines show.
        Row.RowBuilder header = Row.builder()
                .horizontalAlignment(HorizontalAlignment.CENTER)
                .borderWidth(0.5f)
                .font(context.getFontBold())
                .backgroundColor(BACKGROUND_COLOR);
        header
                .add(
                        TextCell.builder().text("#").borderWidthTop(0).borderWidthLeft(0).build()
                )
                .add(
                        TextCell.builder().text("Name").borderWidthTop(0).build()
                );
        // One numbered column per entry, matching the row numbers, so column j holds the game
        // against the entry in row j.
        for (int i = 0; i < entryList.size(); i++) {
            header
                    .add(
                            TextCell.builder().text(String.valueOf(i + 1)).borderWidthTop(0).build()
                    );
        }
        header
                .add(
                        TextCell.builder().text("S\u00e4tze").borderWidthTop(0).build()
                )
                .add(
                        TextCell.builder().text("Spiele").borderWidthTop(0).build()
                )
                .add(
                        TextCell.builder().text("Platz").borderWidthTop(0).borderWidthRight(0).build()
                );
        tableBuilder.addRow(header.build());

        for (int i = 0; i < entryList.size(); i++) {
            // Rows at odd indexes (the second, fourth and so on) are shaded, giving alternating
            // row colors.
            boolean odd = i % 2 == 1;
            boolean last = i == entryList.size() - 1;
            GroupEntry groupEntry = entryList.get(i);
            // The last row has no bottom border, so the outer edges stay open as in the header.
            float borderWidthBottom = last ? 0 : 0.5f;
            Row.RowBuilder entryRow = Row.builder()
                    .backgroundColor(odd ? BACKGROUND_COLOR : null)
                    .borderWidth(0.5f);

            // number and name
            entryRow
                    .add(
                            TextCell.builder()
                                    .text(String.valueOf(i + 1))
                                    .borderWidthLeft(0)
                                    .borderWidthBottom(borderWidthBottom)
                                    .horizontalAlignment(HorizontalAlignment.CENTER)
                                    .build()
                    )
                    .add(
                            TextCell.builder().text(groupEntry.getEntry().getName())
                                    .borderWidthBottom(borderWidthBottom)
                                    .build()
                    );
            // results
            for (int j = 0; j < entryList.size(); j++) {
                GroupEntry guest = entryList.get(j);
                if (i == j) {
                    entryRow.add(
                            TextCell.builder()
                                    .text("")
                                    .backgroundColor(BACKGROUND_NOGAME)
                                    .borderWidthBottom(borderWidthBottom)
                                    .build()
                    );
                } else {
                    // No game between the two entries shows "-". When the row's entry is the host,
                    // the plain sets display is used, otherwise the inverted one, so one game
                    // renders differently in the two rows that meet it.
                    Game game = groupEntry.getGame(guest.getEntry());
                    entryRow.add(
                            TextCell.builder()
                                    .text(game == null ? "-" :
                                            game.getHost().equals(groupEntry.getEntry()) ?
                                                    game.setsDisplayProperty().get() :
                                                    game.setsInvertedDisplayProperty().get())
                                    .horizontalAlignment(HorizontalAlignment.CENTER)
                                    .borderWidthBottom(borderWidthBottom)
                                    .build()
                    );
                }
            }
            // sets, games and place
            entryRow.add(
                    TextCell.builder()
                            .text(groupEntry.getSetsDisplay())
                            .horizontalAlignment(HorizontalAlignment.CENTER)
                            .borderWidthBottom(borderWidthBottom)
                            .build()
            );
            entryRow.add(
                    TextCell.builder()
                            .text(groupEntry.getGamesDisplay())
                            .horizontalAlignment(HorizontalAlignment.CENTER)
                            .borderWidthBottom(borderWidthBottom)
                            .build()
            );
            entryRow.add(
                    TextCell.builder()
                            .text(groupEntry.getPlaceDisplay())
                            .horizontalAlignment(HorizontalAlignment.CENTER)
                            .borderWidthRight(0)
                            .borderWidthBottom(borderWidthBottom)
                            .build()
            );

            tableBuilder.addRow(entryRow.build());
        }

        // write table
        Table table = tableBuilder.build();
        try (PDPageContentStream contentStream = context.getStream()) {
            TableDrawer.builder()
                    .page(context.getPage())
                    .contentStream(contentStream)
                    .table(table)
                    .startY(TABLE_Y)
                    .startX(53f)
                    .build()
                    .draw();
        }
        // Since y grows upward, the bottom of the table is its top minus its height.
        return TABLE_Y - table.getHeight();
    }

    /**
     * Fixed widths go to the number, opponent and three result columns, and the name column takes
     * whatever width is left. On a landscape A4 page with 5 entries: 841.89 - 106 = 735.89, minus
     * 17, minus 3 * 57 and minus 5 * 34 leaves 377.89 for the name. The array holds number, name,
     * one column per entry, sets, games and place, hence size plus 5.
     */
    private float[] getColumnWidths(PDPage page) {
        float nameWidth = page.getMediaBox().getWidth() - 53f - 53f;
        float[] columnWidths = new float[group.getEntryList().size() + 5];
        // add nr column
        columnWidths[0] = NR_WIDTH;
        nameWidth -= NR_WIDTH;
        // add result columns
        columnWidths[columnWidths.length - 1] = RESULT_WIDTH;
        columnWidths[columnWidths.length - 2] = RESULT_WIDTH;
        columnWidths[columnWidths.length - 3] = RESULT_WIDTH;
        nameWidth -= 3 * RESULT_WIDTH;
        // add set columns
        for (int i = 0; i < group.getEntryList().size(); i++) {
            // Opponent columns start at index 2, right after number and name.
            columnWidths[i + 2] = SET_WIDTH;
            nameWidth -= SET_WIDTH;
        }
        // add name column
        columnWidths[1] = nameWidth;
        return columnWidths;
    }

    /**
     * Chained setter; the group must be set before build.
     */
    public GroupTablePDF group(final Group group) {
        this.group = group;
        return this;
    }

    /**
     * Chained setter; true adds the round tables under the cross table.
     */
    public GroupTablePDF withRounds(final boolean withRounds) {
        this.withRounds = withRounds;
        return this;
    }
}
