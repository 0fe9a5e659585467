/*
 * Dialog for creating a table or editing an existing one. Form controls are bound to local buffer
 * properties, so the table stays unchanged until save passes the values to TableService: create
 * when no table is set, setData otherwise. show(table) opens the dialog, then setTable fills the
 * buffers; a null table means a new one. The competition checklist is rebuilt from the cache
 * whenever the cache's competition list changes.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.view.AbstractDialog;
import com.eltevik.autoursys.view.helper.NumberStringNullConverter;
import com.eltevik.autoursys.view.helper.NumberTextFormatter;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TableDialog extends AbstractDialog {

	/**
	 * Injected lazily; accessed only when one of the dialog's methods calls it.
	 */
	@Autowired
	@Lazy
	private Cache cache;

	@Autowired
	@Lazy
	private TableService tableService;

	@FXML
	private TextField nameField;

	@FXML
	private TextField callNrField;

	@FXML
	private CheckBox enabledCB;

	@FXML
	private ListView<AcceptedCompetitionItem> competitionsView;

	@FXML
	private Button saveBtn;

	@FXML
	private Button recallBtn;

	/**
	 * Null while creating a new table; decides between create and setData in save.
	 */
	private Table table;

	/**
	 * Buffer properties that hold the edits until save.
	 */
	private final StringProperty name = new SimpleStringProperty();

	private final ObjectProperty<Integer> callNr = new SimpleObjectProperty<>();

	private final BooleanProperty enabled = new SimpleBooleanProperty();

	/**
	 * Follows the edited table's game so the recall button can be enabled only when a game is
	 * assigned.
	 */
	private final ReadOnlyObjectWrapper<Game> gameProperty
		= new ReadOnlyObjectWrapper<>();

	@FXML
	public void cancel() {
		// Closes the window without saving; the buffers keep their values until the next setTable.
		Stage stage = (Stage) nameField.getScene().getWindow();
		stage.close();
	}

	/**
	 * Replaces every item with a new wrapper, so checks set on the old items are not carried over.
	 */
	private void competitionChanged() {
		competitionsView.getItems()
						.setAll(cache.getCompetitions()
									 .stream()
									 .map(AcceptedCompetitionItem::new)
									 .toList());
	}

	public void initialize(URL location, ResourceBundle resources) {
		// The listener is registered first, then the list is filled once for the current
		// competitions.
		cache.getCompetitions().addListener((InvalidationListener) observable -> competitionChanged());
		competitionChanged();

		nameField.textProperty().bindBidirectional(name);
		callNrField.textProperty().bindBidirectional(callNr, new NumberStringNullConverter());
		callNrField.setTextFormatter(new NumberTextFormatter());
		enabledCB.selectedProperty().bindBidirectional(enabled);

		competitionsView.setCellFactory(CheckBoxListCell.forListView(AcceptedCompetitionItem::selectedProperty));

		// Save is disabled while the name is empty.
		saveBtn.disableProperty().bind(name.isEmpty());
		recallBtn.disableProperty().bind(gameProperty.isNull());
	}

	@FXML
	private void recallGame() {
		// Runs only when the recall button is enabled, which requires a game bound from a non-null
		// table.
		tableService.recallGame(table);
	}

	@FXML
	public void save() {
		// Checked competitions, in list order.
		var acceptedCompetitions = competitionsView.getItems()
												   .stream()
												   .filter(AcceptedCompetitionItem::isSelected)
												   .map(AcceptedCompetitionItem::getCompetition)
												   .toList();

		if (table == null)
			tableService.create(name.get(), callNr.get(), enabled.get(), acceptedCompetitions);
		else
			tableService.setData(table, name.get(), callNr.get(), enabled.get(), acceptedCompetitions);

		closeDialog(nameField);

		// For an existing table the name is read after setData has been called; a new table uses
		// the typed name.
		MessageService.showInfo("Gespeichert",
			"Tisch " + (table != null ? table.getName() : name.get()) + " gespeichert");
	}

	/**
	 * Copies the table's values into the buffers and checks each competition the table accepts,
	 * using contains, so Competition equality decides.
	 */
	public void setTable(Table table) {
		this.table = table;

		if (table != null) {
			name.set(table.getName());
			callNr.set(table.getCallNumber());

			enabled.set(table.isEnabled());

			// Calling bind on a property that is already bound replaces the earlier binding when
			// another table is edited.
			gameProperty.bind(table.gameProperty());

			competitionsView.getItems().forEach(item -> item.setSelected(
				table.getAcceptedCompetitionList().contains(item.getCompetition())));
		} else {
			// A new table starts with a fixed name prefix, so save is enabled at once.
			name.set("Tisch ");
			callNr.set(null);

			enabled.set(true);

			// Without a table the game binding and its value are cleared, so recall stays disabled.
			gameProperty.unbind();
			gameProperty.set(null);

			competitionsView.getItems().forEach(item -> item.setSelected(false));
		}
	}

	@Override
	public void show() {
		// Without a table the dialog opens in create mode.
		show(null);
	}

	public void show(Table table) {
		super.show();

		setTable(table);
	}

}
