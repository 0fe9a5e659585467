/*
 * Shows players in a multi-selection list below a filter text field. Typing in the field updates a
 * PlayerFilter, and its current predicate drives a FilteredList wrapped around the given items.
 * The list shows only matching players, and the backing list is left unchanged.
 */
package com.eltevik.autoursys.player;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.ListView;
import javafx.scene.control.MultipleSelectionModel;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class PlayerListView extends VBox {

	private final ListView<Player> listView;

	public PlayerListView(final ObservableList<Player> items) {
		final PlayerFilter filter = new PlayerFilter();

		TextField filterTF = new TextField();
		filterTF.setPromptText("Filter");
		filterTF.textProperty().bindBidirectional(filter.textProperty());
		filterTF.getStyleClass().add("ptt-list-filter");
		getChildren().add(filterTF);

		final FilteredList<Player> filteredPlayer = new FilteredList<>(items);
		// The predicate is bound, not set, so each new predicate from the filter re-filters the
		// list at once.
		filteredPlayer.predicateProperty().bind(filter);

		listView = new ListView<>(filteredPlayer);
		listView.setCellFactory(view -> new PlayerListCell());
		listView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		setVgrow(listView, Priority.ALWAYS);
		getChildren().add(listView);
	}

	public MultipleSelectionModel<Player> getSelectionModel() {
		return listView.getSelectionModel();
	}
}
