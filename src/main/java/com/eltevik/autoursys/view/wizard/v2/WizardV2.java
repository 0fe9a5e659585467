/*
 * Renders a horizontal row of step headers and switches which step pane is visible, all through
 * bindings on one current-step property. The constructor builds a header per step and starts at
 * the first. nextStep marks the current step done and advances, while reset returns to the first
 * step and clears every done flag. Panes are shown or hidden here but never added as children.
 */
package com.eltevik.autoursys.view.wizard.v2;

import com.eltevik.autoursys.view.icons.Icon;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

public class WizardV2 extends HBox {
  private final List<WizardStepV2> steps;

  private final ObjectProperty<WizardStepV2> currentStep = new SimpleObjectProperty<>();

  public WizardV2(WizardStepV2... steps) {
    // An empty step list is rejected because the constructor starts at steps[0].
    if (steps.length == 0) {
      throw new IllegalArgumentException();
    }
    this.steps = Arrays.asList(steps);

    getStyleClass().add("ptt-wizard");

    for (var step : steps) {
      HBox stepBox = new HBox();
      stepBox.getStyleClass().add("ptt-step");
      // A header is disabled only while it is neither current nor done, so upcoming steps stay
      // greyed out and finished ones stay enabled.
      stepBox.disableProperty().bind(Bindings.and(Bindings.notEqual(currentStep, step), step.doneProperty().not()));
      getChildren().add(stepBox);

      ImageView icon = new ImageView(step.icon().getImage());
      icon.setFitHeight(32);
      icon.setPreserveRatio(true);
      icon.visibleProperty().bind(step.doneProperty().not());
      // Managed follows visible, so the hidden one of the two icons takes no layout space.
      icon.managedProperty().bind(icon.visibleProperty());
      stepBox.getChildren().add(icon);
      ImageView doneIcon = new ImageView(Icon.ACCEPT.getImage());
      doneIcon.setFitHeight(32);
      doneIcon.setPreserveRatio(true);
      doneIcon.visibleProperty().bind(step.doneProperty());
      doneIcon.managedProperty().bind(doneIcon.visibleProperty());
      stepBox.getChildren().add(doneIcon);
      Label title = new Label(step.title());
      title.setMaxHeight(Double.MAX_VALUE);
      stepBox.getChildren().add(title);
      Separator separator = new Separator();
      separator.setMinWidth(50);
      stepBox.getChildren().add(separator);

      step.pane().visibleProperty().bind(Bindings.equal(currentStep, step));
    }
    currentStep.set(steps[0]);
  }

  public void nextStep() {
    if (currentStep.get() != null) {
      currentStep.get().done(true);
    }
    int index = steps.indexOf(currentStep.get());
    // On the last step, the step is still marked done but stays current; with three steps, index 2
    // >= 2 returns.
    if (index >= steps.size() - 1) {
      return;
    }
    currentStep.set(steps.get(index + 1));
  }

  public void reset() {
    currentStep.set(steps.getFirst());
    steps.forEach(step -> step.done(false));
  }
}
