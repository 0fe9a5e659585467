/*
 * Supplies the image for an icon; Icon implements it.
 */
package com.eltevik.autoursys.view.icons;

import javafx.scene.image.Image;

public interface PttIcon {
	
	Image getImage();

}
