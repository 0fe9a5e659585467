/*
 * Fluent builder for wizard steps. The with methods configure a pending step, add() appends that
 * step and starts a fresh one, and buildInto replaces a Wizard's steps with the result.
 */
package com.eltevik.autoursys.view.wizard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;

public class StepsBuilder {
	
	private WizardStep step;
	private final List<WizardStep> steps = new ArrayList<>();
	
	public StepsBuilder() {
		step = new WizardStep();
	}
	
	/**
	 * A step that is configured but never passed through add() is left out.
	 */
	public StepsBuilder add() {
		steps.add(step);
		step = new WizardStep();
		return this;
	}
	
	public Collection<WizardStep> build() {
		return this.steps;
	}
	
	public void buildInto(final Wizard wizard) {
		wizard.getSteps().setAll(build());
	}
	
	public StepsBuilder withDefault() {
		return this;
	}
	
	public StepsBuilder withNextBind(final ObservableBooleanValue observable) {
		// Next stays disabled while the observable is false.
		step.nextDisabledProperty().bind(Bindings.not(observable));
		return this;
	}
	
	public StepsBuilder withNextHidden() {
		step.setNextVisible(false);
		return this;
	}

	public StepsBuilder withPrevHidden() {
		step.setPrevVisible(false);
		return this;
	}

	public StepsBuilder withPrevShown() {
		step.setPrevVisible(true);
		return this;
	}

}
