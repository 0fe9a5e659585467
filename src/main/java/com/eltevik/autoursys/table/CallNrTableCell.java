/*
 * Table cell that edits a table's call number in a narrow numeric text field. The field is bound
 * both ways to the row's callNumber property, so typing writes straight into the model. The
 * binding to the previous item is removed on each update.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;

import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

public class CallNrTableCell extends TableCell<Table, Table> {

	private Table oldTable;

	private final TextField textField;

	public CallNrTableCell() {
		textField = new TextField();
		textField.setMinWidth(30);
		textField.setMaxWidth(30);
		textField.setTextFormatter(new NumberTextFormatter());
	}

	@Override
	protected void updateItem(Table table, boolean empty) {
		super.updateItem(table, empty);

		// Cells are reused for other rows; without this the field would keep writing into the
		// previous table.
		if (oldTable != null)
			textField.textProperty().unbindBidirectional(oldTable.callNumberProperty());

		oldTable = table;

		if (empty || table == null) {
			setText(null);
			setGraphic(null);
		} else {
			// The converter maps between the text and the nullable Integer, so a cleared field can
			// stand for a table without a call number.
			textField.textProperty().bindBidirectional(table.callNumberProperty(), new NumberStringNullConverter());

			setGraphic(textField);
		}
	}

}
