/*
 * Shows one competition in a JavaFX screen: an inline name editor, start, undo-start and delete
 * buttons, a phase list with a phase detail view, and a central scroll area that switches between
 * properties, entry-list and handicap panes. initialize wires every listener and binding, so it
 * must have run before show sets a competition. Setting the competition property triggers
 * onCompetitionChanged, which drops the cached panes, rebinds the color and opens the properties
 * pane. Selecting a phase in PhasesView hides the competition pane and shows PhaseView in its
 * place. Each center pane is built on first use and reused until the competition changes.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.competition.handicap.HandicapPane;
import com.eltevik.autoursys.competition.handicap.HandicapService;
import com.eltevik.autoursys.competition.phase.Phase;
import com.eltevik.autoursys.competition.phase.PhaseService;
import com.eltevik.autoursys.competition.phase.PhaseView;
import com.eltevik.autoursys.competition.phase.PhasesView;
import com.eltevik.autoursys.entry.NoEntriesException;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.EntryListView;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.modules.ModuleType;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.InplaceTextField;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CompetitionFrame extends AbstractFrame {

    private final PaneFactory paneFactory;
    private final CompetitionService competitionService;
    private final CompetitionsFrame competitionsFrame;
    private final PhaseService phaseService;
    private final EntryListService entryListService;
    private final List<ModuleType> moduleTypes;
    private final HandicapService handicapService;
    private final Cache cache;
    private final SystemService systemService;

    @FXML
    private Pane classNamePane;
    @FXML
    private Pane selectionPane;
    @FXML
    private BorderPane competitionPane;
    @FXML
    private ScrollPane competitionCenter;
    @FXML
    private Button startBtn;
    @FXML
    private Button undoStartBtn;
    @FXML
    private Button deleteBtn;
    @FXML
    private Button propertiesBtn;
    @FXML
    private Button entryListBtn;
    @FXML
    private Button handicapBtn;

    /**
     * The three center panes are cached for the current competition only; null means the pane has
     * not been built yet, and onCompetitionChanged resets all three to null.
     */
    private CompetitionProperties propertiesPane;
    private EntryListView entryListPane;
    private HandicapPane handicapPane;

    /**
     * The competition on display; every change runs onCompetitionChanged through the listener
     * registered in initialize.
     */
    private final ObjectProperty<Competition> competition = new SimpleObjectProperty<>();
    /**
     * Bound to the current competition's color and used to set the name field's border color.
     */
    private final StringProperty color = new SimpleStringProperty();
    /**
     * Bound to the phase list's selection; null means no phase is selected and the competition
     * pane is shown instead of the phase detail view.
     */
    private final ObjectProperty<Phase> selectedPhase = new SimpleObjectProperty<>();

    private PhasesView phasesView;

    /**
     * Deletes only after the user confirms, then returns to the competitions frame; if the user
     * declines, nothing changes.
     */
    private void delete() {
        boolean delete = ConfirmationService.confirm("Wirklich Löschen?", "Willst du die Klasse wirklich unwiederruflich löschen?");
        if (delete) {
            competitionService.delete(competition.get());
            competitionsFrame.show();
            MessageService.showInfo("Gelöscht", "Klasse wurde gelöscht");
        }
    }

    @Override
    public String getName() {
        return "Klasse";
    }

    public void initialize(URL location, ResourceBundle resources) {

        // A ChangeListener fires only when the new value is not equal to the old one, so showing
        // an equal competition again keeps the cached panes and the current center content.
        competition.addListener((observable, oldComp, newComp) -> onCompetitionChanged(oldComp, newComp));

        // selectString follows competition.name, so the field tracks whichever competition is
        // current; a commit writes through the service to the competition current at that moment.
        var nameEdit = new InplaceTextField(Bindings.selectString(competition, "name"),
                name -> competitionService.setName(competition.get(), name));
        nameEdit.getStyleClass().add("ptt-tournament-name");
        nameEdit.styleProperty().bind(Bindings.concat("-fx-border-color: ", color, ";"));
        nameEdit.setAccessibleText(systemService.getString("help.competition.property.name.text"));
        nameEdit.setAccessibleHelp(systemService.getString("help.competition.property.name.help"));
        classNamePane.getChildren().add(nameEdit);

        // Binding managed to visible makes a hidden pane take no layout space; the same pairing is
        // used for every button and view below.
        competitionPane.visibleProperty().bind(Bindings.isNull(selectedPhase));
        competitionPane.managedProperty().bind(competitionPane.visibleProperty());

        // With a null competition, select yields null and the comparison is false, so the button
        // stays hidden; the start button appears only in IN_WORK and the undo button only in
        // STARTED.
        startBtn.visibleProperty().bind(Bindings.equal(Bindings.select(competition, "state"),
                CompetitionState.IN_WORK));
        startBtn.managedProperty().bind(startBtn.visibleProperty());

        undoStartBtn.visibleProperty().bind(Bindings.equal(Bindings.select(competition, "state"),
                CompetitionState.STARTED));
        undoStartBtn.managedProperty().bind(undoStartBtn.visibleProperty());

        propertiesBtn.setOnAction(event -> showProperties());
        entryListBtn.setOnAction(event -> showEntryList());
        handicapBtn.setOnAction(event -> showHandicap());
        // The handicap button appears only while the competition has a handicap, which also
        // guarantees that showHandicap sees a non-null handicap.
        handicapBtn.visibleProperty().bind(Bindings.isNotNull(Bindings.select(competition, "handicap")));
        handicapBtn.managedProperty().bind(handicapBtn.visibleProperty());

        deleteBtn.setOnAction(event -> delete());

        phasesView = new PhasesView(competitionService);
        phasesView.setAccessibleText(systemService.getString("help.competition.phase-editor.text"));
        phasesView.setAccessibleHelp(systemService.getString("help.competition.phase-editor.help"));
        phasesView.competitionProperty().bind(competition);
        // selectedPhase is bound here, so calling set on it from elsewhere throws; phase selection
        // must go through phasesView.
        selectedPhase.bind(phasesView.selectedPhaseProperty());

        // addFirst places the phase list ahead of the phase view, which is appended at the end
        // below.
        selectionPane.getChildren().addFirst(phasesView);

        var phaseView = new PhaseView(competitionService, phaseService, paneFactory, moduleTypes, systemService);
        // Lets the phase view grow to fill the remaining height of the selection pane.
        VBox.setVgrow(phaseView, Priority.ALWAYS);
        phaseView.setMaxHeight(Double.MAX_VALUE);
        phaseView.phaseProperty().bind(selectedPhase);
        phaseView.visibleProperty().bind(selectedPhase.isNotNull());
        phaseView.managedProperty().bind(phaseView.visibleProperty());
        selectionPane.getChildren().add(phaseView);

    }

    /**
     * Clears the center and discards the panes because they were built for the old competition.
     * For a new competition, the color is rebound and the properties pane is shown, so the center
     * is not left empty. When the new value is null, the center stays empty and the color keeps
     * its last value after unbind.
     */
    private void onCompetitionChanged(Competition oldComp, Competition newComp) {
        competitionCenter.setContent(null);
        propertiesPane = null;
        entryListPane = null;
        handicapPane = null;
        if (oldComp != null) {
            color.unbind();
        }
        if (newComp != null) {
            color.bind(newComp.colorProperty());
            showProperties();
        }
    }

    /**
     * super.show runs before the competition is set, and the competition change then fills the
     * center with the properties pane.
     */
    public void show(Competition competition) {
        super.show();
        this.competition.set(competition);
    }

    /**
     * The entry-list pane is built once for the current competition and reused on later clicks.
     */
    private void showEntryList() {
        if (entryListPane == null) {
            entryListPane = new EntryListView(entryListService, competition.get(), paneFactory);
        }
        competitionCenter.setContent(entryListPane);
    }

    private void showHandicap() {
        if (handicapPane == null) {
            handicapPane = new HandicapPane(competition.get().getHandicap(), handicapService, cache);
        }
        competitionCenter.setContent(handicapPane);
    }

    /**
     * Also called from onCompetitionChanged, so it runs with a non-null competition whenever a
     * competition has just been set.
     */
    private void showProperties() {
        if (propertiesPane == null) {
            propertiesPane = new CompetitionProperties(competition.get(), cache, competitionService, systemService, entryListService);
        }
        competitionCenter.setContent(propertiesPane);
    }

    /**
     * Starts the competition, then refreshes the phase list so it reflects the started state; the
     * button visibility updates through the state binding. A missing-entries failure gets its own
     * message, and any other CompetitionException shows its message text.
     */
    @FXML
    private void start() {
        try {
            competitionService.start(competition.get());
            phasesView.update();
            MessageService.showInfo("Gestartet", "Die Klasse wurde gestartet.");
        } catch (NoEntriesException e) {
            MessageService.showError("Keine Meldungen", "Es müssen Meldungen in der Klasse vorhanden sein, damit diese gestartet werden kann.");
        } catch (CompetitionException e) {
            MessageService.showError("Fehler", "Fehler beim starten der Klasse: " + e.getMessage());
        }
    }

    /**
     * Reverses a start, then refreshes the phase list; a failure shows the exception message and
     * leaves the state to the service.
     */
    @FXML
    private void undoStart() {
        try {
            competitionService.undoStart(competition.get());
            phasesView.update();
            MessageService.showInfo("Gestoppt", "Klasse wurde gestoppt");
        } catch (CompetitionException e) {
            MessageService.showError("Fehler", "Fehler beim stoppen der Klasse: " + e.getMessage());
        }
    }

    public PaneFactory getPaneFactory() {
        return paneFactory;
    }

    public CompetitionService getCompetitionService() {
        return competitionService;
    }

    public CompetitionsFrame getCompetitionsFrame() {
        return competitionsFrame;
    }

    public PhaseService getPhaseService() {
        return phaseService;
    }

    public EntryListService getEntryListService() {
        return entryListService;
    }

    public List<ModuleType> getModuleTypes() {
        return moduleTypes;
    }

    public HandicapService getHandicapService() {
        return handicapService;
    }

    public Cache getCache() {
        return cache;
    }

    public SystemService getSystemService() {
        return systemService;
    }

    public Pane getClassNamePane() {
        return classNamePane;
    }

    public Pane getSelectionPane() {
        return selectionPane;
    }

    public BorderPane getCompetitionPane() {
        return competitionPane;
    }

    public ScrollPane getCompetitionCenter() {
        return competitionCenter;
    }

    public Button getStartBtn() {
        return startBtn;
    }

    public Button getUndoStartBtn() {
        return undoStartBtn;
    }

    public Button getDeleteBtn() {
        return deleteBtn;
    }

    public Button getPropertiesBtn() {
        return propertiesBtn;
    }

    public Button getEntryListBtn() {
        return entryListBtn;
    }

    public Button getHandicapBtn() {
        return handicapBtn;
    }

    /**
     * Returns null until the properties pane has been built for the current competition.
     */
    public CompetitionProperties getPropertiesPane() {
        return propertiesPane;
    }

    public EntryListView getEntryListPane() {
        return entryListPane;
    }

    public HandicapPane getHandicapPane() {
        return handicapPane;
    }

    /**
     * Returns the property itself, so calling set on it has the same effect as show, without
     * calling super.show.
     */
    public ObjectProperty<Competition> getCompetition() {
        return competition;
    }

    public StringProperty getColor() {
        return color;
    }

    public ObjectProperty<Phase> getSelectedPhase() {
        return selectedPhase;
    }

    public PhasesView getPhasesView() {
        return phasesView;
    }

    /**
     * The setters only replace field references; bindings and handlers created in initialize stay
     * attached to the previous controls.
     */
    public void setClassNamePane(final Pane classNamePane) {
        this.classNamePane = classNamePane;
    }

    public void setSelectionPane(final Pane selectionPane) {
        this.selectionPane = selectionPane;
    }

    public void setCompetitionPane(final BorderPane competitionPane) {
        this.competitionPane = competitionPane;
    }

    public void setCompetitionCenter(final ScrollPane competitionCenter) {
        this.competitionCenter = competitionCenter;
    }

    public void setStartBtn(final Button startBtn) {
        this.startBtn = startBtn;
    }

    public void setUndoStartBtn(final Button undoStartBtn) {
        this.undoStartBtn = undoStartBtn;
    }

    public void setDeleteBtn(final Button deleteBtn) {
        this.deleteBtn = deleteBtn;
    }

    public void setPropertiesBtn(final Button propertiesBtn) {
        this.propertiesBtn = propertiesBtn;
    }

    public void setEntryListBtn(final Button entryListBtn) {
        this.entryListBtn = entryListBtn;
    }

    public void setHandicapBtn(final Button handicapBtn) {
        this.handicapBtn = handicapBtn;
    }

    public void setPropertiesPane(final CompetitionProperties propertiesPane) {
        this.propertiesPane = propertiesPane;
    }

    public void setEntryListPane(final EntryListView entryListPane) {
        this.entryListPane = entryListPane;
    }

    public void setHandicapPane(final HandicapPane handicapPane) {
        this.handicapPane = handicapPane;
    }

    public void setPhasesView(final PhasesView phasesView) {
        this.phasesView = phasesView;
    }

    /**
     * Stores the injected collaborators; the FXML controls are not available yet and are wired
     * later in initialize.
     */
    @Lazy
    public CompetitionFrame(final PaneFactory paneFactory, final CompetitionService competitionService, final CompetitionsFrame competitionsFrame, final PhaseService phaseService, final EntryListService entryListService, final List<ModuleType> moduleTypes, final HandicapService handicapService, final Cache cache, final SystemService systemService) {
        this.paneFactory = paneFactory;
        this.competitionService = competitionService;
        this.competitionsFrame = competitionsFrame;
        this.phaseService = phaseService;
        this.entryListService = entryListService;
        this.moduleTypes = moduleTypes;
        this.handicapService = handicapService;
        this.cache = cache;
        this.systemService = systemService;
    }
}
