/*
 * Turns a competition into a group phase followed by a KO phase. The start phase becomes the group
 * phase, and a second phase is added after it for the knockout. Each phase gets its module first,
 * then its connector. Connector settings are applied only when the connector is of the expected
 * type. Registration on the entry list is switched on at the end.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.connectors.group.ko.GtkConnector;
import com.eltevik.autoursys.connectors.group.ko.GtkConnectorType;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupConnectorType;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.modules.group.GroupModuleType;
import com.eltevik.autoursys.modules.ko.KoModuleType;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor=@__(@Lazy))
public class GtkTemplate implements CompetitionTemplate {
    private final CompetitionService competitionService;
    private final PhaseService phaseService;
    private final GroupConnectorType groupConnectorType;
    private final GtkConnectorType gtkConnectorType;
    private final GroupModuleType groupModuleType;
    private final KoModuleType koModuleType;

    @Override
    public void build(Competition competition) {
        Phase groupPhase = competition.getStartPhase();
        // The phase returned here is added with the start phase as its reference and is configured
        // below as the KO phase.
        Phase koPhase = competitionService.addPhase(competition, groupPhase);

        phaseService.setModule(groupPhase, groupModuleType);
        phaseService.setConnector(groupPhase, groupConnectorType);
        // The check reads the connector that setConnector just assigned, so it must follow that
        // call; any other connector type skips these settings.
        if (groupPhase.getConnector() instanceof GroupConnector groupConnector) {
            groupConnector.setGroupSize(4);
            // PER_GROUP with number 1 seeds one entry per group, matching the description that
            // each group's first is placed by QTTR value.
            groupConnector.getSeed().setType(SeedType.PER_GROUP);
            groupConnector.getSeed().setNumber(1);
        }

        phaseService.setModule(koPhase, koModuleType);
        phaseService.setConnector(koPhase, gtkConnectorType);
        if (koPhase.getConnector() instanceof GtkConnector gtkConnector) {
            // Two players per group pass into the KO phase, as the description's "the first two
            // advance" states.
            gtkConnector.setCntOfPlayer(2);
        }

        competition.getEntryList().setRegister(true);
    }

    @Override
    public String getDisplay() {
        return "Gruppen- gefolgt von KO-Phase";
    }

    @Override
    public String getText() {
        return "In dem Template wird zunächst in 4er/3er Gruppen gespielt. Die ersten beiden kommen weiter in ein KO-Feld.\nDer erste jeder Gruppe wird anhand des QTTR-Wertes gesetzt.";
    }
}
