/*
 * Builds the JavaFX editor for one double entry list: cache players offered by a filter, the
 * list's pool of added but unpaired players, two combo boxes that pair players from that pool, and
 * a table of the formed pairs. Every edit goes through DoubleEntryListService, which changes the
 * list's observable collections, so the views refresh through their bindings. The editing area is
 * shown only while the competition is IN_WORK, while the pair table stays visible in any state.
 */
package com.eltevik.autoursys.entry.list.doublee;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionState;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListPane;
import com.eltevik.autoursys.entry.list.EntryTableView;
import com.eltevik.autoursys.entry.list.PossibleDoubleFilter;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerListView;
import com.eltevik.autoursys.view.NamedListCell;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;
import com.eltevik.autoursys.view.messages.MessageService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.FilteredList;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class DoubleEntryListPane extends VBox implements EntryListPane {

	private final DoubleEntryList entryList;

	private final PlayerListView availablePlayer;

	private final DoubleEntryListService entryListService;

	private final EntryTableView entryTableView;

	private final ComboBox<Player> player1CB;

	private final ComboBox<Player> player2CB;

	private final PlayerListView addedPlayerView;

	private final Cache cache;

	public DoubleEntryListPane(DoubleEntryList entryList, DoubleEntryListService entryListService,
			EntryService entryService, final Cache cache) {
		super();

		// Checked first because the constructor goes on to read the list's competition and
		// observable collections.
		if (entryList == null)
			throw new IllegalArgumentException();

		this.cache = cache;
		this.entryListService = entryListService;
		this.entryList = entryList;
		final Competition competition = entryList.getCompetition();

		getStyleClass().add("ptt-form");

		GridPane editPane = new GridPane();
		editPane.setHgap(10.0);
		editPane.setVgap(10.0);
		editPane.setMaxWidth(Double.MAX_VALUE);
		// Bound rather than set once, so the controls follow later state changes. Binding managed
		// to visible also removes them from the layout while they are hidden.
		editPane.visibleProperty()
				.bind(Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK));
		editPane.managedProperty().bind(editPane.visibleProperty());
		ColumnConstraints cc = new ColumnConstraints();
		cc.setHgrow(Priority.ALWAYS);
		ColumnConstraints c2 = new ColumnConstraints();
		editPane.getColumnConstraints().addAll(cc, c2, cc);
		getChildren().add(editPane);

		editPane.add(new Label("Verfügbare Spieler"), 0, 0);
		FilteredList<Player> filteredPlayers = new FilteredList<>(cache.getPlayers());
		// The filter is built from both the unpaired pool and this list's pairs, so the offered
		// cache players follow this list's current contents.
		filteredPlayers.predicateProperty()
				.bind(new PossibleDoubleFilter(entryList.getPlayerList(), entryList.getEntryList()));
		availablePlayer = new PlayerListView(filteredPlayers);
		editPane.add(availablePlayer, 0, 1);
		VBox btns = new VBox();
		btns.setFillWidth(true);
		btns.setAlignment(Pos.CENTER);
		editPane.add(btns, 1, 1);
		Button addBtn = new IconButton(Icon.RIGHT);
		addBtn.setOnAction(event -> addPlayer());
		// The arrow buttons are enabled only while their source list has a selection, so the empty
		// checks in addPlayer and removePlayer rarely fire.
		addBtn.disableProperty()
				.bind(availablePlayer.getSelectionModel().selectedItemProperty().isNull());
		btns.getChildren().add(addBtn);
		Button remBtn = new IconButton(Icon.LEFT);
		remBtn.setOnAction(event -> removePlayer());
		btns.getChildren().add(remBtn);
		Button impBtn = new IconButton(Icon.COPY);
		impBtn.setOnAction(event -> importPlayer());
		btns.getChildren().add(impBtn);

		editPane.add(new Label("Hinzugefügte Spieler"), 2, 0);
		this.addedPlayerView = new PlayerListView(entryList.getPlayerList());
		remBtn.disableProperty()
				.bind(addedPlayerView.getSelectionModel().selectedItemProperty().isNull());
		editPane.add(addedPlayerView, 2, 1);
		Button random = new Button("Doppel losen");
		random.setOnAction(event -> drawDoubles());
		editPane.add(random, 2, 2);

		editPane.add(new Label("Doppelpaarung"), 0, 2, 2, 1);
		HBox addPlayerPane = new HBox();
		addPlayerPane.setSpacing(10.0);
		editPane.add(addPlayerPane, 0, 3, 3, 1);
		// Both boxes draw from the live unpaired pool, so players leave the choices once they are
		// paired.
		player1CB = new ComboBox<>(entryList.getPlayerList());
		player1CB.setCellFactory(listView -> new NamedListCell<>());
		player1CB.setButtonCell(new NamedListCell<>());
		addPlayerPane.getChildren().add(player1CB);
		addPlayerPane.getChildren().add(new Label("mit"));
		player2CB = new ComboBox<>(entryList.getPlayerList());
		player2CB.setCellFactory(listView -> new NamedListCell<>());
		player2CB.setButtonCell(new NamedListCell<>());
		addPlayerPane.getChildren().add(player2CB);
		editPane.add(new Label("Eingetragene Doppelpaarungen"), 0, 4, 3, 1);
		FlowPane btnsDouble = new FlowPane();
		btnsDouble.setHgap(5.0);
		editPane.add(btnsDouble, 0, 5, 3, 1);
		Button resetBtn = new Button("Reset");
		resetBtn.setOnAction(event -> resetSelection());
		btnsDouble.getChildren().add(resetBtn);
		Button saveBtn = new Button("Speichern");
		// Saving needs a selection in both boxes, and the service then checks that both players
		// are still in the pool.
		saveBtn.disableProperty()
				.bind(Bindings.or(player1CB.getSelectionModel().selectedItemProperty().isNull(),
						player2CB.getSelectionModel().selectedItemProperty().isNull()));
		saveBtn.setOnAction(event -> addEntry());
		btnsDouble.getChildren().add(saveBtn);
		Button removeBtn = new Button("Doppel lösen");
		removeBtn.setOnAction(event -> removeEntry());
		btnsDouble.getChildren().add(removeBtn);

		entryTableView = new EntryTableView(entryService);
		entryTableView.setItems(entryList.getEntryList());
		entryTableView.setEditable(true);
		entryTableView.showRegisterProperty().bind(entryList.registerProperty());
		entryTableView.showPaidProperty().bind(entryList.payProperty());
		// Register editing follows the same IN_WORK rule as the edit pane.
		entryTableView.editRegisterProperty()
				.bind(Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK));
		VBox.setVgrow(entryTableView, Priority.ALWAYS);
		removeBtn.disableProperty()
				.bind(entryTableView.getSelectionModel().selectedItemProperty().isNull());
		getChildren().add(entryTableView);
	}

	/**
	 * The service pairs the two players and removes them from the pool. Clearing the boxes
	 * afterwards disables saving until a new pair is chosen. If the service throws, the reset is
	 * skipped.
	 */
	private void addEntry() {
		entryListService.addEntry(entryList,
				player1CB.getSelectionModel().getSelectedItem(),
				player2CB.getSelectionModel().getSelectedItem());

		resetSelection();
	}

	private void addPlayer() {
		if (availablePlayer.getSelectionModel().isEmpty()) {
			return;
		}
		// The selection is copied first because each service call can change the lists behind it,
		// which would disturb iteration over the live selected-items list.
		List<Player> toAdd = new ArrayList<>(availablePlayer.getSelectionModel().getSelectedItems());
		for (Player player : toAdd) {
			entryListService.addPlayer(entryList, player);
		}
	}

	private void drawDoubles() {
		try {
			// Success is announced only if the draw returns normally. A CompetitionException
			// becomes an error dialog showing its message.
			entryListService.drawDoubles(this.entryList);
			MessageService.showInfo("Gelost", "Doppel wurden gelost");
		} catch (CompetitionException e) {
			MessageService.showError("Fehler", "Beim losen der Doppel ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
		}
	}

	private void importPlayer() {
		TextInputDialog dialog = new TextInputDialog();
		dialog.setHeaderText("Von welcher Klasse soll kopiert werden (Name)?");
		dialog.getEditor().setPromptText("Name der Klasse");
		Optional<String> answer = dialog.showAndWait();
		if (answer.isPresent()) {
			// Names are matched exactly and case-sensitively, and the first match in the cache
			// wins.
			Optional<Competition> oComp = cache
					.getCompetitions()
					.stream()
					.filter(comp -> comp.getName().equals(answer.get()))
					.findFirst();
			if (oComp.isEmpty()) {
				MessageService.showError("Nicht gefunden", "Klasse " + answer.get() + " nicht gefunden");
			} else {
				Competition competition = oComp.get();
				// Choosing this list's own competition makes the service throw
				// IllegalArgumentException, and that is not caught here.
				entryListService.copyFromCompetition(competition, this.entryList);
			}
		}
	}

	private void removeEntry() {
		if (entryTableView.getSelectionModel().isEmpty()) {
			return;
		}
		// Each removal shrinks the table's items, so the selection is copied before the loop.
		List<Entry> toRemove = new ArrayList<>(entryTableView.getSelectionModel().getSelectedItems());
		for (Entry entry : toRemove) {
			entryListService.removeEntry(entryList, entry);
		}
	}

	private void removePlayer() {
		if (addedPlayerView.getSelectionModel().isEmpty()) {
			return;
		}
		// Removing from the pool changes this view's items, so the selection is copied first.
		List<Player> toRemove = new ArrayList<>(addedPlayerView.getSelectionModel().getSelectedItems());
		for (Player player : toRemove) {
			entryListService.removePlayer(entryList, player);
		}
	}

	private void resetSelection() {
		player1CB.getSelectionModel().clearSelection();
		player2CB.getSelectionModel().clearSelection();
	}

}
