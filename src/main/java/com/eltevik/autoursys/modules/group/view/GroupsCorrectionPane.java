/*
 * Lets the user correct the drawn groups by drag and drop between a list of entries not yet in any
 * group and one list per group. A drag puts the selected object in LocalDragboard under
 * DATA_FORMAT and only its id on the system dragboard. The drop handler of the target list takes
 * the object from there and adds it, and the source's dragDone then removes the item with the same
 * id once the move completed. Each successful drop saves all changes through the cache.
 */
package com.eltevik.autoursys.modules.group.view;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.list.EntryList;
import com.eltevik.autoursys.modules.group.GroupModule;
import com.eltevik.autoursys.modules.group.impl.Group;
import com.eltevik.autoursys.modules.group.impl.GroupEntry;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.objects.ModelObject;
import com.eltevik.autoursys.view.hotfix.LocalDragboard;

import java.util.Comparator;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;

public class GroupsCorrectionPane extends BorderPane {

	/**
	 * Key under which the dragged model object is kept in LocalDragboard for the duration of a
	 * drag.
	 */
	public static final DataFormat DATA_FORMAT = new DataFormat("playerGroupData");
	/**
	 * Pixels per row used to size each group list to its item count.
	 */
	public static final int LIST_CELL_HEIGHT = 24;

	private final ListView<Entry> entryListView;
    private final Cache cache;

	public GroupsCorrectionPane(GroupModule groupModule, Cache cache) {
        this.cache = cache;

        EntryList entryList = groupModule.getCompetition().getEntryList();

		setMaxWidth(Double.MAX_VALUE);
		setMaxHeight(Double.MAX_VALUE);
		
		GridPane correctionPane = new GridPane();
		BorderPane.setAlignment(correctionPane, Pos.CENTER);

		ColumnConstraints cc = new ColumnConstraints();
		cc.setHgrow(Priority.SOMETIMES);
		correctionPane.getColumnConstraints().addAll(cc, cc);

		RowConstraints rn = new RowConstraints();
		rn.setVgrow(Priority.NEVER);
		RowConstraints rs = new RowConstraints();
		rs.setVgrow(Priority.SOMETIMES);
		correctionPane.getRowConstraints().addAll(rn, rs);
		
		this.setCenter(correctionPane);

		// Header "Nicht zugeordnet"
		Label notSet = new Label("Nicht zugeordnet");
		correctionPane.add(notSet, 0, 0);
		
		// Header "Ausgeloste Gruppen"
		Label drawnGroups = new Label("Ausgeloste Gruppen");
		correctionPane.add(drawnGroups, 1, 0);
		
		ScrollPane groupsScrollPane = new ScrollPane();
		groupsScrollPane.setFitToWidth(true);
		correctionPane.add(groupsScrollPane, 1, 1);
		VBox groupsPane = new VBox();
		groupsPane.setSpacing(10);
		groupsScrollPane.setContent(groupsPane);
		
		// Show all entries, that are not set so far
		entryListView = new ListView<>();
		// The unassigned list starts as a copy of the competition's entry list, minus whatever the
		// module's getEntries returns.
		entryListView.getItems().setAll(entryList.getEntryList());
		entryListView.getItems().removeAll(groupModule.getEntries());
		entryListView.setCellFactory(view -> new EntryListCell());
		entryListView.setOnDragDetected(event -> dragDetected(event, entryListView));
		entryListView.setOnDragDone(event -> dragDone(event, entryListView));
		entryListView.setOnDragDropped(event -> dragEntryDropped(event, entryListView));
		entryListView.setOnDragOver(event -> dragOver(event, entryListView));
		correctionPane.add(entryListView, 0, 1);
		
		// List each group
		for(Group group : groupModule.getGroups()) {

			ListView<GroupEntry> listView = new ListView<>();
			listView.setItems(group.getEntryList());
			listView.setCellFactory(view -> new ClubHighlightCell(listView));
			// Max height tracks the item count: 4 entries give 4 × 24 = 96 pixels and an empty
			// group 0, so each list shrinks to its content.
			listView.maxHeightProperty().bind(Bindings.size(listView.getItems()).multiply(LIST_CELL_HEIGHT)); // Resize
			listView.setOnDragDetected(event -> dragDetected(event, listView));
			listView.setOnDragDone(event -> dragDone(event, listView));
			listView.setOnDragOver(event -> dragOver(event, listView));
			listView.setOnDragDropped(event -> dragGroupDropped(event, listView));
			
			TitledPane pane = new TitledPane("Gruppe " + group.getNr(), listView);
			groupsPane.getChildren().add(pane);
		}
	}

	public void dragDetected(MouseEvent event, ListView<? extends ModelObject> listView) {
		// A drag on the empty space below the cells has no item to move.
		if(listView.getSelectionModel().getSelectedItem() == null) return;
		Dragboard db = listView.startDragAndDrop(TransferMode.MOVE);
		
		ClipboardContent content = new ClipboardContent();
		ModelObject entry = listView.getSelectionModel().getSelectedItem();
		LocalDragboard.put(DATA_FORMAT, entry);
		
		// Only the id travels on the system dragboard as a string; the object itself is taken from
		// LocalDragboard on drop.
		content.putString(String.valueOf(entry.getId()));
		
		db.setContent(content);
		event.consume();
	}
	
	public void dragDone(DragEvent event, ListView<? extends ModelObject> listView) {
		// A drop reported as not completed yields no MOVE mode here, so the source keeps its item;
		// otherwise the item whose id matches the moved object is removed from the source list.
		if(event.getTransferMode() == TransferMode.MOVE && LocalDragboard.hasContent(DATA_FORMAT)) {
			ModelObject moved = (ModelObject) LocalDragboard.pop(DATA_FORMAT);
			listView.getItems().removeIf(item -> item.getId().equals(moved.getId()));
		}
		event.consume();
	}
	
	public void dragEntryDropped(DragEvent event, ListView<Entry> listView) {
		boolean success = false;
		if(LocalDragboard.hasContent(DATA_FORMAT)) {
			// pop only reads the payload, so dragDone on the source still finds it and removes the item.
			Object content = LocalDragboard.pop(DATA_FORMAT);
			// Only a group entry is accepted here; its Entry goes back to the unassigned list, and
			// dragDone then drops the group entry from its group.
			if(content instanceof GroupEntry) {
				Entry entry = ((GroupEntry) content).getEntry();
				listView.getItems().add(entry);
				cache.saveAll();
				success = true;
			}
		}
		event.setDropCompleted(success);
		event.consume();
	}
	
	public void dragGroupDropped(DragEvent event, ListView<GroupEntry> listView) {
		boolean success = false;
		if(LocalDragboard.hasContent(DATA_FORMAT)) {
			Object content = LocalDragboard.pop(DATA_FORMAT);
			GroupEntry groupEntry = null;
			if(content instanceof GroupEntry) {
				groupEntry = (GroupEntry) content;
			} else if(content instanceof Entry) {
				groupEntry = (cache.create(GroupEntry.class));
				groupEntry.setEntry((Entry) content);
			}
			if(groupEntry != null) {
				listView.getItems().add(groupEntry);
				// Re-sorting after each add keeps the group ordered by Entry.QTTR_COMPARATOR
				// applied to the wrapped entries.
				listView.getItems().sort(Comparator.comparing(GroupEntry::getEntry, Entry.QTTR_COMPARATOR));
				cache.saveAll();
				success = true;
			}
			
		}
		event.setDropCompleted(success);
		event.consume();
	}
	
	public void dragOver(DragEvent event, ListView<?> listView) {
		// Drops onto the list the drag started from are refused, so an item is never added to and
		// removed from the same list.
		if(event.getGestureSource() != listView && LocalDragboard.hasContent(DATA_FORMAT)) {
			event.acceptTransferModes(TransferMode.MOVE);
		}
		event.consume();
	}
}
