/*
 * Shows one game and lets the user record its result set by set, replace a stored result, or move
 * the game between states. show sets the game property, whose listener onGameChanged binds the
 * labels, icon and state and loads or creates the working GameResult. Scores flow from the keypad
 * buttons and text fields into hostPoints and guestPoints, where autoInsert may fill in the
 * opposite score, and addSet turns each pair into a SetResult. validResult and undoable are
 * recomputed by hand after every change to the result and drive which controls are enabled.
 * saveGame hands the result to GameService and closes the dialog.
 */
package com.eltevik.autoursys.game.frames;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameEntryType;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.PointInputType;
import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.exception.SetException;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.GameResultPane;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.ConfirmationService;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class GameDialog extends AbstractDialog {

  private final Cache cache;

  private final GameService gameService;

  private final PrinterService printerService;

  /// Content

  @FXML
  private Pane mainPane;

  @FXML
  private TitledPane inputPane;

  @FXML
  private Button saveGameBtn;
  @FXML
  private Button addSetBtn;
  @FXML
  private Button undoBtn;
  @FXML
  private Button changeResultBtn;
  @FXML
  private Button recallBtn;
  @FXML
  private Button pauseBtn;
  @FXML
  private Button unpauseBtn;
  @FXML
  private Button startBtn;

  @FXML
  private TextField hostPointsTF;
  @FXML
  private TextField guestPointsTF;
  @FXML
  private Label hostLabel;
  @FXML
  private Label guestLabel;
  @FXML
  private Label stateMessage;

  /**
   * The shown game; its listener onGameChanged rebinds the labels, icon and state whenever it is
   * replaced.
   */
  private final ObjectProperty<Game> game = new SimpleObjectProperty<>();

  /**
   * The result being edited and shown by the GameResultPane: the game's stored result, or a fresh
   * one from GameService.
   */
  private final ObjectProperty<GameResult> result = new SimpleObjectProperty<>();
  /**
   * Bound to the current game's state in onGameChanged; the pause, unpause, recall and start
   * buttons are shown according to it.
   */
  private final ReadOnlyObjectWrapper<GameState> state = new ReadOnlyObjectWrapper<>();
  /**
   * Holds getResult().isValid(); it is set by hand after each change to the result because that
   * validity is not bound.
   */
  private final ReadOnlyBooleanWrapper validResult = new ReadOnlyBooleanWrapper(false);
  /**
   * True while the result has at least one set; enables the undo button.
   */
  private final ReadOnlyBooleanWrapper undoable = new ReadOnlyBooleanWrapper(false);

  /**
   * Bound two-way to the point text fields; null stands for an empty field.
   */
  private final ObjectProperty<Integer> hostPoints = new SimpleObjectProperty<>();
  private final ObjectProperty<Integer> guestPoints = new SimpleObjectProperty<>();
  /**
   * Set while autoInsert writes the opposite field, so the listener fired by that write returns
   * instead of inserting back.
   */
  private boolean autoInserted = false;

  /**
   * True while a result is being entered; it shows the input pane and the undo, add-set and save
   * buttons, and hides changeResultBtn.
   */
  private final BooleanProperty editResult = new SimpleBooleanProperty();

  private ImageView iconView;

  @FXML
  private void addGuest(final ActionEvent event) {
    // The keypad button's label is appended to the field text, so the buttons act as digit keys; a
    // null text counts as empty.
    final String toAdd = ((Button) event.getSource()).getText();
    String newText = guestPointsTF.getText() != null ? guestPointsTF.getText()
        : "";
    newText = newText + toAdd;
    guestPointsTF.requestFocus();
    guestPointsTF.setText(newText);
  }

  @FXML
  private void addHost(final ActionEvent event) {
    final String toAdd = ((Button) event.getSource()).getText();
    String newText = hostPointsTF.getText() != null ? hostPointsTF.getText() : "";
    newText = newText + toAdd;
    hostPointsTF.requestFocus();
    hostPointsTF.setText(newText);
  }

  @FXML
  private void addSet() {
    // A set needs both scores; with either field empty nothing happens, so Enter on a half-filled
    // pair is ignored.
    if (hostPoints.get() == null || guestPoints.get() == null) {
      return;
    }
    try {
      final int hostPoints = this.hostPoints.get();
      final int guestPoints = this.guestPoints.get();
      final SetResult set = new SetResult(hostPoints, guestPoints);
      getResult().addSet(set);
      // Both fields are cleared for the next set; autoInsert returns on the null values.
      this.hostPoints.setValue(null);
      this.guestPoints.setValue(null);
      // Once the result is valid, the input pane and the add-set button are disabled and focus
      // moves to the save button.
      validResult.set(getResult().isValid());
      undoable.set(!getResult().getSets().isEmpty());
      stateMessage.setText("");
    } catch (final NumberFormatException e) {
      stateMessage.setText("Eine der Punkte besteht nicht aus einer Zahl");
    } catch (final SetException e) {
      stateMessage.setText("Satz nicht korrekt: " + e.getMessage());
    }

  }

  private void autoInsert(final ObservableValue<? extends Number> obs, final Number newValue) {
    // Only the OPTIMIZED input type fills in the other score.
    if (!gameService.getPointInputType().equals(PointInputType.OPTIMIZED)) {
      return;
    }
    if (autoInserted) {
      autoInserted = false;
      return;
    }
    if (newValue == null) {
      return;
    }
    // The listener passes the property that changed, and the other one is filled in.
    final ObjectProperty<Integer> toInsert = hostPoints.equals(obs) ? guestPoints : hostPoints;
    final int inserted = newValue.intValue();
    final int other = toInsert.get() != null ? toInsert.get().intValue() : 0;
    // An 11 against a score below 10 is already a won set, so the other field is left alone; an
    // empty other field counts as 0, so typing 11 first fills nothing.
    if (inserted == 11 && other < 10) {
      return;
    }
    autoInserted = true;
    // At 10 or more the other side needs two more, so typing 12 fills 14. Below 10 the other side
    // gets 11, so typing 7 fills 11. Every keystroke counts: typing 12 fills 11 after the 1, then
    // 14 after the 2.
    if (inserted >= 10) {
      toInsert.set(inserted + 2);
    } else {
      toInsert.set(11);
    }
    // The set value fires no change when the field already holds it; the flag must not outlive
    // this call.
    autoInserted = false;
  }

  @FXML
  private void changeResult() {
    // Edit mode starts from an empty result from GameService; saveGame then calls changeGameResult
    // because the game still holds its old result.
    editResult.set(true);
    result.set(gameService.createGameResult(getGame()));
    validResult.set(getResult().isValid());
    undoable.set(!getResult().getSets().isEmpty());
    // The window is resized because the input pane becomes visible and managed.
    getThisWindow(addSetBtn).sizeToScene();
  }

  @FXML
  private void clearGuest() {
    guestPointsTF.setText("");
  }

  @FXML
  private void clearHost() {
    hostPointsTF.setText("");
  }

  private Game getGame() {
    return game.get();
  }

  private GameResult getResult() {
    return result.get();
  }

  public void initialize(final URL url, final ResourceBundle resource) {
    game.addListener((obs, o, n) -> onGameChanged(o, n));
    hostPoints.addListener((obs, o, n) -> autoInsert(obs, n));
    guestPoints.addListener((obs, o, n) -> autoInsert(obs, n));

    // Managed follows visible throughout this method, so hidden controls take no layout space.
    inputPane.visibleProperty().bind(editResult);
    inputPane.managedProperty().bind(inputPane.visibleProperty());

    // Both this pane and gameInfos are inserted at index 0, so the info row ends up above the
    // result pane, and both sit above the FXML content.
    final GameResultPane gameResultPane = new GameResultPane(true, false);
    gameResultPane.gameProperty().bind(game);
    gameResultPane.resultProperty().bind(result);
    mainPane.getChildren().addFirst(gameResultPane);

    pauseBtn.visibleProperty().bind(Bindings.equal(state, GameState.WAITING));
    pauseBtn.managedProperty().bind(pauseBtn.visibleProperty());
    unpauseBtn.visibleProperty().bind(Bindings.equal(state, GameState.PAUSED));
    unpauseBtn.managedProperty().bind(unpauseBtn.visibleProperty());
    recallBtn.visibleProperty().bind(Bindings.equal(state, GameState.RUNNING));
    recallBtn.managedProperty().bind(recallBtn.visibleProperty());
    startBtn.visibleProperty().bind(Bindings.equal(state, GameState.CREATED));
    startBtn.managedProperty().bind(startBtn.visibleProperty());

    undoBtn.visibleProperty().bind(editResult);
    undoBtn.managedProperty().bind(undoBtn.visibleProperty());
    addSetBtn.visibleProperty().bind(editResult);
    addSetBtn.managedProperty().bind(addSetBtn.visibleProperty());
    saveGameBtn.visibleProperty().bind(editResult);
    saveGameBtn.managedProperty().bind(saveGameBtn.visibleProperty());
    changeResultBtn.visibleProperty().bind(editResult.not());
    changeResultBtn.managedProperty().bind(changeResultBtn.visibleProperty());
    // Changing a result is allowed only for finished, changed or running games.
    changeResultBtn.disableProperty()
        .bind(Bindings.not(Bindings.or(
            Bindings.or(Bindings.equal(state, GameState.FINISHED), Bindings.equal(state, GameState.CHANGED)),
            Bindings.equal(state, GameState.RUNNING))));

    final HBox gameInfos = new HBox();
    gameInfos.setSpacing(10);
    mainPane.getChildren().addFirst(gameInfos);

    iconView = new ImageView();

    gameInfos.getChildren().add(iconView);

    final Label competitionLabel = new Label();
    // Select bindings follow the property chain of whichever game is current and update when it is
    // replaced.
    competitionLabel.textProperty().bind(Bindings.selectString(game, "module", "competition", "name"));
    gameInfos.getChildren().add(competitionLabel);

    final Label infoLabel = new Label();
    infoLabel.textProperty().bind(Bindings.selectString(game, "info"));
    infoLabel.getStyleClass().add("info");
    gameInfos.getChildren().add(infoLabel);

    final Label nrLabel = new Label();
    nrLabel.textProperty().bind(Bindings.concat("Spiel ", Bindings.selectString(game, "nr")));
    gameInfos.getChildren().add(nrLabel);

    final Label tableLabel = new Label();
    tableLabel.textProperty().bind(Bindings.selectString(game, "table", "name"));
    gameInfos.getChildren().add(tableLabel);

    // Typing updates hostPoints and guestPoints, which triggers autoInsert, and values written to
    // the properties show up in the fields.
    hostPointsTF.textProperty().bindBidirectional(hostPoints, new NumberStringNullConverter());
    guestPointsTF.textProperty().bindBidirectional(guestPoints, new NumberStringNullConverter());

    hostPointsTF.setTextFormatter(new NumberTextFormatter());
    guestPointsTF.setTextFormatter(new NumberTextFormatter());

    saveGameBtn.disableProperty().bind(Bindings.not(validResult));
    // Once the result is valid, no further set can be entered; only undo or save remain.
    inputPane.disableProperty().bind(validResult);
    addSetBtn.disableProperty().bind(validResult);
    validResult.addListener((obs, o, n) -> {
      if (n) {
        saveGameBtn.requestFocus();
      }
    });
    undoBtn.disableProperty().bind(Bindings.not(undoable));
    stateMessage.visibleProperty().bind(stateMessage.textProperty().isNotEmpty());
    stateMessage.managedProperty().bind(stateMessage.visibleProperty());
  }

  @FXML
  private void keyPressed(final KeyEvent event) {
    // Enter saves a complete result and otherwise adds the typed set; consuming the event stops
    // the default key handling.
    if (event.getCode().equals(KeyCode.ENTER)) {
      if (getResult().isValid()) {
        saveGame();
      } else {
        addSet();
      }
      event.consume();
    } else if (event.getCode().equals(KeyCode.TAB)) {
      if (event.getSource().equals(hostPointsTF)) {
        guestPointsTF.requestFocus();
      } else if (event.getSource().equals(guestPointsTF)) {
        hostPointsTF.requestFocus();
      }
      event.consume();
    }
  }

  private void onGameChanged(final Game oldGame, final Game newGame) {
    // Bindings to the old game are released before binding to the new one.
    if (oldGame != null) {
      hostLabel.textProperty().unbind();
      guestLabel.textProperty().unbind();
      iconView.imageProperty().unbind();
    }

    if (newGame != null) {
      iconView
          .imageProperty()
          .bind(
              Bindings.createObjectBinding(
                  () -> newGame.getState().getIconImage(),
                  newGame.stateProperty()));
      // bind replaces any earlier binding, so state follows only the newest game.
      state.bind(newGame.stateProperty());
      // Only a running game opens directly in edit mode.
      editResult.set(newGame.isRunning());
      // A stored result is shown as is; otherwise an empty result from GameService is used, and
      // nothing is valid or undoable yet.
      if (newGame.getResult() != null) {
        result.set(newGame.getResult());
        validResult.set(getResult().isValid());
        undoable.set(!getResult().getSets().isEmpty());
      } else {
        result.set(gameService.createGameResult(newGame));
        validResult.set(false);
        undoable.set(false);
      }
      hostLabel.textProperty().bind(newGame.getHost().nameProperty());
      guestLabel.textProperty().bind(newGame.getGuest().nameProperty());
    }
  }

  @FXML
  private void pause() {
    gameService.pause(getGame());
    MessageService.showInfo("Spiel pausiert", null);
  }

  @FXML
  private void print() {
    final boolean confirmed = ConfirmationService.confirm(
        "Spiel Drucken?",
        "Soll das Spiel wirklich gedruckt werden?");
    if (confirmed) {
      printerService.printGame(getGame());
      MessageService.showInfo("Spiel wird gedruckt", null);
    }
  }

  @FXML
  private void recall() {
    final boolean confirmed = ConfirmationService.confirm("Soll das Spiel wirklich zurück gerufen werden?",
        "Damit wird kann das Spiel nicht mehr eingetragen werden!");
    if (confirmed) {
      gameService.recall(getGame());
      MessageService.showInfo("Spiel zurückgerufen", null);
    }
  }

  @FXML
  private void saveGame() {
    try {
      // If the game already had a result, that result is changed; otherwise the game is finished
      // with this one.
      if (getResult().isValid()) {
        if (getGame().getResult() != null)
          gameService.changeGameResult(getGame(), getResult());
        else
          gameService.finishGame(getGame(), getResult());
      }
      MessageService.showInfo("Eingetragen", "Spiel wurde mit " + getResult().getDisplay() + " eingetragen");
      closeDialog(mainPane);
    } catch (final InvalidResultException e) {
      MessageService.showError("Fehler", "Das Ergebnis ist nicht korrekt");
    } catch (final GameNotRunningException e) {
      MessageService.showError("Fehler", "Das Spiel läuft aktuell nicht");
    } catch (final CompetitionException e) {
      MessageService.showError("Fehler", "Fehler beim losen der nächsten Phase: " + e.getMessage());
    }
  }

  private void setWinByDefault(final GameEntryType type) {
    // GameService builds the result for the given side, and it is then handled like a typed result
    // for validity and undo.
    final GameResult gameResult = gameService.setWinByDefault(getGame(), type);
    result.set(gameResult);
    validResult.set(gameResult.isValid());
    undoable.set(!gameResult.getSets().isEmpty());
    // Only GUEST names the guest; any other type names the host.
    final String winnerName = type.equals(GameEntryType.GUEST) ? getGame().getGuest().getName()
        : getGame().getHost().getName();
    stateMessage.setText("Kampflos für " + winnerName);
  }

  public void show(final Game game) {
    super.show();
    // Setting the game triggers onGameChanged, which fills the result and bindings; clearing it
    // first makes that happen also when the same game is shown again.
    this.game.set(null);
    this.game.set(game);
    stateMessage.setText(null);
  }

  @FXML
  private void start() {
    // Moves a newly created game to waiting; startBtn is shown only in CREATED.
    getGame().changeState(GameState.WAITING);
  }

  @FXML
  private void undoSet() {
    // Removing the last set can make a valid result invalid again, which re-enables the input pane
    // and the add-set button.
    if (!getResult().getSets().isEmpty()) {
      getResult().removeLastSet();
      validResult.set(getResult().isValid());
      undoable.set(!getResult().getSets().isEmpty());
      stateMessage.setText("Aktion zurück gesetzt");
    }
  }

  @FXML
  private void unpause() {
    // Only a paused game is moved back to waiting, then saved, and the cache is told that games
    // changed.
    if (getGame() != null && getGame().getState().equals(GameState.PAUSED)) {
      getGame().changeState(GameState.WAITING);
      cache.saveAll();
      cache.gamesChanged();
    }
    MessageService.showInfo("Eingereiht", "Spiel wurde in die wartenden Spiele eingereiht");
  }

  @FXML
  private void winByDefaultGuest() {
    setWinByDefault(GameEntryType.GUEST);
  }

  @FXML
  private void winByDefaultHost() {
    setWinByDefault(GameEntryType.HOST);
  }

  @Lazy
  public GameDialog(final Cache cache, final GameService gameService, final PrinterService printerService) {
    this.cache = cache;
    this.gameService = gameService;
    this.printerService = printerService;
  }

}
