/*
 * Lists the cached games through a filter and shows a tile for each cached table. Switch buttons
 * and the search field are bound both ways to a GameFilter, and that filter drives the list's
 * predicate, so changing either one refilters the list at once. The list selection feeds
 * selectedGame, which enables the show and print buttons. A double click, the show button or an
 * Enter in the search field on a 32-character id opens the game dialog. The table tiles are
 * rebuilt whenever the cache's table list changes.
 */
package com.eltevik.autoursys.game.frames;

import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.GameFilter;
import com.eltevik.autoursys.game.GameListCell;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableDialog;
import com.eltevik.autoursys.table.TableTile;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.SwitchButton;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.UUID;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class GamesFrame extends AbstractFrame implements InvalidationListener {
	
	private final Cache cache;
	private final GameDialog gameDialog;
	private final TableDialog tableDialog;
	private final PrinterService printerService;
	
	@FXML
	private ListView<Game> gamesView;
	@FXML
	private Pane filterPane;
	@FXML
	private TextField searchField;
	@FXML
	private Pane tablesPane;
	@FXML
	private Button showBtn;
	@FXML
	private Button printBtn;
	
	/**
	 * Bound to the list's selected item in initialize; it holds null while nothing is selected,
	 * and that disables both buttons.
	 */
	private final ObjectProperty<Game> selectedGame = new SimpleObjectProperty<>();
	
	@Override
	public String getName() {
		return "Spiele";
	}
	
	/**
	 * The two-way binding means toggling the button changes the filter, and changing the filter
	 * moves the button.
	 */
	private void initSwitchButton(String name, BooleanProperty property) {
		SwitchButton switchButton = new SwitchButton(name);
		switchButton.selectedProperty().bindBidirectional(property);
		filterPane.getChildren().add(switchButton);
	}
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The predicate of the filtered view is bound to the filter, so the games shown always
		// follow the current switch and search settings.
		FilteredList<Game> filteredGames = new FilteredList<Game>(cache.getGames());
		GameFilter filter = new GameFilter(cache);
		filteredGames.predicateProperty().bind(filter);
		gamesView.setItems(filteredGames);
		gamesView.setOnMouseClicked(mouseEvent -> itemClicked(mouseEvent));
		gamesView.setCellFactory(listView -> new GameListCell(true, gameDialog));
		selectedGame.bind(gamesView.getSelectionModel().selectedItemProperty());
		showBtn.disableProperty().bind(selectedGame.isNull());
		printBtn.disableProperty().bind(selectedGame.isNull());
		initSwitchButton("Erstellt", filter.createdProperty());
		initSwitchButton("Wartend", filter.waitingProperty());
		initSwitchButton("Tisch zugeordnet", filter.assignedProperty());
		initSwitchButton("Pausiert", filter.pausedProperty());
		initSwitchButton("Laufend", filter.runningProperty());
		initSwitchButton("Beendet", filter.finishedProperty());
		searchField.textProperty().bindBidirectional(filter.textProperty());
		searchField.setOnKeyPressed(keyEvent -> onSearchKeyEvent(keyEvent));
		// The listener only fires on later changes, so the call below builds the first set of
		// tiles; the observable argument is ignored, which makes null acceptable.
		cache.getTables().addListener(this);
		invalidated(null);
		
	}
	
	@Override
	public void invalidated(Observable observable) {
		// Every tile is discarded and rebuilt, so each change to the table list is shown in full
		// rather than patched.
		tablesPane.getChildren().clear();
		for(Table table : this.cache.getTables()) {
			TableTile tableTile = new TableTile(table, tableDialog, gameDialog);
			tablesPane.getChildren().add(tableTile);
		}
	}
	
	/**
	 * A single click only selects; two clicks open the selected game.
	 */
	private void itemClicked(MouseEvent event) {
		if(event.getClickCount() == 2)
			this.showGame();
	}
	
	private void onSearchKeyEvent(KeyEvent event) {
		if(event.getCode().equals(KeyCode.ENTER)) {
			try {
				// A 32-character entry is read as a UUID without dashes. Dashes are inserted from
				// the highest index down so earlier inserts don't shift later positions, giving
				// the 8-4-4-4-12 layout: "0123456789abcdef0123456789abcdef" becomes
				// "01234567-89ab-cdef-0123-456789abcdef". The field is cleared once parsing
				// succeeds, even if no game has that id. Non-hex text throws, and the text stays
				// in the field.
				if(this.searchField.getText().length() == 32) {
					StringBuilder builder = new StringBuilder(this.searchField.getText());
					builder.insert(20, "-");
					builder.insert(16, "-");
					builder.insert(12, "-");
					builder.insert(8, "-");
					UUID gameId = UUID.fromString(builder.toString());
					this.cache.getGame(gameId).ifPresent(gameDialog::show);
					this.searchField.clear();
				}
			} catch (IllegalArgumentException e) {
				//Nothng to do, its only an invalid UUID
			}
		}
	}
	
	@FXML
	private void printGame() {
		// The button is disabled while nothing is selected, so this check only matters for direct
		// calls.
		if(this.selectedGame.get() != null)
			this.printerService.printGame(this.selectedGame.get());
		MessageService.showInfo("Gedruckt", "Spiel wird gedruckt");
	}
	
	@FXML
	private void showGame() {
		if(this.selectedGame.get() != null)
			this.gameDialog.show(this.selectedGame.get());
	}
	
	@Lazy
	public GamesFrame(
			Cache cache,
			GameDialog gameDialog,
			TableDialog tableDialog,
			PrinterService printerService) {
		this.cache = cache;
		this.gameDialog = gameDialog;
		this.tableDialog = tableDialog;
		this.printerService = printerService;
	}
}
