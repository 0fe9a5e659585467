/*
 * Asks the user a yes/no question in a modal confirmation dialog and reports the answer.
 */
package com.eltevik.autoursys.view.messages;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

public class ConfirmationService {
		
	public static boolean confirm(final String header, final String message) {
		Alert confirm = new Alert(Alert.AlertType.CONFIRMATION, message, ButtonType.YES, ButtonType.NO);
		confirm.setTitle("Bestätigung");
		confirm.setHeaderText(header);
		// Blocks until the dialog closes; the result is true only for Yes, and No or closing the
		// dialog gives false.
		Optional<ButtonType> result = confirm.showAndWait();
		return result.isPresent() && result.get().equals(ButtonType.YES);
	}

}
