/*
 * Renders a tournament in a list as a vertical block: the name, an optional description, and a row
 * with the creation date on the left and the app version on the right. The block is built once per
 * cell and its labels are bound to the cell's item, so the same nodes show whichever tournament
 * the list assigns.
 */
package com.eltevik.autoursys.tournament;

import com.eltevik.autoursys.main.SystemService;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class TournamentListCell extends ListCell<Tournament> {

    private final Pane metaDataPane;


    public TournamentListCell() {
        setText(null);

        metaDataPane = new VBox();
        Label nameLab = new Label();
        nameLab.getStyleClass().add("ptt-title");
        // Bindings.select follows the item's name property, so the label also updates when the
        // name is edited while the list is showing.
        nameLab.textProperty().bind(Bindings.select(itemProperty(), "name"));
        metaDataPane.getChildren().add(nameLab);

        Label descLab = new Label();
        descLab.textProperty().bind(Bindings.select(itemProperty(), "description"));
        // An empty description hides the label and, through managed, removes its space from the
        // layout.
        descLab.visibleProperty().bind(descLab.textProperty().isNotEmpty());
        descLab.managedProperty().bind(descLab.visibleProperty());
        metaDataPane.getChildren().add(descLab);


        HBox createdVersionBox = new HBox();
        metaDataPane.getChildren().add(createdVersionBox);

        Label createdLab = new Label();
        // This binding depends only on the item, so it is recomputed when the cell gets another
        // tournament, not when the creation date itself changes.
        createdLab.textProperty().bind(Bindings.createStringBinding(()-> getItem() != null ?
                "Erstellt: " + SystemService.DATE_FORMATTER.format(getItem().getCreated()) : "", itemProperty()));
        createdVersionBox.getChildren().add(createdLab);

        Label versionLab = new Label();
        versionLab.textProperty().bind(Bindings.concat("Version: ",
                Bindings.select(itemProperty(), "appVersion")));
        versionLab.setAlignment(Pos.TOP_RIGHT);
        versionLab.setMaxWidth(Double.MAX_VALUE);
        HBox.setHgrow(versionLab, Priority.ALWAYS);
        createdVersionBox.getChildren().add(versionLab);



        setGraphic(metaDataPane);
    }

    @Override
    public void updateItem(Tournament item, boolean empty) {
        super.updateItem(item, empty);

        if(item != null && !empty){
            setGraphic(metaDataPane);
        }else {
            setText(null);
            setGraphic(null);
        }

    }


}
