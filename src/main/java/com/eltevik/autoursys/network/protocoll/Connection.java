/*
 * Base for one socket peer: the constructor wraps the socket in a Protocoll and starts its reader
 * thread, which decodes frames and calls the abstract hooks (handshake, initialize, changed,
 * deleted, message, serviceCall) that subclasses implement. Outgoing frames go through send. A
 * stream failure reaches onError, which closes and then calls connectionError. Disconnect closes
 * without that callback.
 */
package com.eltevik.autoursys.network.protocoll;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Connection {

    private static final Logger log = LoggerFactory.getLogger(Connection.class);
    private final Socket socket;
    private final Protocoll protocoll;
    /**
     * Set from outside; Handshake.ask sends it as clientId and Handshake.answer sends it as oldId.
     */
    @Setter
    @Getter
    private UUID id;
    private final BooleanProperty connected = new SimpleBooleanProperty(false);

    public Connection(Socket socket, ObjectMapper objectMapper, Cache cache, SystemService systemService) throws IOException {
        this.socket = socket;
        protocoll = new Protocoll(this, this::onError, objectMapper, cache, systemService);
        // Frames can be read from here on, before a subclass constructor body has run.
        protocoll.start();
    }

    protected abstract void changed(ModelObject object);

    private void closeConnection() {
        // Closing the protocol first sets its stop flag, so the read failure that the socket close
        // causes in the reader thread is not reported as an error.
        protocoll.close();
        try {
            socket.close();
        } catch (Exception e) {
        }
        connected.set(false);

    }

    public BooleanProperty connectedProperty() {
        return connected;
    }

    protected abstract void connectionError();

    protected abstract void deleted(UUID id);

    /**
     * Closes locally without sending a DISCONNECT frame; Protocoll calls this when it receives
     * one.
     */
    public void disconnect() {
        closeConnection();
    }


    /**
     * JsonIgnore keeps these socket-derived getters out of Jackson output.
     */
    @JsonIgnore
    public String getDisplay() {
        return socket.getInetAddress().getHostName();
    }

    @JsonIgnore
    public String getHostDisplay() {
        return socket.getRemoteSocketAddress().toString();
    }

    @JsonIgnore
    public String getHostIp() {
        return socket.getInetAddress().getHostAddress();
    }

    @JsonIgnore
    public int getPort() {
        return socket.getPort();
    }

    protected abstract void handshake(Handshake object) throws IOException;

    protected abstract void initialize(CacheArray object);

    public boolean isConnected() {
        return connected.get();
    }

    public void setConnected(boolean connected) {
        this.connected.set(connected);
    }

    public abstract void message(NetworkMessage object);

    /**
     * Runs on the reader thread when a read fails while stop is unset.
     */
    private void onError() {
        closeConnection();
        connectionError();
    }

    public void send(Operation operation) throws IOException {
        protocoll.send(operation);
    }

    public void send(Operation operation, Object object) throws IOException {
        protocoll.send(operation, object);
    }

    protected abstract void serviceCall(ServiceCall object);

    public Socket getSocket() {
        return this.socket;
    }
}
