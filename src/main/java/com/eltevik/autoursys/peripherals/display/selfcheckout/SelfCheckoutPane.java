package com.eltevik.autoursys.peripherals.display.selfcheckout;

import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameEntryType;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.GameState;
import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.exception.SetException;
import com.eltevik.autoursys.game.result.GameResult;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractNode;

import java.net.URL;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Contains the self-checkout to process the results from a game
 */
@Component
public class SelfCheckoutPane extends AbstractNode {

    private static final Logger log = LoggerFactory.getLogger(SelfCheckoutPane.class);

    @Autowired
    @Lazy
    private Cache cache;
    @Autowired
    @Lazy
    private GameService gameService;
    @Autowired
    @Lazy
    private SystemService systemService;

    @FXML
    private Pane donePane, resultPane, winnerPane, scannPane, waitPane;
    @FXML
    private TextField scanTF;
    @FXML
    private Button hostWinnerBtn, guestWinnerBtn;
    @FXML
    private Label hostLabel, guestLabel;
    @FXML
    private GridPane setsPane;
    @FXML
    private Label stateMessage, scanMessage;

    /**
     * The game being checked out; the button and label texts are bound to its host and guest
     * names.
     */
    private final ObjectProperty<Game> game = new SimpleObjectProperty<>();
    /**
     * Set by the winner buttons and compared with the entered sets in saveResult.
     */
    private GameEntryType winner;
    /**
     * The result field that the keypad buttons write into; it stays null until a result field
     * gains focus.
     */
    private final ObjectProperty<TextField> selectedTextField = new SimpleObjectProperty<>();
    private final ObjectProperty<CheckoutStep> step = new SimpleObjectProperty<>(CheckoutStep.WAIT);
    private final BooleanProperty open = new SimpleBooleanProperty(false);


    /**
     * Add sets from a game to the result page
     */
    private void addSets() {
        // Rows of an earlier checkout that was not saved are removed first.
        setsPane.getChildren().clear();
        // One row per possible set: bestOf 5 gives rows "Satz 1" to "Satz 5".
        int maxSets = game.get().getModule().getBestOf();
        for(int i = 0; i < maxSets; i++) {
            TextField hostTF = new TextField();
            hostTF.focusedProperty().addListener((observable, oldValue, newFocus) -> focusChanged(hostTF, newFocus));
            hostTF.setMinHeight(30);
            TextField guestTF = new TextField();
            guestTF.focusedProperty().addListener((observable, oldValue, newFocus) -> focusChanged(guestTF, newFocus));
            guestTF.setMinHeight(30);
            // Each field stores its partner in user data, so changePlayer can jump between host
            // and guest of the same set.
            hostTF.setUserData(guestTF);
            guestTF.setUserData(hostTF);
            // Each row adds exactly three children in the order label, host field, guest field;
            // saveResult relies on this order.
            setsPane.add(new Label("Satz " + (i+1)), 0, i);
            setsPane.add(hostTF, 1, i);
            setsPane.add(guestTF, 2, i);
        }
    }

    /**
     * Switches the selection to the other player's text field of the same set in the result page
     */
    @FXML
    private void changePlayer() {
        if(this.selectedTextField.get() == null) return;
        TextField otherTF = (TextField) this.selectedTextField.get().getUserData();
        this.selectedTextField.set(otherTF);
        otherTF.requestFocus();
    }

    /**
     * Called from the buttons to add points
     * @param event the action event from the button
     */
    @FXML
    private void addPoints(ActionEvent event) {
        TextField selectedTF = this.selectedTextField.get();
        // Before a result field has gained the focus the keypad writes nowhere.
        if(selectedTF == null) return;
        // Appends the button's text to the current text, so "1" then "5" gives "15".
        String toAdd = selectedTF.getText() + (((Button) event.getSource()).getText());
        selectedTF.setText(toAdd);
    }

    /**
     * Clears the points
     */
    @FXML
    private void clearPoints() {
        if(this.selectedTextField.get() == null) return;
        this.selectedTextField.get().setText("");
    }

    public void initialize(URL location, ResourceBundle resources) {

        waitPane.visibleProperty().bind(Bindings.equal(step, CheckoutStep.WAIT));

        scannPane.visibleProperty().bind(Bindings.equal(step, CheckoutStep.SCAN));
        scanTF.setOnKeyPressed(event -> {
            if(event.getCode().equals(KeyCode.ENTER)) {
                scan(scanTF.getText());
                scanTF.setText(null);
                event.consume();
            }
        });
        scanTF.focusedProperty().addListener((observable, oldValue, newFocus) -> {
            // Focus is reclaimed only while the field is visible, so other pages can take the
            // focus.
            if(!newFocus && scanTF.isVisible()) {
                scanTF.requestFocus(); //trying to get the focus for the scan textField
            }
        });
        this.scanTF.requestFocus();

        winnerPane.visibleProperty().bind(Bindings.equal(step, CheckoutStep.WINNER));

        // Bindings.select follows game.host.name and yields null while no game is set.
        hostWinnerBtn.textProperty().bind(Bindings.select(game,"host", "name"));
        hostWinnerBtn.setOnAction(event -> selectHostWinner());
        guestWinnerBtn.textProperty().bind(Bindings.select(game, "guest", "name"));
        guestWinnerBtn.setOnAction(event -> selectGuestWinner());

        resultPane.visibleProperty().bind(Bindings.equal(step, CheckoutStep.RESULT));

        hostLabel.textProperty().bind(Bindings.select(game, "host", "name"));
        guestLabel.textProperty().bind(Bindings.select(game, "guest", "name"));
        stateMessage.setText("");
        // Messages take no space while their text is empty.
        stateMessage.visibleProperty().bind(stateMessage.textProperty().isNotEmpty());
        stateMessage.managedProperty().bind(stateMessage.visibleProperty());
        scanMessage.setText("");
        scanMessage.visibleProperty().bind(scanMessage.textProperty().isNotEmpty());
        scanMessage.managedProperty().bind(scanMessage.visibleProperty());

        donePane.visibleProperty().bind(Bindings.equal(step, CheckoutStep.DONE));
    }

    /**
     * @return the property which indicates if the self-checkout is open or locked
     */
    public BooleanProperty openProperty() {
        return this.open;
    }

    /**
     * Selects the given result text field when it gains the focus
     * @param field the text field to check
     * @param focus true if the the text field has focus, otherwise false
     */
    private synchronized void focusChanged(TextField field, boolean focus) {
        // Only a gain of focus changes the selection, so pressing keypad buttons, which takes
        // focus away, keeps the chosen field.
        if(focus) {
            this.selectedTextField.set(field);
        }
    }

    /**
     * Called if the user clicks on the save result button
     */
    @FXML
    private void saveResult() {
        try {
            GameResult gameResult = gameService.createGameResult(game.get());
            // Steps through the rows three children at a time: index i is the label, i+1 the host
            // field, i+2 the guest field.
            for(int i = 0; i < setsPane.getChildren().size(); i+=3) {
                TextField hostTF = (TextField) setsPane.getChildren().get(i+1);
                TextField guestTF = (TextField) setsPane.getChildren().get(i+2);
                // Rows with both fields empty are skipped as unplayed sets. If only one field is
                // filled, the other fails to parse and a NumberFormatException is raised.
                if((hostTF.getText() != null && !hostTF.getText().isEmpty())
                || (guestTF.getText() != null && !guestTF.getText().isEmpty())) {
                    int hostPoints = Integer.parseInt(hostTF.getText());
                    int guestPoints = Integer.parseInt(guestTF.getText());
                    SetResult set = new SetResult(hostPoints, guestPoints);
                    gameResult.addSet(set);
                }
            }
            if(!gameResult.isValid()) {
                stateMessage.setText("Das ergebnis ist nicht valide");
                return;
            }
            // The entered sets must agree with the winner chosen on the previous page.
            if((this.winner.equals(GameEntryType.HOST) && gameResult.isGuestWinner()) || (this.winner.equals(GameEntryType.GUEST) && gameResult.isHostWinner())) {
                stateMessage.setText("Der Sieger mit dem Ergebnis stimmt nicht mit dem ausgewählten Sieger überein");
                return;
            }
            gameService.finishGame(this.game.get(), gameResult);
            this.step.set(CheckoutStep.DONE);
            // The rows are removed so the next game's addSets starts from an empty grid.
            this.setsPane.getChildren().clear();
            this.selectedTextField.set(null);
            this.stateMessage.setText("");
            // After 10 seconds on the done page the checkout returns to the scan page by itself,
            // unless it was locked or moved on meanwhile; the daemon timer does not keep the
            // program alive.
            new Timer(true).schedule(new TimerTask() {
                @Override
                public void run() {
                    systemService.runInFX(() -> {
                        if(SelfCheckoutPane.this.step.get() == CheckoutStep.DONE)
                            SelfCheckoutPane.this.step.set(CheckoutStep.SCAN);
                    });
                }
            }, 10 * 1000);
        } catch (NumberFormatException e) {
            stateMessage.setText("Eine der Punkte besteht nicht aus einer Zahl");
        } catch (SetException e) {
            stateMessage.setText("Satz nicht korrekt: " + e.getMessage());
        } catch (CompetitionException | InvalidResultException | GameNotRunningException e) {
            stateMessage.setText("Fehler beim speichern des Ergebnisses: " + e.getMessage());
        }
    }

    /**
     * Called to scan a game with Id of the id.<br>
     * This will only work for running games and the found game must have the state running
     * @param id the id of the game to find (without '-')
     */
    public void scan(String id) {
        try {
            // Turns a 32-character hex id into UUID form 8-4-4-4-12. Insertion runs from the
            // highest index down so that earlier positions are not shifted by the dashes already
            // added.
            StringBuilder builder = new StringBuilder(id);
            builder.insert(20, "-");
            builder.insert(16,"-");
            builder.insert(12, "-");
            builder.insert(8, "-");
            UUID gameId = UUID.fromString(builder.toString());
            Optional<Game> oGame = cache.getGame(gameId);
            if(oGame.isEmpty()) {
                scanMessage.setText("Gescanntes Spiel nicht gefunden");
                log.error("Failed to find game with id {}", gameId);
            } else {
                // Only a running game moves on to the winner page; any other state leaves the step
                // unchanged.
                if(oGame.get().getState().equals(GameState.RUNNING)) {
                    this.game.set(oGame.get());
                    this.step.set(CheckoutStep.WINNER);
                    scanMessage.setText("");
                } else {
                    scanMessage.setText("Gescanntes Spiel läuft nicht");
                    log.error("Found game {} has the wrong state", gameId);
                }
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException ignored) {
            scanMessage.setText("Spiel konnte nicht gescannt werden");
            log.error("Failed to scan");
        }
    }

    /**
     * Action for the button to select the guest winner
     */
    private void selectGuestWinner() {
        this.winner = GameEntryType.GUEST;
        // The rows are built before the step changes, so the result page is already filled when it
        // becomes visible.
        addSets();
        this.step.set(CheckoutStep.RESULT);
    }

    /**
     * Action for the button to select the host winner
     */
    private void selectHostWinner() {
        this.winner = GameEntryType.HOST;
        addSets();
        this.step.set(CheckoutStep.RESULT);
    }

    public void setStep(CheckoutStep step) {
        this.step.set(step);
    }

    public ObjectProperty<CheckoutStep> stepProperty() {
        return this.step;
    }
}
