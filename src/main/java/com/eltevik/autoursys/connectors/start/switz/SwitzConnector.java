/*
 * Connector holding one setting, the number of Swiss-system rounds, kept in a JavaFX integer
 * property and exposed to Jackson through the getRounds/setRounds pair.
 */
package com.eltevik.autoursys.connectors.start.switz;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.connectors.Connector;

import javafx.beans.property.ReadOnlyIntegerWrapper;

public class SwitzConnector extends Connector {

	private final ReadOnlyIntegerWrapper rounds = new ReadOnlyIntegerWrapper(6);

	@JsonIgnore
	@Override
	public String getDisplay() {
		return "Sweizer-System füllen";
	}

	public Integer getRounds() {
		return rounds.get();
	}

	/**
	 * A null argument throws NullPointerException when it is unboxed.
	 */
	public void setRounds(Integer rounds) {
		this.rounds.set(rounds);
	}

}
