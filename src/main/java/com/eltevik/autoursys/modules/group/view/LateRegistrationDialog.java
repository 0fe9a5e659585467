/*
 * Lets the user late-register players into an existing group of a competition module. show(Group)
 * opens the dialog and then calls setGroup. setGroup picks single or pair selection from the
 * competition's entry list type, binds the save button to a valid selection and fills the list
 * with cached players not yet in the module. The list view shows a FilteredList whose predicate
 * follows a PlayerFilter fed by the filter text field. save turns the selection into an entry,
 * adding players to the entry list where needed, then attaches it to the group, persists through
 * the Cache and closes the dialog.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryListService;
import com.eltevik.autoursys.modules.group.GroupModuleService;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerFilter;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.NamedListCell;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class LateRegistrationDialog extends AbstractDialog {

    @Autowired
    @Lazy
    private Cache cache;

    @Autowired
    @Lazy
    private GroupModuleService groupModuleService;

    @Autowired
    @Lazy
    private SingleEntryListService singleEntryListService;

    @Autowired
    @Lazy
    private DoubleEntryListService doubleEntryListService;

    @FXML
    private TextField txtFilter;

    @FXML
    private ListView<Player> playerListView;

    @FXML
    private Button cancelBtn, saveBtn;

    /**
     * Target group; null until setGroup runs, and save returns early while it is null.
     */
    private Group group;

    /**
     * Source list for the view; it is refilled on every setGroup call, so it reflects only the
     * group shown last.
     */
    private final ObservableList<Player> players = FXCollections.observableArrayList();

    private final PlayerFilter filter = new PlayerFilter();

    /**
     * Live view of players; its predicate is bound to the filter in the constructor, so typing in
     * the filter field re-filters with no extra code.
     */
    private final FilteredList<Player> filteredEntries = new FilteredList<>(players);

    @FXML
    public void cancel() {
        closeDialog(cancelBtn);
    }

    public LateRegistrationDialog() {
        // Bound once here, because the filter and the filtered list both live as long as the
        // dialog.
        filteredEntries.predicateProperty().bind(filter);
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The list shows the filtered view rather than the raw list, so only players that pass the
        // filter can be selected.
        playerListView.setItems(filteredEntries);
        playerListView.setCellFactory(listView -> new NamedListCell<>());

        // Bidirectional, so text set on the filter also appears in the field.
        txtFilter.textProperty().bindBidirectional(filter.textProperty());
    }

    @FXML
    public void save() {
        // Nothing to do without a group or a selection; the disabled save button usually prevents
        // the second case.
        if (group == null || playerListView.getSelectionModel().getSelectedItems().isEmpty()) return;

        EntryList entryList = group.getModule().getCompetition().getEntryList();

        // Singles: reuse the player's existing entry in the competition if there is one; otherwise
        // register the player in the entry list first, so the competition never gets a second
        // entry for the same player.
        if (entryList instanceof SingleEntryList singleEntryList) {
            Player selected = playerListView.getSelectionModel().getSelectedItem();

            Entry entry = entryList.contains(selected)
                    ? entryList.getEntry(selected)
                    : singleEntryListService.addPlayer(singleEntryList, selected);
            groupModuleService.addEntry(group, entry);
        }

        // Doubles: exactly two selected players form a new pair entry.
        if (entryList instanceof DoubleEntryList doubleEntryList) {
            List<Player> selected = playerListView.getSelectionModel().getSelectedItems();

            if (selected.size() != 2) {
                MessageService.showError("Kein Doppel", "Es müssen genau zwei Spieler ausgewählt werden zum Nachmelden eines Doppels");
                return;
            }

            // Collects every player already in any entry of the group's module; for example, two
            // pairs give four players.
            List<Player> modulePlayer = group.getModule().getEntries().stream()
                    .flatMap(entry -> entry.getPlayers().stream())
                    .toList();

            // Rejects the pair if either player already plays in this module.
            if (selected.stream().anyMatch(modulePlayer::contains)) {
                MessageService.showError("Schon zugeordnet", "Der Spieler ist schon der Klasse zugeordnet und kann daher nicht nachgemeldet werden.");
                return;
            }

            // Each player missing from the double entry list is registered before the pair entry
            // is built from the two of them.
            selected.forEach(player -> {
                if (!doubleEntryList.contains(player)) doubleEntryListService.addPlayer(doubleEntryList, player);
            });

            // Selection order decides which player comes first in the pair.
            Entry entry = doubleEntryListService.addEntry(doubleEntryList,
                    selected.get(0),
                    selected.get(1)
            );
            groupModuleService.addEntry(group, entry);
        }

        // Persists only after the entry was added; each error path above returns before this
        // point, so nothing is saved for it.
        cache.saveAll();

        closeDialog(saveBtn);
        MessageService.showInfo("Zugeordnet", "Die ausgewählten Spieler wurden zugeordnet");
    }

    public void setGroup(Group group) {
        this.group = group;

        // Single entry lists allow one selection and enable save as soon as a player is selected.
        // Otherwise multiple selection is allowed and save stays disabled unless exactly two
        // players are selected; for example, three selected keeps it disabled.
        if (group.getModule().getCompetition().getEntryList() instanceof SingleEntryList) {
            playerListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
            saveBtn.disableProperty().bind(playerListView.getSelectionModel().selectedItemProperty().isNull());
        } else {
            playerListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            saveBtn.disableProperty().bind(Bindings.notEqual(
                    Bindings.size(playerListView.getSelectionModel().getSelectedItems()),
                    2
            ));
        }

        // Starts from all cached players, then drops those already in an entry of the module, so
        // assigned players are not offered again.
        players.setAll(cache.getPlayers());
        players.removeAll(group.getModule().getEntries().stream()
                .flatMap(entry -> entry.getPlayers().stream())
                .toList()
        );
    }

    public void show(Group group) {
        // The dialog is shown before setGroup runs; setGroup then configures the list view and
        // save button.
        super.show();
        setGroup(group);
    }
}
