/*
 * Draws a square QR code for a game. build encodes the game's id, renders it as a 90×90 PNG with
 * no quiet zone and embeds it as an image in the document. It then draws the image at x, y, scaled
 * to length on both sides. game and length must be set before build.
 */
package com.eltevik.autoursys.print.pdf;

import com.google.zxing.EncodeHintType;
import com.eltevik.autoursys.game.Game;

import java.io.IOException;

import net.glxn.qrgen.core.image.ImageType;
import net.glxn.qrgen.javase.QRCode;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class QRCodeImg extends PDFElement {

	private Game game;

	private float length;

	public QRCodeImg(PDFContext context) {
		super(context);
	}

	@Override
	public float build() throws IOException {
		// Uses the id's string form with every hyphen removed as the encoded content.
		String scanId = game.getId().toString().replaceAll("-", "");
		byte[] qrArray = QRCode.from(scanId)
							   .to(ImageType.PNG)
							   .withSize(90, 90)
							   .withHint(EncodeHintType.MARGIN, 0)
							   .stream()
							   .toByteArray();
		PDImageXObject qrImage = PDImageXObject.createFromByteArray(context.getDocument(), qrArray, "qrcode");
		try (final PDPageContentStream contentStream = context.getStream()) {
			// In PDF coordinates x, y is the lower-left corner, and the image extends length
			// upward and to the right.
			contentStream.drawImage(qrImage, x, y, length, length);
		}
		// Returns the image's lower edge, the y just below the drawn image.
		return y;
	}

	public QRCodeImg game(final Game game) {
		this.game = game;
		return this;
	}

	public QRCodeImg length(final float length) {
		this.length = length;
		return this;
	}

}
