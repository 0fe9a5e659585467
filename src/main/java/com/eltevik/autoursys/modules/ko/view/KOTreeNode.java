/*
 * Draws one match of the knockout tree: a small grid with a status row and one row per entry, plus
 * a connector toward the next round. The entries and the game are bound to the given KoNode. The
 * view listens both to the game property and to the current game's state, so invalidated restyles
 * it whenever the game is replaced or changes state. When editable, the two name labels act as
 * drag sources and drop targets. An entry can be swapped with a slot of another match or dropped
 * in from a table: the entry travels through LocalDragboard and the source slot name through the
 * dragboard string.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.view.hotfix.LocalDragboard;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.RowConstraints;
import javafx.scene.shape.Polyline;

public class KOTreeNode extends AnchorPane implements InvalidationListener {

    /**
     * Height of a first-round match with single entries; KOTree doubles it for double entries and
     * again for each later round.
     */
    public static final double BASE_HEIGHT = 101;
    public static final double BASE_WIDTH = 200;
    /**
     * Space kept free to the right of the grid; the 18-pixel connector of non-leaf nodes is drawn
     * inside it.
     */
    private static final double RIGHT_PADDING = 20;
    private static final double GAME_ROW_HEIGHT = 24;
    private static final double ENTRY_ROW_HEIGHT = 21;
    /**
     * Hours and minutes in the system time zone, used for the waiting-since text.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

    private final GameDialog gameDialog;
    private final KoNode node;
    /**
     * These three are bound to the KoNode in the constructor, so they mirror the model and cannot
     * be set directly; changes go through the node's setters instead.
     */
    private final ObjectProperty<Entry> top = new SimpleObjectProperty<>();
    private final ObjectProperty<Entry> bottom = new SimpleObjectProperty<>();
    private final ObjectProperty<Game> gameProperty = new SimpleObjectProperty<>();
    private final StringProperty gameInfo = new SimpleStringProperty();

    private final EntryLabel topName = new EntryLabel();
    private final EntryLabel bottomName = new EntryLabel();
    private final Label topSetLabel;
    private final Label bottomSetLabel;
    private final Label gameLabel = new Label();
    private final ImageView stateIcon;
    private final GridPane gamePane;

    public KOTreeNode(KoNode node, double height, boolean editable, boolean bigEntry, GameDialog gameDialog) {
        this.node = node;
        this.gameDialog = gameDialog;

        top.bind(node.topProperty());
        bottom.bind(node.bottomProperty());
        gameProperty.bind(node.gameProperty());

        setPrefHeight(height);
        setPrefWidth(BASE_WIDTH);
        // Pinning min and max height to the preferred height keeps KOTree's VBox from stretching
        // or shrinking the node, which would break the alignment between rounds.
        setMaxHeight(Region.USE_PREF_SIZE);
        setMinHeight(Region.USE_PREF_SIZE);
        setMinWidth(BASE_WIDTH);
        getStyleClass().add("tree-node");

        gamePane = new GridPane();
        gamePane.getStyleClass().add("game-pane");
        getChildren().add(gamePane);

        ColumnConstraints nameConst = new ColumnConstraints();
        nameConst.setHgrow(Priority.ALWAYS);
        ColumnConstraints setConst = new ColumnConstraints(GAME_ROW_HEIGHT);
        // Double entries get name rows twice as tall, 42 instead of 21.
        double rowHeight = bigEntry ? ENTRY_ROW_HEIGHT * 2 : ENTRY_ROW_HEIGHT;

        gamePane.getColumnConstraints().addAll(nameConst, setConst);
        gamePane.getRowConstraints().add(new RowConstraints(GAME_ROW_HEIGHT));
        gamePane.getRowConstraints().add(new RowConstraints(rowHeight));
        gamePane.getRowConstraints().add(new RowConstraints(rowHeight));

        setLeftAnchor(gamePane, 0.0d);
        setRightAnchor(gamePane, RIGHT_PADDING);

        // Either anchor places the boundary between the two entry rows on the node's vertical
        // centre. With height 101 and rows of 21: gpAnchor = 50.5 - 24 - 21 = 5.5, so the grid
        // runs from 5.5 to 71.5 and its rows split at 50.5. A bottom node anchored 29.5 from the
        // bottom ends at 71.5 as well.
        double gpAnchor = (height / 2.0d) - GAME_ROW_HEIGHT - rowHeight;

        if (node.isTopNode()) {
            setTopAnchor(gamePane, gpAnchor);
        } else {
            setBottomAnchor(gamePane, gpAnchor + GAME_ROW_HEIGHT);
        }

        gameLabel.setAlignment(Pos.CENTER_RIGHT);
        gameLabel.setMaxWidth(Double.MAX_VALUE);
        gameLabel.getStyleClass().add("game-label");
        gameLabel.textProperty().bind(gameInfo);
        gamePane.add(gameLabel, 0, 0);

        stateIcon = new ImageView();
        stateIcon.getStyleClass().add("state-icon");
        gamePane.add(stateIcon, 1, 0);

        topName.entryProperty().bind(top);
        gamePane.add(topName, 0, 1);
        topSetLabel = new Label();
        topSetLabel.setMaxWidth(Double.MAX_VALUE);
        topSetLabel.setMaxHeight(Double.MAX_VALUE);
        topSetLabel.getStyleClass().add("set-label");
        gamePane.add(topSetLabel, 1, 1);

        bottomName.entryProperty().bind(bottom);
        gamePane.add(bottomName, 0, 2);
        bottomSetLabel = new Label();
        bottomSetLabel.setMaxWidth(Double.MAX_VALUE);
        bottomSetLabel.setMaxHeight(Double.MAX_VALUE);
        bottomSetLabel.getStyleClass().add("set-label");
        gamePane.add(bottomSetLabel, 1, 2);

        // The connector is 18 wide (9 percent of 200) and runs vertically for half the height
        // minus a small offset, e.g. 50.5 - 6 = 44.5. For a top node it runs downward and is
        // anchored near the bottom; for a bottom node lHeight is negative, so it rises and is
        // anchored near the top. This way the two connectors of a pair meet between the nodes.
        if (!node.isLeaf()) {
            Polyline lines = new Polyline();
            double correct = bigEntry ? 24 : 6;
            double lWidth = BASE_WIDTH * 0.09d;
            double lHeight = (node.isTopNode() ? 1 : -1) * ((height / 2.0d) - correct);

            lines.getPoints().addAll(new Double[]{
                    0d, 0d,
                    lWidth / 2.0d, 0d,
                    lWidth / 2.0d, lHeight,
                    lWidth, lHeight
            });
            getChildren().add(lines);
            setRightAnchor(lines, 0.0d);
            if (node.isTopNode()) {
                setBottomAnchor(lines, 2d);
            } else {
                setTopAnchor(lines, 2d);
            }
        }
        // The listener fires only on later changes, so it is called once here to show the game
        // that is already present.
        gameProperty.addListener(this);
        invalidated(gameProperty);
        if (editable) {
            initDragAndDrop();
        }
    }

    /**
     * A drop from another match swaps entries: the dragged entry goes into this slot and the
     * displaced one goes back into the source slot named by the dragboard string. A drop from a
     * table moves the entry in and returns the displaced entry to the table unless the slot was
     * empty or held a bye. Any other source leaves success false, which is reported back to the
     * source.
     */
    private void dragDropped(DragEvent event, boolean topNode) {
        boolean success = false;
        if (LocalDragboard.hasContent(KOTree.DATA_FORMAT)) {
            // pop only reads the entry; dragDone on the source reads it again.
            Object content = LocalDragboard.pop(KOTree.DATA_FORMAT);
            Object source = event.getGestureSource();
            // The current entry has to be captured before the setters below overwrite it, since it
            // is what goes back to the source.
            Entry oldEntry = topNode ? node.getTop() : node.getBottom();
            if (source instanceof KOTreeNode) {
                KOTreeNode sourceNode = (KOTreeNode) event.getGestureSource();
                String sourcePos = event.getDragboard().getString();
                Entry newEntry = (Entry) content;
                if (topNode) {
                    node.setTop(newEntry);
                } else {
                    node.setBottom(newEntry);
                }
                if (sourcePos.equals("top")) {
                    sourceNode.getNode().setTop(oldEntry);
                } else {
                    sourceNode.getNode().setBottom(oldEntry);
                }
                success = true;
            } else if (source instanceof TableView) {
                Entry newEntry = (Entry) content;
                TableView<Entry> sourceTable = (TableView<Entry>) event.getGestureSource();
                if (oldEntry != null && !(oldEntry instanceof ByeEntry)) {
                    sourceTable.getItems().add(oldEntry);
                }
                if (topNode) {
                    node.setTop(newEntry);
                } else {
                    node.setBottom(newEntry);
                }
                success = true;
            }
        }
        event.setDropCompleted(success);
        event.consume();
    }

    private void dragOver(DragEvent event) {
        // Because dragStart starts the gesture on the whole match, dropping onto this match's own
        // other label is refused, so top and bottom of the same match cannot be swapped.
        if (event.getGestureSource() != this && LocalDragboard.hasContent(KOTree.DATA_FORMAT)) {
            event.acceptTransferModes(TransferMode.MOVE);
        }
        event.consume();
    }

    /**
     * The entry object goes to LocalDragboard while the system dragboard carries only the slot
     * name, "top" or "bottom", which dragDropped uses to write back the displaced entry.
     * startDragAndDrop is called on the match rather than the label, so the match becomes the
     * gesture source.
     */
    private void dragStart(MouseEvent event, Entry entry, String pos) {
        Dragboard db = startDragAndDrop(TransferMode.MOVE);
        ClipboardContent content = new ClipboardContent();
        LocalDragboard.put(KOTree.DATA_FORMAT, entry);
        content.putString(pos);
        db.setContent(content);
        event.consume();
    }

    public KoNode getNode() {
        return node;
    }

    private void initDragAndDrop() {
        topName.setOnDragOver(event -> dragOver(event));
        bottomName.setOnDragOver(event -> dragOver(event));
        topName.setOnDragDropped(event -> dragDropped(event, true));
        topName.setOnDragDetected(event -> dragStart(event, top.get(), "top"));
        bottomName.setOnDragDropped(event -> dragDropped(event, false));
        bottomName.setOnDragDetected(event -> dragStart(event, bottom.get(), "bottom"));
    }

    /**
     * Runs for both a replaced game and a state change of the current game. Running shows the
     * table name, waiting shows "Seit: " plus the time (e.g. "Seit: 14:05"), paused shows a fixed
     * text, finished shows the points display, and any other state shows nothing.
     */
    @Override
    public void invalidated(Observable observable) {
        // Winner/loser styles are dropped first, so a changed result does not mark both sides.
        topName.getStyleClass().removeAll("winner", "loser");
        bottomName.getStyleClass().removeAll("winner", "loser");
        topSetLabel.getStyleClass().removeAll("winner", "loser");
        bottomSetLabel.getStyleClass().removeAll("winner", "loser");
        if (gameProperty.get() != null) {
            Game game = gameProperty.get();
            // Avoid registering this listener more than once on the same game
            game.stateProperty().removeListener(this);
            game.stateProperty().addListener(this);
            stateIcon.setImage(game.getState().getIconImage());
            // The finished style is removed on every pass and added again only in the finished
            // branch, so a game that leaves that state loses it.
            gameLabel.getStyleClass().remove("finished");
            if (game.isRunning()) {
                gameInfo.bind(game.getTable().nameProperty()); //Binding needed, so its adjust in real time
            } else if (game.isWaiting()) {
                // The text is recomputed whenever the waiting time changes.
                gameInfo.bind(Bindings.createStringBinding(() -> "Seit: " + FORMAT.format(game.getWaitingSince()), game.waitingSinceProperty()));
            } else if (game.isPaused()) {
                gameInfo.unbind();
                gameInfo.set("Pausiert");
            } else if (game.isFinished()) {
                gameInfo.bind(game.getResult().displayPointsProperty()); //Binding needed, so its adjust in real time
                gameLabel.getStyleClass().add("finished");
            } else {
                gameInfo.unbind();
                gameInfo.set(null);
            }

            // Each side is checked on its own: a side is styled as winner only if the result says
            // so and as loser otherwise, so a result naming no winner marks both sides as losers.
            if (game.isFinished()) {
                topSetLabel.textProperty().bind(game.getResult().hostSetsProperty());
                bottomSetLabel.textProperty().bind(game.getResult().guestSetsProperty());

                String topSC = game.getResult().isHostWinner() ? "winner" : "loser";
                String bottomSC = game.getResult().isGuestWinner() ? "winner" : "loser";
                topName.getStyleClass().add(topSC);
                topSetLabel.getStyleClass().add(topSC);
                bottomName.getStyleClass().add(bottomSC);
                bottomSetLabel.getStyleClass().add(bottomSC);
            }
            // The click handler is replaced on every pass, so it always opens the dialog for the
            // current game; without a dialog the grid stays passive.
            if (gameDialog != null) {
                gamePane.setOnMouseClicked(event -> gameDialog.show(game));
                gamePane.getStyleClass().add("ptt-action");
            }
        } else {
            // Without a game every binding is dropped, so a reused node shows dashes rather than
            // stale data.
            gameInfo.unbind();
            gameInfo.set(null);
            stateIcon.setImage(null);
            topSetLabel.textProperty().unbind();
            topSetLabel.setText("-");
            bottomSetLabel.textProperty().unbind();
            bottomSetLabel.setText("-");
            gamePane.setOnMouseClicked(null);
            gamePane.getStyleClass().remove("ptt-action");
        }
    }
}
