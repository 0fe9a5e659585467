/*
 * Builds the group module's working screen: a top toolbar with a print-all button and, below it, a
 * scrolling column with one GroupTable per group of the module. The group tables are created once,
 * in the order getGroups returns them. Each table receives the same dialogs and services this pane
 * was given, so late registration, game entry and printing all run through those shared instances.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;
import com.eltevik.autoursys.view.messages.MessageService;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

public class GroupModulePane extends BorderPane {

	public GroupModulePane(GroupModule groupModule, LateRegistrationDialog lateRegistrationDialog, PrinterService printerService, GameDialog gameDialog, SystemService systemService) {

		// Setup content
		ScrollPane groupsScrollPane = new ScrollPane();
		groupsScrollPane.setFitToWidth(true);
		groupsScrollPane.setMaxHeight(Double.MAX_VALUE);
		this.setCenter(groupsScrollPane);

		VBox groupsPane = new VBox();
		groupsPane.setMaxHeight(Double.MAX_VALUE);
		groupsPane.setSpacing(10);
		groupsScrollPane.setContent(groupsPane);

		// Setup top toolbar
		FlowPane buttons = new FlowPane();
		BorderPane.setAlignment(buttons, Pos.CENTER);
		this.setTop(buttons);
		Button printAll = new IconButton("Alle drucken",Icon.PRINT);
		printAll.setOnAction(event -> {
			printerService.printGroupModule(groupModule);
			// The info message is shown after printGroupModule returns.
			MessageService.showInfo("Gedruckt", "Gruppen wurden gedruckt");
		});
		// The button is shown only while the printer service is enabled; binding managed to
		// visible lets a hidden button give up its space in the toolbar.
		printAll.visibleProperty().bind(printerService.enabledProperty());
		printAll.managedProperty().bind(printAll.visibleProperty());
		printAll.setAccessibleText(systemService.getString("help.group-module.print-all.text"));
		printAll.setAccessibleHelp(systemService.getString("help.group-module.print-all.help"));
		buttons.getChildren().add(printAll);

		// Setup tables
		for(Group group : groupModule.getGroups()) {
			GroupTable table = new GroupTable(group, lateRegistrationDialog, printerService, gameDialog, systemService);
			groupsPane.getChildren().add(table);
		}
	}
}
