/*
 * Shows the text of a StringBinding as a label that the user can switch into a text field, edit,
 * and pass to a save callback. The edit flag decides which children are visible and managed. When
 * not editing, the label shows, and the edit button appears only while the mouse is over the box.
 * When editing, the text field and the accept button show instead. Editing starts from the edit
 * button. It ends through Enter, the accept button or the field losing focus, and each of these
 * goes through accept.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;

import java.util.function.Consumer;

import javafx.beans.Observable;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class InplaceTextField extends HBox {

    /**
     * Tracks hover only so that the edit button can appear while the pointer is inside the box.
     */
    private final BooleanProperty mouseIn = new SimpleBooleanProperty(false);
    private final BooleanProperty edit = new SimpleBooleanProperty(false);
    private final TextField textField;
    private final StringBinding binding;
    private final Consumer<String> onSave;
    private final Label display;

    public InplaceTextField(StringBinding binding, Consumer<String> onSave) {
        this.binding = binding;
        this.onSave = onSave;
        setSpacing(5);
        setAlignment(Pos.CENTER);
        setOnMouseEntered(event -> mouseEntered(event));
        setOnMouseExited(event -> mouseExited(event));

        display = new Label();
        display.setMaxWidth(Double.MAX_VALUE);
        display.setMaxHeight(Double.MAX_VALUE);
        display.setAlignment(Pos.CENTER);
        display.visibleProperty().bind(edit.not());
        display.textProperty().bind(binding);
        // Binding managed to visible takes the hidden label out of layout, so the text field fills
        // its space and no blank gap is left.
        display.managedProperty().bind(display.visibleProperty());
        HBox.setHgrow(display, Priority.ALWAYS);
        this.getChildren().add(display);

        textField = new TextField();
        textField.visibleProperty().bind(edit);
        textField.setMaxHeight(Double.MAX_VALUE);
        textField.managedProperty().bind(textField.visibleProperty());
        textField.focusedProperty()
                 .addListener(
                         (observable, oldFocus, newFocus) -> onFocusChanged(observable, oldFocus, newFocus));
        textField.setOnAction(event -> accept());
        HBox.setHgrow(textField, Priority.ALWAYS);
        getChildren().add(textField);

        IconButton editBtn = new IconButton(Icon.EDIT);
        editBtn.visibleProperty().bind(edit.not().and(mouseIn));
        // While not editing, the edit button stays managed even when mouse-out hides it, so its
        // space is kept and the row does not shift on hover.
        editBtn.managedProperty().bind(edit.not());
        editBtn.setFitHeight(32);
        editBtn.setOnAction(event -> edit());
        this.getChildren().add(editBtn);

        IconButton acceptBtn = new IconButton(Icon.ACCEPT);
        acceptBtn.visibleProperty().bind(edit);
        acceptBtn.managedProperty().bind(acceptBtn.visibleProperty());
        acceptBtn.setFitHeight(32);
        acceptBtn.setOnAction(event -> accept());
        this.getChildren().add(acceptBtn);

    }

    /**
     * The edit guard makes a second trigger harmless: if the field loses focus right after Enter,
     * onSave is not called again.
     */
    private void accept() {
        if (edit.get()) {
            onSave.accept(textField.getText());
            // The label then shows the binding again, not the typed text, so the new value appears
            // only if the binding reflects it.
            edit.set(false);
        }
    }

    public void addLabelStyleClass(String styleClass) {
        display.getStyleClass().add(styleClass);
    }

    private void edit() {
        if (!edit.get()) {
            // Filling the field from the binding on each start drops whatever text a previous edit
            // left in it.
            textField.setText(binding.get());
            edit.set(true);
        }
    }

    private void mouseEntered(MouseEvent event) {

        mouseIn.set(true);
    }

    private void mouseExited(MouseEvent event) {
        mouseIn.set(false);
    }

    private void onFocusChanged(Observable observable, Boolean oldFocus,
            Boolean newFocus) {
        // Only a loss of focus during an edit saves; gaining focus, or losing it outside edit
        // mode, does nothing.
        if (!newFocus && edit.get()) {
            accept();
        }
    }


}
