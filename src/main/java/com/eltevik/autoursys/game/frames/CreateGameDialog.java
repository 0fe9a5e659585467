/*
 * Dialog that creates a game from a chosen competition, host entry, guest entry and starting
 * state. Each combo box is bound two-way to a property, and changing the competition refills the
 * one entry list that both the host and guest boxes offer, clearing both choices. The create
 * button is enabled only while all four properties are set. create then builds the game through
 * GameService, saves the cache, and opens GameDialog when the game starts as running. show resets
 * every choice, so each opening starts empty.
 */
package com.eltevik.autoursys.game.frames;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryConverter;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.helper.DisplayedConverter;
import com.eltevik.autoursys.view.helper.NamedConverter;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CreateGameDialog extends AbstractDialog {

  @Autowired
  @Lazy
  private Cache cache;

  @Autowired
  @Lazy
  private GameService gameService;

  @Autowired
  @Lazy
  private GameDialog gameDialog;

  @FXML
  private Button createBtn;
  @FXML
  private ComboBox<Competition> competitionCB;
  @FXML
  private ComboBox<Entry> hostCB;
  @FXML
  private ComboBox<Entry> guestCB;
  @FXML
  private ComboBox<GameState> stateCB;

  /**
   * Each property is bound two-way to its combo box in initialize, so code reads and resets the
   * user's choices through these.
   */
  private final ObjectProperty<Competition> competition = new SimpleObjectProperty<>();
  private final ObjectProperty<Entry> host = new SimpleObjectProperty<>();
  private final ObjectProperty<Entry> guest = new SimpleObjectProperty<>();
  private final ObjectProperty<GameState> state = new SimpleObjectProperty<>();

  /**
   * True only while competition, host, guest and state are all non-null; its negation disables the
   * create button.
   */
  private final ReadOnlyBooleanWrapper valid = new ReadOnlyBooleanWrapper(false);

  private final ObservableList<Competition> competitions = FXCollections.observableArrayList();
  /**
   * Shared by hostCB and guestCB, so the same entry can be picked on both sides; create rejects
   * that case.
   */
  private final ObservableList<Entry> possibleEntries = FXCollections.observableArrayList();
  private final ObservableList<GameState> states = FXCollections.observableArrayList();

  @FXML
  private void cancel() {
    closeDialog(createBtn);
  }

  private void competitionChanged() {
    // Host and guest are cleared because they were picked from the previous competition's entries.
    possibleEntries.clear();
    host.set(null);
    guest.set(null);
    if (competition.get() != null) {
      possibleEntries.addAll(competition.get().getEntryList().getEntryList());
      if (host.get() != null)
        possibleEntries.remove(host.get());
      if (guest.get() != null)
        possibleEntries.remove(guest.get());
    }
  }

  @FXML
  private void create() {
    // host and guest are non-null here because the create button stays disabled until valid is
    // true.
    if (host.get().equals(guest.get())) {
      MessageService.showError("Gleiche Spieler", "Du kannst den gleichen Spieler nicht zwei mal wählen");
    } else {
      // The state is applied after creation; a game that starts as RUNNING is opened straight in
      // GameDialog, which enters edit mode for running games.
      final Game game = gameService.createGame(null, host.get(), guest.get(), null);
      game.changeState(state.get());
      cache.saveAll();
      cache.gamesChanged();
      if (state.get().equals(GameState.RUNNING)) {
        gameDialog.show(game);
      }
      closeDialog(createBtn);
    }
  }

  public void initialize(final URL url, final ResourceBundle resource) {
    competitions.addAll(cache.getCompetitions());
    // Only these three states can be chosen for a new game.
    states.add(GameState.CREATED);
    states.add(GameState.WAITING);
    states.add(GameState.RUNNING);
    // This is an invalidation listener; competitionChanged calls competition.get(), which
    // revalidates the property so that the next change fires again.
    competition.addListener(observable -> competitionChanged());
    valid.bind(Bindings.and(Bindings.and(Bindings.and(competition.isNotNull(), host.isNotNull()), guest.isNotNull()),
        state.isNotNull()));
    competitionCB.valueProperty().bindBidirectional(competition);
    competitionCB.setItems(cache.getCompetitions());
    competitionCB.setConverter(new NamedConverter<>());
    hostCB.valueProperty().bindBidirectional(host);
    hostCB.setItems(possibleEntries);
    hostCB.setConverter(new EntryConverter());
    hostCB.disableProperty().bind(competition.isNull());
    guestCB.valueProperty().bindBidirectional(guest);
    guestCB.setItems(possibleEntries);
    guestCB.setConverter(new EntryConverter());
    guestCB.disableProperty().bind(competition.isNull());
    stateCB.valueProperty().bindBidirectional(state);
    stateCB.setItems(states);
    stateCB.setConverter(new DisplayedConverter<>());
    stateCB.disableProperty().bind(competition.isNull());
    createBtn.disableProperty().bind(Bindings.not(valid));
  }

  @Override
  public void show() {
    super.show();
    // Setting competition to null fires competitionChanged only if it held a value; clearing
    // possibleEntries directly also covers the case where it was already null.
    competition.set(null);
    host.set(null);
    guest.set(null);
    state.set(null);
    possibleEntries.clear();
  }

}
