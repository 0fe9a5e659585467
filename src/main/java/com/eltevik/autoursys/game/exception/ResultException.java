/*
 * Checked exception carrying a message about a bad result, extended by SetException.
 */
package com.eltevik.autoursys.game.exception;

public class ResultException extends Exception {

    private static final long serialVersionUID = 4752953090797338599L;

    public ResultException(final String message) {
        super(message);
    }

}
