/*
 * Clickable tile showing a template's title and its wrapped description text.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.view.Tile;

import javafx.scene.control.Label;

public class TemplateTile extends Tile {
    public TemplateTile(CompetitionTemplate template) {
        setAction(true);
        setText(template.getDisplay());
        Label text = new Label(template.getText());
        text.setWrapText(true);
        setContent(text);
    }
}
