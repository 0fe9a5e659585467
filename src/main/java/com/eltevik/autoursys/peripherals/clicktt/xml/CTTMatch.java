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
	@JacksonXmlProperty(localName = "player-a", isAttribute = true)
	private String playerA;
	@JacksonXmlProperty(localName = "player-b", isAttribute = true)
	private String playerB;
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
		final int[] a = new int[MAX_SETS];
		final int[] b = new int[MAX_SETS];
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
		gamesA = result.getHostPoints();
		gamesB = result.getGuestPoints();
		setsA = result.getHostSets();
		setsB = result.getGuestSets();
		matchesA = result.isHostWinner() ? 1 : 0;
		matchesB = result.isGuestWinner() ? 1 : 0;
	}

	/**
	 * Number of the game in the local tournament.
	 */
	public int getNr() {
		return nr;
	}

	/**
	 * Info text of the game, e.g. the group or round.
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Start time as "yyyy-MM-dd HH:mm".
	 */
	public String getScheduled() {
		return scheduled;
	}

	/**
	 * Id of the host's player element.
	 */
	public String getPlayerA() {
		return playerA;
	}

	/**
	 * Id of the guest's player element.
	 */
	public String getPlayerB() {
		return playerB;
	}

	public int getSetA1() {
		return setA1;
	}

	public int getSetB1() {
		return setB1;
	}

	public int getSetA2() {
		return setA2;
	}

	public int getSetB2() {
		return setB2;
	}

	public int getSetA3() {
		return setA3;
	}

	public int getSetB3() {
		return setB3;
	}

	public int getSetA4() {
		return setA4;
	}

	public int getSetB4() {
		return setB4;
	}

	public int getSetA5() {
		return setA5;
	}

	public int getSetB5() {
		return setB5;
	}

	public int getSetA6() {
		return setA6;
	}

	public int getSetB6() {
		return setB6;
	}

	public int getSetA7() {
		return setA7;
	}

	public int getSetB7() {
		return setB7;
	}

	public int getGamesA() {
		return gamesA;
	}

	public int getGamesB() {
		return gamesB;
	}

	public int getSetsA() {
		return setsA;
	}

	public int getSetsB() {
		return setsB;
	}

	public int getMatchesA() {
		return matchesA;
	}

	public int getMatchesB() {
		return matchesB;
	}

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

	@JacksonXmlProperty(localName = "set-a-1", isAttribute = true)
	public void setSetA1(final int setA1) {
		this.setA1 = setA1;
	}

	@JacksonXmlProperty(localName = "set-b-1", isAttribute = true)
	public void setSetB1(final int setB1) {
		this.setB1 = setB1;
	}

	@JacksonXmlProperty(localName = "set-a-2", isAttribute = true)
	public void setSetA2(final int setA2) {
		this.setA2 = setA2;
	}

	@JacksonXmlProperty(localName = "set-b-2", isAttribute = true)
	public void setSetB2(final int setB2) {
		this.setB2 = setB2;
	}

	@JacksonXmlProperty(localName = "set-a-3", isAttribute = true)
	public void setSetA3(final int setA3) {
		this.setA3 = setA3;
	}

	@JacksonXmlProperty(localName = "set-b-3", isAttribute = true)
	public void setSetB3(final int setB3) {
		this.setB3 = setB3;
	}

	@JacksonXmlProperty(localName = "set-a-4", isAttribute = true)
	public void setSetA4(final int setA4) {
		this.setA4 = setA4;
	}

	@JacksonXmlProperty(localName = "set-b-4", isAttribute = true)
	public void setSetB4(final int setB4) {
		this.setB4 = setB4;
	}

	@JacksonXmlProperty(localName = "set-a-5", isAttribute = true)
	public void setSetA5(final int setA5) {
		this.setA5 = setA5;
	}

	@JacksonXmlProperty(localName = "set-b-5", isAttribute = true)
	public void setSetB5(final int setB5) {
		this.setB5 = setB5;
	}

	@JacksonXmlProperty(localName = "set-a-6", isAttribute = true)
	public void setSetA6(final int setA6) {
		this.setA6 = setA6;
	}

	@JacksonXmlProperty(localName = "set-b-6", isAttribute = true)
	public void setSetB6(final int setB6) {
		this.setB6 = setB6;
	}

	@JacksonXmlProperty(localName = "set-a-7", isAttribute = true)
	public void setSetA7(final int setA7) {
		this.setA7 = setA7;
	}

	@JacksonXmlProperty(localName = "set-b-7", isAttribute = true)
	public void setSetB7(final int setB7) {
		this.setB7 = setB7;
	}

	@JacksonXmlProperty(localName = "games-a", isAttribute = true)
	public void setGamesA(final int gamesA) {
		this.gamesA = gamesA;
	}

	@JacksonXmlProperty(localName = "games-b", isAttribute = true)
	public void setGamesB(final int gamesB) {
		this.gamesB = gamesB;
	}

	@JacksonXmlProperty(localName = "sets-a", isAttribute = true)
	public void setSetsA(final int setsA) {
		this.setsA = setsA;
	}

	@JacksonXmlProperty(localName = "sets-b", isAttribute = true)
	public void setSetsB(final int setsB) {
		this.setsB = setsB;
	}

	@JacksonXmlProperty(localName = "matches-a", isAttribute = true)
	public void setMatchesA(final int matchesA) {
		this.matchesA = matchesA;
	}

	@JacksonXmlProperty(localName = "matches-b", isAttribute = true)
	public void setMatchesB(final int matchesB) {
		this.matchesB = matchesB;
	}
}
