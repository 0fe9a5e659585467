package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * List cell for a group entry that adds the "highlight" style class when another entry in the same
 * list shares its club; it also listens to the list so highlighting follows drops and removals.
 */
public class ClubHighlightCell extends ListCell<GroupEntry> implements InvalidationListener {

    public ClubHighlightCell(ListView<GroupEntry> listViewGroup) {
        // The cell registers itself weakly on the item list it is built for, so every change to
        // that list re-runs the highlight check for this cell while the cell is in use.
        listViewGroup.getItems().addListener(new WeakInvalidationListener(this));
    }

    @Override
    public void invalidated(Observable observable) {
        // Update highlighting if ListView item list is updated (e.g. dropped entry)
        GroupEntry entry = getItem();
        // Removing first keeps the style class from being added twice when invalidation fires
        // repeatedly.
        getStyleClass().remove("highlight");
        if (isHighlight(entry)) {
            getStyleClass().add("highlight");
        }
    }

    private boolean isHighlight(GroupEntry toTest) {
        // An empty cell or an entry without a club is never highlighted.
        if (toTest == null || toTest.getEntry().getClub() == null) {
            return false;
        }
        // Highlight if another entry has the same Club
        return getListView().getItems().stream()
                .anyMatch(grEntry -> grEntry != toTest && toTest.getEntry().getClub().equals(grEntry.getEntry().getClub()));
    }

    @Override
    public void updateItem(GroupEntry item, boolean empty) {
        super.updateItem(item, empty);

        // Apply text to cell
        if (item != null && !empty) {
            // Binding rather than setting keeps the label live when name or QTTR change, e.g.
            // "Name (1650)".
            textProperty().bind(Bindings.concat(
                    item.getEntry().nameProperty(),
                    " (",
                    item.getEntry().qttrProperty(),
                    ")"));
        } else {
            // Unbind before setText, since setting a bound property throws; reused empty cells
            // must show no text.
            textProperty().unbind();
            setText("");
        }

        // Highlight entry by Club
        getStyleClass().remove("highlight");
        // Same remove-then-add order as invalidated, so a recycled cell drops the highlight of its
        // previous item.
        if (item != null && !empty && isHighlight(item)) {
            getStyleClass().add("highlight");
        }
    }
}
