/*
 * Configures a competition as a single knockout phase. The existing start phase gets the KO module
 * and KO connector. When that connector is a KoConnector, its seeding is set to a percentage.
 * Entry registration is enabled before the phase is set up.
 */
package com.eltevik.autoursys.competition.templates;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.connectors.start.ko.KoConnector;
import com.eltevik.autoursys.connectors.start.ko.KoConnectorType;
import com.eltevik.autoursys.connectors.start.seeding.SeedType;
import com.eltevik.autoursys.modules.ko.KoModuleType;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor(onConstructor=@__(@Lazy))
public class KoTemplate implements CompetitionTemplate {
    private final PhaseService phaseService;
    private final KoModuleType koModuleType;

    private final KoConnectorType koConnectorType;

    @Override
    public void build(Competition competition) {
        // Registration is enabled before any phase configuration.
        competition.getEntryList().setRegister(true);

        Phase start = competition.getStartPhase();
        phaseService.setModule(start, koModuleType);
        phaseService.setConnector(start, koConnectorType);
        // The seeding is set only if the assigned connector really is a KoConnector; otherwise it
        // keeps its defaults.
        if (start.getConnector() instanceof KoConnector koConnector) {
            koConnector.getSeed().setType(SeedType.PERCENT);
            // With SeedType.PERCENT the number is a percentage, so 25 seeds the quarter of players
            // that getText announces.
            koConnector.getSeed().setNumber(25);
        }
    }

    @Override
    public String getDisplay() {
        return "KO-System";
    }

    @Override
    public String getText() {
        return "Gespielt wird in einem einfachen KO-System. Ein viertel der Spieler werden gesetzt.";
    }
}
