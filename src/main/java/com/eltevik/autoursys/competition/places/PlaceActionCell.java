/*
 * Gives each row of a places table a small copy button that puts the row entry's name on the
 * system clipboard and shows an info message. The button is created once per cell and reused;
 * updateItem shows it only for non-empty rows.
 */
package com.eltevik.autoursys.competition.places;

import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;
import com.eltevik.autoursys.view.messages.MessageService;

import javafx.scene.control.TableCell;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

public class PlaceActionCell extends TableCell<PlaceItem, PlaceItem> {
    private final IconButton copyBtn;

    public PlaceActionCell() {
        copyBtn = new IconButton(Icon.COPY);
        copyBtn.getStyleClass().add("ptt-small");
        copyBtn.setOnAction(event -> copyName());
        copyBtn.setFitHeight(20);
        getChildren().add(copyBtn);
    }

    private void copyName()
    {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        // A click can only reach here while the button is the cell graphic, which updateItem
        // allows only for a non-null item.
        content.putString(getItem().getEntry().getName());
        clipboard.setContent(content);
        MessageService.showInfo("Kopiert", "Name kopiert");
    }


    @Override
    public void updateItem(PlaceItem item, boolean empty) {
        super.updateItem(item, empty);
        // Cells are recycled, so the button must be removed again for empty or null rows.
        if ((item != null) && (!empty)) {
            setGraphic(copyBtn);
        } else {
            setGraphic(null);
        }
    }
}
