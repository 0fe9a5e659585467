/*
 * Holds one competition's data as JavaFX properties. Each value sits in a read-only wrapper: its
 * setter writes it, and bindings observe it through a read-only property. Phases are kept in one
 * observable set, and getGames and getPhaseEntries walk each phase's module to gather games and
 * entries. Methods marked JsonIgnore are left out of Jackson serialization, so the plain getter
 * and setter pairs carry the persisted state. New instances start with progress 0, state IN_WORK
 * and color #006633.
 */
package com.eltevik.autoursys.competition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.handicap.Handicap;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;

public class Competition extends ModelObject implements Named {
	private final ReadOnlyDoubleWrapper progress = new ReadOnlyDoubleWrapper( 0. );
	private final ReadOnlyObjectWrapper<EntryList> entryList = new ReadOnlyObjectWrapper<EntryList>();
	/**
	 * One set instance lasts for the object's lifetime. setPhases refills it instead of replacing
	 * it, so listeners registered through getPhaseSet stay attached.
	 */
	private final ObservableSet<Phase> phases = FXCollections.observableSet();
	private final ReadOnlyObjectWrapper<Phase> startPhase = new ReadOnlyObjectWrapper<Phase>(); 
	private final ReadOnlyObjectWrapper<CompetitionState> state = new ReadOnlyObjectWrapper<>( CompetitionState.IN_WORK );
	private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper color = new ReadOnlyStringWrapper("#006633");
	private final ReadOnlyObjectWrapper<Handicap> handicap = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyStringWrapper clickTTFile = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper clickTTHash = new ReadOnlyStringWrapper();

	public ReadOnlyStringProperty clickTTHashProperty() {
		return clickTTHash.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty colorProperty() {
		return color.getReadOnlyProperty();
	}
	public ReadOnlyObjectProperty<EntryList> entryListProperty() {
		return entryList.getReadOnlyProperty();
	}

	public String getClickTTFile() {
		return clickTTFile.get();
	}

	public void setClickTTFile( String clickTTFile ) {
		this.clickTTFile.set( clickTTFile );
	}

	public String getClickTTHash() {
		return clickTTHash.get();
	}

	public void setClickTTHash( String clickTTHash ) {
		this.clickTTHash.set( clickTTHash  );
	}

	public String getColor() {
		return color.get();
	}

	public void setColor( String color ) {
		this.color.set( color );
	}

	public EntryList getEntryList() {
		return entryList.get();
	}

	public void setEntryList( EntryList entryList ) {
		this.entryList.set( entryList );
	}

	@JsonIgnore
	public List<Game> getGames() {
		// Skips phases without a module and concatenates the games of the rest, in set iteration
		// order, into an unmodifiable list.
		return phases.stream()
				.map( Phase::getModule )
				.filter( Objects::nonNull )
				.flatMap( m -> m.getGames().stream() )
				.toList();
	}

	public Handicap getHandicap() {
		return handicap.get();
	}

	public void setHandicap( Handicap handicap ) {
		this.handicap.set( handicap );
	}

	@Override
	public String getName() {
		return name.get();
	}

	public void setName( String name ) {
		this.name.set( name );
	}

	@JsonIgnore
	public List<Entry> getPhaseEntries() {
		// The HashSet drops duplicates, so an entry that appears in several modules is returned
		// once; the order is not fixed.
		Set<Entry> entrySet = new HashSet<>();
		phases.stream().map( Phase::getModule ).filter( Objects::nonNull ).forEach( m -> entrySet.addAll( m.getEntries() ) );
		return new ArrayList<>( entrySet );
	}
	
	@JsonIgnore
	public ObservableSet<Phase> getPhaseSet() {
		// Returns the live set, so changes made through it reach the competition and its
		// listeners; Jackson uses getPhases instead.
		return phases;
	}

	public Set<Phase> getPhases() {
		// A read-only view of the same set, so later changes to the phases show through it.
		return Collections.unmodifiableSet( phases );
	}

	public void setPhases( Set<Phase> phases ) {
		// Clearing and refilling keeps the same observable set. A null argument makes addAll throw
		// after the clear, which leaves no phases.
		this.phases.clear();
		this.phases.addAll( phases );
	}

	public double getProgress() {
		return progress.get();
	}

	public void setProgress( double progress ) {
		this.progress.set( progress );
	}

	public Phase getStartPhase() {
		return startPhase.get();
	}

	public void setStartPhase( Phase startPhase ) {
		this.startPhase.set( startPhase );
	}

	public CompetitionState getState() {
		return state.get();
	}

	public void setState( CompetitionState state ) {
		this.state.set( state );
	}

	public ReadOnlyObjectProperty<Handicap> handicapProperty() {
		return handicap.getReadOnlyProperty();
	}
	
	@JsonIgnore
	public boolean isCTTConnected() {
		// isNotEmpty treats a null hash as empty, so a competition with no stored hash reports
		// false.
		return clickTTHash.isNotEmpty().get();
	}

	@JsonIgnore
	public boolean isEditable() {
		// Calling equals on the state requires it to be non-null, and only IN_WORK counts as
		// editable.
		return getState().equals( CompetitionState.IN_WORK );
	}
	
	@JsonIgnore
	public boolean isFinished() {
		return getState().equals( CompetitionState.FINISHED );
	}

	@Override
	public ReadOnlyStringProperty nameProperty() {
		return name.getReadOnlyProperty();
	}
	public ReadOnlyDoubleProperty progressProperty() {
		return progress.getReadOnlyProperty();
	}
	public ReadOnlyObjectProperty<CompetitionState> stateProperty() {
		return state.getReadOnlyProperty();
	}
}
