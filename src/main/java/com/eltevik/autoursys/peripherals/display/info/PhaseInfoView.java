/*
 * Shows one phase as a panel titled with its name, holding the factory's module pane; it cannot
 * collapse and ignores mouse input.
 */
package com.eltevik.autoursys.peripherals.display.info;

import com.eltevik.autoursys.competition.PaneFactory;
import com.eltevik.autoursys.competition.phase.Phase;

import javafx.scene.control.TitledPane;

public class PhaseInfoView extends TitledPane {

	public PhaseInfoView(Phase phase, PaneFactory paneFactory) {
		setText(phase.getName());
		setMouseTransparent(true);
		setCollapsible(false);
		setContent(paneFactory.getModulePane(phase, true));
	}

}
