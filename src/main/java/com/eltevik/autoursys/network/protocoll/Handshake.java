/*
 * Message exchanged while connecting, one instance per stage, built by the static factories. Ask
 * carries the connection id as clientId. Answer carries the system version and the connection id
 * as oldId. Accept adds nothing. Reject carries a reason message.
 */
package com.eltevik.autoursys.network.protocoll;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.main.SystemService;

import java.util.UUID;

import lombok.Data;

@Data
public class Handshake {

    private HandshakeStage stage;
    private UUID clientId;
    private String version;
    private UUID oldId;
    private String message;

    public static Handshake ask(Connection connection) {
        Handshake handshake = new Handshake();
        handshake.setStage(HandshakeStage.ASK);
        handshake.setClientId(connection.getId());
        return handshake;
    }

    public static Handshake answer(Connection connection, SystemService systemService){
        Handshake handshake = new Handshake();
        handshake.setStage(HandshakeStage.ANSWER);
        handshake.setVersion(systemService.getVersion());
        handshake.setOldId(connection.getId());
        return handshake;
    }

    public static Handshake accept(){
        Handshake handshake = new Handshake();
        handshake.setStage(HandshakeStage.ACCEPTED);
        return handshake;
    }

    public static Handshake reject(String message) {
        Handshake handshake = new Handshake();
        handshake.setStage(HandshakeStage.REJECTED);
        handshake.setMessage(message);
        return handshake;
    }

    /**
     * JsonIgnore keeps these derived flags out of the JSON; each throws NullPointerException if
     * stage is null.
     */
    @JsonIgnore
    public boolean isAccepted(){
        return stage.equals(HandshakeStage.ACCEPTED);
    }

    @JsonIgnore
    public boolean isAnswer(){
        return stage.equals(HandshakeStage.ANSWER);
    }

    @JsonIgnore
    public boolean isAsk(){
        return stage.equals(HandshakeStage.ASK);
    }

    @JsonIgnore
    public boolean isRejected(){
        return stage.equals(HandshakeStage.REJECTED);
    }
}
