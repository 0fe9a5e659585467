/*
 * Export menu frame whose FXML handlers each open one of three export dialogs. The dialogs are
 * injected through a constructor marked @Lazy, so Spring hands in lazy proxies and resolves each
 * real frame only when a method such as show() is first called on it.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.peripherals.clicktt.export.ClickTTExportFrame;
import com.eltevik.autoursys.peripherals.exportimport.games.GamesExportFrame;
import com.eltevik.autoursys.peripherals.exportimport.games.PDFExportFrame;
import com.eltevik.autoursys.view.AbstractFrame;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;

import lombok.AllArgsConstructor;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@AllArgsConstructor(onConstructor = @__(@Lazy))
public class ExportFrame extends AbstractFrame {

    private final GamesExportFrame gamesExportFrame;
    private final ClickTTExportFrame clickTTExportFrame;
    private final PDFExportFrame pdfExportFrame;

    @Override
    public String getName() {
        // Fixed title used to identify this frame.
        return "Export";
    }

    /**
     * Nothing to set up; the handlers rely only on the injected frames.
     */
    public void initialize(URL location, ResourceBundle resources) {
    }

    @FXML
    private void showClickTTExport() {
        clickTTExportFrame.show();
    }

    @FXML
    private void showGamesExport() {
        gamesExportFrame.show();
    }

    @FXML
    private void showPDFExport() {
        pdfExportFrame.show();
    }
}
