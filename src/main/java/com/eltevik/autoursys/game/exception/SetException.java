/*
 * Result exception for a bad set; GameDialog.addSet shows its message to the user.
 */
package com.eltevik.autoursys.game.exception;

public class SetException extends ResultException {

    public SetException(final String message) {
        super(message);
    }

}
