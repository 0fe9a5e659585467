/*
 * Holds one wizard step's icon, title and content pane, plus an observable done flag. Lombok
 * generates fluent, chainable accessors for these, and the final flag gets no generated setter.
 */
package com.eltevik.autoursys.view.wizard.v2;

import com.eltevik.autoursys.view.icons.Icon;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.layout.Pane;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(fluent = true, chain = true)
public class WizardStepV2 {
  private Icon icon;

  private String title;

  private Pane pane;

  private final BooleanProperty done = new SimpleBooleanProperty();

  public void done(boolean done) {
    this.done.set(done);
  }

  public BooleanProperty doneProperty() {
    return done;
  }
}
