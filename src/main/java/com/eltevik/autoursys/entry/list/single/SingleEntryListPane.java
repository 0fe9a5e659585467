/*
 * Lays out a two-column editor for one single entry list. Players from the cache, filtered by
 * PossibleSingleFilter against the list's entries, sit on the left, and the entries sit in an
 * EntryTableView on the right, with add and remove buttons between them. Button actions go through
 * SingleEntryListService, which changes the entry list that the table shows directly. The player
 * list and the buttons appear only while the competition state is IN_WORK.
 */
package com.eltevik.autoursys.entry.list.single;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionState;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListPane;
import com.eltevik.autoursys.entry.list.EntryTableView;
import com.eltevik.autoursys.entry.list.PossibleSingleFilter;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerListView;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class SingleEntryListPane extends HBox implements EntryListPane {

	private final SingleEntryList entryList;
	private final PlayerListView availablePlayer;
	private final SingleEntryListService entryListService;
	protected final EntryTableView entryTableView;

	public SingleEntryListPane(final SingleEntryList entryList, final SingleEntryListService entryListService,
			final EntryService entryService, Cache cache) {

		// A null list is rejected before anything else, because the competition and the entry list
		// are read from it right after.
		if (entryList == null) {
			throw new IllegalArgumentException();
		}

		this.entryListService = entryListService;
		this.entryList = entryList;

		Competition competition = entryList.getCompetition();

		getStyleClass().add("ptt-form");
		setSpacing(5);

		FilteredList<Player> filteredPlayers = new FilteredList<>(cache.getPlayers());
		// The predicate is bound to a filter built over the live entry list, so which players show
		// depends on the current entries.
		filteredPlayers.predicateProperty().bind(new PossibleSingleFilter(entryList.getEntryList()));

		// Available player list
		availablePlayer = new PlayerListView(filteredPlayers);
		availablePlayer.visibleProperty().bind(Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK));
		// managed follows visible so the hidden list also gives up its layout space instead of
		// leaving a gap; the button box does the same.
		availablePlayer.managedProperty().bind(availablePlayer.visibleProperty());
		setHgrow(availablePlayer, Priority.ALWAYS);
		getChildren().add(availablePlayer);

		VBox btns = new VBox();
		btns.visibleProperty().bind(Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK));
		btns.managedProperty().bind(btns.visibleProperty());
		getChildren().add(btns);

		Button addBtn = new IconButton(Icon.RIGHT);
		addBtn.setOnAction(event -> addPlayer());
		// Adding stays disabled while nothing is selected in the player list.
		addBtn.disableProperty().bind(availablePlayer.getSelectionModel().selectedItemProperty().isNull());
		btns.getChildren().add(addBtn);

		Button remBtn = new IconButton(Icon.LEFT);
		remBtn.setOnAction(event -> removePlayer());
		btns.getChildren().add(remBtn);

		// Entries
		entryTableView = new EntryTableView(entryService);
		entryTableView.setEditable(true);
		entryTableView.setItems(entryList.getEntryList());
		entryTableView.showRegisterProperty().bind(entryList.registerProperty());
		entryTableView.editRegisterProperty().bind(Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK));
		entryTableView.showPaidProperty().bind(entryList.payProperty());
		// With multiple selection, removePlayer can drop several entries at once; the remove
		// button is enabled as long as some row is selected.
		entryTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		remBtn.disableProperty().bind(entryTableView.getSelectionModel().selectedItemProperty().isNull());
		setHgrow(entryTableView, Priority.ALWAYS);
		getChildren().add(entryTableView);
	}

	private void addPlayer() {
		if (availablePlayer.getSelectionModel().isEmpty()) {
			return;
		}

		// The selection is copied first because adding entries may change the filtered player
		// list, and with it the live selection, while the loop runs.
		List<Player> toAdd = new ArrayList<>(availablePlayer.getSelectionModel().getSelectedItems());
		for (Player player : toAdd) {
			entryListService.addPlayer(entryList, player);
		}
	}

	private void removePlayer() {
		if (entryTableView.getSelectionModel().isEmpty()) {
			return;
		}

		// Copied for the same reason: removing an entry from the list the table shows changes the
		// live selected-items list.
		List<Entry> toRemove = new ArrayList<>(entryTableView.getSelectionModel().getSelectedItems());
		for (Entry entry : toRemove) {
			entryListService.removeEntry(entryList, entry);
		}
	}
}
