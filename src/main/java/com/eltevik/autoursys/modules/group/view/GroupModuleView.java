/*
 * Shows a read-only view of the group module: a placeholder label while the phase is still
 * waiting, otherwise one non-collapsible titled pane per group holding its table.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;

import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

public class GroupModuleView extends VBox {

	public GroupModuleView(GroupModule module) {

		setSpacing(10);

		if(module.getPhase().getState().equals(PhaseState.WAITING)) {
			getChildren().add(new Label("Noch nicht gestartet"));
		} else {
			for (Group group : module.getGroups()) {

				TitledPane groupPane = new TitledPane();
				groupPane.setCollapsible(false);
				groupPane.setText("Gruppe " + group.getNr());

				getChildren().add(groupPane);

				// No game dialog is passed here, unlike in GroupTable.
				GroupTableView table = new GroupTableView(group, null);
				groupPane.setContent(table);
			}
		}
	}
}
