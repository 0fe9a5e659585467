/*
 * Edits the tournament that TournamentService holds as current and lets the host delete it.
 * initialize subscribes to the service's current-tournament property and binds the title label and
 * both text fields to that tournament, rebinding whenever the service switches, opens or closes
 * one. Typed text goes straight into the Tournament object through bidirectional bindings, so
 * saving is left to the service.
 */
package com.eltevik.autoursys.tournament;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TournamentFrame extends AbstractFrame {

    private static final Logger log = LoggerFactory.getLogger(TournamentFrame.class);

    private final TournamentService tournamentService;


    @FXML
    private Label titleLabel;

    @FXML
    private TextField nameTF;

    @FXML
    private TextArea descriptionTF;


    @FXML
    private void delete(){
        Tournament tournament = tournamentService.getCurrentTournament();
        try {
            boolean confirm = ConfirmationService.confirm("L\u00f6schen?", "Das Turnier "+ tournament.getName() +
                    " wirklich unwiederruflich l\u00f6schen?");
            if(confirm){
                // Deleting the open tournament makes the service close it, which sets the current
                // tournament to null and, through the listener, unbinds this frame's controls.
                tournamentService.deleteTournament(tournament);
                AuTourSysMain.showLoader(null);
                MessageService.showInfo("Gel\u00f6scht", "Turnier gel\u00f6scht");
            }
        } catch (IOException e) {
            MessageService.showError("Fehler", "Beim l\u00f6schen der Turniers ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
            log.error("Failed to delete tournament {}", tournament.getId());
            log.error("Caused by ", e);

        }
    }

    @Override
    public String getName() {
        return "Turnier-Eigenschaften";
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        tournamentService.currentTournamentProperty().addListener((observable, oldValue, newValue) -> onTournamentChanged(oldValue, newValue));
        // The listener fires only on later changes, so the tournament already current when the
        // view loads is bound here by hand, as a change from null.
        onTournamentChanged(null, tournamentService.getCurrentTournament());
    }

    private void onTournamentChanged(Tournament oldTournament, Tournament newTournament) {
        // Old bindings are dropped first, or the fields would keep writing into the previous
        // tournament's name and description.
        if(oldTournament != null){
            titleLabel.textProperty().unbind();
            nameTF.textProperty().unbindBidirectional(oldTournament.nameProperty());
            descriptionTF.textProperty().unbindBidirectional(oldTournament.descriptionProperty());
        }
        if(newTournament != null) {
            titleLabel.textProperty().bind(newTournament.nameProperty());
            nameTF.textProperty().bindBidirectional(newTournament.nameProperty());
            descriptionTF.textProperty().bindBidirectional(newTournament.descriptionProperty());
        }

    }

    @Lazy
    public TournamentFrame(final TournamentService tournamentService) {
        this.tournamentService = tournamentService;

    }
}
