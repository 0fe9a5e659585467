/*
 * Holds the attributes of one person element that Jackson reads from a click-TT XML file. Each
 * field is bound to its XML name by its annotation, and the getters hand the raw values on to the
 * code that builds local players. Numeric attributes are Integer, so a missing value stays null
 * instead of 0. Club name, federation nickname, internal number and ttr have no setter and are
 * filled through their annotated fields alone.
 */
package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * One person element inside a player element; all values are attributes. Empty numeric attributes
 * are read as null.
 */
public class CTTPerson {
	@JacksonXmlProperty(isAttribute = true)
	private String firstname;
	@JacksonXmlProperty(isAttribute = true)
	private String lastname;
	@JacksonXmlProperty(localName = "club-name", isAttribute = true)
	private String clubName;
	/**
	 * Integer rather than int, so an absent or empty club number reads as null.
	 */
	@JacksonXmlProperty(localName = "club-nr", isAttribute = true)
	private Integer clubNr;
	@JacksonXmlProperty(localName = "club-federation-nickname", isAttribute = true)
	private String clubFederationNickname;
	/**
	 * Read as text, so the value is kept exactly as the file writes it.
	 */
	@JacksonXmlProperty(localName = "internal-nr", isAttribute = true)
	private String internalNr;
	@JacksonXmlProperty(localName = "licence-nr", isAttribute = true)
	private String licenceNr;
	@JacksonXmlProperty(isAttribute = true)
	private Integer sex;
	@JacksonXmlProperty(isAttribute = true)
	private Integer birthyear;
	/**
	 * Null when the file gives no rating. Callers must check before unboxing, or they get a
	 * NullPointerException.
	 */
	@JacksonXmlProperty(isAttribute = true)
	private Integer ttr;
	@JacksonXmlProperty(localName = "ttr-match-count", isAttribute = true)
	private Integer ttrMatchCount;
	@JacksonXmlProperty(isAttribute = true)
	private String region;
	@JacksonXmlProperty(localName = "sub-region", isAttribute = true)
	private String subRegion;
	@JacksonXmlProperty(isAttribute = true)
	private String nationality;

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public String getClubName() {
		return clubName;
	}

	/**
	 * May return null. Unboxing it into an int throws a NullPointerException.
	 */
	public Integer getClubNr() {
		return clubNr;
	}

	public String getClubFederationNickname() {
		return clubFederationNickname;
	}

	/**
	 * The click-TT number of the person, stored as click-TT id on the local player.
	 */
	public String getInternalNr() {
		return internalNr;
	}

	public String getLicenceNr() {
		return licenceNr;
	}

	/**
	 * Number used as ordinal of the local Sex enum.
	 */
	public Integer getSex() {
		// Null when the attribute is missing or empty, so it must be checked before it is used as
		// an ordinal.
		return sex;
	}

	public Integer getBirthyear() {
		// Null when the person element has no birth year.
		return birthyear;
	}

	public Integer getTtr() {
		return ttr;
	}

	public Integer getTtrMatchCount() {
		return ttrMatchCount;
	}

	public String getRegion() {
		return region;
	}

	public String getSubRegion() {
		return subRegion;
	}

	public String getNationality() {
		return nationality;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setFirstname(final String firstname) {
		this.firstname = firstname;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setLastname(final String lastname) {
		this.lastname = lastname;
	}

	@JacksonXmlProperty(localName = "club-nr", isAttribute = true)
	public void setClubNr(final Integer clubNr) {
		this.clubNr = clubNr;
	}

	@JacksonXmlProperty(localName = "licence-nr", isAttribute = true)
	public void setLicenceNr(final String licenceNr) {
		this.licenceNr = licenceNr;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setSex(final Integer sex) {
		this.sex = sex;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setBirthyear(final Integer birthyear) {
		this.birthyear = birthyear;
	}

	@JacksonXmlProperty(localName = "ttr-match-count", isAttribute = true)
	public void setTtrMatchCount(final Integer ttrMatchCount) {
		this.ttrMatchCount = ttrMatchCount;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setRegion(final String region) {
		this.region = region;
	}

	@JacksonXmlProperty(localName = "sub-region", isAttribute = true)
	public void setSubRegion(final String subRegion) {
		this.subRegion = subRegion;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setNationality(final String nationality) {
		this.nationality = nationality;
	}
}
