/*
 * Puts a lock overlay over the self-checkout, driven by the step property it shares with
 * SelfCheckoutPane. The activate and deactivate handlers only set that step, to SCAN or WAIT, and
 * the listener and bindings below then restyle the overlay and swap the buttons. A scanner text
 * field forwards each Enter-terminated input to SelfCheckoutPane.scan and keeps pulling the focus
 * back to itself.
 */
package com.eltevik.autoursys.peripherals.display.selfcheckout;

import com.eltevik.autoursys.view.AbstractNode;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Pane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Can be used to lock/unlock the {@link SelfCheckoutPane}.<br>
 * This lockScreen blocks any usage of the self-checkout and hides it for the players.<br>
 * When it is hidden the self-checkout can be used again.
 */
@Component
public class SelfCheckoutLockScreen extends AbstractNode implements ChangeListener<CheckoutStep>, Initializable {

    @Autowired
    @Lazy
    private SelfCheckoutPane selfCheckoutPane;

    @FXML
    private void activate() {
        selfCheckoutPane.setStep(CheckoutStep.SCAN);
        scanTF.requestFocus();
    }

    @Override
    public void changed(ObservableValue<? extends CheckoutStep> observable, CheckoutStep oldValue, CheckoutStep newValue) {
        // Step changes that arrive before the node exists are skipped; the visibility bindings set
        // in initialize do not depend on this listener.
        if(node == null) return;
        // In WAIT the overlay style is removed and pickOnBounds is off, so clicks on empty areas
        // pass through. Any other step adds the class only once and catches clicks across the
        // whole bounds.
        if(newValue.equals(CheckoutStep.WAIT)) {
            node.getStyleClass().remove("ptt-overlay");
            node.setPickOnBounds(false);
        } else {
            if(!node.getStyleClass().contains("ptt-overlay")) {
                node.getStyleClass().add("ptt-overlay");
            }
            node.setPickOnBounds(true);
            scanTF.requestFocus();
        }
    }

    @FXML
    private void deactivate() {
        selfCheckoutPane.setStep(CheckoutStep.WAIT);
    }

    @FXML
    private Pane activePane;
    @FXML
    private Button activateBtn, deactivateBtn;
    @FXML
    private TextField scanTF;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        selfCheckoutPane.stepProperty().addListener(this);

        // The active pane and deactivate button show for every step except WAIT, and the activate
        // button only in WAIT. Managed follows visible, so hidden parts take no layout space.
        activePane.visibleProperty().bind(Bindings.notEqual(selfCheckoutPane.stepProperty(), CheckoutStep.WAIT));
        activePane.managedProperty().bind(activePane.visibleProperty());

        deactivateBtn.visibleProperty().bind(activePane.visibleProperty());
        deactivateBtn.managedProperty().bind(deactivateBtn.visibleProperty());

        activateBtn.visibleProperty().bind(Bindings.equal(selfCheckoutPane.stepProperty(), CheckoutStep.WAIT));
        activateBtn.managedProperty().bind(activateBtn.visibleProperty());

        // Each loss of focus immediately requests it back, so scanner input keeps landing in this
        // field.
        scanTF.focusedProperty().addListener((observable, oldValue, newFocus) -> {
            if(!newFocus) {
                scanTF.requestFocus(); //trying to get the focus for the scan textField
            }
        });
        scanTF.setOnKeyPressed(event -> {
            if(event.getCode().equals(KeyCode.ENTER)) {
                selfCheckoutPane.scan(scanTF.getText());
                // The field is cleared so the next scanned code is not appended to this one.
                scanTF.setText(null);
                event.consume();
            }
        });
        scanTF.requestFocus();
    }
}
