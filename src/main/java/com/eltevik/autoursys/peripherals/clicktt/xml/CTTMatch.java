package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.SetResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;

/**
 * One match element of a competition; all values are attributes. Side "a" is the host and side
 * "b" the guest. The seven set-a-n/set-b-n pairs hold the points of set n, 0 for sets not played;
 * games are the summed points, sets the won sets and matches 1 for the winner, 0 otherwise.
 */
public class CTTMatch {

	/**
	 * click-TT allows at most seven sets per match.
	 */
	private static final int MAX_SETS = 7;

	@JacksonXmlProperty(isAttribute = true)
	private int nr;
	@JacksonXmlProperty(isAttribute = true)
	private String group;
	@JacksonXmlProperty(isAttribute = true)
	private String scheduled;
	/**
	 * These hold the id of a CTTPlayer element, not a name.
	 */
	@JacksonXmlProperty(localName = "player-a", isAttribute = true)
	private String playerA;
	@JacksonXmlProperty(localName = "player-b", isAttribute = true)
	private String playerB;
	/**
	 * The set, game, set-count and match-count fields have no public setter; in code only
	 * setResult writes them.
	 */
	@JacksonXmlProperty(localName = "set-a-1", isAttribute = true)
	private int setA1;
	@JacksonXmlProperty(localName = "set-b-1", isAttribute = true)
	private int setB1;
	@JacksonXmlProperty(localName = "set-a-2", isAttribute = true)
	private int setA2;
	@JacksonXmlProperty(localName = "set-b-2", isAttribute = true)
	private int setB2;
	@JacksonXmlProperty(localName = "set-a-3", isAttribute = true)
	private int setA3;
	@JacksonXmlProperty(localName = "set-b-3", isAttribute = true)
	private int setB3;
	@JacksonXmlProperty(localName = "set-a-4", isAttribute = true)
	private int setA4;
	@JacksonXmlProperty(localName = "set-b-4", isAttribute = true)
	private int setB4;
	@JacksonXmlProperty(localName = "set-a-5", isAttribute = true)
	private int setA5;
	@JacksonXmlProperty(localName = "set-b-5", isAttribute = true)
	private int setB5;
	@JacksonXmlProperty(localName = "set-a-6", isAttribute = true)
	private int setA6;
	@JacksonXmlProperty(localName = "set-b-6", isAttribute = true)
	private int setB6;
	@JacksonXmlProperty(localName = "set-a-7", isAttribute = true)
	private int setA7;
	@JacksonXmlProperty(localName = "set-b-7", isAttribute = true)
	private int setB7;
	@JacksonXmlProperty(localName = "games-a", isAttribute = true)
	private int gamesA;
	@JacksonXmlProperty(localName = "games-b", isAttribute = true)
	private int gamesB;
	@JacksonXmlProperty(localName = "sets-a", isAttribute = true)
	private int setsA;
	@JacksonXmlProperty(localName = "sets-b", isAttribute = true)
	private int setsB;
	@JacksonXmlProperty(localName = "matches-a", isAttribute = true)
	private int matchesA;
	@JacksonXmlProperty(localName = "matches-b", isAttribute = true)
	private int matchesB;

	/**
	 * Fills the set, point, set-count and match-count attributes from a local result. Sets after
	 * the seventh are left out; unplayed sets are written as 0:0. Not part of the XML mapping.
	 */
	@JsonIgnore
	public void setResult(final GameResult result) {
		final List<SetResult> sets = result.getSets();
		// The arrays start at zero, so every set after the last played one is written as 0:0.
		final int[] a = new int[MAX_SETS];
		final int[] b = new int[MAX_SETS];
		// Example: three played sets fill indexes 0 to 2, and sets 4 to 7 stay 0:0. An eighth set
		// is dropped here.
		for (int i = 0; i < sets.size() && i < MAX_SETS; i++) {
			a[i] = sets.get(i).getHostPoints();
			b[i] = sets.get(i).getGuestPoints();
		}
		setA1 = a[0];
		setB1 = b[0];
		setA2 = a[1];
		setB2 = b[1];
		setA3 = a[2];
		setB3 = b[2];
		setA4 = a[3];
		setB4 = b[3];
		setA5 = a[4];
		setB5 = b[4];
		setA6 = a[5];
		setB6 = b[5];
		setA7 = a[6];
		setB7 = b[6];
		// Taken from the result as they stand, not summed from the seven written sets.
		gamesA = result.getHostPoints();
		gamesB = result.getGuestPoints();
		setsA = result.getHostSets();
		setsB = result.getGuestSets();
		// Each side gets 1 only when the result marks it as winner; both stay 0 when neither is.
		matchesA = result.isHostWinner() ? 1 : 0;
		matchesB = result.isGuestWinner() ? 1 : 0;
	}

	/**
	 * Only some attributes have setters; the others are filled through their annotated fields.
	 */
	@JacksonXmlProperty(isAttribute = true)
	public void setNr(final int nr) {
		this.nr = nr;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setGroup(final String group) {
		this.group = group;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setScheduled(final String scheduled) {
		this.scheduled = scheduled;
	}

	@JacksonXmlProperty(localName = "player-a", isAttribute = true)
	public void setPlayerA(final String playerA) {
		this.playerA = playerA;
	}

	@JacksonXmlProperty(localName = "player-b", isAttribute = true)
	public void setPlayerB(final String playerB) {
		this.playerB = playerB;
	}
}
