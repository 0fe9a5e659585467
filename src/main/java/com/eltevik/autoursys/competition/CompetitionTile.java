/*
 * Clickable tile that shows a competition's entry list type, phase names, player count and
 * progress, all bound live to the competition's properties. Clicking it opens the competition in
 * the given frame. The player count rebinds whenever the competition's entry list is swapped.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.view.Tile;

import java.util.stream.Collectors;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.VBox;

import lombok.Getter;
import lombok.val;

import static javafx.beans.binding.Bindings.concat;

public class CompetitionTile extends Tile {

    @Getter
    private final Competition competition;

    private final IntegerProperty playerSize = new SimpleIntegerProperty();

    public CompetitionTile(Competition competition, CompetitionFrame competitionFrame) {
        this.competition = competition;

        // The listener only fires on later changes, so it is called once by hand to bind the
        // current entry list.
        competition.entryListProperty().addListener(this::onEntryListChanged);
        onEntryListChanged(null, null, competition.getEntryList());

        setAction(true);
        setOnMouseClicked(event -> competitionFrame.show(competition));
        textProperty().bind(competition.nameProperty());
        // The border color follows the competition's color string through a CSS style binding.
        styleProperty().bind(concat("-fx-border-color: ", competition.colorProperty(), ";"));

        val content = new VBox();
        // Content ignores the mouse so that clicks reach the tile's own click handler.
        content.setMouseTransparent(true);
        content.setSpacing(2);
        setContent(content);

        content.getChildren().add(createEntryTypeLabel());
        content.getChildren().add(createTypeLabel());
        content.getChildren().add(createPlayerLabel());
        content.getChildren().add(createCompProgress());
    }

    private ProgressBar createCompProgress() {
        val bar = new ProgressBar();
        bar.setMinHeight(20d);
        bar.setPrefHeight(20d);
        bar.setMaxHeight(20d);
        bar.setMaxWidth(Double.MAX_VALUE);
        bar.progressProperty().bind(competition.progressProperty());
        return bar;
    }

    private Label createEntryTypeLabel() {
        val typeLabel = new Label();
        typeLabel.textProperty().bind(
                Bindings.createStringBinding(() -> competition.getEntryList() != null ? competition.getEntryList().getType().getDisplay() : "N/A",
                        competition.entryListProperty()));
        return typeLabel;
    }

    private Label createPlayerLabel() {
        val playerLabel = new Label();
        playerLabel.textProperty().bind(concat(playerSize, " Spieler"));
        return playerLabel;
    }

    private Label createTypeLabel() {
        val typeLabel = new Label();
        // Phase names are joined with commas and recomputed whenever the phase set changes.
        typeLabel.textProperty().bind(Bindings.createStringBinding(() -> competition.getPhases().stream()
                        .map(Phase::getName)
                        .collect(Collectors.joining(", ")),
                competition.getPhaseSet()));
        return typeLabel;
    }

    private void onEntryListChanged(Observable observable, EntryList oldEntryList, EntryList newEntryList) {
        // The old binding must be dropped first, since a bound property cannot be bound again;
        // with a null list the count keeps its last value.
        playerSize.unbind();

        if (newEntryList != null) {
            playerSize.bind(newEntryList.sizeProperty());
        }
    }
}
