/*
 * Entry for a doubles pair made of two distinct players. Each player setter refuses the player
 * already in the other slot and then calls setProperties. Once both slots are filled,
 * setProperties binds the inherited display properties, club and QTTR to values derived from both
 * players; when either slot is empty, it unbinds them. Pause and last-played updates are spread
 * over both players.
 */
package com.eltevik.autoursys.entry;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.player.Player;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class DoubleEntry extends Entry {

	private static final long serialVersionUID = 7083156886641493008L;

	private final ReadOnlyObjectWrapper<Player> player1Property = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<Player> player2Property = new ReadOnlyObjectWrapper<>();

	/**
	 * Combines the two clubs: if one is null the other is used, equal clubs give one club, and "A"
	 * with "B" gives "A/B".
	 */
	private static String getClubConcated(Player player1, Player player2) {
		if (player1.getClub() == null) {
			return player2.getClub();
		} else if (player2.getClub() == null) {
			return player1.getClub();
		} else if (player1.getClub().equals(player2.getClub())) {
			return player1.getClub();
		} else {
			return player1.getClub() + "/" + player2.getClub();
		}
	}

	@Override
	public boolean contains(Player toCheck) {
		return (this.getPlayer1() != null && this.getPlayer1().equals(toCheck))
				|| (this.getPlayer2() != null && this.getPlayer2().equals(toCheck));
	}

	@JsonIgnore
	@Override
	public long getPause() {
		// Averages both pauses with integer division, so 11 and 20 give 15; a player without a
		// pause counts as Integer.MAX_VALUE, and the long sum holds two of those.
		return (getPause(this.getPlayer1()) + getPause(this.getPlayer2())) / 2;
	}

	public Player getPlayer1() {
		return player1Property.get();
	}

	public void setPlayer1(Player player1) {
		// Only the same player in both slots is rejected; null is always accepted, which clears
		// the slot and leads to unbinding.
		if (player1 != null && this.getPlayer2() != null && player1.equals(this.getPlayer2())) {
			throw new IllegalArgumentException();
		} else {
			player1Property.set(player1);
			setProperties();
		}
	}

	public Player getPlayer2() {
		return player2Property.get();
	}

	public void setPlayer2(Player player2) {
		if (this.getPlayer1() != null && player2 != null && player2.equals(this.getPlayer1())) {
			throw new IllegalArgumentException();
		} else {
			player2Property.set(player2);
			setProperties();
		}
	}

	@JsonIgnore
	@Override
	public List<Player> getPlayers() {
		// Fixed-size list of both slots; a slot may be null while the entry is not valid.
		return Arrays.asList(this.getPlayer1(), this.getPlayer2());
	}

	@JsonIgnore
	@Override
	public boolean isValid() {
		return this.getPlayer1() != null && this.getPlayer2() != null;
	}

	@Override
	public void setLastPlayed(LocalDateTime lastPlayed) {
		// Both players must be set, otherwise this throws NullPointerException.
		this.getPlayer1().setLastPlayed(lastPlayed);
		this.getPlayer2().setLastPlayed(lastPlayed);
	}

	private void setProperties() {
		if (this.getPlayer1() != null && this.getPlayer2() != null) {

			// The captured locals tie these bindings to the current pair; each setter call runs
			// this again, and bind replaces any earlier binding.
			Player player1 = this.getPlayer1();
			Player player2 = this.getPlayer2();

			// The name refers to this.club, which is bound further down, so a pair reads "X/Y
			// (A/B)" with a club and "X/Y" without one.
			this.name.bind(Bindings.when(this.club.isNotNull())
					.then(Bindings.concat(player1.nameProperty(), "/", player2.nameProperty(), " (", this.club, ")"))
					.otherwise(Bindings.concat(player1.nameProperty(), "/", player2.nameProperty())));

			this.shortName
					.bind(Bindings
							.when(this.club.isNotNull())
							.then(Bindings.concat(player1.shortNameProperty(), "/", player2.shortNameProperty(), " (",
									this.club, ")"))
							.otherwise(Bindings.concat(player1.shortNameProperty(), "/", player2.shortNameProperty())));

			this.shortestName.bind(Bindings.concat(player1.shortestNameProperty(), "/", player2.shortestNameProperty()));

			this.club.bind(Bindings.createStringBinding(() -> getClubConcated(player1, player2),
					player1.clubProperty(), player2.clubProperty()));

			this.firstname.bind(Bindings.concat(player1.firstnameProperty(), "/", player2.firstnameProperty()));
			this.lastname.bind(Bindings.concat(player1.lastnameProperty(), "/", player2.lastnameProperty()));

			this.qttr.bind(Bindings.createObjectBinding(() -> {
				Integer q1 = player1.getQttr();
				Integer q2 = player2.getQttr();
				if (q1 != null && q2 != null) {
					// Mean QTTR rounded down, so 1500 and 1601 give 1550; the result is null if
					// either player has no QTTR.
					return (q1 + q2) / 2;
				} else {
					return null;
				}
			}, player1.qttrProperty(), player2.qttrProperty()));
		} else {
			// Unbinding keeps the last computed values rather than clearing them.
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
	public String toString() {
		return "DoubleEntry(" + getId() + "): " + getPlayer1() + " - " + getPlayer2();
	}

}
