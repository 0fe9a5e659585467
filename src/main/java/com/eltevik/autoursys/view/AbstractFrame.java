/*
 * Base for views shown inside the main window. The subclass's FXML view is loaded once through
 * FxWeaver on the first getNode call and cached, and show hands the frame to MainFrame to display.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.main.MainFrame;

import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.stage.Stage;

import net.rgielen.fxweaver.core.FxWeaver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractFrame implements Initializable {


    @Autowired
    @Lazy
    private FxWeaver weaver;

    @Autowired
    @Lazy
    private MainFrame mainFrame;

    private Parent frame;

    public abstract String getName();

    /**
     * The root node of the frame, loaded from fxml if necessary
     * @return the loaded root node
     */
    public Parent getNode(){
        // Later calls return the same root, so the view and its controls keep their state between
        // showings.
        if(frame == null) {
            frame = weaver.loadView(getClass(), ResourceBundle.getBundle("lang/help"));
        }
        return frame;
    }


    protected Stage getThisWindow(Node any){
        return (Stage) any.getScene().getWindow();
    }

    public void show(){
        mainFrame.show(this);
    }


}
