/*
 * Draws a game's set table with easytable at the element's x and y, and returns the y just below
 * the table. It has a shaded header row, one row per possible set up to bestOf, and a last row
 * naming the overall winner. Row height comes from maxHeight, so game() and maxHeight() need to be
 * set before build.
 */
package com.eltevik.autoursys.game.pdf;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.PDFElement;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.vandeseer.easytable.TableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

public class GameTablePDF extends PDFElement {
	
	/**
	 * The three column widths add up to 255 points.
	 */
	private static final float WIDTH_NR = 28.0f;
	private static final float WIDTH_POINTS = 70.0f;
	private static final float WIDTH_WINNER = 157.0f;
	private static final float MAX_ROW_HEIGHT = 28.0f;
	
	private Game game;
	
	private float maxHeight;
	
	public GameTablePDF(PDFContext context) {
		super(context);
	}

	@Override
	public float build() throws IOException {
		Table.TableBuilder builder = Table.builder()
			.addColumnsOfWidth(WIDTH_NR, WIDTH_POINTS, WIDTH_WINNER)
			.fontSize(this.fontSize)
			.font(getFont())
			.borderColor(BORDER_COLOR)
			.wordBreak(false);
		
		// The header drops its outer top, left and right borders, so the table has no frame around
		// its edges.
		builder.addRow(Row.builder()
			.add(TextCell.builder()
				.text("#")
				.borderWidthTop(0)
				.borderWidthLeft(0)
				.build())
			.add(TextCell.builder()
				.text("Satz")
				.borderWidthTop(0)
				.build())
			.add(TextCell.builder()
				.text("Sieger")
				.borderWidthTop(0)
				.borderWidthRight(0f)
				.build())
			.horizontalAlignment(HorizontalAlignment.CENTER)
			.borderWidth(0.5f)
			.backgroundColor(BACKGROUND_COLOR)
			.build()
		);
		
		int bestOf = this.game.getModule().getBestOf();
		
		// No height is set for the header row, so one font height is reserved for it. The rest is
		// shared by the bestOf set rows and the winner row.
		float rowHeight = this.maxHeight - this.getFontHeight();
		// MAX_ROW_HEIGHT is an upper bound. For example, with maxHeight 200, font height 12 and
		// bestOf 5, 188/6 ≈ 31.3 is capped to 28.
		rowHeight = Math.min(rowHeight / (bestOf + 1), MAX_ROW_HEIGHT);
		
		GameResult result = this.game.getResult();
		
		// Every possible set gets a row; a set that has not been played yet is left blank. Odd
		// indices, which are the second and fourth sets, are shaded. The last set row has no
		// bottom border.
		for(int i = 0; i < bestOf; i++) {
			boolean odd = i % 2 == 1;
			boolean last = i == bestOf - 1;
			// When there is no result, or fewer sets than i, the cell text stays empty.
			String points = result != null && result.getSets().size() > i ? result.getSets().get(i).getDisplay() : "";
			String winner = result != null && result.getSets().size() > i ? result.getSets().get(i).getWinner(this.game).getShortestName() : "";
			builder.addRow(Row.builder()
				.add(TextCell.builder()
					.text("" + (i + 1))
					.backgroundColor(odd ? BACKGROUND_COLOR : null)
					.horizontalAlignment(HorizontalAlignment.CENTER)
					.borderWidthLeft(0)
					.borderWidthBottom(last ? 0 : 0.5f)
					.build())
				.add(TextCell.builder()
					.text(points)
					.backgroundColor(odd ? BACKGROUND_COLOR : null)
					.horizontalAlignment(HorizontalAlignment.CENTER)
					.borderWidthBottom(last ? 0 : 0.5f)
					.build())
				.add(TextCell.builder()
					.text(winner)
					.backgroundColor(odd ? BACKGROUND_COLOR : null)
					.borderWidthRight(0)
					.borderWidthBottom(last ? 0 : 0.5f)
					.build())
				.verticalAlignment(VerticalAlignment.MIDDLE)
				.borderWidth(0.5f)
				.height(rowHeight)
				.build()
			);
		}
		
		// The winner name is looked up only once a result exists; otherwise the label stands
		// alone.
		String winner = this.game.getResult() != null ? this.game.getWinner().getName() : "";
		String winnerText = "Gesamtsieger: " + winner;
		// PDFBox string widths are in thousandths of a unit at size 1, so dividing 258000 by the
		// width gives the largest size that fits in 258 points, capped at 12. A width of 30000
		// gives 8.6, truncated to 8, which is 240 points wide.
		int winnerFS = Math.min(12, (int) (258000 / this.getFont().getStringWidth(winnerText)));
		builder.addRow(Row.builder()
			.add(TextCell.builder()
				.text(winnerText)
				.fontSize(winnerFS)
				.verticalAlignment(VerticalAlignment.BOTTOM)
				.colSpan(3)
				.borderWidthBottom(0.5f)
				.build())
			.height(rowHeight)
			.build()
		);
		
		
		Table table = builder.build();
		
		// The stream taken from the context is closed once the table has been drawn.
		try(PDPageContentStream contentStream = this.context.getStream()) {
			TableDrawer.builder()
				.page(this.context.getPage())
				.contentStream(contentStream)
				.table(table)
				.startY(this.y)
				.startX(this.x)
				.build()
				.draw();
		}
		
		// Callers can place the next element from this y, which is the table's bottom edge.
		return this.y - table.getHeight();
	}
	
	public GameTablePDF game(final Game game){
		this.game = game;
		return this;
	}
	
	public GameTablePDF maxHeight(final float maxHeight){
		this.maxHeight = maxHeight;
		return this;
	}

}
