package com.eltevik.autoursys.player;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.misc.ServiceInitalizable;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.properties.PropKeys;
import com.eltevik.autoursys.peripherals.properties.PropertyService;
import com.eltevik.autoursys.table.Table;

import java.util.List;
import java.util.Objects;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ObservableList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PlayerService implements ServiceInitalizable {

	private static final Logger log = LoggerFactory.getLogger(PlayerService.class);

	private final Cache cache;
	private final PropertyService propertyService;

	private ObservableList<Player> allPlayers;

	/**
	 * Minimum pause a player needs before being free again; changes are written back to the
	 * properties once initialize has run.
	 */
	private final ObjectProperty<Integer> minPause = new SimpleObjectProperty<>();

	/**
	 * Replace all occurrences of club with replacement.
	 *
	 * @param club
	 *            The club which occurrences will be replaced
	 * @param replacement
	 *            The replacement
	 */
	@HostCall
	public void clubReplace(final String club, final String replacement) {
		// Only exact, case-sensitive matches are replaced; players without a club are never
		// matched.
		final List<Player> toReplace = clubSearch(club);
		toReplace.forEach(player -> player.setClub(replacement));
		// All changes are saved in one call after every matching player is updated.
		cache.saveAll();
		log.info("Replaced {} players club {} with {}", toReplace.size(), club, replacement);
	}

	/**
	 * Returns all club occurrences
	 *
	 * @param club
	 *            The club which player affiliation is returned
	 * @return List of player that are affiliated to club
	 */
	public List<Player> clubSearch(final String club) {
		return allPlayers.stream()
				.filter(player -> player.getClub() != null)
				.filter(player -> player.getClub().equals(club))
				.toList();
	}

	/**
	 * Creates a new player and returns it.
	 *
	 * @param firstname
	 *            First Name or null
	 * @param lastname
	 *            Last Name or null
	 * @return The new player
	 */
	@HostCall
	public Player createPlayer(final String firstname, final String lastname) {
		// Either name may be null, but not both.
		if ((firstname == null) && (lastname == null)) {
			throw new IllegalArgumentException("firstname or lastname has to be set");
		}
		final Player newPlayer = cache.create(Player.class);
		newPlayer.setFirstname(firstname);
		newPlayer.setLastname(lastname);
		cache.saveAll();
		log.info("Player {} created", newPlayer.getId());
		return newPlayer;
	}

	/**
	 * Delete a player. Does nothing if player is null.
	 *
	 * @param player
	 *            The player to delete
	 */
	@HostCall
	public void delete(final Player player) throws NotRemovableException {
		if (player == null) {
			return;
		}

		// A player still listed in any competition cannot be deleted.
		if (!getCompetitions(player).isEmpty()) {
			throw new NotRemovableException("Spieler ist noch in einer Klasse.");
		}

		cache.remove(player);
		log.info("Player {} removed", player.getId());
	}

	/**
	 * Returns a list of all competitions the player is in.
	 *
	 * @param player
	 *            The player
	 * @return A list of all competitions the player is in
	 */
	public List<Competition> getCompetitions(final Player player) {
		// Checks each competition's entry list directly, so every competition the player is listed
		// in is returned, finished or not.
		return cache.getCompetitions().stream()
				.filter(comp -> comp.getEntryList().contains(player))
				.toList();
	}

	public Integer getMinPause() {
		return minPause.get();
	}

	@Override
	public void initialize() {
		// Must run before clubSearch or getAllPlayers, which read this list.
		allPlayers = cache.getPlayers();
		minPause.set(propertyService.getIntProperty(PropKeys.PLAYER_PAUSE_MIN));
		// The listener is added after the initial set, so loading the stored value does not write
		// it back.
		minPause.addListener((observable, oldValue, newValue) -> propertyService.setProperty(PropKeys.PLAYER_PAUSE_MIN,
				newValue.intValue()));
	}

	/**
	 * Returns true if the player is on a table or if his pause is shorter than the
	 * minimum pause.
	 *
	 * @param player
	 *            Player to check
	 * @return True if player is on a table or if he is in pause
	 */
	public boolean isBlocked(final Player player) {
		// A player counts as busy if any table's current game contains him; tables with no game
		// are skipped.
		final boolean playerReady = cache.getTables().stream()
				.map(Table::getGame)
				.filter(Objects::nonNull)
				.noneMatch(game -> game.contains(player));
		// A null pause never blocks; a pause below the minimum does, e.g. pause 3 with minimum 5
		// blocks.
		return !playerReady
				|| ((player.getPause() != null) && (player.getPause().intValue() < getMinPause().intValue()));
	}

	// Properties

	public ObjectProperty<Integer> minPauseProperty() {
		return minPause;
	}

	/**
	 * Set first name, last name, club and QTTR rating of the player. At least one
	 * of first and last name has to be set.
	 *
	 * @param player
	 *            The player to set the data to
	 * @param firstname
	 *            First name
	 * @param lastname
	 *            Last name
	 * @param club
	 *            Club
	 * @param qttr
	 *            QTTR rating
	 */
	@HostCall
	public void setData(final Player player, final String firstname, final String lastname, final String club,
			final Integer qttr) {

		// Checked before any field is changed, so a rejected call leaves the player untouched.
		if ((firstname == null) && (lastname == null)) {
			throw new IllegalArgumentException("firstname or lastname has to be set");
		}

		player.setFirstname(firstname);
		player.setLastname(lastname);
		player.setClub(club);
		player.setQttr(qttr);

		cache.saveAll();
		log.info("Set data to player {}", player.getId());
	}

	public PlayerService(final Cache cache, final PropertyService propertyService) {
		this.cache = cache;
		this.propertyService = propertyService;
	}

	public ObservableList<Player> getAllPlayers() {
		return allPlayers;
	}
}
