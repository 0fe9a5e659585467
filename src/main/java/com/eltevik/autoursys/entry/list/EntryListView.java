/*
 * Shows a competition's entry list or, while it has none, one tile per list type that creates a
 * list of that type through EntryListService. A listener on the competition's entry-list property
 * swaps in the pane built by PaneFactory whenever the list changes.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.PaneFactory;

import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;

public class EntryListView extends StackPane {

    private final EntryListService entryListService;
    private final Competition competition;
    private final PaneFactory paneFactory;

    public EntryListView(EntryListService entryListService,
                         Competition competition,
                         PaneFactory paneFactory) {
        this.entryListService = entryListService;
        this.competition = competition;
        this.paneFactory = paneFactory;

        competition.entryListProperty().addListener((observable, oldList, newList) -> onEntryListChanged(newList));

        FlowPane createEntryListPane = new FlowPane();
        createEntryListPane.setHgap(10);
        createEntryListPane.setVgap(10);
        createEntryListPane.visibleProperty().bind(competition.entryListProperty().isNull());
        // Binding managed to visible means the hidden tile pane takes no layout space.
        createEntryListPane.managedProperty().bind(createEntryListPane.visibleProperty());
        this.getChildren().add(createEntryListPane);
        for (EntryListType type : EntryListType.values()) {
            EntryListTypeTile tile = new EntryListTypeTile(type);
            tile.setOnMouseClicked(event -> setEntryList(type));
            tile.setAction(true);
            createEntryListPane.getChildren().add(tile);
        }

        // The listener reacts only to later changes, so a list present at construction is shown
        // here.
        onEntryListChanged(competition.getEntryList());
    }

    private void onEntryListChanged(EntryList newList) {
        // Only children implementing EntryListPane are removed, so the tile pane stays. A factory
        // pane without that type would stay stacked.
        getChildren().removeIf(node -> node instanceof EntryListPane);
        if (newList != null) {
            this.getChildren().add(this.paneFactory.getEntryListePane(newList));
        }
    }

    private void setEntryList(EntryListType type) {
        this.entryListService.setEntryList(this.competition, type);
    }

}
