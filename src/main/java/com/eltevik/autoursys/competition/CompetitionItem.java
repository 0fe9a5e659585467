/*
 * Wraps a competition with an observable selection flag. List views bind a check box to
 * selectedProperty, while code reads and sets the same state through isSelected and setSelected.
 */
package com.eltevik.autoursys.competition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import lombok.Getter;

/**
 * A competition with a check box state for selection lists; shown by its name.
 */
public class CompetitionItem {

	@Getter
	private final Competition competition;
	/**
	 * Starts false. The property object itself is handed out, so bound check boxes and setSelected
	 * change one shared value.
	 */
	private final BooleanProperty selected = new SimpleBooleanProperty();

	public CompetitionItem(Competition competition) {
		this.competition = competition;
	}

	public BooleanProperty selectedProperty() {
		return selected;
	}

	public boolean isSelected() {
		return selected.get();
	}

	public void setSelected(boolean selected) {
		this.selected.set(selected);
	}

	@Override
	public String toString() {
		return competition.getName();
	}
}
