/*
 * Shows a KO module read-only, with a placeholder label while its phase is WAITING and otherwise a
 * KOTree built without service, cache or dialog.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.modules.ko.KoModule;

import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;

/** Pane view for KO system's read-only mode. */
public class KoModuleView extends ScrollPane {
    /**
     * Creates a new KO module view.
     */
    public KoModuleView(KoModule module) {
        setFitToWidth(true);
        // The state is read once here, so the view does not switch to the tree when the phase
        // later starts.
        if (module.getPhase().getState().equals(PhaseState.WAITING)) {
            setContent(new Label("Noch nicht gestartet"));
        } else {
            KOTree koTree = new KOTree(null, null, null);
            koTree.setModule(module);
            setContent(koTree);
        }
    }
}
