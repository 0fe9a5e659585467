/*
 * Previous/next button bar that drives a TabPane, where each step matches the tab at the same
 * index. The wizard listens to its own step list and its current-step property. Any list change
 * makes the first step current. Each new current step has its disabled states, visibility and
 * labels bound to the buttons, and only its tab is enabled and selected. The buttons run the
 * step's callback and then move one step. setTabPane must be called before any step becomes
 * current.
 */
package com.eltevik.autoursys.view.wizard;

import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.TabPane;
import javafx.scene.layout.FlowPane;

/**
 * Wizard component needs TabPane to work correctly.
 * 
 */
public class Wizard extends FlowPane implements ListChangeListener<WizardStep>, ChangeListener<WizardStep> {

	private final ObservableList<WizardStep> steps = FXCollections.observableArrayList();
	/**
	 * Setting the step that is already current fires no change.
	 */
	private final ReadOnlyObjectWrapper<WizardStep> currentStepProperty = new ReadOnlyObjectWrapper<>();
	private final StringProperty prevTextProperty = new SimpleStringProperty();
	private final StringProperty nextTextProperty = new SimpleStringProperty();
	private final BooleanProperty prevDisabledProperty = new SimpleBooleanProperty();
	private final BooleanProperty nextDisabledProperty = new SimpleBooleanProperty();
	private final BooleanProperty prevVisibleProperty = new SimpleBooleanProperty();
	private final BooleanProperty nextVisibleProperty = new SimpleBooleanProperty();
	
	private TabPane tabPane;
	
	public Wizard() {
		this.steps.addListener(this);
		this.currentStepProperty.addListener(this);
		
		IconButton nextButton = new IconButton(Icon.RIGHT);
		nextButton.textProperty().bind(nextTextProperty);
		nextButton.disableProperty().bind(nextDisabledProperty);
		nextButton.visibleProperty().bind(nextVisibleProperty);
		// Managed follows visible, so a hidden button also gives up its space in the FlowPane.
		nextButton.managedProperty().bind(nextVisibleProperty);
		nextButton.setOnAction(event -> toNextStep());
		
		IconButton prevButton = new IconButton(Icon.LEFT);
		prevButton.textProperty().bind(prevTextProperty);
		prevButton.disableProperty().bind(prevDisabledProperty);
		prevButton.visibleProperty().bind(prevVisibleProperty);
		prevButton.managedProperty().bind(prevVisibleProperty);
		prevButton.setOnAction(event -> toPrevStep());
		
		getChildren().add(prevButton);
		getChildren().add(nextButton);
	}

	@Override
	public void changed(ObservableValue<? extends WizardStep> observable, WizardStep oldStep, WizardStep newStep) {
		// With no current step, both buttons are disabled, while visibility and labels stay bound
		// to the last step.
		if ( newStep == null ) {
			this.nextDisabledProperty.unbind();
			this.prevDisabledProperty.unbind();
			this.nextDisabledProperty.set(true);
			this.prevDisabledProperty.set(true);
		} else {
			if ( steps.contains(newStep) ) {
				
				this.nextDisabledProperty.bind(newStep.nextDisabledProperty());
				this.prevDisabledProperty.bind(newStep.prevDisabledProperty());
				
				this.nextVisibleProperty.bind(newStep.nextVisibleProperty());
				this.prevVisibleProperty.bind(newStep.prevVisibleProperty());
				
				this.nextTextProperty.bind(newStep.nextNameProperty());
				this.prevTextProperty.bind(newStep.prevNameProperty());
				
				// Example: with steps A, B, C, tab 0 selected and B becoming current, tab 0 is
				// disabled and tab 1 is enabled and selected. The pane needs at least as many tabs
				// as there are steps.
				int index = steps.indexOf(newStep);
				int tabIndex = tabPane.getSelectionModel().getSelectedIndex();
				tabPane.getTabs().get(tabIndex).setDisable(true);
				tabPane.getTabs().get(index).setDisable(false);
				if ( index != tabIndex ) {
					tabPane.getSelectionModel().select(index);
				}
				
			} else {
				// A step that is not in the list is rejected.
				throw new IllegalArgumentException();
			}
		}
	}
	
	public ObservableList<WizardStep> getSteps() {
		return this.steps;
	}

	@Override
	public void onChanged(ListChangeListener.Change<? extends WizardStep> c) {
		// Any change, even appending a later step, restarts the wizard at its first step.
		if ( !this.steps.isEmpty() ) {
			this.currentStepProperty.set(this.steps.getFirst());
		} else {
			this.currentStepProperty.set(null);
		}
	}

	public void setCurrentStep(final WizardStep step) {
		this.currentStepProperty.set(step);
	}
	
	public void setTabPane(final TabPane tabPane) {
		this.tabPane = tabPane;
		this.tabPane.getStyleClass().add("wizard");
		// All tabs start disabled; changed enables only the current step's tab.
		this.tabPane.getTabs().forEach(tab -> tab.setDisable(true));
	}
	
	/**
	 * Runs the current step's onNext, then moves forward one step; a step must follow the current
	 * one.
	 */
	private void toNextStep() {
		int index = steps.indexOf(currentStepProperty.get());
		currentStepProperty.get().toNextStep();
		setCurrentStep(steps.get(index+1));
	}
	
	/**
	 * Runs onPrev, then moves back one step; a step must precede the current one.
	 */
	private void toPrevStep() {
		int index = steps.indexOf(currentStepProperty.get());
		currentStepProperty.get().toPrevStep();
		setCurrentStep(steps.get(index-1));
	}

}
