/*
 * Lays out a group's cross table as a GridPane filled cell by cell through a write cursor. Every
 * add helper places one node at the current column and row and then advances the column, and
 * nextRow moves to the start of the next row, so nodes must be added in exact left-to-right order.
 * One header row is followed by one row per entry, each with its number, name, one cell per
 * opponent and four bound result columns.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class GroupTableView extends GridPane {

	private int writeColumnIndex = 0;
	private int writeRowIndex = 0;

	public GroupTableView(Group kranzRunde, GameDialog gameDialog) {

		int playerCount = kranzRunde.getEntries().size();

		getStylesheets().add("styles/grouptable.css");
		getStyleClass().add("group-table");
		setPrefWidth(600);

		// Columns
		ColumnConstraints cc = new ColumnConstraints();
		cc.setHgrow(Priority.ALWAYS);
		cc.setFillWidth(true);

		// Only the first two columns get constraints: the index column keeps its default size,
		// while the name column grows to take spare width.
		getColumnConstraints().add(new ColumnConstraints()); // Index (shrinkable)
		getColumnConstraints().add(cc); // Name
		
		// Headers
		addHeader("#", "nr");
		addHeader("Name", "entry");
		// With 4 entries this adds headers 1 to 4, giving 2 + 4 + 4 = 10 columns in all; the grid
		// then has 1 header row plus 4 entry rows.
		for(int i = 0; i < playerCount; i++) {
			addHeader(String.valueOf(i + 1), null);
		}
		addHeader("Punkte", "points");
		addHeader("Sätze", "sets");
		addHeader("Spiele", "games");
		addHeader("Platz", "place");

		nextRow();

		// Player rows
		for(int i = 0; i < playerCount; i++) {

			// Rows alternate style classes, starting with even for the first entry (i = 0).
			boolean odd = (i % 2 == 1);

			GroupEntry groupEntry = kranzRunde.getEntries().get(i);

			addText(String.valueOf(i + 1), odd);
			addBinding(groupEntry.getEntry().nameProperty(), "entry", odd);

			for(int j = 0; j < playerCount; j++) {
				// The diagonal, where an entry would meet itself, gets an empty label styled
				// nogame; every other pair (i, j) gets a game cell with row entry i as host and
				// column entry j as guest.
				if(i == j) {
					addBinding(new ReadOnlyStringWrapper(""), "nogame", odd);
				} else {
					GroupEntry guest = kranzRunde.getEntries().get(j);
					addGame(groupEntry, guest, odd, gameDialog);
				}
			}

			addBinding(groupEntry.pointsDisplayProperty(),  "points", odd);
			addBinding(groupEntry.setsDisplayProperty(),    "sets", odd);
			addBinding(groupEntry.gamesDisplayProperty(),   "games", odd);
			addBinding(groupEntry.placeDisplayProperty(),   "place", odd);

			nextRow();
		}
	}

	private void addBinding(ReadOnlyStringProperty textProperty, String style, boolean odd) {
		Label label = new Label();
		label.getStyleClass().add(odd ? "odd" : "even");
		label.getStyleClass().add("cell");
		label.setMaxHeight(Double.MAX_VALUE);
		label.setMaxWidth(Double.MAX_VALUE);
		if(style != null) {
			label.getStyleClass().add(style);
		}
		label.textProperty().bind(textProperty);
		this.add(label, writeColumnIndex, writeRowIndex);
		writeColumnIndex++;
	}

	private void addGame(GroupEntry host, GroupEntry guest, boolean odd, GameDialog gameDialog) {
		TableGameCell cell = new TableGameCell(host, guest, gameDialog);
		cell.getStyleClass().add(odd ? "odd" : "even");
		this.add(cell, writeColumnIndex, writeRowIndex);
		writeColumnIndex++;
	}
	
	private void addHeader(String text, String style) {
		Label label = new Label(text);
		label.setMaxWidth(Double.MAX_VALUE);
		label.getStyleClass().add("header");
		if(style != null) {
			label.getStyleClass().add(style);
		}
		this.add(label, writeColumnIndex, writeRowIndex);
		writeColumnIndex++;
	}

	private void addText(String text, boolean odd) {
		addBinding(new SimpleStringProperty(text), null, odd);
	}
	
	private void nextRow() {
		writeRowIndex++;
		writeColumnIndex = 0;
	}
}
