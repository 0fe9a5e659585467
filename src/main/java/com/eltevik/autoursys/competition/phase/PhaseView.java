/*
 * Shows one phase, set through phaseProperty, and offers the actions that fit its current
 * lifecycle state. Nearly every control is wired through Bindings.select chains on the phase
 * property, so visibility and text follow whichever phase is set without manual refresh. Button
 * handlers forward to PhaseService or CompetitionService and report the outcome via
 * MessageService. Any state change then comes back through onStateChange, which rebuilds the
 * module pane. onPhaseChanged moves the state listener, the connector binding and the system
 * chooser from the old phase to the new one.
 */
package com.eltevik.autoursys.competition.phase;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.CompetitionState;
import com.eltevik.autoursys.competition.PaneFactory;
import com.eltevik.autoursys.connectors.Connector;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.ModuleType;
import com.eltevik.autoursys.view.InplaceTextField;
import com.eltevik.autoursys.view.icons.Icon;
import com.eltevik.autoursys.view.icons.IconButton;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableObjectValue;
import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class PhaseView extends BorderPane {

	private final CompetitionService       competitionService;
	private final PhaseService             phaseService;
	private final PaneFactory              paneFactory;
	private final List<ModuleType>         moduleTypes;
	/**
	 * The phase being shown; null is allowed, and it hides both button groups because the select
	 * bindings then yield false or null.
	 */
	private final ObjectProperty<Phase>    phase           = new SimpleObjectProperty<>();
	private final TitledPane               phaseSystemPane;
	/**
	 * Mirrors the shown phase's connector through the binding made in onPhaseChanged; its listener
	 * swaps the content of the Auslosung pane.
	 */
	private final ObjectProperty<Connector> connector;
	/**
	 * Holds the module pane built by PaneFactory once the phase has left WAITING; onPhaseChanged
	 * and onPhaseStateChanged fill it and undoDraw clears it.
	 */
	private final ScrollPane            moduleScroll;
	/**
	 * Kept as a field so the identical listener instance can be removed from the previous phase; a
	 * fresh lambda would not match in removeListener, and the old phase would go on updating this
	 * view.
	 */
	private final ChangeListener<PhaseState> onStateChange = (observable, oldState, newState) -> onPhaseStateChanged(newState);

	public PhaseView(CompetitionService competitionService, PhaseService phaseService, PaneFactory paneFactory, List<ModuleType> moduleTypes, SystemService systemService) {
		this.competitionService = competitionService;
		this.phaseService = phaseService;
		this.paneFactory = paneFactory;
		this.moduleTypes = moduleTypes;

		// Fires only once a phase is set from outside, after every field used by onPhaseChanged
		// has been assigned below.
		phase.addListener((observable, oldPhase, newPhase) -> onPhaseChanged(oldPhase, newPhase));
		getStyleClass().add("ptt-form");

		// The callback reads the phase at edit time, so a rename always targets the phase shown at
		// that moment rather than the one shown when the view was built.
		InplaceTextField title = new InplaceTextField(Bindings.selectString(phase, "name"), name -> phaseService.setName(this.phase.get(), name));
		title.addLabelStyleClass("ptt-title");
		title.setAccessibleText(systemService.getString("help.phase.name.text"));
		title.setAccessibleHelp(systemService.getString("help.phase.name.help"));
		setTop(title);

		// Both button groups share one stack cell; each group's managed flag follows its visible
		// flag, so a hidden group takes no room.
		StackPane buttons = new StackPane();
		setLeft(buttons);

		FlowPane editButtons = new FlowPane(Orientation.VERTICAL);
		editButtons.setVgap(10);
		editButtons.setHgap(10);
		// Adding and deleting phases are offered only while the phase reports itself editable;
		// with no phase, selectBoolean yields false and the group stays hidden.
		editButtons.visibleProperty().bind(Bindings.selectBoolean(phase, "editable"));
		editButtons.managedProperty().bind(editButtons.visibleProperty());
		buttons.getChildren().add(editButtons);

		Button addBtn = new IconButton("Hinzufügen", Icon.ADD);
		addBtn.setMaxWidth(Double.MAX_VALUE);
		addBtn.setOnAction(event -> addPhase());
		addBtn.setAccessibleText(systemService.getString("help.phase.add.text"));
		addBtn.setAccessibleHelp(systemService.getString("help.phase.add.help"));
		editButtons.getChildren().add(addBtn);

		Button delBtn = new IconButton("Löschen", Icon.DELETE);
		delBtn.setMaxWidth(Double.MAX_VALUE);
		delBtn.setOnAction(event -> deletePhase());
		delBtn.setAccessibleText(systemService.getString("help.phase.delete.text"));
		delBtn.setAccessibleHelp(systemService.getString("help.phase.delete.help"));
		editButtons.getChildren().add(delBtn);

		FlowPane startedButtons = new FlowPane(Orientation.VERTICAL);
		startedButtons.setVgap(10);
		startedButtons.setHgap(10);
		// Lifecycle buttons appear only once the owning competition is STARTED. Within this group
		// each button is further gated on the phase state: WAITING shows draw, DRAWN shows accept,
		// redraw and undo, ACCEPTED shows start and undo, and STARTED shows only undo.
		startedButtons.visibleProperty().bind(Bindings.equal(Bindings.select(phase, "competition", "state"), CompetitionState.STARTED));
		startedButtons.managedProperty().bind(startedButtons.visibleProperty());
		buttons.getChildren().add(startedButtons);

		// Shared by every state-gated control below; it is null while no phase is set, which makes
		// each equal test against a state false.
		ObservableObjectValue<PhaseState> stateBinding = Bindings.select(phase, "state");

		Button drawBtn = new IconButton("Auslosen", Icon.DRAW);
		drawBtn.setMaxWidth(Double.MAX_VALUE);
		drawBtn.setOnAction(event -> draw());
		// drawing is possible once entries are known or the parent phase is finished
		drawBtn.visibleProperty().bind(Bindings.and(Bindings.equal(stateBinding, PhaseState.WAITING),
		                                            Bindings.or(Bindings.isNotNull(Bindings.select(phase, "connector", "entryList")),
		                                                        Bindings.equal(Bindings.select(phase, "parent", "state"), PhaseState.DONE))));
		drawBtn.managedProperty().bind(drawBtn.visibleProperty());
		drawBtn.setAccessibleText(systemService.getString("help.phase.draw.text"));
		drawBtn.setAccessibleHelp(systemService.getString("help.phase.draw.help"));
		startedButtons.getChildren().add(drawBtn);

		Button acceptBtn = new IconButton("Akzeptieren", Icon.ACCEPT);
		acceptBtn.setMaxWidth(Double.MAX_VALUE);
		acceptBtn.setOnAction(event -> accept());
		acceptBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.DRAWN));
		acceptBtn.managedProperty().bind(acceptBtn.visibleProperty());
		acceptBtn.setAccessibleText(systemService.getString("help.phase.accept.text"));
		acceptBtn.setAccessibleHelp(systemService.getString("help.phase.accept.help"));
		startedButtons.getChildren().add(acceptBtn);

		Button startBtn = new IconButton("Starten", Icon.START);
		startBtn.setMaxWidth(Double.MAX_VALUE);
		startBtn.setOnAction(event -> start());
		startBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.ACCEPTED));
		startBtn.managedProperty().bind(startBtn.visibleProperty());
		startBtn.setAccessibleText(systemService.getString("help.phase.start.text"));
		startBtn.setAccessibleHelp(systemService.getString("help.phase.start.help"));
		startedButtons.getChildren().add(startBtn);

		Button redrawBtn = new IconButton("Neu losen", Icon.DRAW);
		redrawBtn.setMaxWidth(Double.MAX_VALUE);
		redrawBtn.setOnAction(event -> redraw());
		redrawBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.DRAWN));
		redrawBtn.managedProperty().bind(redrawBtn.visibleProperty());
		redrawBtn.setAccessibleText(systemService.getString("help.phase.redraw.text"));
		redrawBtn.setAccessibleHelp(systemService.getString("help.phase.redraw.help"));
		startedButtons.getChildren().add(redrawBtn);

		// The three undo buttons share their label and icon, but each is bound to a different
		// state (DRAWN, ACCEPTED, STARTED), so at most one of them is visible at a time.
		Button undoDrawBtn = new IconButton("Rückgängig", Icon.UNDO);
		undoDrawBtn.setMaxWidth(Double.MAX_VALUE);
		undoDrawBtn.setOnAction(event -> undoDraw());
		undoDrawBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.DRAWN));
		undoDrawBtn.managedProperty().bind(undoDrawBtn.visibleProperty());
		undoDrawBtn.setAccessibleText(systemService.getString("help.phase.undo-draw.text"));
		undoDrawBtn.setAccessibleHelp(systemService.getString("help.phase.undo-draw.help"));
		startedButtons.getChildren().add(undoDrawBtn);

		Button undoAcceptBtn = new IconButton("Rückgängig", Icon.UNDO);
		undoAcceptBtn.setMaxWidth(Double.MAX_VALUE);
		undoAcceptBtn.setOnAction(event -> undoAccept());
		undoAcceptBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.ACCEPTED));
		undoAcceptBtn.managedProperty().bind(undoAcceptBtn.visibleProperty());
		undoAcceptBtn.setAccessibleText(systemService.getString("help.phase.undo-accept.text"));
		undoAcceptBtn.setAccessibleHelp(systemService.getString("help.phase.undo-accept.help"));
		startedButtons.getChildren().add(undoAcceptBtn);

		Button undoStartBtn = new IconButton("Rückgängig", Icon.UNDO);
		undoStartBtn.setMaxWidth(Double.MAX_VALUE);
		undoStartBtn.setOnAction(event -> undoStart());
		undoStartBtn.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.STARTED));
		undoStartBtn.managedProperty().bind(undoStartBtn.visibleProperty());
		undoStartBtn.setAccessibleText(systemService.getString("help.phase.undo-start.text"));
		undoStartBtn.setAccessibleHelp(systemService.getString("help.phase.undo-start.help"));
		startedButtons.getChildren().add(undoStartBtn);

		// The property editor and the module pane stack in the same cell and are bound to
		// complementary state tests: WAITING shows the properties and any other state shows the
		// module pane.
		StackPane center = new StackPane();
		setCenter(center);

		ScrollPane propertyScroll = new ScrollPane();
		propertyScroll.visibleProperty().bind(Bindings.equal(stateBinding, PhaseState.WAITING));
		propertyScroll.managedProperty().bind(propertyScroll.visibleProperty());
		propertyScroll.setFitToWidth(true);
		center.getChildren().add(propertyScroll);

		VBox props = new VBox();
		props.setSpacing(5);
		propertyScroll.setContent(props);

		Label moduleLabel = new Label();
		// Each label hides while the phase has no module or connector, so its sentence never
		// appears without the object it names.
		moduleLabel.visibleProperty().bind(Bindings.isNotNull(Bindings.select(phase, "module")));
		moduleLabel.managedProperty().bind(moduleLabel.visibleProperty());
		moduleLabel.textProperty().bind(Bindings.concat("Das Spielsystem ist ein ", Bindings.selectString(phase, "module", "display")));
		props.getChildren().add(moduleLabel);

		Label connectorLabel = new Label();
		connectorLabel.visibleProperty().bind(Bindings.isNotNull(Bindings.select(phase, "connector")));
		connectorLabel.managedProperty().bind(connectorLabel.visibleProperty());
		connectorLabel.textProperty().bind(Bindings.concat("Gelost wird mit ", Bindings.selectString(phase, "connector", "display")));
		props.getChildren().add(connectorLabel);

		phaseSystemPane = new TitledPane();
		phaseSystemPane.setText("System der Phase");
		// Only the visibility is bound here; onPhaseChanged builds a new PhaseSystemChooser as
		// content for each phase.
		phaseSystemPane.visibleProperty().bind(Bindings.selectBoolean(phase, "editable"));
		phaseSystemPane.managedProperty().bind(phaseSystemPane.visibleProperty());
		phaseSystemPane.setAccessibleText(systemService.getString("help.phase.module.text"));
		phaseSystemPane.setAccessibleHelp(systemService.getString("help.phase.module.help"));
		props.getChildren().add(phaseSystemPane);

		TitledPane connectorPane = new TitledPane();
		connectorPane.setText("Auslosung");
		connectorPane.setAccessibleText(systemService.getString("help.phase.connector.text"));
		connectorPane.setAccessibleHelp(systemService.getString("help.phase.connector.help"));
		props.getChildren().add(connectorPane);
		// Created after connectorPane because the listener below writes into that pane.
		connector = new SimpleObjectProperty<>();
		connector.addListener((observable, oldConnector, newConnector) -> {
			// Clearing first ensures that a pane for the previous connector never lingers when the
			// new connector is null.
			connectorPane.setContent(null);
			if (newConnector != null) {
				connectorPane.setContent(paneFactory.getConnectorPane(newConnector));
			}
		});

		moduleScroll = new ScrollPane();
		moduleScroll.visibleProperty().bind(Bindings.notEqual(stateBinding, PhaseState.WAITING));
		moduleScroll.managedProperty().bind(moduleScroll.visibleProperty());
		moduleScroll.setFitToWidth(true);
		center.getChildren().add(moduleScroll);
	}

	/**
	 * Failures from the service are shown with their exception message; any state change the
	 * service makes reaches onPhaseStateChanged through onStateChange.
	 */
	private void accept() {
		try {
			phaseService.accept(phase.get());
			MessageService.showInfo("Akzeptiert", "Die Auslosung wurde akzeptiert.");
		} catch (CompetitionException e) {
			MessageService.showError("Fehler", "Beim Akzeptieren der Auslosung gab es einen Fehler:\n" + e.getMessage());
		}
	}

	private void addPhase() {
		// The shown phase is passed as the second argument, the same call that PhasesView's add
		// buttons make for the phase they sit under.
		Competition competition = phase.get().getCompetition();
		competitionService.addPhase(competition, phase.get());
		MessageService.showInfo("Hinzugefügt", "Eine weitere Phase wurde hinzugefügt");
	}

	private void deletePhase() {
		// A declined confirmation leaves the phase untouched and shows nothing.
		boolean confirmed = ConfirmationService.confirm("Phase löschen?", "Wirklich diese Phase unwiederruflich löschen?");
		if (confirmed) {
			phaseService.delete(phase.get());
			MessageService.showInfo("Gelöscht", "Phase wurde gelöscht");
		}
	}

	private void draw() {
		try {
			phaseService.draw(phase.get());
			MessageService.showInfo("Ausgelost", "Die Phase wurde ausgelost.");
		} catch (CompetitionException e) {
			MessageService.showError("Fehler", "Beim Auslosen der Phase gab es einen Fehler");
		}
	}

	/**
	 * Detaches everything tied to the old phase before attaching the new one, so only one phase
	 * drives the state listener and the connector binding at a time.
	 */
	public void onPhaseChanged(Phase oldPhase, Phase newPhase) {
		if (oldPhase != null) {
			// After unbind, connector keeps its last value until the bind below replaces it for
			// the next phase.
			connector.unbind();
			phaseSystemPane.setContent(null);

			oldPhase.stateProperty().removeListener(onStateChange);
		}

		if (newPhase != null) {
			newPhase.stateProperty().addListener(onStateChange);

			connector.bind(newPhase.connectorProperty());
			// this.phase.get() already returns newPhase, because property listeners run after the
			// value is stored.
			PhaseSystemChooser phaseSystemChooser = new PhaseSystemChooser(this.phase.get(), moduleTypes, phaseService);

			phaseSystemPane.setContent(phaseSystemChooser);

			// The state listener fires only on later changes, so a phase that is already past
			// WAITING gets its module pane here. For a WAITING phase, moduleScroll is hidden and
			// keeps its earlier content.
			if (!newPhase.getState().equals(PhaseState.WAITING)) {
				moduleScroll.setContent(paneFactory.getModulePane(newPhase, false));
			}
		}
	}

	/**
	 * The module pane is rebuilt on every state change except to WAITING.
	 */
	public void onPhaseStateChanged(PhaseState newState) {
		if (!newState.equals(PhaseState.WAITING)) {
			// phase.get() is the phase whose state fired, because onStateChange is attached only
			// to the current phase.
			moduleScroll.setContent(paneFactory.getModulePane(phase.get(), false));
		}
	}

	public ObjectProperty<Phase> phaseProperty() {
		return phase;
	}

	private void redraw() {
		try {
			phaseService.redraw(phase.get());
			MessageService.showInfo("Neu gelost", "Die Phase wurde neu ausgelost.");
		} catch (CompetitionException e) {
			MessageService.showError("Fehler", "Beim Auslosen der Phase gab es einen Fehler");
		}
	}

	private void start() {
		try {
			phaseService.start(phase.get());
			MessageService.showInfo("Gestartet", "Die Phase wurde gestartet.");
		} catch (CompetitionException e) {
			MessageService.showError("Fehler", "Beim Starten der Phase gab es einen Fehler");
		}
	}

	/**
	 * Runs without confirmation, unlike undoDraw and undoStart.
	 */
	private void undoAccept() {
		phaseService.undoAccept(phase.get());
		MessageService.showInfo("Rückgängig", "Die Akzeptanz wurde entzogen.");
	}

	private void undoDraw() {
		boolean confirmed = ConfirmationService.confirm("Auslosung zurück setzen?",
		                                                "Wirklich die Setzung zurück setzen? Alle geänderten oder zufälligen Setzungen gehen verloren.");
		if (confirmed) {
			phaseService.undoDraw(phase.get());
			// Cleared here because onPhaseStateChanged neither rebuilds nor clears the pane when
			// the new state is WAITING.
			moduleScroll.setContent(null);
			MessageService.showInfo("Rückgängig", "Die Auslosung wurde zurück gesetzt.");
		}
	}

	private void undoStart() {
		boolean confirmed = ConfirmationService.confirm("Start zurück setzen?",
		                                                "Wirklich den Start der Phase zurück setzen? Dabei gehen alle schon gespielten Spiele verloren!");
		if (confirmed) {
			phaseService.undoStart(phase.get());
			MessageService.showInfo("Rückgängig", "Der Start der Phase wurde zurück gesetzt.");
		}
	}
}
