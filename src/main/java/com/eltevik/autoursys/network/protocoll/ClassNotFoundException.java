/*
 * IOException subtype thrown when a frame names an unknown class index or a sent object's class is
 * not registered.
 */
package com.eltevik.autoursys.network.protocoll;

import java.io.IOException;

public class ClassNotFoundException extends IOException {

    public ClassNotFoundException() {
        super();
    }

    public ClassNotFoundException(String message) {
        super(message);
    }
}
