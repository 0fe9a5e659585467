/*
 * Holds one wizard step's button state and callbacks. While the step is current, Wizard binds its
 * buttons to these properties, and it calls toNextStep or toPrevStep just before moving on. Both
 * buttons start visible and enabled, with default labels.
 */
package com.eltevik.autoursys.view.wizard;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class WizardStep {
	
	private final BooleanProperty nextVisibleProperty = new SimpleBooleanProperty(true);
	private final BooleanProperty prevVisibleProperty = new SimpleBooleanProperty(true);
	private final BooleanProperty nextDisabledProperty = new SimpleBooleanProperty(false);
	private final BooleanProperty prevDisabledProperty = new SimpleBooleanProperty(false);
	private final StringProperty nextNameProperty = new SimpleStringProperty("Vor");
	private final StringProperty prevNameProperty = new SimpleStringProperty("Zurück");
	
	/**
	 * Optional callbacks; when one is null, the move goes straight to the step change.
	 */
	private Runnable onNext;
	private Runnable onPrev;

	/**
	 * Steps may bind this property themselves, as StepsBuilder.withNextBind does; once it is
	 * bound, setting it directly throws in JavaFX.
	 */
	public BooleanProperty nextDisabledProperty() {
		return nextDisabledProperty;
	}

	public StringProperty nextNameProperty() {
		return nextNameProperty;
	}
	
	public BooleanProperty nextVisibleProperty() {
		return nextVisibleProperty;
	}
	
	public BooleanProperty prevDisabledProperty() {
		return prevDisabledProperty;
	}

	public StringProperty prevNameProperty() {
		return prevNameProperty;
	}
	
	public BooleanProperty prevVisibleProperty() {
		return prevVisibleProperty;
	}

	public void setNextVisible(final boolean nextVisible) {
		this.nextVisibleProperty.set(nextVisible);
	}

	public void setPrevVisible(final boolean prevVisible) {
		this.prevVisibleProperty.set(prevVisible);
	}
	
	public void toNextStep() {
		if ( onNext != null ) {
			onNext.run();
		}
	}
	
	public void toPrevStep() {
		if ( onPrev != null ) {
			onPrev.run();
		}
	}
	
	public void setOnNext(final Runnable onNext) {
		this.onNext = onNext;
	}
	
	public void setOnPrev(final Runnable onPrev) {
		this.onPrev = onPrev;
	}

}
