/*
 * Shows a player in a list as the name with the club in parentheses, or only the name when the
 * club is null.
 */
package com.eltevik.autoursys.player;

import javafx.beans.binding.Bindings;
import javafx.scene.control.ListCell;

public class PlayerListCell extends ListCell<Player> {
	@Override
	public void updateItem(Player player, boolean empty) {
		super.updateItem(player, empty);

		if (player != null && !empty) {
			// The binding updates the text live when the name or club changes while the cell is
			// shown.
			textProperty().bind(
					Bindings.when(player.clubProperty().isNotNull())
					.then(Bindings.concat(player.nameProperty(), " (", player.clubProperty(), ")"))
					.otherwise(player.nameProperty()));
		} else {
			// A bound text property cannot be set, so a reused cell must unbind before it is
			// cleared.
			textProperty().unbind();
			setText("");
		}
	}
}
