/*
 * Overlay box that stacks short-lived message panes. showMessage builds a titled pane styled by
 * message type and hands its insertion to SystemService.runInFX. It then starts a thread that
 * sleeps five seconds and hands the removal to the same method. The box is visible only while it
 * holds at least one pane.
 */
package com.eltevik.autoursys.view.messages;

import com.eltevik.autoursys.main.SystemService;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class Growl extends VBox {

	private static final int SHOW_IN_SEC = 5;

	private final SystemService system;
	
	/**
	 * Growl-like component. Overlay visible messages.
	 */
	public Growl(SystemService system) {
		this.system = system;
		
		this.getStyleClass().add("growl");
		
		this.setPrefWidth(300.0);
		
		this.visibleProperty().bind(Bindings.isNotEmpty(getChildren()));
	}
	
	private TitledPane generateMessagePane(final String title, final String message, final MessageType type) {
		TitledPane messagePane = new TitledPane();
		messagePane.setText(title);
		messagePane.setCollapsible(false);
		// The type name becomes a lower-case style class, so ERROR adds "error" next to "message".
		messagePane.getStyleClass().add(type.name().toLowerCase());
		messagePane.getStyleClass().add("message");
		// A null message gives a pane with a title and no body.
		if ( message != null ) {
			Label messageLabel = new Label();
			messageLabel.setText(message);
			messageLabel.getStyleClass().add("context");
			messageLabel.setWrapText(true);
			messagePane.setContent(messageLabel);
		}
		return messagePane;
	}
	
	public void showMessage(final String title, final String message, final MessageType type) {
		TitledPane messagePane = generateMessagePane(title, message, type);
		system.runInFX(() -> getChildren().add(messagePane));
		// Each message gets its own sleeping thread, so messages disappear independently in the
		// order they were shown.
		new Thread(() -> {
			try { Thread.sleep(SHOW_IN_SEC * 1000); } catch ( Exception e ) { /* not intrested */ }
			system.runInFX(() -> getChildren().remove(messagePane));
		}).start();
	}
}
