/*
 * Shows players in a four-column table (first name, last name, club, QTTR) below a filter text
 * field. The field edits a PlayerFilter whose predicate filters the given items through a
 * FilteredList, and the table displays that filtered view.
 */
package com.eltevik.autoursys.player;

import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class PlayerTableView extends VBox {

	private final TableView<Player> tableView;

	public PlayerTableView(final ObservableList<Player> items) {
		final PlayerFilter filter = new PlayerFilter();

		final FilteredList<Player> filteredList = new FilteredList<>(items);
		// Binding keeps the predicate in step with the filter text, so the table re-filters on
		// each change.
		filteredList.predicateProperty().bind(filter);

		TextField filterTF = new TextField();
		filterTF.setPromptText("Filter");
		filterTF.textProperty().bindBidirectional(filter.textProperty());
		filterTF.getStyleClass().add("ptt-list-filter");
		getChildren().add(filterTF);

		tableView = new TableView<>();
		// The columns fill the table width, and the last column absorbs the leftover space first.
		tableView.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
		tableView.setItems(filteredList);
		setVgrow(tableView, Priority.ALWAYS);

		getChildren().add(tableView);

		TableColumn<Player, String> firstnameTC = new TableColumn<>("Vorname");
		// Cell values come straight from the player's own properties, so changes to a player show
		// in its row without reloading.
		firstnameTC.setCellValueFactory(data -> data.getValue().firstnameProperty());
		tableView.getColumns().add(firstnameTC);

		TableColumn<Player, String> lastnameTC = new TableColumn<>("Nachname");
		lastnameTC.setCellValueFactory(data -> data.getValue().lastnameProperty());
		tableView.getColumns().add(lastnameTC);

		TableColumn<Player, String> clubTC = new TableColumn<>("Verein");
		clubTC.setCellValueFactory(data -> data.getValue().clubProperty());
		tableView.getColumns().add(clubTC);

		TableColumn<Player, Integer> qttrTC = new TableColumn<>("QTTR");
		qttrTC.setCellValueFactory(data -> data.getValue().qttrProperty());
		// Equal minimum and maximum widths pin the QTTR column at 80 pixels, leaving the remaining
		// width to the name and club columns.
		qttrTC.setMinWidth(80);
		qttrTC.setMaxWidth(80);
		qttrTC.getStyleClass().add("ptt-center-cell");
		tableView.getColumns().add(qttrTC);
	}

	public TableView.TableViewSelectionModel<Player> getSelectionModel() {
		return tableView.getSelectionModel();
	}

	public TableView<Player> getTableView() {
		return tableView;
	}
}
