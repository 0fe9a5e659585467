/*
 * Table of entries with four sortable text and number columns, read from each entry's properties,
 * plus fixed-width check-box columns for registered and paid. The check-box columns receive the
 * whole entry as cell value, so their cells can read it and update it through EntryService. Their
 * visibility follows showRegister and showPaid, both false until set. Their editability follows
 * editRegister and the table's own editable flag.
 */
package com.eltevik.autoursys.entry.list;

import com.eltevik.autoursys.entry.Entry;
import com.eltevik.autoursys.entry.EntryService;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class EntryTableView extends TableView<Entry> {

    private final BooleanProperty showRegister = new SimpleBooleanProperty();
    private final BooleanProperty showPaid = new SimpleBooleanProperty();
    private final BooleanProperty editRegister = new SimpleBooleanProperty();

    public EntryTableView(EntryService entryService) {
        // Columns are constrained to fill the table's width.
        this.setColumnResizePolicy(CONSTRAINED_RESIZE_POLICY_FLEX_LAST_COLUMN);

        TableColumn<Entry, String> firstnameColumn = new TableColumn<>("Vorname");
        firstnameColumn.setCellValueFactory(data -> data.getValue().firstnameProperty());
        firstnameColumn.setSortable(true);
        this.getColumns().add(firstnameColumn);
        TableColumn<Entry, String> lastnameColumn = new TableColumn<>("Nachname");
        lastnameColumn.setCellValueFactory(data -> data.getValue().lastnameProperty());
        lastnameColumn.setSortable(true);
        this.getColumns().add(lastnameColumn);
        TableColumn<Entry, String> clubColumn = new TableColumn<>("Verein");
        clubColumn.setCellValueFactory(data -> data.getValue().clubProperty());
        clubColumn.setSortable(true);
        this.getColumns().add(clubColumn);
        TableColumn<Entry, Integer> qttrColumn = new TableColumn<>("QTTR");
        qttrColumn.setCellValueFactory(data -> data.getValue().qttrProperty());
        qttrColumn.setSortable(true);
        this.getColumns().add(qttrColumn);

        TableColumn<Entry, Entry> registeredColumn = new TableColumn<>("Reg.");
        // Wraps the entry itself, not one of its fields, as the value handed to
        // EntryRegisteredCell.
        registeredColumn.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));
        registeredColumn.setCellFactory(param -> new EntryRegisteredCell(entryService));
        registeredColumn.editableProperty().bind(editableProperty());
        registeredColumn.visibleProperty().bind(showRegister);
        // A property keeps only its latest binding, so this bind replaces the one to the table's
        // editable flag, and editRegister alone decides.
        registeredColumn.editableProperty().bind(editRegister);
        // With min and max both at 60 and resizing off, the column width is fixed.
        registeredColumn.setMaxWidth(60);
        registeredColumn.setMinWidth(60);
        registeredColumn.setResizable(false);
        this.getColumns().add(registeredColumn);

        TableColumn<Entry, Entry> paidColumn = new TableColumn<>("Bez.");
        paidColumn.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue()));
        paidColumn.setCellFactory(param -> new EntryPaidCell(entryService));
        paidColumn.visibleProperty().bind(showPaid);
        // Unlike the registered column, the paid column follows the table's editable flag.
        paidColumn.editableProperty().bind(editableProperty());
        paidColumn.setMaxWidth(60);
        paidColumn.setMinWidth(60);
        paidColumn.setResizable(false);
        this.getColumns().add(paidColumn);
    }

    public BooleanProperty editRegisterProperty() {
        return editRegister;
    }

    public BooleanProperty showPaidProperty() {
        return showPaid;
    }

    public BooleanProperty showRegisterProperty() {
        return showRegister;
    }
}
