/*
 * Screen listing one tile per competition in a flow pane, kept in step with the service's
 * competition list through a change listener. A button opens the create dialog and is disabled
 * while the client is connected. Clicking a tile opens that competition's frame.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.view.AbstractFrame;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CompetitionsFrame extends AbstractFrame {
    private final CompetitionCreateFrame competitionCreateFrame;
    private final CompetitionFrame competitionFrame;
    private final CompetitionService competitionService;
    private final ClientService clientService;
    @FXML
    private FlowPane competitionFlowPane;
    @FXML
    private Button createCompetitionBtn;

    public void competitionsChanged(ListChangeListener.Change<? extends Competition> change) {
        while (change.next()) {
            for (var competition : change.getRemoved()) {
                // Every pane child is cast to CompetitionTile, so the pane must hold only tiles; a
                // removed competition's tile is found by equality.
                competitionFlowPane.getChildren().removeIf(node -> ((CompetitionTile) node).getCompetition().equals(competition));
            }
            for (var competition : change.getAddedSubList()) {
                // A new tile is appended for each added competition, so new tiles go at the end.
                competitionFlowPane.getChildren().add(new CompetitionTile(competition, competitionFrame));
            }
        }
    }

    @FXML
    public void createNewcompetition() {
        competitionCreateFrame.show();
    }

    @Override
    public String getName() {
        return "Klassen";
    }

    public void initialize(URL location, ResourceBundle resources) {
        var competitionList = competitionService.getAll();
        // The listener is registered before the existing competitions are added as tiles, which
        // seeds the pane with the current list.
        competitionList.addListener(this::competitionsChanged);
        for (Competition competition : competitionList) {
            competitionFlowPane.getChildren().add(new CompetitionTile(competition, competitionFrame));
        }

        // Creation is blocked while connected to a host.
        createCompetitionBtn.disableProperty().bind(clientService.connectedProperty());
    }

    @Lazy
    public CompetitionsFrame(final CompetitionCreateFrame competitionCreateFrame,
                             final CompetitionFrame competitionFrame, final CompetitionService competitionService,
                             final ClientService clientService) {
        this.competitionCreateFrame = competitionCreateFrame;
        this.competitionFrame = competitionFrame;
        this.competitionService = competitionService;
        this.clientService = clientService;
    }
}
