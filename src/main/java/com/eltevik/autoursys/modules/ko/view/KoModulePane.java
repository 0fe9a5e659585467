/*
 * Builds the game-mode view of a KO module, with a button bar for printing and late entries on top
 * and the module's KOTree below in a scroll pane. Button state follows bindings, so it updates
 * without further calls.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.competition.phase.PhaseState;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.ko.AddToKODialog;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;
import com.eltevik.autoursys.view.messages.MessageService;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

/** Pane view for KO system's edit mode in game mode. */
public class KoModulePane extends BorderPane {
    /**
     * Creates a new KO module view pane.
     */
    public KoModulePane(KoModule koModule, AddToKODialog addToKODialog, PrinterService printerService, KoModuleService koModuleService, Cache cache,
            GameDialog gameDialog, SystemService systemService) {
        FlowPane buttons = new FlowPane();
        setTop(buttons);
        Button printBtn = new IconButton("Drucken", Icon.PRINT);
        printBtn.setOnAction(e -> {
            printerService.printKOModule(koModule);
            MessageService.showInfo("Gedruckt", "KO-System wird gedruckt");
        });
        // The print button shows only while the printer service is enabled, and binding managed to
        // visible also frees its space in the flow pane when it is hidden.
        printBtn.visibleProperty().bind(printerService.enabledProperty());
        printBtn.managedProperty().bind(printBtn.visibleProperty());
        // Accessible texts come from resource keys looked up through the system service.
        printBtn.setAccessibleText(systemService.getString("help.ko-module.print.text"));
        printBtn.setAccessibleHelp(systemService.getString("help.ko-module.print.help"));
        buttons.getChildren().add(printBtn);
        Button addBtn = new IconButton("Nachmeldung", Icon.ADD);
        addBtn.setOnAction(e -> addToKODialog.show(koModule));
        // Late entries are blocked once the module's phase state is DONE; the binding re-evaluates
        // whenever that state changes.
        addBtn.disableProperty().bind(Bindings.equal(koModule.getPhase().stateProperty(), PhaseState.DONE));
        addBtn.setAccessibleText(systemService.getString("help.ko-module.add.text"));
        addBtn.setAccessibleHelp(systemService.getString("help.ko-module.add.help"));
        buttons.getChildren().add(addBtn);

        ScrollPane scrollPane = new ScrollPane();
        // Resizes the tree to the viewport width instead of its preferred width.
        scrollPane.setFitToWidth(true);
        setCenter(scrollPane);

        KOTree koTree = new KOTree(koModuleService, cache, gameDialog);
        koTree.setModule(koModule);
        scrollPane.setContent(koTree);
    }
}
