/*
 * Signals a failed export step with a message for the user.
 */
package com.eltevik.autoursys.peripherals.clicktt.export;

import java.io.IOException;

public class ExportException extends IOException {

    public ExportException(String message) {
        super(message);
    }
}
