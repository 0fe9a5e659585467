/*
 * Table cell that shows "Verbunden" while the row's competition has a Click-TT hash and "Lokal"
 * otherwise, through a binding that follows later changes to the hash.
 */
package com.eltevik.autoursys.peripherals.clicktt;

import com.eltevik.autoursys.competition.Competition;

import javafx.beans.binding.Bindings;
import javafx.scene.control.TableCell;

/**
 * Cellfactory die anzeigt, ob eine Verbindung zu Click-TT besteht
 */
public class CTTConnectionCell extends TableCell<Competition, Competition>
{
    @Override
    protected void updateItem(final Competition comp, final boolean empty)
    {
        super.updateItem(comp, empty);
        if (empty || comp == null)
        {
            // The text has to be released from the previous row's binding before setText, which
            // would otherwise throw.
            textProperty().unbind();
            setText("");
        }
        else
        {
            textProperty()
                    .bind(Bindings.when(Bindings.isNotNull(comp.clickTTHashProperty())).then("Verbunden").otherwise("Lokal"));
        }
    }
}
