package com.eltevik.autoursys.peripherals.clicktt;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.view.messages.ConfirmationService;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

/**
 * Cellfactory for enabling the disabling of the connection to click-tt data
 */
public class ClickTTActionCell extends TableCell<Competition, Competition>
{
    private final CompetitionService competitionService;


    @Override
    protected void updateItem(final Competition competition, final boolean empty)
    {
        super.updateItem(competition, empty);
        // Unbinding comes first because setGraphic throws on a bound property, and a reused cell
        // may still be bound to an earlier competition.
        graphicProperty().unbind();
        if (empty || competition == null)
        {
            setGraphic(null);
        }
        else
        {
            final Button removeCTT = new Button("Lösen");
            removeCTT.setTooltip(new Tooltip(
                    "Die Verbindung von dieser Klasse zu Click-TT lösen. Damit wird es wieder eine lokale Klasse."));
            // The lambda captures this competition, and a new button is built on every update, so
            // a reused cell never acts on a stale item.
            removeCTT.setOnAction(event ->
            {
                final boolean confirmed = ConfirmationService.confirm("Verbindung lösen?",
                        "Willst du wirklich die Verbindung lösen? Die Aktion ist nicht Rückgängig zu machen.");
                if (confirmed)
                {
                    competitionService.removeClickttLink(competition);
                    // The graphic binding drops the button, since the hash is now null; the
                    // refresh updates the other columns.
                    getTableView().refresh();
                }
            });
            // Without a Click-TT hash there is nothing to detach, so local classes get no button;
            // the binding follows a hash that is set or cleared later.
            graphicProperty().bind(Bindings.when(Bindings.isNotNull(competition.clickTTHashProperty())).then(removeCTT).otherwise((Button) null));
        }
    }

    public ClickTTActionCell(final CompetitionService competitionService)
    {
        this.competitionService = competitionService;
    }
}
