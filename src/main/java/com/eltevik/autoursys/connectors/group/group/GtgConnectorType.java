/*
 * Spring component that registers the group-to-group connector kind. It links GtgConnector to
 * group modules at both ends and supplies the name and description that ConnectorTypeTile shows.
 */
package com.eltevik.autoursys.connectors.group.group;

import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.group.GroupModule;

import javafx.scene.image.Image;

import org.springframework.stereotype.Component;

@Component
public class GtgConnectorType implements ConnectorType {

  @Override
  public Class<? extends Connector> getConnectorClazz() {
    return GtgConnector.class;
  }

  @Override
  public Class<? extends Module> getFromClazz() {
    return GroupModule.class;
  }

  @Override
  public Class<? extends Module> getToClazz() {
    return GroupModule.class;
  }

  /**
   * No image is supplied, so the tile for this type shows only its name and description.
   */
  private final Image image = null;

  /**
   * User-facing explanation of the draw: each placement across the previous groups forms one new
   * group, and leftover players can fill the last group.
   */
  private final String description =
      "Es wird jeder Platz der Gruppen in eine Gruppe zusammengefasst. Also z.B. kommt jeder 1. Platz der vorherigen Phase in eine Gruppe, jeder 2. Platz in die zweite Gruppen und so weiter. Die letzte Gruppen kann mit übrig gebliebenen Spielern gefüllt werden.";

  private final String name = "Gruppen zu Gruppen";

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public Image getImage() {
    return image;
  }

  @Override
  public String getName() {
    return name;
  }
}
