/*
 * Picks the view node for a connector, entry list or phase module by asking each injected factory
 * or service whether it handles the object's class or type. Because the first match in list order
 * wins, overlapping factories resolve by injection order. When nothing matches, an
 * IllegalStateException is thrown.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.connectors.ConnectorServiceImpl;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.EntryListPaneFactory;
import com.eltevik.autoursys.modules.ModuleServiceImpl;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;

import lombok.val;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class PaneFactory {
    private final List<EntryListPaneFactory> entryListFactories;

    private final List<ConnectorServiceImpl> connectorServices;

    private final List<ModuleServiceImpl> moduleServices;

    public Node getConnectorPane(Connector connector) {
        // A phase without a connector gets a placeholder label instead of an error.
        if (connector == null) {
            return new Label("Phase noch nicht eingerichtet");
        }
        for (ConnectorServiceImpl factory : connectorServices) {
            // Matching uses the runtime class of the connector, so the concrete implementation
            // decides which factory is chosen.
            if (factory.isForClass(connector.getClass())) {
                return factory.createNode(connector);
            }
        }
        throw new IllegalStateException("Factory not found");
    }

    public Node getEntryListePane(EntryList entryList) {
        // Entry lists are matched by their type value rather than by class.
        val type = entryList.getType();
        for (EntryListPaneFactory factory : entryListFactories) {
            if (factory.isForType(type)) {
                return factory.getNode(entryList);
            }
        }
        throw new IllegalStateException("Factory not found");
    }

    public Node getModulePane(Phase phase, boolean readOnly) {
        for (ModuleServiceImpl service : moduleServices) {
            // The module is read on every pass; with no module services registered, the loop is
            // skipped and the exception follows.
            val module = phase.getModule();
            if (service.isForClass(module.getClass())) {
                return service.createNode(module, readOnly);
            }
        }
        throw new IllegalStateException("Factory not found");
    }

    @Lazy
    public PaneFactory(final List<EntryListPaneFactory> entryListFactories,
                       final List<ConnectorServiceImpl> connectorServices, final List<ModuleServiceImpl> moduleServices) {
        this.entryListFactories = entryListFactories;
        this.connectorServices = connectorServices;
        this.moduleServices = moduleServices;
    }
}
