/*
 * Sets up a competition as one large group phase for qualification. Registration is enabled, and
 * the start phase gets the group module and group connector. When that connector is a
 * GroupConnector, groups of seven are used and seeding covers all entries. No further phase is
 * added.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.connectors.start.group.GroupConnector;
import com.eltevik.autoursys.connectors.start.group.GroupConnectorType;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.modules.group.GroupModuleType;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor=@__(@Lazy))
public class QualificationTemplate implements CompetitionTemplate {
    private final PhaseService phaseService;
    private final GroupModuleType groupModuleType;
    private final GroupConnectorType groupConnectorType;

    @Override
    public void build(Competition competition) {
        // Registration is enabled before the start phase is configured, as in KoTemplate.
        competition.getEntryList().setRegister(true);
        Phase start = competition.getStartPhase();
        phaseService.setModule(start, groupModuleType);
        phaseService.setConnector(start, groupConnectorType);
        // The settings apply only if setConnector produced a GroupConnector; otherwise the
        // connector keeps its defaults.
        if (start.getConnector() instanceof GroupConnector groupConnector) {
            // A size of 7 gives the "large groups" of the description, compared with 4 in
            // GtkTemplate.
            groupConnector.setGroupSize(7);
            // Unlike PER_GROUP or PERCENT, no seed number is set for ALL, so the seed number keeps
            // whatever value it had. The description calls this snake-system seeding of all
            // players.
            groupConnector.getSeed().setType(SeedType.ALL);
        }
    }

    @Override
    public String getDisplay() {
        return "Qualifikations-Runde";
    }

    @Override
    public String getText() {
        return "Ein System für die Qualifikation in einem Rundenbasierten Turnier (z.B. Rangliste)." +
                " Gespielt wird in großen Gruppen. Die Qualifikationsplätze werden nicht ausgespielt." +
                " Alle Spieler werden nach dem Schlangensystem gesetzt.";
    }
}
