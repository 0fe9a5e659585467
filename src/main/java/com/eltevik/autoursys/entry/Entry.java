/*
 * Abstract base for anything that can be entered in a competition. Display names, club and QTTR
 * live in protected wrappers that subclasses bind to their players, while callers get only
 * read-only views. clickTTid, registered and paid are the entry's own state, with getter/setter
 * pairs. The getters of derived values carry JsonIgnore so they stay out of JSON, and subclasses
 * define membership, players, validity, pause and last-played handling.
 */
package com.eltevik.autoursys.entry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;
import com.eltevik.autoursys.player.Player;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public abstract class Entry extends ModelObject implements Serializable, Named {

	public Entry() {
		super();
	}

	//@formatter:off
	public static final Comparator<Entry> QTTR_COMPARATOR = (e1, e2) -> {
		// Reads the current property values, so the order reflects whatever the subclass bindings
		// hold at sort time.
		Integer e1QTTR = e1.qttrProperty().get();
		Integer e2QTTR = e2.qttrProperty().get();
		
		// Sorts by QTTR descending with entries lacking a QTTR last, so 1700 comes before 1500,
		// which comes before null; two nulls compare equal.
		if(e1QTTR == null && e2QTTR == null) {
			return 0;
		}else if(e1QTTR != null && e2QTTR == null) {
			return -1;
		}else if(e1QTTR == null) {
			return 1;
		}else {
			return -1 * e1QTTR.compareTo(e2QTTR);
		}
	};
	//@formatter:on

	protected final ReadOnlyStringWrapper shortestName = new ReadOnlyStringWrapper();
	/**
	 * These are protected so subclasses can bind or set them; they stay null until a subclass does
	 * so.
	 */
	protected final ReadOnlyStringWrapper shortName = new ReadOnlyStringWrapper();

	protected final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
	protected final ReadOnlyStringWrapper firstname = new ReadOnlyStringWrapper();
	protected final ReadOnlyStringWrapper lastname = new ReadOnlyStringWrapper();
	protected final ReadOnlyStringWrapper club = new ReadOnlyStringWrapper();
	protected final ReadOnlyObjectWrapper<Integer> qttr = new ReadOnlyObjectWrapper<>();

	/**
	 * clickTTid, registered and paid are plain stored values that subclasses do not bind; the
	 * boolean flags start false.
	 */
	private final ReadOnlyStringWrapper clickTTid = new ReadOnlyStringWrapper();

	private final ReadOnlyBooleanWrapper registered = new ReadOnlyBooleanWrapper();
	private final ReadOnlyBooleanWrapper paid = new ReadOnlyBooleanWrapper();

	public ReadOnlyStringProperty clubProperty() {
		return this.club.getReadOnlyProperty();
	}

	public abstract boolean contains(Player toCheck);

	public ReadOnlyStringProperty firstnameProperty() {
		return this.firstname.getReadOnlyProperty();
	}

	public String getClickTTid() {
		return this.clickTTid.get();
	}

	public void setClickTTid(String clickTTid) {
		this.clickTTid.set(clickTTid);
	}

	@JsonIgnore
	public String getClub() {
		return this.club.get();
	}

	@JsonIgnore
	@Override
	public String getName() {
		return this.name.get();
	}

	@JsonIgnore
	public abstract long getPause();

	// A player who has never played has no pause value and counts as having the longest pause.
	protected static long getPause(Player player) {
		// Integer.MAX_VALUE widens to long here, so callers can add two such values without
		// overflow.
		return player.getPause() != null ? player.getPause() : Integer.MAX_VALUE;
	}

	@JsonIgnore
	public abstract List<Player> getPlayers();

	@JsonIgnore
	public Integer getQttr() {
		return this.qttr.get();
	}

	@JsonIgnore
	public String getShortName() {
		return this.shortName.get();
	}

	@JsonIgnore
	public String getShortestName() {
		return this.shortestName.get();
	}

	public boolean isPaid() {
		return this.paid.get();
	}

	public void setPaid(boolean paid) {
		this.paid.set(paid);
	}

	public boolean isRegistered() {
		return this.registered.get();
	}

	public void setRegistered(boolean registered) {
		this.registered.set(registered);
	}

	@JsonIgnore
	public abstract boolean isValid();

	public ReadOnlyStringProperty lastnameProperty() {
		return this.lastname.getReadOnlyProperty();
	}

	@Override
	public ReadOnlyStringProperty nameProperty() {
		// Read-only view of the name that subclasses bind; the UI can observe it but not set it.
		return this.name.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty paidProperty() {
		return this.paid.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<Integer> qttrProperty() {
		return this.qttr.getReadOnlyProperty();
	}

	public ReadOnlyBooleanProperty registeredProperty() {
		return this.registered.getReadOnlyProperty();
	}

	public abstract void setLastPlayed(LocalDateTime lastPlayed);

	public ReadOnlyStringProperty shortNameProperty() {
		return this.shortName.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty shortestNameProperty() {
		return this.shortestName.getReadOnlyProperty();
	}

}
