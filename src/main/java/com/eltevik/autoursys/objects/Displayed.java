/*
 * Contract for types that supply a text for display through getDisplay.
 */
package com.eltevik.autoursys.objects;

public interface Displayed {

    String getDisplay();
}
