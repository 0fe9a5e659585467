/*
 * Holds one phase of a competition as a node in a tree: parent and children link phases, while the
 * connector, module, state and name sit in JavaFX wrappers so views can bind to them and see each
 * change made through the setters. The state starts at WAITING and PhaseService moves it on.
 * Editability is not stored on the phase but read from its competition.
 */
package com.eltevik.autoursys.competition.phase;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.modules.Module;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.objects.Named;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import lombok.Getter;
import lombok.Setter;

public class Phase extends ModelObject implements Named {

    @Getter @Setter
    private Competition competition;
    @Getter @Setter
    private Phase parent;
    @Getter @Setter
    private List<Phase> children = new ArrayList<>();

    private final ReadOnlyObjectWrapper<Connector> connector = new ReadOnlyObjectWrapper<>();
    private final ReadOnlyObjectWrapper<Module> module = new ReadOnlyObjectWrapper<>();
    /**
     * WAITING is the only state from which PhaseService.draw will run, so a new phase is ready to
     * be drawn once it is set up.
     */
    private final ReadOnlyObjectWrapper<PhaseState> state = new ReadOnlyObjectWrapper<>(PhaseState.WAITING);
    private final ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

    public ReadOnlyObjectProperty<Connector> connectorProperty() {
        return connector;
    }

    public Connector getConnector() {
        return connector.get();
    }

    public void setConnector(Connector connector) {
        this.connector.set(connector);
    }

    public ReadOnlyObjectProperty<Module> moduleProperty() {
        return module;
    }

    public Module getModule() {
        return module.get();
    }

    public void setModule(Module module) {
        this.module.set(module);
    }

    @Override
    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public PhaseState getState() {
        return state.get();
    }

    public void setState(PhaseState state) {
        this.state.set(state);
    }

    /**
     * Jackson skips this derived flag, so it is neither written nor read back; calling it needs
     * the competition to be set, since it is dereferenced without a null check.
     */
    @JsonIgnore
    public boolean isEditable() {
        return getCompetition().isEditable();
    }

    @Override
    public ReadOnlyStringProperty nameProperty() {
        return name;
    }

    public ReadOnlyObjectProperty<PhaseState> stateProperty() {
        return state;
    }
}
