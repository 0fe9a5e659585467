/*
 * Client-side connection that applies what the host sends to the local Cache and passes control
 * events to ClientService. Changed and deleted model objects are mirrored into the shared Cache,
 * which is then saved, and an initial CacheArray replaces the Cache contents through load.
 * Handshakes and connection errors go to ClientService, and network messages are shown through
 * MessageService. An incoming service call throws IllegalCallException, and a handshake answer
 * throws IllegalArgumentException. disconnect runs the base disconnect first, then lets
 * ClientService reset its state.
 */
package com.eltevik.autoursys.network.client;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.network.IllegalCallException;
import com.eltevik.autoursys.network.protocoll.Connection;
import com.eltevik.autoursys.network.protocoll.Handshake;
import com.eltevik.autoursys.network.protocoll.NetworkMessage;
import com.eltevik.autoursys.network.protocoll.ServiceCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.CacheArray;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

public class ClientConnection extends Connection {

    /**
     * The same Cache given to the superclass, kept here so the overrides can update and save it.
     */
    private final Cache cache;
    private final ClientService clientService;
    private final MessageService messageService;

    public ClientConnection(final Socket socket, final ObjectMapper objectMapper,
                            final Cache cache, final ClientService clientService,
                            final SystemService systemService, final MessageService messageService) throws IOException {
        super(socket, objectMapper, cache, systemService);
        this.cache = cache;
        this.clientService = clientService;
        this.messageService = messageService;
    }

    @Override
    protected void changed(final ModelObject changed) {
        // A changed Game also calls gamesChanged before the save; every other type is only saved.
        if (changed instanceof Game) {
            cache.gamesChanged();
        }
        cache.save(false);
    }

    @Override
    protected void connectionError() {
        clientService.onNetworkError();
    }

    @Override
    protected void deleted(final UUID uuid) {
        final ModelObject toDelete = cache.getModelObject(uuid);
        // A uuid with no cached object is ignored, so nothing is removed and nothing is saved.
        if (toDelete != null) {
            cache.remove(toDelete);
            cache.save(false);
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        // closeClient clears the service's connection reference and resets its flags on the FX
        // thread, after the base class has disconnected.
        clientService.closeClient();
    }

    /**
     * Passes a received handshake to the {@link ClientService}; answers are not expected on the client side.
     *
     * @throws IOException if an error occurs while sending the answer
     */
    @Override
    protected void handshake(final Handshake handshake) throws IOException {
        // Only asks, rejections and acceptances go on to ClientService.
        if (handshake.isAnswer()) {
            throw new IllegalArgumentException();
        }
        clientService.handshake(handshake);
    }

    /**
     * Initialize the {@link Cache} with the {@link CacheArray} sent by the host.
     * <p>
     * {@link Cache#load(CacheArray)} is used.
     *
     * @param cacheArray the cached data sent by the host.
     */
    @Override
    protected void initialize(final CacheArray cacheArray) {
        cache.load(cacheArray);
    }

    @Override
    public void message(final NetworkMessage message) {
        messageService.showMessage(message.getTitle(), message.getMessage(), message.getType());
    }

    @Override
    protected void serviceCall(final ServiceCall serviceCall) {
        // The client never executes service calls sent to it.
        throw new IllegalCallException();
    }
}
