/*
 * Table cell showing a checkbox for a table's enabled flag. A click is passed to
 * TableService.setEnabled instead of changing the model directly. Model changes flow back through
 * enabledProp, which is bound to the current row's property and pushes each change into the
 * checkbox.
 */
package com.eltevik.autoursys.table;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.layout.HBox;

public class EnableTableCell extends TableCell<Table, Table> {

	private final TableService tableService;

	private final HBox graphic;

	private final CheckBox checkBox;

	/**
	 * One-way mirror of the current row's enabled property; its listener updates the checkbox.
	 */
	private final BooleanProperty enabledProp = new SimpleBooleanProperty();

	public EnableTableCell(TableService tableService) {
		this.tableService = tableService;
		checkBox = new CheckBox();
		checkBox.setOnAction(e -> onSelectionChanged());

		enabledProp.addListener((observable, oldValue, newValue) -> checkBox.setSelected(newValue));

		graphic = new HBox(checkBox);
		graphic.setAlignment(Pos.CENTER);
	}

	private void onSelectionChanged() {
		// getItem is the row's Table; the checkbox's new state is sent to the service.
		tableService.setEnabled(getItem(), checkBox.isSelected());
	}

	@Override
	protected void updateItem(Table table, boolean empty) {
		super.updateItem(table, empty);

		// Dropped on every update so a reused cell stops following its previous table.
		enabledProp.unbind();

		if (empty || table == null)
			setGraphic(null);
		else {
			setGraphic(graphic);
			// Set directly because the listener fires only on a change; if the new table's value
			// equals what enabledProp already holds, binding alone would not refresh the checkbox.
			checkBox.setSelected(table.isEnabled());
			enabledProp.bind(table.enabledProperty());
		}
	}

}
