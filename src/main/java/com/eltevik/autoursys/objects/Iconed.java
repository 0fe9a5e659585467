/*
 * Types that expose a PttIcon; getIconImage derives the JavaFX image from getIcon and fails if it
 * returns null.
 */
package com.eltevik.autoursys.objects;

import com.eltevik.autoursys.view.icons.PttIcon;

import javafx.scene.image.Image;

public interface Iconed {

    public PttIcon getIcon();

    public default Image getIconImage() {
        return getIcon().getImage();
    }

}
