/*
 * The four stages a Handshake message can carry.
 */
package com.eltevik.autoursys.network.protocoll;

public enum HandshakeStage {
    ASK,
    ANSWER,
    ACCEPTED,
    REJECTED,
}
