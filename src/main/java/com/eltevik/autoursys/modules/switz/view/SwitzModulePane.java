/*
 * Builds the module view as tabs: an overview with the no-rematches checkbox and the entry table,
 * then one tab per round holding a `RoundView`. The tab set is fixed when the pane is built, while
 * each table and list inside follows its underlying list live.
 */
package com.eltevik.autoursys.modules.switz.view;

import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.switz.Round;
import com.eltevik.autoursys.modules.switz.SwitzModule;
import com.eltevik.autoursys.modules.switz.SwitzModuleService;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.VBox;

public class SwitzModulePane extends TabPane {

    public SwitzModulePane(SwitzModule module, GameDialog gameDialog, SwitzModuleService switzModuleService) {
        Tab overviewTab = new Tab("Übersicht");
        overviewTab.setClosable(false);
        getTabs().add(overviewTab);

        VBox overviewBox = new VBox();
        overviewBox.setSpacing(5);
        overviewTab.setContent(overviewBox);

        CheckBox noRematchesCB = new CheckBox("Doppelte Spiele möglichst vermeiden");
        noRematchesCB.setSelected(module.isNoRematches());
        // Toggling the box calls the service, which sets the flag and saves it immediately.
        noRematchesCB.setOnAction(event -> switzModuleService.setNoRematches(module, noRematchesCB.isSelected()));
        overviewBox.getChildren().add(noRematchesCB);

        SwitzEntryTableView entryTableView = new SwitzEntryTableView(module.getSwitzEntryList());
        overviewBox.getChildren().add(entryTableView);


        // Tabs are numbered from 1 to match the "Runde N" labels that `startNextRound` gives the
        // games.
        for (int i=0; i < module.getRoundList().size(); i++) {
            Round round = module.getRoundList().get(i);

            Tab roundTab = new Tab("Runde " + (i+1));
            roundTab.setClosable(false);
            getTabs().add(roundTab);

            RoundView roundView = new RoundView(round, gameDialog);
            roundTab.setContent(roundView);
        }
    }
}
