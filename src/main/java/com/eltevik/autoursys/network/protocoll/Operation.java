/*
 * Frame operations, sent as their ordinal byte, so constant order matters.
 */
package com.eltevik.autoursys.network.protocoll;

public enum Operation {
    INITIAL, CHANGED, DELETED, DISCONNECT, HANDSHAKE, SERVICE_CALL, MESSAGE;
    public static final Operation[] values = Operation.values();
}
