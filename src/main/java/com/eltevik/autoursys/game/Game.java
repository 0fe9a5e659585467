/*
 * Holds one match between a host entry and a guest entry, with its table, module, number,
 * priority, timing and result. Every value sits in a read-only JavaFX wrapper, so views can
 * observe it while changes go through this class's setters. The display names are bindings rebuilt
 * whenever the host, the guest or the number changes. A static counter shared by all games hands
 * out numbers and is kept above any number set explicitly. The result property drives two
 * set-score display strings, and the state property carries the lifecycle queried by the is*
 * methods.
 */
package com.eltevik.autoursys.game;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.table.Table;

import java.beans.Transient;
import java.time.Instant;
import java.time.LocalDateTime;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyIntegerWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * Model of one match between two entries; id, result and state are serialised first (in this order),
 * and JsonIgnore getters are derived values.
 */
@JsonPropertyOrder({"id", "result", "state"})
public class Game extends ModelObject implements Named {
	// Shared across all Game instances. setNr raises it past any number it is given, and
	// generateNumber consumes it.
	private static int nextNr = 1;

	private final ReadOnlyObjectWrapper<Module> module = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyIntegerWrapper handicap = new ReadOnlyIntegerWrapper();

	private final ReadOnlyObjectWrapper<Table> table = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyStringWrapper info = new ReadOnlyStringWrapper();
	private final ReadOnlyIntegerWrapper nr = new ReadOnlyIntegerWrapper();
	private final ReadOnlyObjectWrapper<Entry> host = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<Entry> guest = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<GameResult> result = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<GameState> state = new ReadOnlyObjectWrapper<>(GameState.CREATED);
	private final ReadOnlyObjectWrapper<LocalDateTime> started = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<Instant> waitingSince = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyObjectWrapper<Integer> prio = new ReadOnlyObjectWrapper<>();

	private final ReadOnlyStringWrapper shortestName = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper shortName = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();
	// "-" is shown while there is no result.
	private final ReadOnlyStringWrapper setsDisplay = new ReadOnlyStringWrapper("-");
	private final ReadOnlyStringWrapper setsInvertedDisplay = new ReadOnlyStringWrapper("-");

	public Game() {
		// Re-evaluates the display bindings whenever the result property is invalidated, whether
		// it is replaced or cleared.
		this.result.addListener(observable -> setDisplays());
	}

	// Sets the number directly rather than through setNr, so the shared counter is not raised and
	// no names are bound.
	public Game(int nr) {
		this();
		this.nr.set(nr);
	}

	public static void clearNextNr() {
		nextNr = 1;
	}

	// Accepts any value, including one below numbers already in use.
	public static void setNextNr(int nextNr) {
		Game.nextNr = nextNr;
	}

	// Does nothing until both entries are set. The prefix is fixed as a string at bind time, so
	// setNr calls this again to pick up a new number. Binding again replaces the previous binding.
	// Example: nr 12, host named "A", guest named "B" gives "Spiel 12: A : B", and the text
	// follows later renames of either entry.
	private void bindNameProperties() {
		if (getGuest() == null || getHost() == null) {
			return;
		}
		String prefix = "Spiel " + getNr() + ": ";
		this.name.bind(Bindings.concat(prefix, getHost().nameProperty(), " : ", getGuest().nameProperty()));
		this.shortName.bind(Bindings.concat(prefix, getHost().shortNameProperty(), " : ", getGuest().shortNameProperty()));
		this.shortestName.bind(Bindings.concat(prefix, getHost().shortestNameProperty(), " : ", getGuest().shortestNameProperty()));
	}

	// Each switch to WAITING restamps waitingSince with the current instant, including re-entering
	// it. Other states leave the stamp as it was.
	public void changeState(GameState state) {
		if (state == null) {
			throw new IllegalArgumentException();
		}
		if (state.equals(GameState.WAITING)) {
			this.waitingSince.set(Instant.now());
		}

		this.state.set(state);
	}

	public boolean contains(Entry entry) {
		if (entry == null) {
			return false;
		}
		// Compares by equals against both sides; unset sides never match a non-null entry.
		return entry.equals(this.guest.get()) || entry.equals(this.host.get());
	}

	public boolean contains(Player player) {
		// Delegates to each side's own player check, skipping a side that is not set.
		return getGuest() != null && getGuest().contains(player) || getHost() != null && getHost().contains(player);
	}

	// Example: with nextNr at 5 the game gets 5, and setNr moves the counter to 6.
	public void generateNumber() {
		setNr(nextNr);
	}

	public Entry getGuest() {
		return this.guest.get();
	}

	// A guest equal to the host is rejected; clearing the guest with null is allowed and leaves
	// the name bindings untouched, since bindNameProperties returns early.
	public void setGuest(Entry guest) {
		if (getHost() != null && guest != null && getHost().equals(guest)) {
			throw new IllegalArgumentException();
		}
		this.guest.set(guest);
		bindNameProperties();
	}

	public int getHandicap() {
		return this.handicap.get();
	}

	public void setHandicap(int handicap) {
		this.handicap.set(handicap);
	}

	public Entry getHost() {
		return this.host.get();
	}

	public void setHost(Entry host) {
		if (host != null && getGuest() != null && host.equals(getGuest())) {
			throw new IllegalArgumentException();
		}
		this.host.set(host);
		bindNameProperties();
	}

	public String getInfo() {
		return this.info.get();
	}

	public void setInfo(String info) {
		this.info.set(info);
	}

	public Module getModule() {
		return this.module.get();
	}

	public void setModule(Module module) {
		this.module.set(module);
	}

	@JsonIgnore
	@Override
	public String getName() {
		return this.name.get();
	}

	public int getNr() {
		return this.nr.get();
	}

	// Example: with nextNr at 3, setNr(7) moves the counter to 8; setNr(2) leaves it at 3.
	public void setNr(int nr) {
		if (nextNr <= nr) {
			nextNr = nr + 1;
		}
		this.nr.set(nr);
		bindNameProperties();
	}

	// @Transient and @JsonIgnore keep this derived value, like the is* flags below, out of bean
	// and JSON property handling.
	@Transient
	@JsonIgnore
	public long getPause() {
		long hPause = this.host.get().getPause();
		long gPause = this.guest.get().getPause();
		long ePause = Math.max(hPause, gPause);
		// Averages the two pauses with the longer one counted twice; integer division truncates.
		// Example: host 30, guest 90 gives (30 + 90 + 90) / 3 = 70. Both entries must be set.
		return (hPause + gPause + ePause) / 3;
	}

	public Integer getPrio() {
		return this.prio.get();
	}

	public void setPrio(Integer prio) {
		this.prio.set(prio);
	}

	public GameResult getResult() {
		return this.result.get();
	}

	public void setResult(GameResult result) {
		this.result.set(result);
	}

	public LocalDateTime getStarted() {
		return this.started.get();
	}

	public void setStarted(LocalDateTime started) {
		this.started.set(started);
	}

	public GameState getState() {
		return this.state.get();
	}

	private void setState(GameState state) {
		this.state.set(state);
	}

	public Table getTable() {
		return this.table.get();
	}

	public void setTable(Table table) {
		this.table.set(table);
	}

	public Instant getWaitingSince() {
		return this.waitingSince.get();
	}

	private void setWaitingSince(Instant waitingSince) {
		this.waitingSince.set(waitingSince);
	}

	// Throws when there is no result, or when the result names neither side as the winner.
	@JsonIgnore
	public Entry getWinner() {
		if (getResult() == null) {
			throw new IllegalStateException();
		}
		if (getResult().isHostWinner()) {
			return getHost();
		}
		if (getResult().isGuestWinner()) {
			return getGuest();
		}
		throw new IllegalStateException();
	}

	public ReadOnlyStringProperty infoProperty() {
		return this.info.getReadOnlyProperty();
	}

	@Transient
	@JsonIgnore
	public boolean isAssigned() {
		return getState().equals(GameState.ASSIGNED);
	}

	@Transient
	@JsonIgnore
	public boolean isChanged() {
		return getState().equals(GameState.CHANGED);
	}

	@Transient
	@JsonIgnore
	public boolean isCreated() {
		return getState().equals(GameState.CREATED);
	}

	@Transient
	@JsonIgnore
	public boolean isFinished() {
		// A CHANGED game counts as finished as well as changed.
		return getState().equals(GameState.FINISHED) || getState().equals(GameState.CHANGED);
	}

	@Transient
	@JsonIgnore
	public boolean isPaused() {
		return getState().equals(GameState.PAUSED);
	}

	@Transient
	@JsonIgnore
	public boolean isRunning() {
		return getState().equals(GameState.RUNNING);
	}

	@Transient
	@JsonIgnore
	public boolean isSameClub() {
		// Requires both entries to be set; a missing club on either side means not the same club.
		if (getGuest().getClub() == null || getHost().getClub() == null) {
			return false;
		}
		return getGuest().getClub().equals(getHost().getClub());
	}

	@Transient
	@JsonIgnore
	public boolean isValid() {
		return getHost() != null && getHost().isValid() && getGuest() != null && getGuest().isValid();
	}

	@Transient
	@JsonIgnore
	public boolean isWaiting() {
		return getState().equals(GameState.WAITING);
	}

	@Override
	public ReadOnlyStringProperty nameProperty() {
		return this.name.getReadOnlyProperty();
	}

	// The properties are unbound before being set, because JavaFX rejects setting a bound
	// property. With a result, the displays follow that result's own display strings.
	private void setDisplays() {
		GameResult result = getResult();
		if (result != null) {
			this.setsDisplay.bind(result.displayProperty());
			this.setsInvertedDisplay.bind(result.invertedDisplayProperty());
		} else {
			this.setsDisplay.unbind();
			this.setsInvertedDisplay.unbind();
			this.setsDisplay.set("-");
			this.setsInvertedDisplay.set("-");
		}
	}

	public ReadOnlyStringProperty setsDisplayProperty() {
		return this.setsDisplay.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty setsInvertedDisplayProperty() {
		return this.setsInvertedDisplay.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<GameState> stateProperty() {
		return this.state.getReadOnlyProperty();
	}

	@Override
	public String toString() {
		// The id comes from ModelObject.
		return "Game (" + getId() + ")";
	}

	public ReadOnlyObjectProperty<Instant> waitingSinceProperty() {
		return this.waitingSince.getReadOnlyProperty();
	}
}
