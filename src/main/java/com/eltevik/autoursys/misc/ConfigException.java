/*
 * Competition exception subtype that carries only a message, passed straight to the
 * CompetitionException constructor, and adds no state of its own.
 */
package com.eltevik.autoursys.misc;

import com.eltevik.autoursys.competition.CompetitionException;

import java.io.Serial;

public class ConfigException extends CompetitionException {
    @Serial
    private static final long serialVersionUID = -3190571679837398751L;

    public ConfigException(String message) {
        super(message);
    }
}
