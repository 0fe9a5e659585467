/*
 * Settings view that binds its controls directly to properties of the printer, game caller, player
 * and game services, so each change takes effect at once without a save step. initialize runs
 * after FXML injection and sets up every binding. The combo boxes offer all values of their enums
 * and render them with DisplayedListCell. One PrinterPane is added per printer type.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.PointInputType;
import com.eltevik.autoursys.gamecaller.CallOrder;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.player.PlayerService;
import com.eltevik.autoursys.print.PrinterChooseDialog;
import com.eltevik.autoursys.print.PrinterPane;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.print.PrinterType;
import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationFrame extends AbstractFrame {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationFrame.class);


    private final PrinterService printerService;
    private final PrinterChooseDialog printerChooseDialog;
    private final GameCaller gameCaller;
    private final PlayerService playerService;
    private final GameService gameService;




    @FXML
    private CheckBox enablePrintingCB;
    @FXML
    private Pane printerPane;

    @FXML
    private TextField minimumBreakTF;

    @FXML
    private ComboBox<CallOrder> gameCallerCB;
    @FXML
    private ComboBox<PointInputType> gameInputCB;


    @Override
    public String getName() {
        return "Einstellungen";
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // The converter links both ways: typing updates the player service's minimum pause, and a
        // change in the service updates the text.
        minimumBreakTF.textProperty().bindBidirectional(playerService.minPauseProperty(), new NumberStringNullConverter());
        minimumBreakTF.setTextFormatter(new NumberTextFormatter());


        //game caller
        gameCallerCB.getItems().setAll(CallOrder.values());
        // The bidirectional binding copies the game caller's current order into the box when it is
        // set up, and later selections write back to it.
        gameCallerCB.valueProperty().bindBidirectional(gameCaller.callOrderProperty());
        gameCallerCB.setCellFactory(listView -> new DisplayedListCell<>());
        // The button cell is set separately because the cell factory covers only the drop-down
        // rows; without it the closed box would render its value with the default cell.
        gameCallerCB.setButtonCell(new DisplayedListCell<>());


        //game input
        gameInputCB.getItems().setAll(PointInputType.values());
        // Same arrangement as the game caller box, bound to the game service's point input type.
        gameInputCB.valueProperty().bindBidirectional(gameService.pointInputTypeProperty());
        gameInputCB.setCellFactory(listView -> new DisplayedListCell<>());
        gameInputCB.setButtonCell(new DisplayedListCell<>());



        //printing
        enablePrintingCB.selectedProperty().bindBidirectional(printerService.enabledProperty());
        // Unchecking printing disables the whole printer pane, and with it every PrinterPane added
        // below.
        printerPane.disableProperty().bind(Bindings.not(enablePrintingCB.selectedProperty()));

        for (PrinterType type : PrinterType.values()){
            // Each pane gets the shared printer service and chooser dialog, so all printer types
            // are configured through the same objects.
            PrinterPane printer = new PrinterPane(type, printerService, printerChooseDialog);
            printerPane.getChildren().add(printer);
        }

    }


    @Lazy
    public ConfigurationFrame(final PrinterService printerService,
                              final PrinterChooseDialog printerChooseDialog,
                              final GameCaller gameCaller,
                              final PlayerService playerService,
                              final GameService gameService) {
        this.printerService = printerService;
        this.printerChooseDialog = printerChooseDialog;
        this.gameCaller = gameCaller;
        this.playerService = playerService;
        this.gameService = gameService;
    }
}
