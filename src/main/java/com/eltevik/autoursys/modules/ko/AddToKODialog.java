/*
 * Places a late-registered single player or pair at a chosen position of a knockout bracket.
 * show(KoModule) opens the dialog and calls setKoModule. setKoModule sets single or pair selection
 * from the entry list type, binds the save button, lists cached players not yet in the bracket and
 * shows the allowed position range. The user filters players through the text field and types a
 * one-based position into indexField, which is bound to index. save validates the position, builds
 * or reuses an entry, writes it to the bracket slot through KoModuleService, persists via the
 * Cache and closes the dialog.
 */
package com.eltevik.autoursys.modules.ko;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryList;
import com.eltevik.autoursys.entry.list.doublee.DoubleEntryListService;
import com.eltevik.autoursys.entry.list.single.SingleEntryList;
import com.eltevik.autoursys.entry.list.single.SingleEntryListService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;
import com.eltevik.autoursys.player.PlayerFilter;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.NamedListCell;
import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class AddToKODialog extends AbstractDialog {

    @Autowired
    @Lazy
    private Cache cache;

    @Autowired
    @Lazy
    private KoModuleService koModuleService;

    @Autowired
    @Lazy
    private SingleEntryListService singleEntryListService;

    @Autowired
    @Lazy
    private DoubleEntryListService doubleEntryListService;

    @FXML
    private ListView<Player> playerListView;

    @FXML
    private TextField filterField, indexField;

    @FXML
    private Label rangeLabel;

    @FXML
    private Button saveBtn;

    /**
     * Bracket being edited; null until setKoModule runs, and save returns early while it is null.
     */
    private KoModule koModule;

    private final ObservableList<Player> players = FXCollections.observableArrayList();

    private final PlayerFilter filter = new PlayerFilter();

    /**
     * Filtered view over players; assigned in the constructor and bound to the filter's predicate.
     */
    private final FilteredList<Player> filteredPlayer;

    /**
     * Text for rangeLabel, rebuilt in setKoModule from the bracket size.
     */
    private final ReadOnlyStringWrapper range = new ReadOnlyStringWrapper();

    /**
     * Position typed by the user, one-based; save treats null as an invalid position.
     */
    private final ObjectProperty<Integer> index = new SimpleObjectProperty<>();

    public AddToKODialog() {
        filteredPlayer = new FilteredList<>(players);
        filteredPlayer.predicateProperty().bind(filter);
    }

    @FXML
    private void cancel() {
        // Closes without changing anything.
        closeDialog(saveBtn);
    }

    public void initialize(URL location, ResourceBundle resources) {
        // Two-way link between the field text and index; save reads only index.
        indexField.textProperty().bindBidirectional(index, new NumberStringNullConverter());
        indexField.setTextFormatter(new NumberTextFormatter());

        playerListView.setItems(filteredPlayer);
        playerListView.setCellFactory(listView -> new NamedListCell<>());
        filterField.textProperty().bindBidirectional(filter.textProperty());
        rangeLabel.textProperty().bind(range);
    }

    @FXML
    private void save() {
        if (koModule == null || playerListView.getSelectionModel().getSelectedItems().isEmpty()) {
            return;
        }

        // Valid positions run from 1 to the bracket size; for example, size 8 accepts 1 to 8,
        // while 0, 9 or a missing value show an error. The check runs before the entry type is
        // handled, so it applies to singles and doubles alike.
        if ((index.get() == null || index.get() < 1 || index.get() > koModule.getSize())) {
            MessageService.showError("Falsche Position", "Bitte wähle eine korrekte Position");
            return;
        }

        EntryList entryList = koModule.getCompetition().getEntryList();

        // Singles: reuse the player's existing entry, or else register the player in the entry
        // list first.
        if (entryList instanceof SingleEntryList singleEntryList) {
            Player selected = playerListView.getSelectionModel().getSelectedItem();

            Entry entry = entryList.contains(selected)
                    ? entryList.getEntry(selected)
                    : singleEntryListService.addPlayer(singleEntryList, selected);

            // Converts to the zero-based slot index, so position 8 becomes slot 7.
            // KoModule.getEntry maps a slot to node slot/2, top for even slots and bottom for odd
            // ones.
            koModuleService.setEntry(koModule, entry, index.get() - 1);
        }

        // Doubles: requires exactly two players, neither of them already in the bracket.
        if (entryList instanceof DoubleEntryList doubleEntryList) {
            List<Player> selected = playerListView.getSelectionModel().getSelectedItems();
            if (selected.size() != 2) {
                MessageService.showError("Kein Doppel", "Es müssen genau zwei Spieler ausgewählt werden zum Nachmelden eines Doppels");
                return;
            }


            // Players of all bracket entries; KoModule.getEntries already leaves out bye entries.
            List<Player> modulePlayer = koModule.getEntries().stream()
                    .flatMap(entry -> entry.getPlayers().stream())
                    .toList();

            if (selected.stream().anyMatch(modulePlayer::contains)) {
                MessageService.showError("Schon zugeordnet", "Der Spieler ist schon der Klasse zugeordnet und kann daher nicht nachgemeldet werden.");
                return;
            }

            // Registers any player missing from the double entry list, then creates the pair from
            // both players in selection order.
            selected.forEach(player -> {
                if (!doubleEntryList.contains(player)) doubleEntryListService.addPlayer(doubleEntryList, player);
            });

            Entry entry = doubleEntryListService.addEntry(doubleEntryList,
                    selected.get(0),
                    selected.get(1)
            );
            koModuleService.setEntry(koModule, entry, index.get() - 1);
        }

        // Persists only after the entry was placed; each error path above returns first.
        cache.saveAll();

        closeDialog(saveBtn);
        MessageService.showInfo("Zugeordnet", "Die ausgewählten Spieler wurden zugeordnet");
    }

    public void setKoModule(KoModule koModule) {
        this.koModule = koModule;

        // Single entry lists allow one selection and enable save once a player is selected.
        // Otherwise save stays disabled unless exactly two players are selected.
        if (koModule.getCompetition().getEntryList() instanceof SingleEntryList) {
            playerListView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
            saveBtn.disableProperty().bind(
                    playerListView.getSelectionModel().selectedItemProperty().isNull()
            );
        } else {
            playerListView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
            saveBtn.disableProperty().bind(Bindings.notEqual(
                    Bindings.size(playerListView.getSelectionModel().getSelectedItems()),
                    2
            ));
        }

        players.setAll(cache.getPlayers());
        // Removes players already in a bracket entry, so they cannot be placed twice.
        players.removeAll(koModule.getEntries().stream()
                .flatMap(entry -> entry.getPlayers().stream())
                .toList()
        );

        // For example, a bracket of size 16 shows 1 - 16, which matches the check in save.
        range.set("Mögliche Position: 1 - " + koModule.getSize());
    }

    public void show(KoModule koModule) {
        // Shown first, then configured; setKoModule needs a module that has a first round, because
        // getSize reads it.
        super.show();

        setKoModule(koModule);
    }
}
