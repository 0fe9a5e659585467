/*
 * Controller for the client connect form. The host and port fields and the two buttons are bound
 * to ClientService.connectedProperty, so the form changes when the handshake is accepted or the
 * client is closed, not when the socket opens. connect parses the port and calls connectToServer
 * without a previous id, and failures are shown as error dialogs. disconnect delegates to
 * ClientService and then shows an info message.
 */
package com.eltevik.autoursys.network.client;

import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ConnectFrame extends AbstractFrame {

    private static final Logger log = LoggerFactory.getLogger(ConnectFrame.class);

    private final ClientService clientService;

    @FXML
    private TextField portField;
    @FXML
    private TextField hostField;
    @FXML
    private Button connectBtn;
    @FXML
    private Button disconnectBtn;

    /**
     * An empty port makes parseInt throw NumberFormatException, which is shown as an error.
     */
    @FXML
    private void connect() {
        try {
            // Passing null as the old id starts a fresh connection instead of resuming an earlier
            // one.
            clientService.connectToServer(hostField.getText(), Integer.parseInt(portField.getText()), null);
        } catch (final NumberFormatException e) {
            MessageService.showError("Fehler", "Bitte einen gültigen Port angeben");
        } catch (final UnknownHostException e) {
            MessageService.showError("Host unbekannt", "Der angegebene Host wurde nicht gefunden");
        } catch (final IOException e) {
            MessageService.showError("Fehler", "Beim verbinden ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
        }
    }

    @FXML
    private void disconnect() {
        clientService.disconnect();
        // This message appears as soon as the call returns, while closeClient shows its own notice
        // later on the FX thread.
        MessageService.showInfo("Getrennt", "Die Verbindung mit dem Server wurde getrennt");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return "Netzwerk - Client";
    }

    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
        hostField.disableProperty().bind(clientService.connectedProperty());
        portField.setTextFormatter(new NumberTextFormatter());
        portField.disableProperty().bind(clientService.connectedProperty());
        connectBtn.visibleProperty().bind(clientService.connectedProperty().not());
        // Binding managed to visible means a hidden button takes no layout space, so only one of
        // the two buttons shows and it sits in the same place.
        connectBtn.managedProperty().bind(connectBtn.visibleProperty());
        disconnectBtn.visibleProperty().bind(clientService.connectedProperty());
        disconnectBtn.managedProperty().bind(disconnectBtn.visibleProperty());
    }

    @Lazy
    public ConnectFrame(final ClientService clientService) {
        this.clientService = clientService;
    }
}
