/*
 * Wraps one group in a titled pane whose content stacks a small toolbar above the group's result
 * grid. The toolbar holds a print button tied to the printer service's enabled state and a
 * late-registration button that opens the shared dialog for this group. The grid receives the game
 * dialog so its game cells can use it.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.view.messages.MessageService;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class GroupTable extends TitledPane {

	public GroupTable(Group group, LateRegistrationDialog lateRegistrationDialog, PrinterService printerService, GameDialog gameDialog, SystemService systemService) {

		setText("Gruppe " + group.getNr());
		setMaxWidth(Double.MAX_VALUE);

		// The grid is built from the group's entries as they are at this point; see GroupTableView
		// for its layout.
		GroupTableView groupTable = new GroupTableView(group, gameDialog);
		groupTable.setAccessibleText(systemService.getString("help.group-module.table.text"));
		groupTable.setAccessibleHelp(systemService.getString("help.group-module.table.help"));

		HBox toolbar = new HBox();
		toolbar.setSpacing(5);
		toolbar.setAlignment(Pos.CENTER_LEFT);

		Button btnPrintGroup = new Button("Drucken");
		btnPrintGroup.setOnAction(event -> {
			printerService.printGroup(group);
			MessageService.showInfo("Gedruckt", "Gruppe wird gedruckt");
		});
		btnPrintGroup.visibleProperty().bind(printerService.enabledProperty());
		// Tying managed to visible removes the hidden print button from the toolbar's layout
		// instead of leaving a gap.
		btnPrintGroup.managedProperty().bind(btnPrintGroup.visibleProperty());
		btnPrintGroup.setAccessibleText(systemService.getString("help.group-module.print-group.text"));
		btnPrintGroup.setAccessibleHelp(systemService.getString("help.group-module.print-group.help"));
		toolbar.getChildren().add(btnPrintGroup);
		
		Button btnAddPlayer = new Button("Nachmeldung");
		btnAddPlayer.setOnAction(event -> {
			// The shared dialog is shown for this group; the same instance serves every GroupTable
			// built by the module pane.
			lateRegistrationDialog.show(group);
		});
		// Disable button once the phase is done
		btnAddPlayer.disableProperty().bind(Bindings.equal(group.getModule().getPhase().stateProperty(), PhaseState.DONE));
		btnAddPlayer.setAccessibleText(systemService.getString("help.group-module.add-player.text"));
		btnAddPlayer.setAccessibleHelp(systemService.getString("help.group-module.add-player.help"));
		toolbar.getChildren().add(btnAddPlayer);
		
		VBox content = new VBox();
		content.setSpacing(5);
		content.getChildren().add(toolbar);
		content.getChildren().add(groupTable);
		setContent(content);
	}
}
