/*
 * Holds the descriptive data of one saved tournament. Id, creation date and app version are plain
 * fields; name and description are JavaFX properties. The getters and setters for name and
 * description read and write through those properties, so a change made with setName shows at once
 * in any control bound to nameProperty.
 */
package com.eltevik.autoursys.tournament;

import java.time.LocalDate;
import java.util.UUID;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Metadata of one save slot, written as tournament.json; name and description are properties so
 * the tournament frame can edit them in place.
 */
public class Tournament {

	private UUID id;
	/**
	 * Created once and never replaced, so bindings made through nameProperty or
	 * descriptionProperty stay valid for the object's whole life.
	 */
	private final StringProperty name = new SimpleStringProperty();
	private final StringProperty description = new SimpleStringProperty();
	private LocalDate created;
	private String appVersion;

	public StringProperty nameProperty() {
		return name;
	}

	public StringProperty descriptionProperty() {
		return description;
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name.get();
	}

	public void setName(String name) {
		this.name.set(name);
	}

	public String getDescription() {
		return description.get();
	}

	public void setDescription(String description) {
		this.description.set(description);
	}

	public LocalDate getCreated() {
		return created;
	}

	public void setCreated(LocalDate created) {
		this.created = created;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
}
