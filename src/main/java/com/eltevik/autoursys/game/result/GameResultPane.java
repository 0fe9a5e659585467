/*
 * Shows one match as a two-row grid, host on row 0 and guest on row 1, with the player name in
 * column 0, the set count in column 1 and, when showPoints is on, one column per set from column
 * 2. The game property drives the result property unless the latter is bound elsewhere. The result
 * property moves a list listener onto the current result's set list, so every set change rebuilds
 * the point columns through updateSets. Labels of the winning side and of each set winner get the
 * winner style class.
 */
package com.eltevik.autoursys.game.result;

import com.eltevik.autoursys.game.Game;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class GameResultPane extends GridPane {
    private final boolean showPoints;
    /**
     * Each side's labels by column: index 0 is the name, 1 the set count, 2 onward the per-set
     * points; updateSets relies on the first two staying in place.
     */
    private final List<Label> hostLabels = new ArrayList<>();
    private final List<Label> guestLabels = new ArrayList<>();

    private final ObjectProperty<Game> game = new SimpleObjectProperty<>();

    private final ObjectProperty<GameResult> result = new SimpleObjectProperty<>();

    /**
     * One shared listener instance, so the same reference can later be removed from the old
     * result's set list.
     */
    private final ListChangeListener<SetResult> onSetChanged = (change) -> {
        updateSets();
    };

    public GameResultPane(final boolean showPoints, final boolean restrictWidth) {
        this.showPoints = showPoints;

        this.game.addListener((observable, oldGame, newGame) -> {
            onGameChanged(newGame);
        });
        this.result.addListener((observable, oldResult, newResult) -> {
            onResultChanged(oldResult, newResult);
        });

        getStyleClass().add("ptt-game-result");
        // Only one constraint is added, so it applies to column 0, the name column; restrictWidth
        // caps it at 300 while it still grows into spare width.
        final ColumnConstraints constraints = new ColumnConstraints();
        if (restrictWidth)
            constraints.setMaxWidth(300);
        constraints.setHgrow(Priority.ALWAYS);
        getColumnConstraints().add(constraints);

        final Label hostLabel = new Label();
        hostLabel.getStyleClass().add("player");
        hostLabel.textProperty().bind(Bindings.selectString(this.game, "host", "name"));
        add(hostLabel, 0, 0);
        this.hostLabels.add(hostLabel);

        final Label guestLabel = new Label();
        guestLabel.getStyleClass().add("player");
        guestLabel.textProperty().bind(Bindings.selectString(this.game, "guest", "name"));
        add(guestLabel, 0, 1);
        this.guestLabels.add(guestLabel);

        final Label hostSetsLabel = new Label();
        add(hostSetsLabel, 1, 0);
        this.hostLabels.add(hostSetsLabel);

        final Label guestSetsLabel = new Label();
        add(guestSetsLabel, 1, 1);
        this.guestLabels.add(guestSetsLabel);
    }

    public ObjectProperty<Game> gameProperty() {
        return this.game;
    }

    public Game getGame() {
        return this.game.get();
    }

    public void setGame(final Game game) {
        this.game.set(game);
    }

    public GameResult getResult() {
        return this.result.get();
    }

    public void setResult(final GameResult result) {
        this.result.set(result);
    }

    private void clearWinner() {
        this.hostLabels.forEach((lab) -> lab.getStyleClass().remove("winner"));
        this.guestLabels.forEach((lab) -> lab.getStyleClass().remove("winner"));
    }

    private void onGameChanged(final Game newGame) {
        clearWinner();
        // A bound property is controlled by its binding and cannot be set, so the game's result is
        // only copied in when the property is free.
        if (!this.result.isBound()) {
            if (newGame != null) {
                this.result.set(newGame.getResult());
            } else {
                this.result.set(null);
            }
        }
    }

    private void onResultChanged(final GameResult oldResult, final GameResult newResult) {
        // The listener is moved rather than only added, so a replaced result no longer triggers
        // updates for this pane.
        if (oldResult != null)
            oldResult.getSetList().removeListener(this.onSetChanged);
        if (newResult != null)
            newResult.getSetList().addListener(this.onSetChanged);
        updateSets();
    }

    public ObjectProperty<GameResult> resultProperty() {
        return this.result;
    }

    private void updateSets() {
        final GameResult result = this.result.get();

        // Drops the per-set labels by repeatedly removing index 2; the size is read before the
        // loop so it runs size minus 2 times, e.g. 5 labels give 3 removals.
        final int hSize = this.hostLabels.size();
        for (int i = 2; i < hSize; i++) {
            final Label lab = this.hostLabels.remove(2);
            getChildren().remove(lab);
        }

        final int gSize = this.guestLabels.size();
        for (int i = 2; i < gSize; i++) {
            final Label lab = this.guestLabels.remove(2);
            getChildren().remove(lab);
        }

        if (result != null) {
            this.hostLabels.get(1).setText(result.getHostSets() + "");
            this.guestLabels.get(1).setText(result.getGuestSets() + "");

            // Earlier "winner" classes are cleared first; with no valid winner, for example a match
            // still in progress, neither side is styled as winner.
            clearWinner();
            if (result.isHostWinner()) {
                this.hostLabels.get(0).getStyleClass().add("winner");
                this.hostLabels.get(1).getStyleClass().add("winner");
            } else if (result.isGuestWinner()) {
                this.guestLabels.get(0).getStyleClass().add("winner");
                this.guestLabels.get(1).getStyleClass().add("winner");
            }

            if (this.showPoints) {
                final List<SetResult> sets = result.getSets();
                // Point columns are rebuilt from scratch on every change, e.g. sets 11:7 and 9:11
                // give columns 2 and 3 with 11 and 9 on the host row.
                for (int i = 0; i < sets.size(); i++) {
                    final SetResult set = sets.get(i);
                    final Label hostPoint = new Label();
                    this.hostLabels.add(hostPoint);
                    add(hostPoint, i + 2, 0);
                    final Label guestPoint = new Label();
                    this.guestLabels.add(guestPoint);
                    add(guestPoint, i + 2, 1);

                    if (set != null) {
                        hostPoint.setText(set.getHostPoints() + "");
                        guestPoint.setText(set.getGuestPoints() + "");
                        // Any set that is not a host win styles the guest's point label as winner.
                        if (set.isHostWinner())
                            hostPoint.getStyleClass().add("winner");
                        else
                            guestPoint.getStyleClass().add("winner");
                    }
                }
            }
        } else {
            // With no result the set counts show a dash; the per-set columns were already removed
            // above.
            this.hostLabels.get(1).setText("-");
            this.guestLabels.get(1).setText("-");
        }
    }
}
