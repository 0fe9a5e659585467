/*
 * Lays out a competition's phase tree as a grid. The competition tile sits in column 0, and each
 * phase sits two columns right of its parent with a separator between them. While the competition
 * is editable, an add button is placed below each phase's children. update rebuilds the whole grid
 * whenever the competition property changes, its phase set changes, or a phase is added here.
 * Clicking a tile marks it selected and publishes it through selectedPhaseProperty.
 */
package com.eltevik.autoursys.competition.phase;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.SetChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.layout.GridPane;

public class PhasesView extends GridPane {

	private final CompetitionService           competitionService;
	private final ObjectProperty<Competition>  competition     = new SimpleObjectProperty<>();
	private final ObjectProperty<Phase>        selectedPhase   = new SimpleObjectProperty<>();
	/**
	 * Looked up by selectPhase to move the selected style class; update overwrites the entries but
	 * does not clear them.
	 */
	private final Map<Phase, PhaseEditTile>    tiles           = new HashMap<>();
	/**
	 * Kept as a field so onCompetitionChanged can remove the same instance from the previous
	 * competition's phase set.
	 */
	private final SetChangeListener<Phase> onPhaseSetChanged = change -> update();

	public PhasesView(CompetitionService competitionService) {
		this.competitionService = competitionService;
		setVgap(5);
		getStyleClass().add("ptt-phases-view");
		getStylesheets().add("styles/phasesView.css");
		setMaxHeight(Double.MAX_VALUE);

		competition.addListener((observable, oldCompetition, newCompetition) -> onCompetitionChanged(oldCompetition, newCompetition));
	}

	/**
	 * The given column is the one that holds the phase's children, so the button lands in the
	 * children's column directly below the last child, with a separator to its left.
	 */
	private void addAddBtn(Phase phase, int column, int row) {
		IconButton addBtn = new IconButton(Icon.ADD);
		addBtn.setFitHeight(32);
		addBtn.getStyleClass().add("add-btn");
		addBtn.setOnAction((event) -> onAddPhase(phase));
		add(addBtn, column + 2, row);

		Separator separator = new Separator();
		separator.setMinWidth(20);
		add(separator, column+1, row);
	}

	// Lays out the phase and its children recursively; returns the number of rows used.
	private int addPhaseLabel(Phase phase, int column, int row) {
		// Example: a start phase with two childless children in an editable competition. Each
		// child takes one row for its tile and its add button, and the parent's add button takes a
		// third row. The start phase tile therefore spans rows 0 to 2 in column 2, and the
		// children sit in column 4.
		int rIndex = row;
		for (Phase p: phase.getChildren()) {
			rIndex += addPhaseLabel(p, column + 2, rIndex);
		}
		if (phase.getCompetition().isEditable()) {
			addAddBtn(phase, column + 2, rIndex);
			rIndex += 1;
		}
		// A phase with no children and no add button still takes one row.
		int size = Math.max(rIndex - row, 1);

		PhaseEditTile phaseTile = new PhaseEditTile(phase, this::selectPhase);
		phaseTile.setMaxHeight(Double.MAX_VALUE);
		add(phaseTile, column + 2, row, 1, size);
		tiles.put(phase, phaseTile);

		if (phase.getParent() != null) {
			Separator separator = new Separator();
			separator.setMinWidth(20);
			add(separator, column + 1, row, 1, size);
		} else {
			// The root phase has no parent to connect to, so a fixed 20-pixel spacer keeps its
			// column as wide as the separators elsewhere.
			Label filler = new Label();
			filler.setMinWidth(20);
			filler.setMaxWidth(20);
			add(filler, column + 1, row);
		}

		return size;
	}

	public ObjectProperty<Competition> competitionProperty() {
		return competition;
	}

	private void onAddPhase(Phase phase) {
		competitionService.addPhase(competition.get(), phase);
		update();
	}

	private void onCompetitionChanged(Competition oldCompetition, Competition newCompetition) {
		if (oldCompetition != null) {
			oldCompetition.getPhaseSet().removeListener(onPhaseSetChanged);
		}
		if (newCompetition != null) {
			newCompetition.getPhaseSet().addListener(onPhaseSetChanged);

			update();
		}
	}

	private void selectPhase(Phase phase) {
		tiles.values().forEach((tile) -> tile.getStyleClass().remove("selected"));
		tiles.get(phase).getStyleClass().add("selected");
		selectedPhase.set(phase);
	}

	public ObjectProperty<Phase> selectedPhaseProperty() {
		return selectedPhase;
	}

	public void update() {
		getChildren().clear();
		// the tile for the competition itself is stored under the null key
		PhaseEditTile competitionTile = new PhaseEditTile(null, this::selectPhase);
		tiles.put(null, competitionTile);
		// The competition tile is added after the tree so it can span every row the tree used.
		int rowSpan = addPhaseLabel(competition.get().getStartPhase(), 0, 0);
		add(competitionTile, 0, 0, 1, rowSpan);

		// Each rebuild resets the selection to the competition tile.
		selectPhase(null);
	}
}
