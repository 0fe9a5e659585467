/*
 * Controls the server screen, where the user starts a server on a typed port, stops it, watches
 * connected clients and disconnects the selected one. initialize binds the controls to
 * HostService's running flag. While the server runs, the port field is locked, the stop button
 * replaces the start button, and the client pane and disconnect button appear. The client list
 * shows HostService's observable connections through ClientListCell, and the label shows the local
 * address found by a routing lookup.
 */
package com.eltevik.autoursys.network.host;

import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.peripherals.properties.PropKeys;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class NetworkFrame extends AbstractFrame {
	private static final Logger log = LoggerFactory.getLogger(NetworkFrame.class);
	private final HostService hostService;
	private final PropertyService propertyService;
	@FXML private Label ipLabel;
	@FXML private TextField portField;
	@FXML private Button startBtn;
	@FXML private Button stopBtn;
	@FXML private Pane runningServerPane;
	@FXML private Button disconnectClientBtn;
	@FXML private ListView<Connection> clientsView;
	private final ObjectProperty<Connection> selectedClient = new SimpleObjectProperty<>();
	
	@Override
	public String getName() {
		return "Netzwerk - Server";
	}
	
	public void initialize(URL location, ResourceBundle resources) {
		portField.setTextFormatter( new NumberTextFormatter() );
		portField.disableProperty().bind( hostService.runningProperty() );
		startBtn.visibleProperty().bind( Bindings.not( hostService.runningProperty() ) );
		startBtn.managedProperty().bind( startBtn.visibleProperty() );
		stopBtn.visibleProperty().bind( hostService.runningProperty() );
		stopBtn.managedProperty().bind( stopBtn.visibleProperty() );
		// The disable binding below keeps the button inactive until a client is selected, and
		// selectedClient follows the list selection.
		disconnectClientBtn.setOnAction( event -> hostService.disconnect( selectedClient.get() ) );
		disconnectClientBtn.visibleProperty().bind( hostService.runningProperty() );
		disconnectClientBtn.managedProperty().bind( disconnectClientBtn.visibleProperty() );
		disconnectClientBtn.disableProperty().bind( selectedClient.isNull() );
		runningServerPane.visibleProperty().bind( hostService.runningProperty() );
		runningServerPane.managedProperty().bind( runningServerPane.visibleProperty() );
		clientsView.setItems( hostService.getConnections() );
		// Each cell the list asks for is a ClientListCell, which shows a connection's status icon
		// and display text.
		clientsView.setCellFactory( listView -> new ClientListCell() );
		selectedClient.bind( clientsView.getSelectionModel().selectedItemProperty() );
		// Connecting a UDP socket sends no packet; it only makes the system pick a route, so
		// getLocalAddress returns the address of the interface that would reach the lookup host.
		try(DatagramSocket socket = new DatagramSocket()) {
			socket.connect( InetAddress.getByName( propertyService.getProperty( PropKeys.NETWORK_IP_LOOKUP ) ), 10002 );
			ipLabel.setText( socket.getLocalAddress().getHostAddress() );
		} catch(Exception e) {
			ipLabel.setText( "Nicht auslesbar" );
			log.error("Failed to read ip");
			log.error("Caused by ", e);
		}
	}
	
	@FXML private void startServer() {
		try {
			// An empty field or a number beyond int range throws NumberFormatException; a failure
			// opening the server socket reaches the IOException branch.
			hostService.start(Integer.parseInt( portField.getText() ));
			MessageService.showInfo("Gestartet", "Der Server wurde gestartet");
		} catch(NumberFormatException e) {
			MessageService.showError("Fehler", "Bitte einen gültigen Port angeben");
		} catch(IOException e) {
			MessageService.showError("Fehler", "Beim starten des Servers ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
		}
	}
	
	@FXML private void stopServer() {
		hostService.stop();
		MessageService.showInfo("Gestoppt", "Server wurde gestoppt");
	}
	
	@Lazy
	public NetworkFrame(final HostService hostService, final PropertyService propertyService) {
		this.hostService = hostService;
		this.propertyService = propertyService;
	}
}
