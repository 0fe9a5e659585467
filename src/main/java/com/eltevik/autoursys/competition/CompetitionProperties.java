/*
 * Builds the properties pane for one competition: a titled section with a color picker and
 * handicap add and remove buttons, followed by the entry-list property box. All bindings target
 * the competition passed to the constructor, so an instance stays tied to that competition;
 * CompetitionFrame builds a new one after the competition changes.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.entry.list.EntryListProperties;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.PropertyBox;
import com.eltevik.autoursys.view.messages.ConfirmationService;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompetitionProperties extends VBox {

    private static final Logger log = LoggerFactory.getLogger(CompetitionProperties.class);

    public CompetitionProperties(Competition competition, Cache cache, CompetitionService competitionService, SystemService systemService, EntryListService entryListService) {
        setSpacing(10);

        TitledPane compProperties = new TitledPane();
        compProperties.setText("Eigenschaften");
        getChildren().add(compProperties);

        var content = new VBox();
        content.getStyleClass().add("ptt-form");
        compProperties.setContent(content);

        var colorPicker = new ColorPicker();
        // The stored color must be a string that Color.web accepts, or the constructor throws.
        colorPicker.setValue(Color.web(competition.getColor()));
        // The picked Color is converted to a web string by the service before it is saved; the
        // picker is not updated if the color changes elsewhere.
        colorPicker.setOnAction(event -> competitionService.setColor(competition, competitionService.getWebColor(colorPicker.getValue())));
        var colorBox = new PropertyBox("Die Klasse wird in {} angezeigt", colorPicker);
        colorBox.setAccessibleText(systemService.getString("help.competition.property.color.text"));
        colorBox.setAccessibleHelp(systemService.getString("help.competition.property.color.help"));
        content.getChildren().add(colorBox);

        Button addHandicap = new Button("Punkte-Vorgabe verwenden");
        // Adding a handicap is offered only while none exists and the competition is IN_WORK,
        // while removal is offered whenever a handicap exists, in any state; both react to
        // property changes, so adding one swaps the two buttons.
        addHandicap.visibleProperty().bind(Bindings.and(competition.handicapProperty().isNull(),
                Bindings.equal(competition.stateProperty(), CompetitionState.IN_WORK)));
        addHandicap.managedProperty().bind(addHandicap.visibleProperty());
        addHandicap.setOnAction(event -> competitionService.addHandicap(competition));
        addHandicap.setAccessibleText(systemService.getString("help.competition.property.handicap.text"));
        addHandicap.setAccessibleHelp(systemService.getString("help.competition.property.handicap.help"));
        content.getChildren().add(addHandicap);

        Button remHandicap = new Button("Punkte-Vorgabe entfernen");
        remHandicap.visibleProperty().bind(competition.handicapProperty().isNotNull());
        remHandicap.managedProperty().bind(remHandicap.visibleProperty());
        // Asks for confirmation first because removal discards the handicap's data; if the user
        // cancels, nothing happens.
        remHandicap.setOnAction(event -> {
            if (ConfirmationService.confirm("Entfernen?", "Handicap wirklich entfernen? Alle Änderungen gehen unwiederuflich verloren!")) {
                competitionService.removeHandicap(competition);
            }
        });
        content.getChildren().add(remHandicap);

        var entryListProps = new EntryListProperties(cache, systemService, entryListService);
        // Bound rather than set, so the box follows whenever the competition's entry list is
        // replaced.
        entryListProps.entryListProperty().bind(competition.entryListProperty());
        getChildren().add(entryListProps);

    }

}
