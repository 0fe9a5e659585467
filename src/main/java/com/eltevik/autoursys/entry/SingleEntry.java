/*
 * Entry for one player. A listener on the player property drives onPlayerChanged, which binds the
 * inherited display properties, club and QTTR straight to the player's own properties, or unbinds
 * them when the player is cleared. Pause, last-played and membership all go through that single
 * player.
 */
package com.eltevik.autoursys.entry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.player.Player;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class SingleEntry extends Entry {

	private static final long serialVersionUID = 7116803947157257814L;

	private final ReadOnlyObjectWrapper<Player> playerProperty = new ReadOnlyObjectWrapper<>();

	public SingleEntry() {
		// The listener fires only on an actual change, so setting the same player again does not
		// rebind.
		playerProperty.addListener((observable, oldValue, newValue) -> {
			onPlayerChanged(newValue);
		});
	}

	@Override
	public boolean contains(Player toCheck) {
		return this.getPlayer() != null && this.getPlayer().equals(toCheck);
	}

	@Override
	@JsonIgnore
	public long getPause() {
		return getPause(this.getPlayer());
	}

	public Player getPlayer() {
		return playerProperty.get();
	}

	public void setPlayer(Player player) {
		playerProperty.set(player);
	}

	@Override
	@JsonIgnore
	public List<Player> getPlayers() {
		return Collections.singletonList(this.getPlayer());
	}

	@Override
	@JsonIgnore
	public boolean isValid() {
		return this.getPlayer() != null;
	}

	private void onPlayerChanged(Player player) {
		if (player != null) {
			// With a club, a player named "X" in club "TSV" reads "X (TSV)"; without a club it is
			// just the player's name.
			this.name.bind(Bindings.when(this.club.isNotNull()).then(Bindings
					.concat(player.nameProperty(), " (", this.club, ")")).otherwise(player.nameProperty()));

			this.shortName.bind(Bindings.when(this.club.isNotNull()).then(Bindings
					.concat(player.shortNameProperty(), " (", this.club, ")")).otherwise(player.shortNameProperty()));

			this.shortestName.bind(player.shortestNameProperty());

			this.firstname.bind(player.firstnameProperty());
			this.lastname.bind(player.lastnameProperty());

			this.club.bind(player.clubProperty());

			this.qttr.bind(player.qttrProperty());
		} else {
			// Unbinding keeps the former player's values visible until another player is set.
			this.name.unbind();
			this.shortName.unbind();
			this.shortestName.unbind();

			this.firstname.unbind();
			this.lastname.unbind();

			this.club.unbind();

			this.qttr.unbind();
		}
	}

	@Override
	public void setLastPlayed(LocalDateTime lastPlayed) {
		// Needs a player; with none this throws NullPointerException.
		this.getPlayer().setLastPlayed(lastPlayed);
	}

	@Override
	public String toString() {
		return "SingleEntry(" + getId() + "): " + getPlayer();
	}

}
