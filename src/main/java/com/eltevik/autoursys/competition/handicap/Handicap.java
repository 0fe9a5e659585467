/*
 * Holds one handicap table: QTTR interval bounds, an int matrix of handicap values indexed by
 * bound position, and a flag choosing a square matrix for two ratings or a single row for their
 * difference. Only the matrix and flag are observable properties.
 */
package com.eltevik.autoursys.competition.handicap;

import com.eltevik.autoursys.objects.ModelObject;

import java.util.List;

import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;

public class Handicap extends ModelObject {

    /**
     * Not observable; set it before the mapping so that listeners of the mapping read matching
     * bounds.
     */
    private List<Integer> intervalls;

    private final ReadOnlyObjectWrapper<int[][]> mapping = new ReadOnlyObjectWrapper<>();

    private final ReadOnlyBooleanWrapper useQttrDifference = new ReadOnlyBooleanWrapper(false);

    public int[][] getMapping() {
        return mapping.get();
    }

    public void setMapping(int[][] mapping) {
        this.mapping.set(mapping);
    }

    public boolean isUseQttrDifference() {
        return useQttrDifference.get();
    }

    public void setUseQttrDifference(boolean useQttrDifference) {
        this.useQttrDifference.set(useQttrDifference);
    }

    public ReadOnlyObjectProperty<int[][]> mappingProperty() {
        return mapping.getReadOnlyProperty();
    }

    public List<Integer> getIntervalls() {
        return intervalls;
    }

    public void setIntervalls(final List<Integer> intervalls) {
        this.intervalls = intervalls;
    }

}
