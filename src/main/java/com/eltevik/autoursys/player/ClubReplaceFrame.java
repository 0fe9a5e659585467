/*
 * Window for finding players by club text and renaming that club for them. The user types a club,
 * with suggestions taken from the cache's club list and refreshed on each show. The user runs a
 * search to list the matching players, then enters a new name and replaces. Editing the search
 * text clears the results. The replace button stays disabled while the results or the new-name
 * field are empty, so a replace can only follow a search for the text currently typed.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.AutoCompleteTextField;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ClubReplaceFrame extends AbstractFrame {

	private final PlayerService playerService;
	private final Cache cache;
	
	@FXML
	private VBox formBox;
	
	private AutoCompleteTextField searchTF;
	
	@FXML
	private ListView<Player> foundObjectsView;
	
	@FXML
	private TextField replaceTF;
	
	@FXML
	private Button replaceBtn;
	
	private final ObservableList<String> clubs = FXCollections.observableArrayList();

	@Override
	public String getName() {
		return "Suchen & Ersetzen";
	}
	
	@Override
	public void initialize(URL url, ResourceBundle resourceBundle) {
		// The search field is built in code and inserted as the second child of formBox, at index
		// 1.
		searchTF = new AutoCompleteTextField();
		searchTF.setSuggestions(clubs);
		formBox.getChildren().add(1, searchTF);
		
		searchTF.textProperty().addListener((obs, oldVal, newVal) -> foundObjectsView.getItems().clear());
		
		foundObjectsView.setCellFactory(listview -> new PlayerListCell());
		
		// Together with the clearing listener above, this keeps replace disabled after any edit of
		// the search text until a new search finds at least one player.
		replaceBtn.disableProperty().bind(Bindings.or(Bindings.isEmpty(foundObjectsView.getItems()), replaceTF.textProperty().isEmpty()));
	}
	
	@FXML
	private void replace() {
		// The replace passes the typed search text to the service, not the players listed, so the
		// service applies its own matching.
		playerService.clubReplace(searchTF.getText(), replaceTF.getText());
	}
	
	@FXML
	private void search() {
		foundObjectsView.getItems().setAll(playerService.clubSearch(searchTF.getText()));
		MessageService.showInfo("Gefunden", "Es wurden " + foundObjectsView.getItems().size() + " Objekte gefunden");
	}

	@Override
	public void show() {
		super.show();
		// Suggestions are reloaded on every show so that clubs added since the last opening
		// appear.
		clubs.setAll(cache.getClubs());
	}

	@Lazy
	public ClubReplaceFrame(final PlayerService playerService, final Cache cache) {
		this.playerService = playerService;
		this.cache = cache;
	}

}
