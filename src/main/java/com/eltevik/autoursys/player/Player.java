/*
 * Model of one player. Each field is a JavaFX read-only wrapper, so views can observe values while
 * only this class's setters change them. Three derived display names are recomputed from first and
 * last name whenever either changes, through listeners set in the constructor and explicit calls
 * in some setters. The first-name and club setters trim their input and reject blank text, and the
 * rating setter rejects negatives; every setter accepts null to clear. getName and getPause are
 * computed on demand and marked transient for Jackson and java.beans.
 */
package com.eltevik.autoursys.player;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;

import java.beans.Transient;
import java.io.Serializable;
import java.time.Duration;
import java.time.LocalDateTime;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

public class Player extends ModelObject implements Named, Serializable {

	private static final long serialVersionUID = 1897345153725715515L;

	private final ReadOnlyStringWrapper clickTTid = new ReadOnlyStringWrapper();

	private final ReadOnlyStringWrapper firstname = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper lastname = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper club = new ReadOnlyStringWrapper();
	private final ReadOnlyObjectWrapper<Integer>qttr = new ReadOnlyObjectWrapper<>();

	private final ReadOnlyObjectWrapper<Integer>clubNr = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyStringWrapper clubFederationName = new ReadOnlyStringWrapper();
	private final ReadOnlyObjectWrapper<Integer>ttrMatchCount = new ReadOnlyObjectWrapper<>();

	private final ReadOnlyObjectWrapper<Integer>birthyear = new ReadOnlyObjectWrapper<>();
	private final ReadOnlyStringWrapper licenceNr = new ReadOnlyStringWrapper();
	private final ReadOnlyObjectWrapper<Sex> sex = new ReadOnlyObjectWrapper<>();

	private final ReadOnlyStringWrapper region = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper subRegion = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper nationality = new ReadOnlyStringWrapper();

	/**
	 * Holds the time the player last played; getPause measures the time since then.
	 */
	private final ReadOnlyObjectWrapper<LocalDateTime> lastPlayedProperty = new ReadOnlyObjectWrapper<>();

	/**
	 * Derived values written only by updateNameProperties; callers get read-only views.
	 */
	private final ReadOnlyStringWrapper shortestNameProperty = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper shortNameProperty = new ReadOnlyStringWrapper();
	private final ReadOnlyStringWrapper nameProperty = new ReadOnlyStringWrapper();

	/**
	 * The listeners keep the derived names current even when a name changes through a setter
	 * without an explicit update call, such as setLastname.
	 */
	public Player() {
		firstname.addListener((obs, oldVal, newVal) -> updateNameProperties());
		lastname.addListener((obs, oldVal, newVal) -> updateNameProperties());
	}

	public ReadOnlyStringProperty clubProperty() {
		return club.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty firstnameProperty() {
		return firstname.getReadOnlyProperty();
	}

	public Integer getBirthyear() {
		return birthyear.get();
	}

	public String getClickTTid() {
		return clickTTid.get();
	}

	public String getClub() {
		return club.get();
	}

	public String getClubFederationName() {
		return clubFederationName.get();
	}

	public Integer getClubNr() {
		return clubNr.get();
	}

	public String getFirstname() {
		return firstname.get();
	}

	public LocalDateTime getLastPlayed() {
		return lastPlayedProperty.get();
	}

	public String getLastname() {
		return lastname.get();
	}

	public String getLicenceNr() {
		return licenceNr.get();
	}

	@Transient
	@Override
	@JsonIgnore
	public String getName() {
		// Joins whichever parts exist: first null and last "Meier" gives "Meier"; both null gives
		// null.
		if (getFirstname() == null) {
			return getLastname();
		}

		if (getLastname() == null) {
			return getFirstname();
		}

		return getFirstname() + " " + getLastname();
	}

	public String getNationality() {
		return nationality.get();
	}

	@Transient
	@JsonIgnore
	public Integer getPause() {
		// No last-played time means there is no pause to report, so null is returned rather than
		// 0.
		LocalDateTime lastPlayed = getLastPlayed();
		if (lastPlayed == null) {
			return null;
		}

		Duration dur = Duration.between(lastPlayed, LocalDateTime.now());
		// toMinutes truncates, so 95 seconds gives 1; a last-played time in the future gives a
		// negative value.
		return Long.valueOf(dur.toMinutes()).intValue();
	}

	public Integer getQttr() {
		return qttr.get();
	}

	public String getRegion() {
		return region.get();
	}

	public Sex getSex() {
		return sex.get();
	}

	public String getSubRegion() {
		return subRegion.get();
	}

	public Integer getTtrMatchCount() {
		return ttrMatchCount.get();
	}

	public ReadOnlyStringProperty lastnameProperty() {
		return lastname.getReadOnlyProperty();
	}

	@Override
	public ReadOnlyStringProperty nameProperty() {
		return nameProperty.getReadOnlyProperty();
	}

	public ReadOnlyObjectProperty<Integer> qttrProperty() {
		return qttr.getReadOnlyProperty();
	}

	public void setBirthyear(Integer birthyear) {
		this.birthyear.set(birthyear);
	}

	public void setClickTTid(String clickTTid) {
		this.clickTTid.set(clickTTid);
	}

	/**
	 * Surrounding spaces are removed; text that becomes empty, such as "  ", throws, while null
	 * clears the club.
	 */
	public void setClub(String club) {
		if (club != null) {
			club = club.trim();

			if (club.isEmpty()) {
				throw new IllegalArgumentException();
			}
		}

		this.club.set(club);
		updateNameProperties();
	}

	public void setClubFederationName(String clubFederationName) {
		this.clubFederationName.set(clubFederationName);
	}

	public void setClubNr(Integer clubNr) {
		this.clubNr.set(clubNr);
	}

	/**
	 * Same rule as setClub: " Anna " is stored as "Anna", a blank name throws, null clears.
	 */
	public void setFirstname(String name) {
		if (name != null) {
			name = name.trim();

			if (name.isEmpty()) {
				throw new IllegalArgumentException();
			}
		}

		firstname.set(name);
		updateNameProperties();
	}

	public void setLastPlayed(LocalDateTime lastPlayed) {
		lastPlayedProperty.set(lastPlayed);
	}

	/**
	 * Stored as given, without trimming or a blank check; the lastname listener refreshes the
	 * derived names.
	 */
	public void setLastname(String name) {
		lastname.set(name);
	}

	public void setLicenceNr(String licenceNr) {
		this.licenceNr.set(licenceNr);
	}

	public void setNationality(String nationality) {
		this.nationality.set(nationality);
	}

	/**
	 * Zero and null are accepted; any negative rating throws IllegalArgumentException.
	 */
	public void setQttr(Integer qttr) {
		if (qttr != null) {
			if (qttr < 0) {
				throw new IllegalArgumentException();
			}
		}

		this.qttr.set(qttr);
	}

	public void setRegion(String region) {
		this.region.set(region);
	}

	public void setSex(Sex sex) {
		this.sex.set(sex);
	}

	public void setSubRegion(String subRegion) {
		this.subRegion.set(subRegion);
	}

	public void setTtrMatchCount(Integer ttrMatchCount) {
		this.ttrMatchCount.set(ttrMatchCount);
	}

	public ReadOnlyStringProperty shortNameProperty() {
		return shortNameProperty.getReadOnlyProperty();
	}

	public ReadOnlyStringProperty shortestNameProperty() {
		return shortestNameProperty.getReadOnlyProperty();
	}

	@Override
	public String toString() {
		// Shows only the id, not the name, e.g. in logs.
		return "Player(" + getId() + ")";
	}

	/**
	 * Example: "Anna" and "Schmidt" give shortest "Schmidt", short "A. Schmidt" and full "Anna
	 * Schmidt"; with only "Anna" set, all three are "Anna".
	 */
	private void updateNameProperties() {
		shortestNameProperty.set(getLastname() != null ? getLastname() : getFirstname());
		if (getFirstname() == null || getLastname() == null) {
			shortNameProperty.set(getLastname() != null ? getLastname() : getFirstname());
		} else {
			shortNameProperty.set(getFirstname().charAt(0) + ". " + getLastname());
		}
		nameProperty.set(getName());
	}
}
