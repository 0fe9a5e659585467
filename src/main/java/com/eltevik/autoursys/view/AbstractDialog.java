/*
 * Base for dialogs whose controller is a Spring bean. show builds a stage owned by the main window
 * on first use and loads the subclass's FXML view into it through FxWeaver; later calls reuse that
 * stage.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.AuTourSysMain;

import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import net.rgielen.fxweaver.core.FxWeaver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractDialog implements Initializable {

    @Autowired
    @Lazy
    private FxWeaver weaver;

    protected Stage dialog;


    /**
     * The node must belong to a scene shown in a Stage; the cast fails otherwise.
     */
    protected void closeDialog(Node any){
        Stage stage = (Stage) any.getScene().getWindow();
        stage.close();
    }

    protected Stage getThisWindow(Node any){
        return (Stage) any.getScene().getWindow();
    }

    /**
     * Creates the dialog on first use and shows it
     * @param modal true to get a modal window
     */
    protected void show(boolean modal){
        if(dialog == null) {
            dialog = new Stage();
            // Modality can only be set before the stage is first shown, so the flag from the first
            // call decides it for all later ones.
            if(modal) {
                dialog.initModality(Modality.WINDOW_MODAL);
            }
            dialog.initOwner(AuTourSysMain.getMainFrame());

            dialog.setResizable(false);
            dialog.setTitle("poinTT Tournament");
            Parent root = weaver.loadView(getClass(), ResourceBundle.getBundle("lang/help"));
            Scene scene = new Scene(root);
            scene.getStylesheets().add("styles/mainStyles.css");
            dialog.setScene(scene);
        }
        dialog.show();

    }

    /**
     * Shows the dialog in modal mode
     */
    public void show(){
        show(true);
    }
}
