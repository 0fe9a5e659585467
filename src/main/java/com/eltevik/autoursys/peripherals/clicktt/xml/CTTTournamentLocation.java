/*
 * Holds a tournament venue's name, street, postal code and city, which Jackson reads from
 * attributes of an XML element. The setters repeat the field annotations, so the same attribute
 * names are used when fields and setters are bound.
 */
package com.eltevik.autoursys.peripherals.clicktt.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class CTTTournamentLocation {
	@JacksonXmlProperty(isAttribute = true)
	private String name;
	@JacksonXmlProperty(isAttribute = true)
	private String street;
	/**
	 * The attribute is written with a hyphen in the XML, so localName maps "zip-code" onto the
	 * camel-case field.
	 */
	@JacksonXmlProperty(isAttribute = true, localName = "zip-code")
	private String zipCode;
	@JacksonXmlProperty(isAttribute = true)
	private String city;
	public String getName() {
		return name;
	}
	public String getStreet() {
		return street;
	}
	public String getZipCode() {
		return zipCode;
	}
	public String getCity() {
		return city;
	}
	@JacksonXmlProperty(isAttribute = true)
	public void setName(String name) {
		this.name = name;
	}
	@JacksonXmlProperty(isAttribute = true)
	public void setStreet(String street) {
		this.street = street;
	}
	@JacksonXmlProperty(isAttribute = true, localName = "zip-code")
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	@JacksonXmlProperty(isAttribute = true)
	public void setCity(String city) {
		this.city = city;
	}
}
