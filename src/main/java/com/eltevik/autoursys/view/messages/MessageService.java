/*
 * Spring service that owns one Growl and exposes it both as an overlay node and through static
 * shortcuts for each message type.
 */
package com.eltevik.autoursys.view.messages;

import com.eltevik.autoursys.main.SystemService;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

import org.springframework.stereotype.Service;

@Service
public class MessageService {
	
	/**
	 * Each construction overwrites this field; the static show methods reach the growl only
	 * through it, so a service must have been constructed before they are called.
	 */
	private static MessageService INSTANCE;
	
	private final Growl growl;

	/**
	 * Display messages on "the screen"
	 * 
	 */
	public MessageService(SystemService system) {
		INSTANCE = this;
		
		this.growl = new Growl(system);
	}
	
	public static void showError(final String title, final String message) {
		INSTANCE.growl.showMessage(title, message, MessageType.ERROR);
	}
	
	public static void showInfo(final String title, final String message) {
		INSTANCE.growl.showMessage(title, message, MessageType.INFO);
	}
	
	public static void showWarning(final String title, final String message) {
		INSTANCE.growl.showMessage(title, message, MessageType.WARNING);
	}
	
	public Node getOverlay() {
		AnchorPane growlPane = new AnchorPane();
		// Mouse-transparent, so clicks pass through to the content below; the growl is anchored 40
		// from the top and 20 from the right.
		growlPane.setMouseTransparent(true);
		growlPane.getChildren().add(growl);
		
		AnchorPane.setTopAnchor(growl, 40.0);
		AnchorPane.setRightAnchor(growl, 20.0);
		
		return growlPane;
	}
	
	public void showMessage(final String title, final String message, final MessageType type) {
		growl.showMessage(title, message, type);
	}
	
}
