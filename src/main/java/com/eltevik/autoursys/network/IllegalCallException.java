package com.eltevik.autoursys.network;

/**
 * Exception to fire when a call is not allowed at this side of the connection.
 * <p>
 * This exception will be thrown if a client tries to perform a {@link HostCallOnly} or receives a service call.
 */
public class IllegalCallException extends RuntimeException {
}
