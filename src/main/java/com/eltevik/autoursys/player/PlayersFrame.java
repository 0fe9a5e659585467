/*
 * Frame for managing players. It wraps the full player list from PlayerService in a filterable
 * table and opens PlayerDialog to create or edit a player and PlayerPlacesDialog to show
 * placements. It deletes a player through PlayerService after confirmation. The change, remove and
 * places buttons are enabled only while a row is selected, and a double click on a selected row
 * opens the editor.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlayersFrame extends AbstractFrame {

	private static final Logger log = LoggerFactory.getLogger(PlayersFrame.class);

	private final PlayerService playerService;
	private final PlayerDialog playerDialog;
	private final PlayerPlacesDialog playerPlacesDialog;
	private final SystemService systemService;

	@FXML
	private TitledPane playersPane;
	/**
	 * Built in initialize rather than injected from FXML, so it stays null until then.
	 */
	private PlayerTableView playersView;

	@FXML
	private Button changeBtn;

	@FXML
	private Button removeBtn;

	@FXML
	private Button placesBtn;

	@Lazy
	public PlayersFrame(final PlayerService playerService, final PlayerDialog playerDialog,
			final PlayerPlacesDialog playerPlacesDialog, final SystemService systemService) {
		this.playerService = playerService;
		this.playerDialog = playerDialog;
		this.playerPlacesDialog = playerPlacesDialog;
		this.systemService = systemService;
	}

	@FXML
	private void createPlayer() {
		playerDialog.show();
	}

	@FXML
	private void editPlayer() {
		// Shows an error instead of opening the editor when no row is selected.
		if(playersView.getSelectionModel().getSelectedItem() != null) {
			final Player player = playersView.getSelectionModel().getSelectedItem();
			playerDialog.show(player);
		} else {
			MessageService.showError("Fehler", "Es wurde kein Spieler ausgewählt");
		}
	}

	@Override
	public String getName() {
		return "Spieler";
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {

		// PlayerService must already be initialized, because getAllPlayers returns the list set in
		// its initialize and is null before that.
		playersView = new PlayerTableView(playerService.getAllPlayers());
		playersView.setAccessibleText(systemService.getString("help.players.list.text"));
		playersView.setAccessibleHelp(systemService.getString("help.players.list.help"));
		playersView.getTableView().setOnMouseClicked(event -> itemClicked(event));
		playersPane.setContent(playersView);

		// Each button is bound to the selection being null, so it enables and disables itself as
		// rows are selected or cleared.
		changeBtn.disableProperty().bind(playersView.getSelectionModel().selectedItemProperty().isNull());
		removeBtn.disableProperty().bind(playersView.getSelectionModel().selectedItemProperty().isNull());
		placesBtn.disableProperty().bind(playersView.getSelectionModel().selectedItemProperty().isNull());
	}

	private void itemClicked(final MouseEvent event) {
		// Only a double click with a selected row opens the editor; a single click just selects.
		if(event.getClickCount() == 2 && playersView.getSelectionModel().getSelectedItem() != null) {
			editPlayer();
		}
	}

	@FXML
	private void removePlayer() {
		final boolean confirm = ConfirmationService.confirm("Löschen?", "Den Spieler wirklich unwiederruflich löschen?");
		if(confirm) {
			try {
				// The service throws NotRemovableException while the player is still in a
				// competition's entry list, and that is reported below; the service returns
				// without action for a null player.
				playerService.delete(playersView.getSelectionModel().getSelectedItem());
				MessageService.showInfo("Gelöscht", "Benutzer wurde gelöscht");
			} catch (final NotRemovableException e) {
				MessageService.showError("Fehler", "Spieler kann nicht gelöscht werden, da er noch in einer Klasse ist.");
			}
		}
	}

	@FXML
	private void showPlaces() {
		playerPlacesDialog.show(playersView.getSelectionModel().getSelectedItem());
	}

}
