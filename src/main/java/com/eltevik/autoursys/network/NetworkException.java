package com.eltevik.autoursys.network;

import java.io.IOException;

/**
 * Exception to fire when a unspecific error happen with the network.
 */
public class NetworkException extends IOException {

    /**
     * Carries only a message; callers distinguish it from other IOExceptions.
     */
    public NetworkException(final String message) {
        super(message);
    }
}
