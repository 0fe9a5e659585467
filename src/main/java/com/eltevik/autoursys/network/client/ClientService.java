/*
 * Holds at most one connection to a host, plus the JavaFX properties that show its state.
 * connectToServer opens the socket, and handshake messages from the host then drive the state. An
 * ask is answered and the connection takes the client id sent by the host. A rejection sets
 * networkError. An acceptance marks the client connected, disables the GameCaller and shows the
 * main frame. Outgoing data passes through sendToHost, which drops it when there is no connection
 * and sets networkError when sending fails. While networkError is set, timedReconnect retries with
 * the previous host, port and id. closeClient resets all of this on the FX thread.
 */
package com.eltevik.autoursys.network.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.network.NetworkException;
import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.network.protocoll.Handshake;
import com.eltevik.autoursys.network.protocoll.Operation;
import com.eltevik.autoursys.network.protocoll.ServiceCall;
import com.eltevik.autoursys.network.protocoll.ServiceParameter;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class ClientService {

    private static final Logger log = LoggerFactory.getLogger(ClientService.class);

    private final SystemService systemService;
    private final GameCaller gameCaller;
    private final ObjectMapper objectMapper;
    private final Cache cache;
    /**
     * Null when no connection exists. isConnected tests only this field, so between
     * connectToServer and an accepted handshake it is non-null while connected is still false.
     */
    private ClientConnection connection;

    private final BooleanProperty connected = new SimpleBooleanProperty();

    private final BooleanProperty networkError = new SimpleBooleanProperty(false);

    private final MessageService messageService;

    public ClientService(final SystemService systemService, final GameCaller gameCaller,
                         @Qualifier("model-object-mapper") final ObjectMapper objectMapper, final Cache cache, final MessageService messageService) {
        this.systemService = systemService;
        this.gameCaller = gameCaller;
        this.objectMapper = objectMapper;
        this.cache = cache;
        this.messageService = messageService;
    }

    public void closeClient() {
        systemService.runInFX(() -> {
            // Once the reference is cleared, isConnected is false, so sendToHost and
            // setNetworkError do nothing and timedReconnect stops retrying.
            connection = null;
            connected.set(false);
            networkError.set(false);
            gameCaller.setEnabled(true);
            AuTourSysMain.showLoader(null);
            MessageService.showInfo("Verbingung getrennt", "Verbindung zum Server wurde geschlossen");
        });
    }

    /**
     * Connects to a server.
     *
     * @param host the host address.
     * @param port the port where the Server is listening for connection management.
     * @throws IOException if the connection fails.
     */
    public void connectToServer(final String host, final int port, final UUID oldId) throws IOException {
        // The socket constructor throws UnknownHostException or IOException on failure, and the
        // field is replaced only after it succeeds.
        final Socket socket = new Socket(host, port);
        connection = new ClientConnection(socket, objectMapper, cache, this, systemService, messageService);
        // oldId is null for a fresh connect and holds the previous id when reconnecting.
        connection.setId(oldId);
        log.info("Started handshake to server {} ({})", host, port);
    }

    public BooleanProperty connectedProperty() {
        return connected;
    }

    public BooleanProperty networkErrorProperty() {
        return networkError;
    }

    public void disconnect() {
        // DISCONNECT is sent to the host before the local connection is closed.
        sendToHost(Operation.DISCONNECT, null);
        connection.disconnect();
        log.info("Disconnected from server");
    }

    /**
     * Called when a handshake is received.
     *
     * @param handshake the {@link Handshake} reply from the Server.
     */
    public void handshake(final Handshake handshake) throws IOException {
        if (handshake.isAsk()) {
            // The answer is built and sent before the connection takes the client id from the
            // host.
            connection.send(Operation.HANDSHAKE, Handshake.answer(connection, systemService));
            connection.setId(handshake.getClientId());
            log.info("Server ask for handshake");
        } else if (handshake.isRejected()) {
            connected.set(false);
            // With networkError set and the connection still held, timedReconnect starts retrying
            // every 15 seconds.
            networkError.set(true);
            log.error("Connection refused by server: {}", handshake.getMessage());
            MessageService.showError("Netzwerkfehler",
                    "Bei der Verbindung zum Server ist ein Fehler aufgetreten: " + handshake.getMessage());
        } else if (handshake.isAccepted()) {
            systemService.runInFX(() -> {
                connected.set(true);
                networkError.set(false);
                gameCaller.setEnabled(false);
                AuTourSysMain.showMainFrame();
            });
            log.info("Connected to server {}", connection.getHostDisplay());
            MessageService.showInfo("Verbunden", "Mit dem Server " + connection.getHostDisplay() + " verbunden");
        }

    }

    public boolean isConnected() {
        return connection != null;
    }

    public void onNetworkError() {
        systemService.runInFX(() -> {
            // setNetworkError only takes effect while a connection is held.
            setNetworkError(true);
            connected.set(false);
            MessageService.showError("Netzwerkfehler", "Bei der Verbindung mit dem Server ist ein Fehler aufgetreten");
        });
    }

    public void reconnect() throws IOException {
        // Reuses the host ip, port and id of the current connection, so it needs a non-null
        // connection.
        final String host = connection.getHostIp();
        final int port = connection.getPort();
        final Connection oldConnection = connection;
        connectToServer(host, port, oldConnection.getId());
        log.info("Reconnected to server {}({})", host, port);
    }

    /**
     * Sends a service call to the connected Host.
     * <p>
     * This method is async.
     *
     * @param serviceClass the class which declares the method to call.
     * @param function     the method to perform.
     * @param parameter    the parameters for the method.
     */
    @Async
    public void sendServiceCall(final Class<?> serviceClass, final String function, final Object[] parameter) {
        // Each argument is wrapped in order; an empty array produces a call with no parameters.
        final ServiceParameter[] serviceParameters = new ServiceParameter[parameter.length];
        for (int i = 0; i < parameter.length; i++) {
            serviceParameters[i] = new ServiceParameter(parameter[i]);
        }
        final ServiceCall serviceCall = new ServiceCall(serviceClass, function, serviceParameters);
        sendToHost(Operation.SERVICE_CALL, serviceCall);
    }

    /**
     * Sends data to the connected Server, if available.
     *
     * @param operation the operation to send.
     * @param object    the object to send.
     */
    private void sendToHost(final Operation operation, final Object object) {
        // With no connection, the data is dropped without any error.
        if (!isConnected()) {
            return;
        }
        try {
            connection.send(operation, object);
        } catch (final NetworkException e) {
            log.error("Failed to send to data");
            log.error("Caused by", e);
            networkError.set(true);
        } catch (final IOException e) {
            log.warn("Stream not responding.");
            networkError.set(true);
        }
    }

    public void setNetworkError(final boolean networkError) {
        if (isConnected()) {
            this.networkError.set(networkError);
        }
    }

    /**
     * Runs at a fixed rate of 15 seconds but only acts when networkError is set and a connection
     * exists; a failed attempt is logged and retried on the next run.
     */
    @Scheduled(fixedRate = 15, timeUnit = TimeUnit.SECONDS)
    public void timedReconnect() {
        if (!networkError.get()) return;
        if (connection != null) {
            try {
                reconnect();
            } catch (final IOException e) {
                log.error("Failed to reconnect", e);
            }
        }
    }

    public ClientConnection getConnection() {
        return connection;
    }
}
