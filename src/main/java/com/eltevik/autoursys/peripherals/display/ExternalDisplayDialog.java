/*
 * Runs a second, resizable window whose BorderPane regions each show a pane that the caller picks.
 * Each set method turns an ExternalPane choice into a node and stores it in a property, and
 * initialize binds that property to the matching region. The open flag becomes true in show and
 * false on close or when the window is hidden. It is bound into the self-checkout pane's open
 * property, so that pane tracks whether this window is up.
 */
package com.eltevik.autoursys.peripherals.display;

import com.eltevik.autoursys.peripherals.display.info.ExternalInfoPane;
import com.eltevik.autoursys.peripherals.display.selfcheckout.SelfCheckoutPane;
import com.eltevik.autoursys.view.AbstractDialog;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ExternalDisplayDialog extends AbstractDialog {

	@Autowired
	@Lazy
	private SelfCheckoutPane selfCheckoutPane;
	@Autowired
	@Lazy
	private ExternalInfoPane externalInfoPane;

	@FXML
	private BorderPane contentPane;

	/**
	 * Exposed only read-only through openProperty, so other classes learn of changes but only this
	 * class sets the flag.
	 */
	private final BooleanProperty open = new SimpleBooleanProperty(false);
	/**
	 * Holds the node for one region; because of the bindings in initialize, setting a region's
	 * property to null empties that region.
	 */
	private final ObjectProperty<Node> centerPane = new SimpleObjectProperty<>();
	private final ObjectProperty<Node> topPane = new SimpleObjectProperty<>();
	private final ObjectProperty<Node> rightPane = new SimpleObjectProperty<>();
	private final ObjectProperty<Node> bottomPane = new SimpleObjectProperty<>();
	private final ObjectProperty<Node> leftPane = new SimpleObjectProperty<>();

	/**
	 * The flag is cleared after the window is closed, so listeners such as the settings buttons
	 * switch back to the closed state.
	 */
	public void close() {
		closeDialog(contentPane);
		open.set(false);
	}

	public void fullScreen() {
		dialog.setFullScreen(true);
	}

	public void initialize(URL location, ResourceBundle resources) {
		// This binding is one-way, so the self-checkout pane cannot set open itself; it only
		// mirrors this dialog.
		selfCheckoutPane.openProperty().bind(open);
		contentPane.centerProperty().bind(centerPane);
		contentPane.topProperty().bind(topPane);
		contentPane.rightProperty().bind(rightPane);
		contentPane.bottomProperty().bind(bottomPane);
		contentPane.leftProperty().bind(leftPane);
	}

	public ReadOnlyBooleanProperty openProperty() {
		return open;
	}

	public void setBottom(ExternalPane pane) {
		setPane(pane, bottomPane::set);
	}

	public void setCenter(ExternalPane pane) {
		setPane(pane, centerPane::set);
	}

	public void setLeft(ExternalPane pane) {
		setPane(pane, leftPane::set);
	}

	/**
	 * The enum choice picks one of two shared pane nodes. NONE falls to the default branch, so
	 * node stays null; for example, setTop(NONE) removes whatever was in the top region.
	 */
	private void setPane(ExternalPane pane, Consumer<Node> setter) {
		Node node = null;
		switch (pane) {
		case SELF_CHECKOUT:
			node = selfCheckoutPane.getNode();
			break;
		case INFORMATIONS:
			node = externalInfoPane.getNode();
			break;
		default:
			// Nothing to do
		}
		setter.accept(node);

	}

	public void setRight(ExternalPane pane) {
		setPane(pane, rightPane::set);
	}

	public void setTop(ExternalPane pane) {
		setPane(pane, topPane::set);
	}

	@Override
	public void show() {
		super.show(false);
		dialog.setResizable(true);
		// Closing by the window's own button also clears open, so the lock screen goes away.
		dialog.setOnHidden(event -> open.set(false));
		// The flag is set only after the hidden handler is registered, so a later hide always
		// resets it.
		open.set(true);
	}
}
