/*
 * Builds a one-page A6 PDF for a single game. The page holds the competition name, the table name
 * when one is assigned, the two players with any handicap, the set table, an optional QR code, the
 * game info and the game number. Coordinates are PDFBox points measured from the bottom-left
 * corner. game() must be called before build or getFileName.
 */
package com.eltevik.autoursys.game.pdf;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.print.pdf.PDFBuilder;
import com.eltevik.autoursys.print.pdf.PDFContext;
import com.eltevik.autoursys.print.pdf.QRCodeImg;
import com.eltevik.autoursys.print.pdf.Text;

import java.io.IOException;

import javafx.scene.text.TextAlignment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class GamePDF extends PDFBuilder {
	
	private Game game;
	
	private boolean withQRCode;
	
	@Override
	public PDDocument build(boolean embedSubset) throws IOException {
		PDDocument document = new PDDocument();
		document.setDocumentInformation(this.getInfo("Spiel " + this.game.getNr()));
		PDFContext context = new PDFContext(document, embedSubset);
		PDPage page = new PDPage(PDRectangle.A6);
		document.addPage(page);
		context.setPage(page);
		new Text(context)
			.text(this.game.getModule().getCompetition().getName())
			.x(14)
			.y(394)
			.width(169)
			.build();
		if(this.game.getTable() != null) {
			new Text(context)
				.text(this.game.getTable().getName())
				.alignment(TextAlignment.RIGHT)
				.x(184)
				.y(396)
				.width(100)
				.build();
		}
		String hostText = this.game.getHost().getName();
		String guestText = this.game.getGuest().getName();
		// The handicap is shown only when the competition has one. A positive value goes to the
		// host; otherwise the guest gets the magnitude, so -3 shows the guest with "+3" and 0
		// shows the guest with "+0".
		if(this.game.getModule().getCompetition().getHandicap() != null) {
			int handicap = this.game.getHandicap();
			if(handicap > 0) 
				hostText += " +" + handicap;
			else 
				guestText += " +" + (handicap * -1);
		}
		String playersText = hostText + '\n' + "gegen" + '\n' + guestText;
		// The value returned for the players block becomes the top of the set table, 14 points
		// lower.
		float tableY = new Text(context)
			.text(playersText)
			.wrap(true)
			.alignment(TextAlignment.CENTER)
			.x(14)
			.y(368)
			.width(269)
			.build();
		tableY -= 14;
		
		// Subtracting 85 keeps the table above the bottom band, where the 71-point QR code drawn
		// from y 8.5 reaches up to 79.5.
		new GameTablePDF(context)
			.maxHeight(tableY - 85)
			.game(game)
			.y(tableY)
			.x(20)
			.build();
		
		if(this.withQRCode) {
			new QRCodeImg(context)
				.length(71.0f)
				.game(this.game)
				.x(11)
				.y(8.5f)
				.build();
		}
		
		if(this.game.getInfo() != null) {
			// With a QR code spanning x 11 to 82, the info text starts at 85 so it doesn't
			// overlap.
			new Text(context)
				.text(this.game.getInfo())
				.x(this.withQRCode ? 85 : 14)
				.y(14)
				.width(17)
				.build();
		}
		
		new Text(context)
			.text("Spiel " + this.game.getNr())
			.alignment(TextAlignment.RIGHT)
			.x(184)
			.y(14)
			.width(100)
			.build();
		
		return document;
	}

	@Override
	public String getFileName() {
		// There is no space before the number, so game 12 gives "Spiel12".
		return "Spiel" + this.game.getNr();
	}
	
	public GamePDF game(final Game game){
		this.game = game;
		return this;
	}
	
	public GamePDF withQRCode(final boolean withQRCode){
		this.withQRCode = withQRCode;
		return this;
	}
}
