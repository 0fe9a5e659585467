package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.util.List;

/**
 * Root element "tournament" of a click-TT file, mapped by Jackson. The competition elements sit
 * directly under the root without a wrapper element; the location comes first so a written file
 * keeps the element order of the DTD.
 */
@JacksonXmlRootElement(localName = "tournament")
@JsonPropertyOrder({"tournament-location", "competition"})
public class CTTTournament {
	// No setter; Jackson fills it through the annotated field.
	@JacksonXmlProperty(localName = "tournament-id", isAttribute = true)
	private String tournamentID;
	@JacksonXmlProperty(isAttribute = true)
	private String name;
	@JacksonXmlProperty(localName = "start-date", isAttribute = true)
	private String startDate;
	@JacksonXmlProperty(localName = "end-date", isAttribute = true)
	private String endDate;

	// Named first in the property order, so it is written before the competitions.
	@JacksonXmlProperty(localName = "tournament-location")
	private CTTTournamentLocation tournamentLocation;

	// Each competition element repeats directly under the root.
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "competition")
	private List<CTTCompetition> competition;

	public String getTournamentID() {
		return tournamentID;
	}

	public String getName() {
		return name;
	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * Null if the file has no competition element. Jackson fills a modifiable list, so the export
	 * can drop competitions from it before writing.
	 */
	public List<CTTCompetition> getCompetition() {
		return competition;
	}

	@JacksonXmlProperty(isAttribute = true)
	public void setName(final String name) {
		this.name = name;
	}

	@JacksonXmlProperty(localName = "start-date", isAttribute = true)
	public void setStartDate(final String startDate) {
		this.startDate = startDate;
	}

	// The setter repeats the field's annotations so Jackson maps both to the same unwrapped list.
	@JacksonXmlElementWrapper(useWrapping = false)
	@JacksonXmlProperty(localName = "competition")
	public void setCompetition(final List<CTTCompetition> competition) {
		this.competition = competition;
	}
}
