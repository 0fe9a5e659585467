/*
 * Builds a clickable tile for one connector type, titled with its name, with a vertical box below
 * that holds the description label and the image.
 */
package com.eltevik.autoursys.connectors;

import com.eltevik.autoursys.view.Tile;

import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class ConnectorTypeTile extends Tile {

  public ConnectorTypeTile(final ConnectorType type) {
    setText(type.getName());

    setAction(true);

    final VBox content = new VBox();
    content.setSpacing(5);
    setContent(content);

    // Description and image are optional, and a null one adds no node, so a type without an image
    // shows only text.
    if (type.getDescription() != null) {
      final Label desLab = new Label();
      desLab.setText(type.getDescription());
      desLab.setWrapText(true);
      content.getChildren().add(desLab);
    }

    if (type.getImage() != null) {
      final ImageView view = new ImageView();
      view.setImage(type.getImage());
      content.getChildren().add(view);
    }
  }

}
