/*
 * Renders each Connection in a list as a row with a connected or disconnected icon and a label
 * holding the connection's display text. The constructor builds one graphic per cell and wires it
 * to two properties the cell owns. updateItem rebinds those properties to whichever Connection the
 * cell is showing, so the icons follow that connection's connected state live.
 */
package com.eltevik.autoursys.network.host;

import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.view.icons.Icon;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class ClientListCell extends ListCell<Connection> {

	private final HBox graphic;
	private final BooleanProperty connected = new SimpleBooleanProperty();
	private final StringProperty display = new SimpleStringProperty();

	@SuppressWarnings("Duplicates")
	public ClientListCell() {
		this.graphic = new HBox();
		graphic.setSpacing(10);
		ImageView connectedIV = new ImageView(Icon.CONNECTED.getImage());
		connectedIV.setFitHeight(48);
		connectedIV.setPreserveRatio(true);
		connectedIV.visibleProperty().bind(connected);
		// Binding managed to visible takes the hidden icon out of the layout, so only one of the
		// two 48-pixel icons takes up space in the row.
		connectedIV.managedProperty().bind(connectedIV.visibleProperty());
		graphic.getChildren().add(connectedIV);
		ImageView disconnectedIV = new ImageView(Icon.DISCONNECTED.getImage());
		disconnectedIV.setFitHeight(48);
		disconnectedIV.setPreserveRatio(true);
		disconnectedIV.visibleProperty().bind(Bindings.not(connected));
		disconnectedIV.managedProperty().bind(disconnectedIV.visibleProperty());
		graphic.getChildren().add(disconnectedIV);

		Label label = new Label();
		label.textProperty().bind(display);
		label.setMaxHeight(Double.MAX_VALUE);
		label.setMaxWidth(Double.MAX_VALUE);
		graphic.getChildren().add(label);
	}

	@SuppressWarnings("Duplicates")
	@Override
	public void updateItem(Connection connection, boolean empty) {
		super.updateItem(connection, empty);
		// Cells are reused for other items, so both links to the previously shown connection are
		// dropped before the empty check; an empty cell keeps no binding to its last item.
		connected.unbind();
		display.unbind();
		if (connection == null || empty) {
			setGraphic(null);
		} else {
			connected.bind(connection.connectedProperty());
			// The display text is copied once rather than bound, so a later change on the
			// connection shows only after the next updateItem.
			display.set(connection.getDisplay());
			setGraphic(graphic);
		}
	}

}
