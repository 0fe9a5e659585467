/*
 * Holds the settings for drawing entries into the groups of a group module. These are how the
 * group count is chosen, the group size, whether clubs are spread apart, and the seeding. Each
 * setting sits in a JavaFX read-only wrapper, but only the size type is exposed as a property. The
 * settings pane and the draw service read and change the settings through the plain getters and
 * setters.
 */
package com.eltevik.autoursys.connectors.start.group;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.start.seeding.Seed;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class GroupConnector extends Connector {

	/**
	 * New connectors start as 4 players per group with clubs respected.
	 */
	private final ReadOnlyObjectWrapper<GroupSizeType> sizeType = new ReadOnlyObjectWrapper<>(GroupSizeType.PLAYER_PER_GROUP);
	private final ReadOnlyIntegerWrapper groupSize = new ReadOnlyIntegerWrapper(4);
	private final ReadOnlyBooleanWrapper respectClubs = new ReadOnlyBooleanWrapper(true);

	/**
	 * Plain field rather than a property; the pane's seed field edits this instance directly.
	 */
	private Seed seed = new Seed();

	public GroupConnector() {
		super();
	}

	/**
	 * JsonIgnore keeps the fixed display label out of the serialized connector.
	 */
	@Override
	@JsonIgnore
	public String getDisplay() {
		return "Gruppen Auslosung";
	}

	public Integer getGroupSize() {
		return groupSize.get();
	}

	public void setGroupSize(Integer groupSize) {
		// Fewer than 2 is rejected; the service and the spinner enforce the same floor.
		if (groupSize < 2)
			throw new IllegalArgumentException();
		this.groupSize.set(groupSize);
	}

	public GroupSizeType getSizeType() {
		return sizeType.get();
	}

	public void setSizeType(GroupSizeType sizeType) {
		this.sizeType.set(sizeType);
	}

	public boolean isRespectClubs() {
		return respectClubs.get();
	}

	public void setRespectClubs(boolean respectClubs) {
		this.respectClubs.set(respectClubs);
	}


	/**
	 * Only the size type offers a read-only property for outside listeners.
	 */
	public ReadOnlyObjectProperty<GroupSizeType> sizeTypeProperty() {
		return sizeType.getReadOnlyProperty();
	}

	public Seed getSeed() {
		return seed;
	}

	public void setSeed(final Seed seed) {
		this.seed = seed;
	}
}
