/*
 * Controller for a screen that offers disconnect and reconnect for the client. getNode loads the
 * view through FxWeaver with the lang/help bundle on its first call and caches it, so later calls
 * return the same Node. A reconnect failure is logged and shown as an error dialog.
 */
package com.eltevik.autoursys.network.client;

import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;

import net.rgielen.fxweaver.core.FxWeaver;
import net.rgielen.fxweaver.core.FxmlView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@FxmlView
public class NetworkLockScreen implements Initializable {

    private static final Logger log = LoggerFactory.getLogger(NetworkLockScreen.class);

    @Autowired
    @Lazy
    private FxWeaver weaver;
    @Autowired
    @Lazy
    private ClientService clientService;

    private Node node;

    @FXML
    private void disconnect() {
        clientService.disconnect();
    }

    public Node getNode() {
        // Loading happens only once; after that the cached node is reused.
        if (node == null) {
            node = weaver.loadView(getClass(), ResourceBundle.getBundle("lang/help"));
        }
        return node;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize(final URL location, final ResourceBundle resources) {
    }

    @FXML
    private void reconnect() {
        try {
            // Reconnects with the host, port and id of the current connection.
            clientService.reconnect();
        } catch (final IOException e) {
            log.error("Failed to reconnect to socket");
            log.error("Caused by", e);
            MessageService.showError("Verbindung gescheitert", "Verbindunge konnte nicht aufgebaut werden: " + e.getLocalizedMessage());
        }
    }
}
