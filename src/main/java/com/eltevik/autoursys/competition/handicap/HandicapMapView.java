/*
 * Renders a handicap table as an editable grid and writes each edit straight back into the table's
 * int matrix, saving the cache after every accepted value. The constructor draws once and then
 * redraws from scratch whenever the mapping property changes; changing the bounds or the
 * difference flag alone triggers no redraw. In difference mode the bounds run down one column
 * beside one column of fields; otherwise the bounds head both the first row and the first column
 * of a square of fields.
 */
package com.eltevik.autoursys.competition.handicap;

import com.eltevik.autoursys.objects.Cache;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class HandicapMapView extends GridPane implements ChangeListener<int[][]> {

    private final Handicap handicap;
    private final Cache cache;

    public HandicapMapView(Handicap handicap, Cache cache) {
        this.handicap = handicap;
        this.cache = cache;
        // Draw the current state first, because the listener only fires on later changes.
        changed(null, null, null);
        handicap.mappingProperty().addListener(this);
    }

    @Override
    public void changed(ObservableValue<? extends int[][]> observable, int[][] oldValue, int[][] newValue) {
        List<Integer> intervalls = handicap.getIntervalls();
        int[][] mapping = handicap.getMapping();
        // The grid is rebuilt from scratch; no intervals or no mapping leaves it empty, e.g. after
        // the table was removed.
        getChildren().clear();
        getRowConstraints().clear();
        getColumnConstraints().clear();
        if (intervalls == null || mapping == null) {
            return;
        }
        // The flag decides how the matrix is read, so it must agree with the shape the mapping was
        // created with.
        if (handicap.isUseQttrDifference()) {
            changedDiff(intervalls, mapping);
        } else {
            changedNormal(intervalls, mapping);
        }
    }

    private void changedDiff(List<Integer> intervalls, int[][] mapping) {
        ColumnConstraints cc = new ColumnConstraints();
        getColumnConstraints().add(cc);
        cc = new ColumnConstraints();
        cc.setMinWidth(40);
        cc.setHalignment(HPos.CENTER);
        getColumnConstraints().add(cc);
        for (int i = 0; i < intervalls.size(); i++) {
            RowConstraints rc = new RowConstraints();
            rc.setMinHeight(30);
            getRowConstraints().add(rc);
            Label label = new Label(String.valueOf(intervalls.get(i)));
            add(label, 0, i);
            final int index = i;
            TextField mappingTF = new TextField();
            mappingTF.setMaxWidth(30);
            mappingTF.setText("" + mapping[0][index]);
            // The field edits the shared array in place; text that does not parse as an int, such
            // as an empty field or a lone minus sign, is ignored and the last valid value stays.
            mappingTF.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    mapping[0][index] = Integer.parseInt(newValue);
                    cache.saveAll();
                } catch (NumberFormatException e) {
                }
            });
            add(mappingTF, 1, i);
        }
    }

    /**
     * Grid row 0 and column 0 hold headers, so bound i sits at index i + 1 on both axes.
     */
    private void changedNormal(List<Integer> intervalls, int[][] mapping) {
        ColumnConstraints cc = new ColumnConstraints();
        getColumnConstraints().add(cc);
        RowConstraints rc = new RowConstraints();
        rc.setMinHeight(30);
        getRowConstraints().add(rc);
        for (int i = 0; i < intervalls.size(); i++) {
            cc = new ColumnConstraints();
            cc.setMinWidth(40);
            cc.setHalignment(HPos.CENTER);
            getColumnConstraints().add(cc);
            rc = new RowConstraints();
            rc.setMinHeight(30);
            getRowConstraints().add(rc);
            Label label = new Label(String.valueOf(intervalls.get(i)));
            add(label, 0, i + 1);
            label = new Label(String.valueOf(intervalls.get(i)));
            add(label, i + 1, 0);
         }
        for (int x = 0; x < intervalls.size(); x++) {
            for (int y = 0; y < intervalls.size(); y++) {
                final int row = y;
                final int column = x;
                TextField mappingTF = new TextField();
                mappingTF.setMaxWidth(30);
                // The field at grid column x+1, row y+1 edits mapping[y][x]; with bounds [1600,
                // 1500, 1400], column 2 (header 1500) and row 3 (header 1400) edit mapping[2][1],
                // the cell getHandicap reads for a first rating of 1450 against a second of 1550.
                mappingTF.setText("" + mapping[row][column]);
                mappingTF.textProperty().addListener((observable, oldValue, newValue) -> {
                    try {
                        mapping[row][column] = Integer.parseInt(newValue);
                        cache.saveAll();
                    } catch (NumberFormatException e) {
                    }
                });
                add(mappingTF, x + 1, y + 1);
            }
        }
    }
}
