/*
 * Dialog for viewing and editing one player, or a new one created through the cache when none is
 * given. Setting the player property triggers onPlayerChanged. It copies the player's values into
 * the editable fields and read-only labels, lists the player's competitions and works out the
 * ready and last-played texts. The tab bound to hasClickTT is enabled only when the player has a
 * clickTTid. Edits stay in the fields until save parses the rating and passes all four values to
 * the player service; close leaves the player unchanged.
 */
package com.eltevik.autoursys.player;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.AutoCompleteTextField;
import com.eltevik.autoursys.view.NamedListCell;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;

import java.net.URL;
import java.time.format.DateTimeFormatter;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PlayerDialog extends AbstractDialog {
	
	/**
	 * Only hours and minutes, e.g. 14:05, are shown for the last-played time.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

	private final CompetitionService competitionService;
	private final PlayerService playerService;
	private final Cache cache;

	@FXML
	private GridPane dataPane;

	@FXML
	private Label readyLabel;

	@FXML
	private Label lastPlayedLabel;

	@FXML
	private TextField firstNameField;

	@FXML
	private TextField lastNameField;

	private AutoCompleteTextField clubField;

	@FXML
	private TextField qttrField;

	@FXML
	private ListView<Competition> competitionList;
	
	@FXML
	private Tab clickTTTab;
	@FXML
	private Label clubNr;
	@FXML
	private Label clubFederationName;
	@FXML
	private Label ttrMatchCount;
	@FXML
	private Label sex;
	@FXML
	private Label birthyear;
	@FXML
	private Label licenceNr;
	@FXML
	private Label region;
	@FXML
	private Label subRegion;
	@FXML
	private Label nationality;
	

	/**
	 * The dialog's current player; each change runs onPlayerChanged, which fills the form.
	 */
	private final ObjectProperty<Player> player = new SimpleObjectProperty<>();

	/**
	 * Text sources bound to the ready and last-played labels in initialize.
	 */
	private final ReadOnlyStringWrapper readyProperty = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper lastPlayedProperty = new ReadOnlyStringWrapper();
	private final ReadOnlyBooleanWrapper hasClickTT = new ReadOnlyBooleanWrapper();

	private final ObservableList<String> clubs = FXCollections.observableArrayList();

	@FXML
	private void close() {
		closeDialog(firstNameField);
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {

		// update the shown values whenever the player changes
		player.addListener((obs, oldPlayer, newPlayer) -> {
			onPlayerChanged(oldPlayer, newPlayer);
		});

		competitionList.setCellFactory(listview -> new NamedListCell<>());
		// Without a selection model the competition list only displays entries and none can be
		// selected.
		competitionList.setSelectionModel(null);

		// The club field is built in code so it can offer suggestions, and placed at column 1, row
		// 2 of the grid.
		clubField = new AutoCompleteTextField();
		clubField.setSuggestions(clubs);
		dataPane.add(clubField, 1, 2);

		readyLabel.textProperty().bind(readyProperty);
		lastPlayedLabel.textProperty().bind(lastPlayedProperty);

		qttrField.setTextFormatter(new NumberTextFormatter());

		clickTTTab.disableProperty().bind(Bindings.not(hasClickTT));
	}

	/**
	 * The form is filled by copying values once, so typing changes only the fields; the player
	 * itself is changed only through save.
	 */
	private void onPlayerChanged(Player oldPlayer, Player newPlayer) {
		if (oldPlayer != null) {
			firstNameField.textProperty().unbindBidirectional(oldPlayer.firstnameProperty());
			lastNameField.textProperty().unbindBidirectional(oldPlayer.lastnameProperty());
			clubField.textProperty().unbindBidirectional(oldPlayer.clubProperty());
			qttrField.textProperty().unbindBidirectional(oldPlayer.qttrProperty());
		}

		if (newPlayer != null) {
			firstNameField.setText(newPlayer.getFirstname());
			lastNameField.setText(newPlayer.getLastname());
			clubField.setText(newPlayer.getClub());
			qttrField.setText(newPlayer.getQttr() != null ? "" + newPlayer.getQttr() : "");
			hasClickTT.set(newPlayer.getClickTTid() != null);
			clubNr.setText("" + newPlayer.getClubNr());
			clubFederationName.setText(newPlayer.getClubFederationName());
			ttrMatchCount.setText("" + newPlayer.getTtrMatchCount());
			sex.setText(newPlayer.getSex() != null ? newPlayer.getSex().getDisplay() : null);
			birthyear.setText("" + newPlayer.getBirthyear());
			licenceNr.setText(newPlayer.getLicenceNr());
			region.setText(newPlayer.getRegion());
			subRegion.setText(newPlayer.getSubRegion());
			nationality.setText(newPlayer.getNationality());

			competitionList.getItems().setAll(competitionService.getPlayerCompetitions(newPlayer));

			// The ready text depends only on whether the player service reports the player as
			// blocked.
			readyProperty.set(playerService.isBlocked(newPlayer) ? "Nicht bereit" : "Bereit");

			// A player who has never played shows "-".
			lastPlayedProperty.set(newPlayer.getLastPlayed() == null ? "-" : FORMATTER.format(newPlayer.getLastPlayed()));
		}
	}

	@FXML
	private void save() {
		// A blank or empty rating field means no rating, so null is passed rather than 0.
		Integer qttr = null;

		if (qttrField.getText() != null && !qttrField.getText().isBlank()) {
			// parseInt throws NumberFormatException if the field holds anything that is not a
			// whole number.
			qttr = Integer.parseInt(qttrField.getText());
		}

		playerService.setData(player.get(), firstNameField.getText(), lastNameField.getText(), clubField.getText(), qttr);
		closeDialog(firstNameField);
	}

	public void setPlayer(Player player) {
		// Cleared first, so the fields are filled again also when the same player is shown again.
		this.player.set(null);
		if (player == null) {
			// A null argument means a new player: the cache creates it and the form starts empty.
			this.player.set(cache.create(Player.class));
		} else {
			this.player.set(player);
		}
	}

	/**
	 * The club suggestions are refreshed before the player is set, so they are current when the
	 * form is filled.
	 */
	public void show(Player player) {
		super.show();

		clubs.setAll(cache.getClubs());
		setPlayer(player);
	}

	@Override
	public void show() {
		// Opening without a player always starts a new one.
		show(null);
	}

	@Lazy
	public PlayerDialog(final CompetitionService competitionService, final PlayerService playerService, final Cache cache) {
		this.competitionService = competitionService;
		this.playerService = playerService;
		this.cache = cache;
	}

}
