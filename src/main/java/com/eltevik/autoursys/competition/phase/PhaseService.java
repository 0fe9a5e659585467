/*
 * Moves a phase through its states and edits its setup, handing the actual work to whichever
 * connector or module service claims the class of the phase's connector or module. The run steps
 * (draw, accept, start, finish and their undo steps) require the competition to be out of edit
 * mode and check the current state first, while setup changes (module, connector, delete) require
 * the phase to be editable. Most steps call the module or connector service before changing the
 * state, then save the whole cache. As an ObjectRemover it also removes a phase's connector and
 * module when the phase itself is removed.
 */
package com.eltevik.autoursys.competition.phase;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.connectors.ConnectorType;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.misc.ConfigException;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.modules.ModuleServiceImpl;
import com.eltevik.autoursys.modules.ModuleType;
import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.ObjectRemover;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor(onConstructor = @__(@Lazy))
public class PhaseService implements ObjectRemover {
    private static final Logger log = LoggerFactory.getLogger(PhaseService.class);

    /**
     * All registered implementations; the lookups below take the first one whose isForClass
     * accepts the runtime class.
     */
    private final List<ConnectorServiceImpl> connectorServices;
    private final List<ModuleServiceImpl> moduleServices;
    private final List<ConnectorType> connectorTypes;
    private final CompetitionService competitionService;
    private final Cache cache;

    @HostCall
    public void accept(Phase phase) throws CompetitionException {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.DRAWN)) throw new IllegalArgumentException();
        Module module = phase.getModule();
        getModuleService(module).accept(module);
        phase.setState(PhaseState.ACCEPTED);
        cache.saveAll();
        log.info("Accepted phase {}", phase.getId());
    }

    @Override
    @HostCallOnly
    public void beforeRemove(ModelObject object) {
        if(object instanceof Phase phase) {
            if(phase.getConnector() != null) phase.getConnector().remove();
            if(phase.getModule() != null) phase.getModule().remove();
        }
    }

    @HostCall
    public void delete(Phase phase) {
        if(!phase.isEditable()) throw new IllegalArgumentException();
        if(phase.getCompetition().getStartPhase().equals(phase)) throw new IllegalArgumentException("Start phase cannot be deleted");

        // Iterates over a copy because each recursive delete removes the child from this very
        // list, which would break iteration over the live list.
        new ArrayList<>(phase.getChildren()).forEach(this::delete);
        if(phase.getParent() != null) phase.getParent().getChildren().remove(phase);
        phase.getCompetition().getPhaseSet().remove(phase);

        phase.remove();
        cache.saveAll();
        log.info("Deleted phase {}", phase.getId());
    }

    @HostCall
    public void draw(Phase phase) throws CompetitionException {
        if(phase.isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.WAITING) || phase.getModule() == null || phase.getConnector() == null) throw new IllegalArgumentException();
        if(phase.getParent() != null && !phase.getParent().getState().equals(PhaseState.DONE)) throw new CompetitionException("Not ready yet");
        if(phase.getModule().getGameTo() < 1) throw new ConfigException("Es muss mindestens 1 Gewinnsatz gespielt werden");

        Connector connector = phase.getConnector();
        if(!isValid(phase)) throw new ConfigException("Connector not valid");
        getConnectorService(connector).draw(connector);
        phase.setState(PhaseState.DRAWN);
        cache.saveAll();
        log.info("Drawn phase {}", phase.getId());
    }

    @Override
    public boolean forClass(Class<? extends ModelObject> clazz) {
        return clazz.equals(Phase.class);
    }

    @HostCall
    public void gameFinished(Game game) throws CompetitionException {
        Phase phase = getPhaseFor(game);
        if(!phase.getState().equals(PhaseState.STARTED)) throw new IllegalArgumentException();
        Module module = phase.getModule();
        getModuleService(module).gameFinished(module, game);
        // When the module is finished, the phase is saved as done and drawing runs straight away
        // for every child. A child that fails draw's checks throws, and children after it are not
        // drawn.
        if(module.isFinished()) {
            phase.setState(PhaseState.DONE);
            cache.saveAll();
            for(Phase nextPhase : phase.getChildren()) {
                draw(nextPhase);
            }
        }
        log.info("Finished game {} in phase {}", game.getId(), phase.getId());
    }

    @HostCall
    public void gameResultChanged(Game game, GameResult oldResult, GameResult newResult) {
        Phase phase = getPhaseFor(game);
        if(!phase.getState().equals(PhaseState.STARTED) && !phase.getState().equals(PhaseState.DONE)) throw new IllegalArgumentException();
        Module module = phase.getModule();
        getModuleService(module).gameResultChanged(module, game, oldResult, newResult);
        log.info("Changed result for game {} in phase {}", game.getId(), phase.getId());
    }

    private ConnectorServiceImpl getConnectorService(Connector connector) {
        return getConnectorService(connector.getClass());
    }

    /**
     * Returns the first service in list order that accepts the class and throws
     * IllegalStateException when none does.
     */
    private ConnectorServiceImpl getConnectorService(Class<? extends Connector> clazz) {
        for(ConnectorServiceImpl connectorService : connectorServices) {
            if(connectorService.isForClass(clazz)) return connectorService;
        }
        throw new IllegalStateException("Service not found");
    }

    /**
     * Lists connector types whose module classes match exactly (by ==) the parent's module and
     * this phase's module. A phase without a parent uses null as the from class, so only types
     * with a null from class fit; e.g. a root phase whose module is of class X gets the types with
     * from null and to X. Empty when a needed module is missing.
     */
    public List<ConnectorType> getConnectorTypes(Phase phase) {
        if(phase.getModule() == null || (phase.getParent() != null && phase.getParent().getModule() == null)) return Collections.emptyList();
        Class<? extends Module> fromClazz = phase.getParent() != null ? phase.getParent().getModule().getClass() : null;
        Class<? extends Module> toClazz = phase.getModule().getClass();
        return connectorTypes.stream().filter(type -> type.getFromClazz() == fromClazz).filter(type -> type.getToClazz() == toClazz).toList();
    }

    private ModuleServiceImpl getModuleService(Module module) {
        return getModuleService(module.getClass());
    }

    private ModuleServiceImpl getModuleService(Class<? extends Module> moduleClass) {
        for(ModuleServiceImpl moduleService : moduleServices) {
            if(moduleService.isForClass(moduleClass)) return moduleService;
        }
        throw new IllegalStateException("Service not found");
    }

    private Phase getPhaseFor(Game game) {
        // Follows the game's module back to the phase that owns it.
        return game.getModule().getPhase();
    }

    public Integer getPlace(Phase phase, Entry entry) {
        return getModuleService(phase.getModule()).getPlace(phase.getModule(), entry);
    }

    /**
     * allMatch is true for an empty set.
     */
    public boolean isValid(Set<Phase> phases) {
        return phases.stream().allMatch(this::isValid);
    }

    /**
     * A connector needs a target module and either a source module or an entry list before its own
     * service is asked to validate it.
     */
    public boolean isValid(Phase phase) {
        if(phase.getModule() == null || phase.getConnector() == null) return false;
        Connector connector = phase.getConnector();
        if(connector.getTo() == null || (connector.getFrom() == null && connector.getEntryList() == null)) return false;
        return getConnectorService(connector).isValid(connector);
    }

    @HostCall
    public void redraw(Phase phase) throws CompetitionException {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.DRAWN)) throw new IllegalArgumentException();
        undoDraw(phase);
        draw(phase);
        log.info("Redrawn phase {}", phase.getId());
    }

    @HostCall
    public void removeConnector(Phase phase) {
        if(!phase.isEditable()) throw new IllegalArgumentException();
        Connector connector = phase.getConnector();

        phase.setConnector(null);
        connector.remove();
        log.info("Removed connector {} from phase {}", connector.getId(), phase.getId());
    }

    @HostCall
    public void removeModule(Phase phase) {
        if(!phase.isEditable()) throw new IllegalArgumentException();
        Module module = phase.getModule();

        phase.setModule(null);
        module.remove();
        log.info("Removed module {} from phase {}", module.getId(), phase.getId());
    }

    @HostCall
    public void setConnector(Phase phase, ConnectorType type) {
        if(phase.getModule() == null || (phase.getParent() != null && phase.getParent().getModule() == null)) throw new IllegalArgumentException();
        if(!phase.isEditable()) throw new IllegalArgumentException();
        Connector connector = getConnectorService(type.getConnectorClazz()).create();

        connector.setPhase(phase);
        connector.setCompetition(phase.getCompetition());
        if(phase.getModule() != null) connector.setTo(phase.getModule());
        if(phase.getParent() != null && phase.getParent().getModule() != null) connector.setFrom(phase.getParent().getModule());
        if(phase.getParent() == null) connector.setEntryList(phase.getCompetition().getEntryList());

        phase.setConnector(connector);
        cache.saveAll();
        log.info("Set connector {} for phase {}", connector.getId(), phase.getId());
    }

    @HostCall
    public void setModule(Phase phase, ModuleType type) {
        if(!phase.isEditable()) throw new IllegalArgumentException();
        Module module = getModuleService(type.getModuleClazz()).create();
        module.setPhase(phase);
        module.setCompetition(phase.getCompetition());
        phase.setModule(module);
        phase.setName(type.getPhaseName());
        if(phase.getConnector() != null) phase.getConnector().setTo(module);
        for(Phase child : phase.getChildren()) {
            if(child.getConnector() != null) child.getConnector().setFrom(module);
        }

        cache.saveAll();
        log.info("Set module {} for phase {}", module.getId(), phase.getId());
    }

    @HostCall
    public void setName(Phase phase, String name) {
        String phaseName = name.trim();
        if(phaseName.isEmpty()) throw new IllegalArgumentException();
        phase.setName(phaseName);
        cache.saveAll();
        log.info("Changed name of phase {} to {}", phase.getId(), phaseName);
    }

    @HostCall
    public void start(Phase phase) throws CompetitionException {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.ACCEPTED) || phase.getModule() == null) throw new IllegalArgumentException();
        Module module = phase.getModule();
        getModuleService(module).start(module);
        phase.setState(PhaseState.STARTED);
        cache.saveAll();
        log.info("Started phase {}", phase.getId());
    }

    @HostCall
    public void undoAccept(Phase phase) {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.ACCEPTED)) throw new IllegalArgumentException();
        phase.setState(PhaseState.DRAWN);
        cache.saveAll();
        log.info("Undone accept for phase {}", phase.getId());
    }

    @HostCall
    public void undoDraw(Phase phase) {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.DRAWN)) throw new IllegalArgumentException();
        getConnectorService(phase.getConnector()).undoDraw(phase.getConnector());
        phase.setState(PhaseState.WAITING);
        cache.saveAll();
        log.info("Undone draw for phase {}", phase.getId());
    }

    @HostCall
    public void undoStart(Phase phase) {
        if(phase.getCompetition().isEditable()) throw new IllegalArgumentException();
        if(!phase.getState().equals(PhaseState.STARTED)) throw new IllegalArgumentException();
        getModuleService(phase.getModule()).undoStart(phase.getModule());
        competitionService.calculateProgress(phase.getCompetition());
        phase.setState(PhaseState.ACCEPTED);
        cache.saveAll();
        log.info("Undone start for phase {}", phase.getId());
    }
}
