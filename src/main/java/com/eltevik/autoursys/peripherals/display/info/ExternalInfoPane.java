/*
 * Side pane that lists the cached competitions. Selecting one rebuilds the phase area with one
 * PhaseInfoView per phase of that competition, sorted by phase name, and each view gets the shared
 * PaneFactory.
 */
package com.eltevik.autoursys.peripherals.display.info;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.PaneFactory;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractNode;
import com.eltevik.autoursys.view.NamedListCell;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ExternalInfoPane extends AbstractNode {
	@Autowired
	@Lazy
	private Cache cache;
	@Autowired
	@Lazy
	private PaneFactory paneFactory;


	@FXML
	private Pane phasesPane;
	@FXML
	private ListView<Competition> compListView;

	public void initialize(URL location, ResourceBundle resources) {
		// The list view shows the cache's observable list itself, so competitions added or removed
		// there appear without a refresh.
		compListView.setItems(cache.getCompetitions());
		compListView.setCellFactory(listView -> new NamedListCell<>());
		compListView.getSelectionModel().selectedItemProperty().addListener((observable, oldSelection, newSelection) -> onSelectionChanged(newSelection));
	}

	private void onSelectionChanged(Competition newSelection) {
		// Clearing first removes the views of the previous selection, and when the selection
		// becomes null the area stays empty.
		phasesPane.getChildren().clear();
		if(newSelection!=null) {
			// The phases are copied before sorting, so the competition's own phase list keeps its
			// order.
			List<Phase> sortedPhase= new ArrayList<>(newSelection.getPhases());
			sortedPhase.sort(Comparator.comparing(Phase::getName));
			for (Phase phase : sortedPhase) {
				phasesPane.getChildren().add(new PhaseInfoView(phase,paneFactory));
			}
		}
	}
}
