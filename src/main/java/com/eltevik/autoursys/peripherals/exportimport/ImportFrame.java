/*
 * Import menu frame whose FXML handlers open either the ClickTT import or the CSV player import
 * dialog. The @Lazy constructor makes Spring inject proxies that resolve each real frame on first
 * use.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.peripherals.clicktt.imp.ClickTTImportFrame;
import com.eltevik.autoursys.peripherals.exportimport.players.PlayerImportFrame;
import com.eltevik.autoursys.view.AbstractFrame;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(onConstructor = @__(@Lazy))
public class ImportFrame extends AbstractFrame {

    private final ClickTTImportFrame clickTTImportFrame;
    private final PlayerImportFrame playerImportFrame;

    @Override
    public String getName() {
        return "Import";
    }

    /**
     * Intentionally empty; the injected frames need no setup.
     */
    public void initialize(URL url, ResourceBundle resourceBundle) {

    }

    @FXML
    private void showClickTTImport() {
        clickTTImportFrame.show();
    }

    @FXML
    private void showPlayerImport() {
        playerImportFrame.show();
    }
}
