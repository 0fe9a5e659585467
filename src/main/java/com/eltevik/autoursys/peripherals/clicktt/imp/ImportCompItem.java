/*
 * Holds the settings and the outcome of importing one click-TT competition, as JavaFX properties
 * that the import tile binds to. The local competition doubles as connection state: an item counts
 * as connected whenever it is non-null. Import, remove-missing and new-class all default to true,
 * and the template starts unset. Result counters and the action text are set from outside and are
 * cleared together by resetCnts.
 */
package com.eltevik.autoursys.peripherals.clicktt.imp;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.peripherals.clicktt.xml.CTTCompetition;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class ImportCompItem {

	/**
	 * Null means not connected; isConected checks nothing else.
	 */
	private final ObjectProperty<Competition> localCompetition = new SimpleObjectProperty<>();

	private final ObjectProperty<CTTCompetition> cttCompetition = new SimpleObjectProperty<>();
	
	private final BooleanProperty importComp = new SimpleBooleanProperty(true);
	private final BooleanProperty removeMissing = new SimpleBooleanProperty(true);
	private final BooleanProperty newComp = new SimpleBooleanProperty(true);
	private final ObjectProperty<CompetitionTemplate> template = new SimpleObjectProperty<>();
	
	
	/**
	 * Returned as-is by getPossibleComps, so callers fill this list and any combo showing it
	 * updates live.
	 */
	private final ObservableList<Competition> possibleCompetitions = FXCollections.observableArrayList();
	
	private final StringProperty importAction = new SimpleStringProperty();

	/**
	 * Integer rather than int, so a count can be null, meaning not yet set; only the read-only
	 * view of each counter is handed out.
	 */
	private final ReadOnlyObjectWrapper<Integer> playerCreated = new ReadOnlyObjectWrapper<Integer>();
	private final ReadOnlyObjectWrapper<Integer> playerAdded = new ReadOnlyObjectWrapper<Integer>();
	private final ReadOnlyObjectWrapper<Integer> playerRemoved = new ReadOnlyObjectWrapper<Integer>();

	/**
	 * A plain field, not a property, so no control can observe changes to it.
	 */
	private EntryListType entryListType;

	public ObjectProperty<CTTCompetition> cttCompetitionProperty() {
		return cttCompetition;
	}

	public CTTCompetition getCttCompetition() {
		return cttCompetition.get();
	}
	
	public void setCttCompetition(CTTCompetition cttCompetition) {
		this.cttCompetition.set(cttCompetition);
	}

	public EntryListType getEntryType() {
		return entryListType;
	}
	
	public void setEntryType(EntryListType entryListType) {
		this.entryListType = entryListType;
	}
	
	public Competition getLocalCompetition() {
		return localCompetition.get();
	}

	public void setLocalCompetition(Competition localCompetition) {
		this.localCompetition.set(localCompetition);
	}
	
	/**
	 * Unboxes the counter, so this throws NullPointerException before the first set and after
	 * resetCnts; the other two int getters behave the same way.
	 */
	public int getPlayerAdded() {
		return playerAdded.get();
	}

	public void setPlayerAdded(int playerAdded) {
		this.playerAdded.set(playerAdded);
	}
	
	public int getPlayerCreated() {
		return playerCreated.get();
	}

	public void setPlayerCreated(int playerCreated) {
		this.playerCreated.set(playerCreated);
	}
	
	public int getPlayerRemoved() {
		return playerRemoved.get();
	}

	public void setPlayerRemoved(int playerRemoved) {
		this.playerRemoved.set(playerRemoved);
	}

	public ObservableList<Competition> getPossibleComps() {
		return possibleCompetitions;
	}

	public CompetitionTemplate getTemplate() {
		return template.get();
	}

	public void setTemplate(CompetitionTemplate template) {
		this.template.set(template);
	}

	/**
	 * Throws NullPointerException if no click-TT competition has been set.
	 */
	public String getTitle() {
		return getCttCompetition().getName();
	}
	
	public StringProperty importActionProperty() {
		return importAction;
	}

	public BooleanProperty importCompProperty() {
		return importComp;
	}

	public boolean isConected() {
		return getLocalCompetition() != null;
	}
	
	public boolean isImportComp() {
		return importComp.get();
	}
	
	public void setImportComp(boolean importComp) {
		this.importComp.set(importComp);
	}	
	
	public boolean isNewComp() {
		return newComp.get();
	}
	
	public void setNewComp(boolean newComp) {
		this.newComp.set(newComp);
	}
	
	public boolean isRemoveMissing() {
		return removeMissing.get();
	}	

	public ObjectProperty<Competition> localCompetitionProperty() {
		return localCompetition;
	}
	
	public BooleanProperty newCompProperty() {
		return newComp;
	}

	public ReadOnlyObjectProperty<Integer> playerAddedProperty() {
		return playerAdded;
	}

	public ReadOnlyObjectProperty<Integer> playerCreatedProperty() {
		return playerCreated;
	}

	public ReadOnlyObjectProperty<Integer> playerRemovedProperty() {
		return playerRemoved;
	}

	public BooleanProperty removeMissingProperty() {
		return removeMissing;
	}
	
	/**
	 * Returns all three counters and the action text to their unset null state, ready for the next
	 * import run.
	 */
	public void resetCnts() {
		playerRemoved.set(null);
		playerCreated.set(null);
		playerAdded.set(null);
		importAction.set(null);
	}

	public void setImportAction(String importAction) {
		this.importAction.set(importAction);
	}

	public ObjectProperty<CompetitionTemplate> templateProperty() {
		return template;
	}	
}
