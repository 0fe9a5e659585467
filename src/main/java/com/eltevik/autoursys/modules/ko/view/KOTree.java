/*
 * Lays out a knockout module as a grid with one equal-width column per round: row 0 holds each
 * round's info label, row 1 an optional pause toggle, and row 2 a vertical box of match views.
 * setModule stores the module and rebuilds the grid from scratch, so every module change redraws
 * everything. In editable mode only the first round is drawn, and its nodes are collected in
 * firstRound; there the match views allow entries to be rearranged by drag and drop.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.modules.ko.impl.KoNode;
import com.eltevik.autoursys.modules.ko.impl.KoRound;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.SwitchButton;

import java.io.Serializable;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;

public class KOTree extends GridPane implements Serializable {

    /**
     * Key under which a dragged entry is stored on the local dragboard; match views accept a drop
     * only when data under this key is present.
     */
    public static final DataFormat DATA_FORMAT = new DataFormat("koTreeData");
    private static final long serialVersionUID = 2504644382525978271L;
    private final KoModuleService koModuleService;
    private final ObjectProperty<KoModule> module = new SimpleObjectProperty<>();
    /**
     * Defaults to false and is changed only by the four-argument constructor; generate reads it,
     * so it has to be fixed before setModule is called.
     */
    private final BooleanProperty editable = new SimpleBooleanProperty(false);
    private final ObservableList<KOTreeNode> firstRound = FXCollections.observableArrayList();
    private final Cache cache;
    private final GameDialog gameDialog;

    public KOTree(KoModuleService koModuleService, Cache cache, GameDialog gameDialog) {
        this.koModuleService = koModuleService;
        this.cache = cache;
        this.gameDialog = gameDialog;
        getStyleClass().add("ko-tree");
        getStylesheets().add("styles/kotree.css");
        setVgap(10);
    }

    public KOTree(KoModuleService koModuleService, Cache cache, GameDialog gameDialog, boolean editable) {
        this(koModuleService, cache, gameDialog);
        this.editable.set(editable);
    }

    /**
     * Builds column roundIndex. The pause toggle appears only in view mode, for an unfinished
     * module, when a cache was given, and it forwards each click to the service. Node height
     * doubles with each round so that a node spans the two nodes feeding it: with single entries
     * round 0 uses 101, round 1 uses 202 and round 2 uses 404, while double entries start at 202.
     */
    private void createRound(KoRound round, int roundIndex, boolean bigEntry) {
        Label infoLabel = new Label(round.getInfo());
        infoLabel.getStyleClass().add("round-info");
        infoLabel.setMaxWidth(Double.MAX_VALUE);
        add(infoLabel, roundIndex, 0);
        if (!editable.get() && !module.get().isFinished() && cache != null) {
            SwitchButton pauseButton = new SwitchButton("Pause");
            pauseButton.setSelected(round.isPaused());
            pauseButton.setOnAction(event -> koModuleService.setPause(round, pauseButton.isSelected()));
            GridPane.setHalignment(pauseButton, HPos.CENTER);
            add(pauseButton, roundIndex, 1);
        }
        int nodeSize = round.getNodes().size();
        double normalHeight = bigEntry ? KOTreeNode.BASE_HEIGHT * 2 : KOTreeNode.BASE_HEIGHT;
        double scaled = normalHeight * Math.pow(2, roundIndex);
        double heightNode = roundIndex == 0 ? normalHeight : scaled;
        VBox gameBox = new VBox();
        gameBox.setAlignment(Pos.CENTER);
        HBox.setHgrow(gameBox, Priority.ALWAYS);
        add(gameBox, roundIndex, 2);
        VBox.setVgrow(gameBox, Priority.ALWAYS);
        for (int i = 0; i < nodeSize; i++) {
            KoNode node = round.getNodes().get(i);
            KOTreeNode gameNode = new KOTreeNode(node, heightNode, editable.get(), bigEntry, gameDialog);
            if (roundIndex == 0) {
                firstRound.add(gameNode);
            }
            gameBox.getChildren().add(gameNode);
            // A divider line goes after the first half of the opening round, e.g. after the fourth
            // of eight nodes; integer division puts it after the first of three, and a single node
            // gets none. Its length follows the box width minus 5.
            if ((i + 1) == (nodeSize / 2) && roundIndex == 0) {
                Line line = new Line(0, 0, 0, 0);
                line.endXProperty().bind(Bindings.subtract(gameBox.widthProperty(), 5));
                gameBox.getChildren().add(line);
            }
        }
    }

    /**
     * Clearing the children first means a null module leaves an empty grid. Entries are drawn at
     * double height when the competition's entry list is of type DOUBLE.
     */
    private void generate() {
        getChildren().clear();
        if (module.get() == null) {
            return;
        }
        List<KoRound> rounds = module.get().getRounds();
        boolean bigEntry = module.get().getCompetition().getEntryList().getType().equals(EntryListType.DOUBLE);
        getColumnConstraints().clear();
        for (int i = 0; i < rounds.size(); i++) {
            ColumnConstraints cc = new ColumnConstraints();
            // Each column takes an equal share, e.g. 25 percent for four rounds.
            cc.setPercentWidth(100. / rounds.size());
            getColumnConstraints().add(cc);
        }
        if (isEditable()) {
            // getFirst needs at least one round and throws on an empty list, whereas view mode
            // simply draws nothing for zero rounds.
            createRound(rounds.getFirst(), 0, bigEntry);
        } else {
            for (int i = 0; i < rounds.size(); i++) {
                createRound(rounds.get(i), i, bigEntry);
            }
        }
    }

    public boolean isEditable() {
        return editable.get();
    }

    public void setModule(KoModule koModule) {
        module.set(koModule);
        generate();
    }
}
