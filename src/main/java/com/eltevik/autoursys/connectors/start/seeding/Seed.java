/*
 * Holds a seeding rule as two JavaFX properties, a type that starts as NONE and a number that
 * starts at 0. The property accessors let SeedInputField bind its controls, so edits in the form
 * go straight into the Seed that KoConnectorService reads.
 */
package com.eltevik.autoursys.connectors.start.seeding;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

public class Seed {
    private final ObjectProperty<SeedType> type = new SimpleObjectProperty<>(SeedType.NONE);
    private final IntegerProperty number = new SimpleIntegerProperty(0);

    public int getNumber() {
        return number.get();
    }

    public void setNumber(int number) {
        this.number.set(number);
    }

    public SeedType getType() {
        return type.get();
    }

    public void setType(SeedType type) {
        this.type.set(type);
    }

    public IntegerProperty numberProperty() {
        return number;
    }

    public ObjectProperty<SeedType> typeProperty() {
        return type;
    }
}
