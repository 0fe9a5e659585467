/*
 * Table cell of the registration view for one player row and one competition. It shows register
 * and paid check boxes for an existing entry, a status text, or an add button. The cell listens to
 * the competition state and to the register and pay flags of the competition's current entry list,
 * and any change re-runs updateItem through invalidated. Check box clicks write through
 * EntryService, while paidProp and registerProp are bound to the shown entry so outside changes
 * reach the boxes. Ticking the register box also toggles a highlight style class on the row.
 */
package com.eltevik.autoursys.entry.register;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionState;
import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;
import com.eltevik.autoursys.entry.list.EntryListService;
import com.eltevik.autoursys.entry.list.EntryListType;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.layout.Background;
import javafx.scene.layout.HBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegisterCell extends TableCell<RegisterItem, Entry> implements InvalidationListener {
	private static final Logger log = LoggerFactory.getLogger(RegisterCell.class);

	private final EntryListService entryListService;
	private final EntryService entryService;
	private final Competition competition;
	private final Node addPlayerNode;
	private final CheckBox paidCB;
	private final BooleanProperty paidProp = new SimpleBooleanProperty();
	private final CheckBox registerCB;
	private final BooleanProperty registerProp = new SimpleBooleanProperty();

	public RegisterCell(EntryListService entryListService, EntryService entryService, Competition competition) {

		this.entryListService = entryListService;
		this.entryService = entryService;
		this.competition = competition;

		// The cell is its own invalidation listener, so a state change re-renders it.
		this.competition.stateProperty().addListener(this);

		// When the competition switches entry lists, the listeners move from the old list's
		// register and pay flags to the new one's. The current list is hooked up right below,
		// because this change listener fires only on later switches.
		this.competition.entryListProperty().addListener((observable, oldList, newList) -> {
			oldList.registerProperty().removeListener(this);
			oldList.payProperty().removeListener(this);

			newList.registerProperty().addListener(this);
			newList.payProperty().addListener(this);
		});

		this.competition.getEntryList().registerProperty().addListener(this);
		this.competition.getEntryList().payProperty().addListener(this);

		HBox content = new HBox();
		content.setBackground(Background.EMPTY);

		registerCB = createRegisterNode();
		content.getChildren().add(registerCB);

		paidCB = createPaidCB();
		content.getChildren().add(paidCB);

		addPlayerNode = createAddPlayerNode();
		content.getChildren().add(addPlayerNode);

		setGraphic(content);
	}

	private void addPlayer() {
		// The player comes from the row item, because the cell's own item is null here: the add
		// button is shown only when there is no entry.
		RegisterItem item = getTableRow().getItem();

		Entry entry = entryListService.addPlayer(competition.getEntryList(), item.getPlayer());
		if (entry == null) {
			// No entry was created; refresh the cell
			invalidated(null);
		} else {
			item.getEntryProperty(competition).set(entry);
		}
	}

	private Node createAddPlayerNode() {
		Button addBtn = new Button("Hinzufügen");
		// managed follows visible here and on both check boxes, so hidden controls collapse and
		// the three nodes share one HBox without gaps.
		addBtn.managedProperty().bind(addBtn.visibleProperty());
		addBtn.getStyleClass().add("ptt-small");
		addBtn.getStyleClass().add("ptt-transparent-btn");
		addBtn.setOnAction(event -> addPlayer());
		return addBtn;
	}

	private CheckBox createPaidCB() {
		CheckBox paidCB = new CheckBox();
		paidCB.managedProperty().bind(paidCB.visibleProperty());
		// Only a user click writes the paid flag. paidProp mirrors the entry back into the box,
		// and setSelected does not fire onAction, so no write loop arises.
		paidCB.setOnAction(event -> entryService.setPaid(getItem(), paidCB.isSelected()));

		paidProp.addListener((observable, oldValue, newValue) -> {
			paidCB.setSelected(newValue);
		});

		return paidCB;
	}

	private CheckBox createRegisterNode() {
		CheckBox registeredCB = new CheckBox();
		registeredCB.managedProperty().bind(registeredCB.visibleProperty());
		// Registration can be toggled only while the competition is IN_WORK.
		registeredCB.disableProperty().bind(Bindings.notEqual(competition.stateProperty(), CompetitionState.IN_WORK));
		registeredCB.setOnAction(event -> entryService.setRegistered(getItem(), registeredCB.isSelected()));
		// Listening on selectedProperty rather than onAction makes the row highlight also follow
		// changes made by updateItem and registerProp.
		registeredCB.selectedProperty().addListener((observable, oldValue, newValue) -> registerChanged(oldValue, newValue));
		registerProp.addListener((observable, oldValue, newValue) -> registeredCB.setSelected(newValue));
		return registeredCB;
	}

	@Override
	public void invalidated(Observable observable) {
		// Re-renders with the current item and empty flag, so texts and visibility follow
		// whichever listened value changed.
		updateItem(getItem(), isEmpty());
	}

	private void registerChanged(boolean oldReg, boolean newReg) {

		if (getTableRow() != null) {
			if (newReg && !oldReg) {
				getTableRow().getStyleClass().add("highlight");
			} else if (!newReg && oldReg) {
				getTableRow().getStyleClass().remove("highlight");
			}
		}
	}

	@Override
	protected void updateItem(Entry entry, boolean empty) {
		// Every control is first hidden and each mirror property unbound, so a reused cell starts
		// clean; each branch below shows only what its case needs.
		super.updateItem(entry, empty);
		paidCB.setVisible(false);
		paidProp.unbind();
		registerCB.setVisible(false);
		registerProp.unbind();
		addPlayerNode.setVisible(false);
		setText(null);

		TableRow<RegisterItem> row = getTableRow();
		if (row == null) {
			return;
		}

		// An empty cell clears the register box, which through registerChanged also removes a
		// highlight left on the row from its previous item.
		if (empty) {
			// cleanup
			registerCB.setSelected(false);
			return;
		}

		RegisterItem item = row.getItem();

		if (item == null) {
			return;
		}

		boolean registerRequired = competition.getEntryList().isRegister();
		boolean paidRequired = competition.getEntryList().isPay();

		// Without an entry the check box is cleared, so a reused cell drops the row highlight.
		registerCB.setSelected(entry != null && entry.isRegistered());

		if (entry != null) {
			// The box is set directly before binding because paidProp's listener fires only on a
			// change; if the old and new entries share a value, the box would otherwise keep a
			// stale state.
			paidCB.setSelected(entry.isPaid());
			paidProp.bind(entry.paidProperty());

			registerProp.bind(entry.registeredProperty());

			// With both flags, the register box has no label and the paid box reads "Angm./Bez.";
			// with register only, the box reads "Angemeldet"; with pay only, it reads "Bezahlt";
			// with neither, the plain text "Angemeldet" is shown.
			if (registerRequired) {
				registerCB.setText(paidRequired ? "" : "Angemeldet");
				registerCB.setVisible(true);
			}

			if (paidRequired) {
				paidCB.setText(registerRequired ? "Angm./Bez." : "Bezahlt");
				paidCB.setVisible(true);
			}

			if (!registerRequired && !paidRequired) {
				setText("Angemeldet");
			}

		} else if (competition.getEntryList().contains(item.getPlayer())) {

			// The player is in the list, but this row has no entry; a DOUBLE list shows "Frei",
			// any other type shows "Angemeldet".
			if (competition.getEntryList().getType().equals(EntryListType.DOUBLE)) {
				setText("Frei");
			} else {
				setText("Angemeldet");
			}

		} else {
			// A player who is not in the list gets the add button, and only while the competition
			// is editable.
			if (competition.isEditable()) {
				addPlayerNode.setVisible(true);
			}
		}
	}

}
