/*
 * Per-type contract for connector services: create an instance, draw entries into the target
 * module, undo that draw, validate it and build its settings node.
 */
package com.eltevik.autoursys.connectors;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.network.protocoll.HostCall;

import javafx.scene.Node;

public interface ConnectorServiceImpl<T extends Connector> {

  @HostCall
  T create();

  @HostCall
  void draw(T connector) throws CompetitionException;

  boolean isForClass(Class<? extends Connector> clazz);

  boolean isValid(T connector);

  @HostCall
  void undoDraw(T connector);

  Node createNode(T connector);

}
