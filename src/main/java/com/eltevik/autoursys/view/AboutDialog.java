/*
 * Dialog controller that fills the version label when its view is loaded, using fallback text when
 * SystemService reports no version.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.main.SystemService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class AboutDialog extends AbstractDialog {


    @Autowired
    @Lazy
    private SystemService systemService;

    @FXML
    private Label versionLabel;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        String version = systemService.getVersion();
        // A null version shows a fixed placeholder in place of an empty label.
        if(version == null){
            version = "Entwicklerversion";
        }
        versionLabel.setText(version);
    }
}
