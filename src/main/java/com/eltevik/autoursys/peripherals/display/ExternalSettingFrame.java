/*
 * Settings view for the external display dialog. Three buttons show the dialog, close it or make
 * it full screen. Five combo boxes, one per border region, pass each choice to the matching setter
 * on the dialog. The buttons' visibility follows the dialog's open property: show appears only
 * while the dialog is closed, and close and full screen appear only while it is open.
 */
package com.eltevik.autoursys.peripherals.display;

import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.DisplayedListCell;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ExternalSettingFrame extends AbstractFrame {

	@Autowired
	@Lazy
	private ExternalDisplayDialog externalDisplayDialog;

	@FXML
	private Button showBtn;
	@FXML
	private Button closeBtn;
	@FXML
	private Button fullScreenBtn;

	@FXML
	private ComboBox<ExternalPane> centerPaneCB;
	@FXML
	private ComboBox<ExternalPane> topPaneCB;
	@FXML
	private ComboBox<ExternalPane> rightPaneCB;
	@FXML
	private ComboBox<ExternalPane> bottomPaneCB;
	@FXML
	private ComboBox<ExternalPane> leftPaneCB;

	@FXML
	private void closeDialog() {
		externalDisplayDialog.close();
	}

	@Override
	public String getName() {
		return "Externe Anzeige";
	}

	/**
	 * Starts at NONE, which matches the empty regions of a fresh dialog. Both the drop-down cells
	 * and the closed button cell use DisplayedListCell, so every entry is drawn the same way.
	 */
	private void initComboBox(ComboBox<ExternalPane> comboBox) {
		comboBox.setValue(ExternalPane.NONE);
		comboBox.setCellFactory(listView -> new DisplayedListCell<>());
		comboBox.setButtonCell(new DisplayedListCell<>());

		comboBox.getItems().setAll(ExternalPane.values());
	}

	public void initialize(URL location, ResourceBundle resources) {
		showBtn.visibleProperty().bind(Bindings.not(externalDisplayDialog.openProperty()));
		// Binding managed to visible makes hidden buttons give up their layout space instead of
		// leaving gaps.
		showBtn.managedProperty().bind(showBtn.visibleProperty());
		closeBtn.visibleProperty().bind(externalDisplayDialog.openProperty());
		closeBtn.managedProperty().bind(closeBtn.visibleProperty());
		fullScreenBtn.visibleProperty().bind(externalDisplayDialog.openProperty());
		fullScreenBtn.managedProperty().bind(fullScreenBtn.visibleProperty());

		initComboBox(centerPaneCB);
		// The handler is attached after initComboBox has set NONE, so that first value is not sent
		// to the dialog; only later selections are.
		centerPaneCB.setOnAction(event -> externalDisplayDialog.setCenter(centerPaneCB.getValue()));
		initComboBox(topPaneCB);
		topPaneCB.setOnAction(event -> externalDisplayDialog.setTop(topPaneCB.getValue()));
		initComboBox(rightPaneCB);
		rightPaneCB.setOnAction(event -> externalDisplayDialog.setRight(rightPaneCB.getValue()));
		initComboBox(bottomPaneCB);
		bottomPaneCB.setOnAction(event -> externalDisplayDialog.setBottom(bottomPaneCB.getValue()));
		initComboBox(leftPaneCB);
		leftPaneCB.setOnAction(event -> externalDisplayDialog.setLeft(leftPaneCB.getValue()));
	}

	@FXML
	private void setFullscreen() {
		externalDisplayDialog.fullScreen();
	}

	@FXML
	private void showDialog() {
		externalDisplayDialog.show();
	}
}
