/*
 * Builds on GtkTemplate's group-then-KO setup and adds a consolation knockout. First the group
 * phase and main KO phase are built. Then a third phase with the KO module and the group-to-KO
 * connector is added. Its connector is switched to the loser-bracket type, so it takes different
 * players than the main round.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.connectors.group.ko.GtkConnector;
import com.eltevik.autoursys.connectors.group.ko.GtkConnectorType;
import com.eltevik.autoursys.connectors.group.ko.GtkType;
import com.eltevik.autoursys.modules.ko.KoModuleType;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor=@__(@Lazy))
public class MLBracketTemplate implements CompetitionTemplate {

    private final GtkTemplate gtkTemplate;

    private final CompetitionService competitionService;
    private final PhaseService phaseService;
    private final GtkConnectorType gtkConnectorType;
    private final KoModuleType koModuleType;

    @Override
    public void build(Competition competition) {
        // This must run first. It configures the start phase as the group phase and enables
        // registration, which the consolation phase builds on.
        gtkTemplate.build(competition);

        // The start phase is the reference here, the same reference GtkTemplate used when adding
        // the main KO phase.
        Phase consolationPhase = competitionService.addPhase(competition, competition.getStartPhase());
        phaseService.setModule(consolationPhase, koModuleType);
        phaseService.setConnector(consolationPhase, gtkConnectorType);
        // This is applied only when the connector is a GtkConnector. It takes two players per
        // group, like the main KO phase.
        if (consolationPhase.getConnector() instanceof GtkConnector gtkConnector) {
            gtkConnector.setCntOfPlayer(2);
            // LOSER_BRACKET is the only setting that separates this phase's connector from the
            // main KO phase's connector.
            gtkConnector.setType(GtkType.LOSER_BRACKET);
        }
    }

    @Override
    public String getDisplay() {
        return "Haupt-& Nebenrunde";
    }

    @Override
    public String getText() {
        return "Zunächst wird eine Gruppenphase in 4er Gruppen gespielt. Danach teilen sich die Spieler auf in Haupt-" +
                " und Nebenrunde.";
    }
}
