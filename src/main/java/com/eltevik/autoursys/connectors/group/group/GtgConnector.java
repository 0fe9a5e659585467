/*
 * Connector that redistributes group placements into new groups. It keeps two settings in JavaFX
 * wrappers: the number of groups to create, which defaults to 4, and whether leftover entries fill
 * the last group, which defaults to true.
 */
package com.eltevik.autoursys.connectors.group.group;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.connectors.Connector;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;

public class GtgConnector extends Connector {

  /**
   * Ignored by Jackson, so the display text is not written out with the connector's data.
   */
  @Override
  @JsonIgnore
  public String getDisplay() {
    return "Neue Gruppen nach Platzierung";
  }

  public int getNumberOfGroups() {
    return numberOfGroups.get();
  }

  public boolean isFillLastGroup() {
    return fillLastGroup.get();
  }

  public void setFillLastGroup(final boolean fillLastGroup) {
    this.fillLastGroup.set(fillLastGroup);
  }

  public void setNumberOfGroups(final int numberOfGroups) {
    this.numberOfGroups.set(numberOfGroups);
  }

  private final ReadOnlyIntegerWrapper numberOfGroups = new ReadOnlyIntegerWrapper(4);

  private final ReadOnlyBooleanWrapper fillLastGroup = new ReadOnlyBooleanWrapper(true);
}
