/*
 * Maps one competition element of a click-TT XML file through Jackson's XML annotations: its
 * scalar details come from attributes, its players and matches from child lists wrapped in players
 * and matches elements. Beyond plain accessors it derives two values, an MD5 fingerprint over
 * seven of the attributes and a readable name. Getters and setters only pass values through;
 * nothing is validated or converted.
 */
package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import jakarta.xml.bind.DatatypeConverter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CTTCompetition {

	private static final Logger log = LoggerFactory.getLogger(CTTCompetition.class);

	@JacksonXmlProperty(localName="age-group", isAttribute=true)
	private String ageGroup;
	@JacksonXmlProperty(isAttribute=true)
	private String type;
	@JacksonXmlProperty(localName="start-date", isAttribute=true)
	private String startDate;
	@JacksonXmlProperty(localName="ttr-from", isAttribute=true)
	private Integer ttrFrom;
	@JacksonXmlProperty(localName="ttr-to", isAttribute=true)
	private Integer ttrTo;
	@JacksonXmlProperty(localName="ttr-remarks", isAttribute=true)
	private String ttrRemarks;
	/**
	 * A primitive, so an absent entry-fee attribute leaves 0.0, while the Integer fields stay
	 * null.
	 */
	@JacksonXmlProperty(localName="entry-fee", isAttribute=true)
	private double entryFee;
	@JacksonXmlProperty(localName="age-from", isAttribute=true)
	private Integer ageFrom;
	@JacksonXmlProperty(localName="age-to", isAttribute=true)
	private Integer ageTo;
	@JacksonXmlProperty(isAttribute=true)
	private String sex;
	@JacksonXmlProperty(localName="preliminary-round-playmode", isAttribute=true)
	private String preliminaryRoundPlaymode;
	@JacksonXmlProperty(localName="final-round-playmode", isAttribute=true)
	private String finalRoundPlaymode;
	@JacksonXmlProperty(localName="max-persons", isAttribute=true)
	private Integer maxPersons;
	@JacksonXmlProperty(localName="manual-final-rankings", isAttribute=true)
	private Integer manualFinalRankings;

	/**
	 * The list stays null when the players element is absent; the same holds for matches.
	 */
	@JacksonXmlElementWrapper(localName="players")
	private List<CTTPlayer> player;
	@JacksonXmlElementWrapper(localName="matches")
	private List<CTTMatch> match;

	/**
	 * Excluded from Jackson binding, so the derived value is not treated as an XML property.
	 */
	@JsonIgnore
	public String getHash() {
		// Alle Werte, die zur Erstellung des Hash herangezogen werden
		try {
			// Hashes ageFrom, ageTo, sex, startDate, ttrFrom, ttrTo and type in that fixed order,
			// skipping nulls and adding no separators, so reordering these steps changes every
			// hash. Example: with only ttrFrom 1000 and ttrTo 1400 set, the digest covers the
			// bytes of 10001400. Age group, fee, playmodes, limits and the lists take no part.
			MessageDigest md = MessageDigest.getInstance("MD5");
			if(ageFrom != null)
				md.update(String.valueOf(ageFrom).getBytes());
			if(ageTo != null)
				md.update(String.valueOf(ageTo).getBytes());
			if(sex != null)
				md.update(sex.getBytes());
			if(startDate != null)
				md.update(startDate.getBytes());
			if(ttrFrom != null)
				md.update(String.valueOf(ttrFrom).getBytes());
			if(ttrTo != null)
				md.update(String.valueOf(ttrTo).getBytes());
			if(type != null)
				md.update(type.getBytes());
			byte[] digest = md.digest();
			// printHexBinary renders the 16 digest bytes as 32 uppercase hex characters.
			return DatatypeConverter.printHexBinary(digest);
		} catch (NoSuchAlgorithmException e) {
			log.error("Error with hash", e);
		}
		// Reached only when MD5 is unavailable, and every Java runtime is required to provide it.
		return null;
	}

	@JsonIgnore
	public String getName() {
		// Concatenation prints null fields as the text null; for example, ageGroup A, type B,
		// ttrFrom 1000, ttrTo 1400 and no start date give A B 1000 - 1400 (null).
		return ageGroup + " " + type + " " + ttrFrom + " - " + ttrTo + " (" + startDate + ")";
	}

	public String getAgeGroup() {
		return ageGroup;
	}

	public String getType() {
		return type;
	}

	public String getStartDate() {
		return startDate;
	}

	public Integer getTtrFrom() {
		return ttrFrom;
	}

	public Integer getTtrTo() {
		return ttrTo;
	}

	public String getTtrRemarks() {
		return ttrRemarks;
	}

	public double getEntryFee() {
		return entryFee;
	}

	public Integer getAgeFrom() {
		return ageFrom;
	}

	public Integer getAgeTo() {
		return ageTo;
	}

	public String getSex() {
		return sex;
	}

	public String getPreliminaryRoundPlaymode() {
		return preliminaryRoundPlaymode;
	}

	public String getFinalRoundPlaymode() {
		return finalRoundPlaymode;
	}

	public Integer getMaxPersons() {
		return maxPersons;
	}

	public Integer getManualFinalRankings() {
		return manualFinalRankings;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<CTTPlayer> getPlayer() {
		return player;
	}

	public List<CTTMatch> getMatch() {
		return match;
	}

	/**
	 * Setters repeat the field annotations, so Jackson maps the same XML names when it fills the
	 * object through them.
	 */
	@JacksonXmlProperty(localName="age-group", isAttribute=true)
	public void setAgeGroup(final String ageGroup) {
		this.ageGroup = ageGroup;
	}

	@JacksonXmlProperty(isAttribute=true)
	public void setType(final String type) {
		this.type = type;
	}

	@JacksonXmlProperty(localName="start-date", isAttribute=true)
	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	@JacksonXmlProperty(localName="ttr-from", isAttribute=true)
	public void setTtrFrom(final Integer ttrFrom) {
		this.ttrFrom = ttrFrom;
	}

	@JacksonXmlProperty(localName="ttr-to", isAttribute=true)
	public void setTtrTo(final Integer ttrTo) {
		this.ttrTo = ttrTo;
	}

	@JacksonXmlProperty(localName="ttr-remarks", isAttribute=true)
	public void setTtrRemarks(final String ttrRemarks) {
		this.ttrRemarks = ttrRemarks;
	}

	@JacksonXmlProperty(localName="entry-fee", isAttribute=true)
	public void setEntryFee(final double entryFee) {
		this.entryFee = entryFee;
	}

	@JacksonXmlProperty(localName="age-from", isAttribute=true)
	public void setAgeFrom(final Integer ageFrom) {
		this.ageFrom = ageFrom;
	}

	@JacksonXmlProperty(localName="age-to", isAttribute=true)
	public void setAgeTo(final Integer ageTo) {
		this.ageTo = ageTo;
	}

	@JacksonXmlProperty(isAttribute=true)
	public void setSex(final String sex) {
		this.sex = sex;
	}

	@JacksonXmlProperty(localName="preliminary-round-playmode", isAttribute=true)
	public void setPreliminaryRoundPlaymode(final String preliminaryRoundPlaymode) {
		this.preliminaryRoundPlaymode = preliminaryRoundPlaymode;
	}

	@JacksonXmlProperty(localName="final-round-playmode", isAttribute=true)
	public void setFinalRoundPlaymode(final String finalRoundPlaymode) {
		this.finalRoundPlaymode = finalRoundPlaymode;
	}

	@JacksonXmlProperty(localName="max-persons", isAttribute=true)
	public void setMaxPersons(final Integer maxPersons) {
		this.maxPersons = maxPersons;
	}

	@JacksonXmlProperty(localName="manual-final-rankings", isAttribute=true)
	public void setManualFinalRankings(final Integer manualFinalRankings) {
		this.manualFinalRankings = manualFinalRankings;
	}

	@JacksonXmlElementWrapper(localName="players")
	public void setPlayer(final List<CTTPlayer> player) {
		this.player = player;
	}
	
	@JacksonXmlElementWrapper(localName="matches")
	public void setMatch(final List<CTTMatch> match) {
		this.match = match;
	}
}
