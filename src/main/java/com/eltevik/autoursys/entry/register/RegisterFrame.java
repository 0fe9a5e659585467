/*
 * Shows every player as a table row with fixed first-name, last-name and club columns, plus one
 * column per competition in the cache. Each competition also gets a switch button in the filter
 * pane. The button's selected state controls whether that column is visible and is registered in
 * the shared RegisterFilter. That filter and the text field together decide which rows pass a
 * FilteredList, which is then sorted by the table's own comparator. `initialize` must run first,
 * because it sets up the `columns` list that every later competition addition writes into, and it
 * registers the listeners that keep rows and columns in step with the cache.
 */
package com.eltevik.autoursys.entry.register;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.SwitchButton;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * JavaFX view listing every player with one column per competition; it listens to the
 * cache's competition list so columns and filter buttons follow additions and removals.
 */
@Component
public class RegisterFrame extends AbstractFrame implements ListChangeListener<Competition> {
    private final Cache cache;
    private final EntryListService entryListService;
    private final EntryService entryService;
    @FXML
    private TableView<RegisterItem> registerView;
    @FXML
    private TableColumn<RegisterItem, String> playerFirstnameTC;
    @FXML
    private TableColumn<RegisterItem, String> playerLastnameTC;
    @FXML
    private TableColumn<RegisterItem, String> playerClubTC;
    @FXML
    private Pane filterPane;
    @FXML
    private TextField filterField;
    /**
     * Backing list of rows, one RegisterItem per cached player; it is rebuilt from scratch
     * whenever the cache's player list is invalidated.
     */
    private final ObservableList<RegisterItem> players = FXCollections.observableArrayList();
    /**
     * Bound as the FilteredList's predicate, so changes to any flag registered here re-filter the
     * rows.
     */
    private final RegisterFilter filter = new RegisterFilter();
    /**
     * The table's live column list, assigned in initialize; addCompetition adds to it, so calling
     * addCompetition before initialize would hit a null list.
     */
    private ObservableList<TableColumn<RegisterItem, ?>> columns;
    /**
     * Keyed by competition so a removal can find the exact column and button that were created for
     * it; lookup relies on Competition's equals and hashCode.
     */
    private final Map<Competition, TableColumn<RegisterItem, ?>> columnMap = new HashMap<>();
    private final Map<Competition, Node> paneMap = new HashMap<>();

    /**
     * Builds one competition's table column and its filter button, then records both in the maps
     * so onChanged can undo them. The button starts selected and the column's visibility is bound
     * to it, so a new competition is shown until the user switches it off. Cells read the row's
     * entry property for this competition, and RegisterCell handles display and editing.
     */
    private void addCompetition(Competition competition) {
        TableColumn<RegisterItem, Entry> compColumn = new TableColumn<>();
        compColumn.textProperty().bind(competition.nameProperty());
        compColumn.setCellValueFactory(data -> data.getValue().getEntryProperty(competition));
        compColumn.setCellFactory(column -> new RegisterCell(this.entryListService, this.entryService, competition));
        compColumn.setEditable(true);
        compColumn.setSortable(false);
        compColumn.setMaxWidth(150.0);
        compColumn.setMinWidth(150.0);
        SwitchButton filterBtn = new SwitchButton();
        filterBtn.setSelected(true);
        filterBtn.setUserData(competition);
        filterBtn.textProperty().bind(competition.nameProperty());
        Tooltip tt = new Tooltip();
        tt.textProperty().bind(Bindings.concat("Nach Klasse ", competition.nameProperty(), " filtern"));
        filterBtn.setTooltip(tt);
        compColumn.visibleProperty().bind(filterBtn.selectedProperty());
        // Each time the competition gets a new entry list, that list is hooked too; the list
        // already present, if any, is hooked right below because this listener only fires on later
        // changes.
        competition.entryListProperty().addListener((observable, oldValue, newValue) -> onEntryListChanged(newValue, filterBtn));
        if (competition.getEntryList() != null) {
            onEntryListChanged(competition.getEntryList(), filterBtn);
        }
        // Registers the button's selected state with the row filter, so switching it changes both
        // column visibility and which rows pass.
        this.filter.put(competition, filterBtn.selectedProperty());
        this.columns.add(compColumn);
        this.columnMap.put(competition, compColumn);
        this.filterPane.getChildren().add(filterBtn);
        this.paneMap.put(competition, filterBtn);
    }

    /**
     * The "Alle Spieler" button is added before the competition buttons, so it comes first in the
     * filter pane. Its bidirectional binding keeps the button and the filter's all-player flag in
     * sync either way. It then adds a column and a button for each competition already in the
     * cache; later ones arrive through onChanged.
     */
    public void buildColumns() {
        SwitchButton filterAllBtn = new SwitchButton("Alle Spieler");
        filterAllBtn.setTooltip(new Tooltip("Alle Spieler anzeigen"));
        filterAllBtn.selectedProperty().bindBidirectional(this.filter.getAllPlayerFilter());
        this.filterPane.getChildren().add(filterAllBtn);
        this.cache.getCompetitions().forEach(this::addCompetition);
    }

    @Override
    public String getName() {
        return "Meldungen";
    }

    /**
     * Order matters: `columns` is assigned before `buildColumns`, which adds competition columns
     * to it. Any invalidation of the cache's player list discards all rows and creates new
     * RegisterItems, rather than applying the individual change.
     */
    public void initialize(URL location, ResourceBundle resources) {
        this.cache.getPlayers().forEach(player -> this.players.add(new RegisterItem(player, this.cache)));
        this.cache.getPlayers().addListener((InvalidationListener) observable -> {
            this.players.clear();
            this.cache.getPlayers().forEach(player -> this.players.add(new RegisterItem(player, this.cache)));
        });
        this.cache.getCompetitions().addListener(this);
        FilteredList<RegisterItem> filtered = new FilteredList<>(this.players);
        filtered.predicateProperty().bind(this.filter);
        // Binding to the table's comparator lets header clicks sort the filtered rows; competition
        // columns are marked unsortable, so only the name and club columns sort.
        SortedList<RegisterItem> shownPlayers = new SortedList<>(filtered);
        shownPlayers.comparatorProperty().bind(this.registerView.comparatorProperty());
        this.registerView.setEditable(true);
        this.registerView.setItems(shownPlayers);
        this.playerFirstnameTC.setCellValueFactory(data -> data.getValue().getFirstname());
        this.playerLastnameTC.setCellValueFactory(data -> data.getValue().getLastname());
        this.playerClubTC.setCellValueFactory(data -> data.getValue().getClub());
        this.columns = this.registerView.getColumns();
        buildColumns();
        this.filterField.setPromptText("Filter");
        this.filter.getTextFilter().bind(this.filterField.textProperty());
    }

    /**
     * Within each change step, removals are handled before additions. A replaced competition
     * therefore loses its old column and button before a new pair is built. Both the column and
     * the button are found through the maps filled by addCompetition.
     */
    @Override
    public void onChanged(Change<? extends Competition> change) {
        while (change.next()) {
            for (Competition competition : change.getRemoved()) {
                this.filter.remove(competition);
                TableColumn<RegisterItem, ?> column = this.columnMap.remove(competition);
                this.columns.remove(column);
                Node btn = this.paneMap.remove(competition);
                this.filterPane.getChildren().remove(btn);
            }
            for (Competition competition : change.getAddedSubList()) {
                addCompetition(competition);
            }
        }
    }

    /**
     * Hooks the inner list of one entry list. The toggle happens only while the button is
     * selected, so a column the user has switched off stays hidden when entries change.
     */
    private void onEntryListChanged(EntryList newEntryList, SwitchButton filterBtn) {
        // Toggling the selected button forces the filter to be re-evaluated
        newEntryList.getEntryList().addListener((InvalidationListener) observable -> {
            if (filterBtn.isSelected()) {
                filterBtn.setSelected(false);
                filterBtn.setSelected(true);
            }
        });
    }

    @Lazy
    public RegisterFrame(final Cache cache, final EntryListService entryListService, final EntryService entryService) {
        this.cache = cache;
        this.entryListService = entryListService;
        this.entryService = entryService;
    }
}
