/*
 * Toggle button drawn as a switch. Both constructors add a 35 by 25 rectangle with class "rect" as
 * its graphic and give the button the "switch-button" class, leaving its look to CSS.
 */
package com.eltevik.autoursys.view;

import javafx.scene.control.ToggleButton;
import javafx.scene.shape.Rectangle;

public class SwitchButton extends ToggleButton {

    public SwitchButton() {
        super();
        init();
    }

    public SwitchButton(String text) {
        super(text);
        init();
    }

    private void init() {
        Rectangle rect = new Rectangle(35, 25);
        rect.getStyleClass().add("rect");
        this.setGraphic(rect);
        this.getStyleClass().add("switch-button");
    }

}
