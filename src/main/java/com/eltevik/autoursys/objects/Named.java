/*
 * Items with a readable name property, ordered by name with null names after all named ones.
 */
package com.eltevik.autoursys.objects;

import javafx.beans.property.ReadOnlyStringProperty;

public interface Named extends Comparable<Named> {

    public String getName();

    public ReadOnlyStringProperty nameProperty();

    @Override
    default int compareTo(Named o) {
        if (getName() == null && o.getName() == null) {
            return 0;
        }
        if (getName() == null) {
            return 1;
        }
        if (o.getName() == null) {
            return -1;
        }
        return getName().compareTo(o.getName());
    }
}
