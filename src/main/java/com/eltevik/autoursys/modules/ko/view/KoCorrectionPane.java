/*
 * Lets the user correct a drawn KO bracket by dragging entries between a table of unassigned
 * entries and the KO tree. Dragging a row puts the entry on LocalDragboard under
 * KOTree.DATA_FORMAT, and dragDone removes it from the table once a MOVE completes. Dropping a
 * tree node's entry onto the table clears that node's top or bottom slot, adds the entry back to
 * the list and saves the cache. Both directions depend on the same LocalDragboard key.
 */
package com.eltevik.autoursys.modules.ko.view;

import com.eltevik.autoursys.entry.ByeEntry;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.modules.ko.KoModule;
import com.eltevik.autoursys.modules.ko.KoModuleService;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.hotfix.LocalDragboard;

import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

/** Pane view for KO system edit mode. */
public class KoCorrectionPane extends BorderPane {
    private final TableView<Entry> entriesTable;
    private final Cache cache;
    /**
     * Unassigned entries and the table's items list; dragDropped adds to it and dragDone removes
     * from it.
     */
    private final ObservableList<Entry> entries = FXCollections.observableArrayList();

    /**
     * Creates a new KO correction pane.
     */
    public KoCorrectionPane(KoModule koModule, KoModuleService koModuleService, Cache cache, GameDialog gameDialog) {
        this.cache = cache;
        // Start from every competition entry and drop those already placed in the module;
        // removeAll drops every equal element, so 16 competition entries with 12 placed leave 4
        // rows.
        entries.setAll(koModule.getCompetition().getEntryList().getEntries());
        entries.removeAll(koModule.getEntries());

        GridPane center = new GridPane();
        center.setVgap(5);
        center.setHgap(10);
        BorderPane.setAlignment(center, Pos.CENTER);
        ColumnConstraints cc = new ColumnConstraints();
        cc.setHgrow(Priority.SOMETIMES);
        // One shared constraint for both columns, so they grow equally when the pane widens.
        center.getColumnConstraints().addAll(cc, cc);
        RowConstraints rc = new RowConstraints();
        rc.setVgrow(Priority.ALWAYS);
        // Row 0 keeps default sizing for the headers, while row 1 takes all extra height for the
        // table and the tree.
        center.getRowConstraints().addAll(new RowConstraints(), rc);
        setCenter(center);

        Label notSet = new Label("Noch nicht zugeordnet");
        notSet.getStyleClass().add("header-label");
        center.add(notSet, 0, 0);
        Label drawnTree = new Label("Ausgeloster KO-Baum");
        drawnTree.getStyleClass().add("header-label");
        center.add(drawnTree, 1, 0);

        ScrollPane koScrollPane = new ScrollPane();
        center.add(koScrollPane, 1, 1);

        entriesTable = new TableView<>();
        entriesTable.setItems(entries);
        entriesTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);
        center.add(entriesTable, 0, 1);
        TableColumn<Entry, String> firstnameColumn = new TableColumn<>();
        firstnameColumn.setText("Vorname");
        firstnameColumn.setCellValueFactory(new PropertyValueFactory<>("firstname"));
        firstnameColumn.setSortable(true);
        entriesTable.getColumns().add(firstnameColumn);

        TableColumn<Entry, String> lastnameColumn = new TableColumn<>();
        lastnameColumn.setText("Nachname");
        lastnameColumn.setCellValueFactory(new PropertyValueFactory<>("lastname"));
        lastnameColumn.setSortable(true);
        entriesTable.getColumns().add(lastnameColumn);

        TableColumn<Entry, String> clubColumn = new TableColumn<>();
        clubColumn.setText("Verein");
        clubColumn.setCellValueFactory(new PropertyValueFactory<>("club"));
        clubColumn.setSortable(true);
        entriesTable.getColumns().add(clubColumn);

        initDragAndDrop();

        // Nodes of this tree are the KOTreeNode gesture sources that dragDropped expects.
        KOTree tree = new KOTree(koModuleService, cache, gameDialog, true);
        tree.setModule(koModule);
        koScrollPane.setContent(tree);
    }

    /**
     * Runs on the table after a drag it started ends. Only a MOVE removes anything: the payload is
     * read back from LocalDragboard, matched by equals against the rows, and the first match is
     * removed and the selection cleared. Any other transfer mode, or an entry no longer listed,
     * leaves the table unchanged.
     */
    private void dragDone(DragEvent event) {
        if (event.getTransferMode() == TransferMode.MOVE) {
            if (LocalDragboard.hasContent(KOTree.DATA_FORMAT)) {
                Entry movedEntry = (Entry) LocalDragboard.pop(KOTree.DATA_FORMAT);
                Optional<Entry> moved = entriesTable.getItems().stream().filter(e -> e.equals(movedEntry)).findFirst();
                if (moved.isPresent()) {
                    entriesTable.getItems().remove(moved.get());
                    entriesTable.getSelectionModel().clearSelection();
                }
            }
        }
        event.consume();
    }

    /**
     * Success needs an Entry payload and a KOTreeNode source. The dragboard string names the slot
     * it came from, and any value other than "top" clears the bottom slot. The entry is re-added
     * and the cache saved before the drop is reported complete; otherwise the drop is reported
     * failed and nothing changes.
     */
    private void dragDropped(DragEvent event) {
        boolean success = false;
        if (LocalDragboard.hasContent(KOTree.DATA_FORMAT)) {
            Object content = LocalDragboard.pop(KOTree.DATA_FORMAT);
            if (content instanceof Entry entry && event.getGestureSource() instanceof KOTreeNode source) {
                String sourcePos = event.getDragboard().getString();

                entries.add(entry);
                if (sourcePos.equals("top")) {
                    source.getNode().setTop(null);
                } else {
                    source.getNode().setBottom(null);
                }
                cache.saveAll();
                success = true;
            }
        }
        event.setDropCompleted(success);
        event.consume();
    }

    /**
     * Accepts a MOVE only for drags not started on this table, so rows cannot be dropped back onto
     * it. The payload must also be present and not a ByeEntry, so byes never enter the unassigned
     * list.
     */
    private void dragOver(DragEvent event) {
        if (event.getGestureSource() != entriesTable) {
            if (LocalDragboard.hasContent(KOTree.DATA_FORMAT)) {
                // pop only reads the payload, so dragDropped and dragDone still find it.
                Object content = LocalDragboard.pop(KOTree.DATA_FORMAT);
                if (content != null && !(content instanceof ByeEntry)) {
                    event.acceptTransferModes(TransferMode.MOVE);
                }
            }
        }
        event.consume();
    }

    /**
     * With no selected row nothing starts and the event is not consumed. The Entry object travels
     * through LocalDragboard, while the system dragboard carries only its id as text; for example,
     * id 42 gives "42".
     */
    private void dragStart(MouseEvent event) {
        Entry entry = entriesTable.getSelectionModel().getSelectedItem();
        if (entry != null) {
            Dragboard db = entriesTable.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            LocalDragboard.put(KOTree.DATA_FORMAT, entry);
            content.putString("" + entry.getId());
            db.setContent(content);
            event.consume();
        }
    }

    /**
     * The table is both drag source (start, done) and drop target (over, dropped).
     */
    private void initDragAndDrop() {
        entriesTable.setOnDragDetected(this::dragStart);
        entriesTable.setOnDragOver(this::dragOver);
        entriesTable.setOnDragDropped(this::dragDropped);
        entriesTable.setOnDragDone(this::dragDone);
    }
}
