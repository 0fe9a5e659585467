/*
 * Describes a connector kind for selection: its connector class, the module classes it joins, and
 * the name, text and image shown.
 */
package com.eltevik.autoursys.connectors;

import com.eltevik.autoursys.modules.Module;

import javafx.scene.image.Image;

public interface ConnectorType {

  Class<? extends Connector> getConnectorClazz();

  String getDescription();

  Class<? extends Module> getFromClazz();

  Image getImage();

  String getName();

  Class<? extends Module> getToClazz();
}
