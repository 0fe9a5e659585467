package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.eltevik.autoursys.objects.Named;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * One player element of a competition: a single holds one person element, a double two. The id
 * is what match elements refer to as player-a and player-b. Equality is by identity, so two
 * players with the same data still count as different.
 */
public class CTTPlayer implements Named {
	@JacksonXmlProperty(isAttribute = true)
	private String id;
	@JacksonXmlProperty(isAttribute = true)
	private String type;
	@JacksonXmlProperty(isAttribute = true)
	private Integer placement;
	@JacksonXmlProperty(localName = "waiting-list-player", isAttribute = true)
	private String waitingList;

	/**
	 * The person elements sit directly in the player element; without useWrapping false Jackson
	 * would expect a wrapper element.
	 */
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "person")
	private List<CTTPerson> person;

	/**
	 * Display name for the views; not part of the XML.
	 */
	@JsonIgnore
	private final ReadOnlyStringWrapper nameWrapper = new ReadOnlyStringWrapper();

	/**
	 * The person names joined by "/", e.g. "Anna Berg/Eva Roth (TTC Musterstadt)", with the
	 * distinct clubs in brackets. Null while there are no persons.
	 */
	@JsonIgnore
	@Override
	public String getName() {
		if (person == null || person.isEmpty()) {
			return null;
		}
		String names = person.stream().map(CTTPlayer::personName).collect(Collectors.joining("/"));
		// Missing and blank club names are skipped and repeats kept once, so a double from one
		// club shows that club once.
		String clubs = person.stream()
				.map(CTTPerson::getClubName)
				.filter(Objects::nonNull)
				.filter(club -> !club.isBlank())
				.distinct()
				.collect(Collectors.joining("/"));
		// With no club at all, no empty brackets are added.
		return clubs.isEmpty() ? names : names + " (" + clubs + ")";
	}

	/**
	 * Falls back to whichever name part is present.
	 */
	private static String personName(final CTTPerson cttPerson) {
		if (cttPerson.getFirstname() == null) {
			return cttPerson.getLastname();
		}
		if (cttPerson.getLastname() == null) {
			return cttPerson.getFirstname();
		}
		return cttPerson.getFirstname() + " " + cttPerson.getLastname();
	}

	/**
	 * The value is refreshed from the persons on each call.
	 */
	@Override
	public ReadOnlyStringProperty nameProperty() {
		// A binding to the returned property does not follow later person changes; only the next
		// call refreshes it.
		nameWrapper.set(getName());
		return nameWrapper.getReadOnlyProperty();
	}

	public String getId() {
		return id;
	}

	/**
	 * "single" or "double".
	 */
	public String getType() {
		return type;
	}

	/**
	 * Final place in the competition, set by the export; null while unknown.
	 */
	public Integer getPlacement() {
		return placement;
	}

	/**
	 * True when the waiting-list attribute is "1" or "true" (any case); not part of the XML.
	 */
	@JsonIgnore
	public boolean isWaitingListPlayer() {
		// The value is trimmed first, so " 1 " counts too. Any other value, such as "0" or "yes",
		// gives false.
		return waitingList != null && (waitingList.trim().equals("1") || waitingList.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Null if the player element has no person element.
	 */
	public List<CTTPerson> getPerson() {
		return person;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setId(final String id) {
		this.id = id;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setType(final String type) {
		this.type = type;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setPlacement(final Integer placement) {
		this.placement = placement;
	}
}
