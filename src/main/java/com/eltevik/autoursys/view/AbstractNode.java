/*
 * Base for reusable view parts whose FXML root is loaded lazily through FxWeaver, with the same
 * resource bundle as the frames and dialogs.
 */
package com.eltevik.autoursys.view;

import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Node;

import net.rgielen.fxweaver.core.FxWeaver;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractNode implements Initializable {



    @Autowired
    @Lazy
    private FxWeaver weaver;

    protected Node node;


    /**
     * Loads the fxml if necessary
     * @return fxml root node
     */
    public Node getNode(){
        // The field is protected, so a subclass that sets it directly skips the FXML load.
        if(node == null) {
            node = weaver.loadView(getClass(), ResourceBundle.getBundle("lang/help"));
        }
        return node;
    }
}
