/*
 * Controller of the main window: JavaFX fills the @FXML fields from the layout, then calls
 * initialize, and menu actions arrive in the private handlers. Spring builds it once with every
 * screen and service injected, and most handlers only forward to a frame's show() or to a service.
 * initialize ties menu check items to the game caller and printer switches, hides the file and
 * control menus and disables configuration while connected as a network client, and stacks the
 * message, self-checkout, network and help overlays. show(AbstractFrame) puts a frame's node in
 * the center of the border pane and its name in the title label.
 */
package com.eltevik.autoursys.main;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.competition.CompetitionsFrame;
import com.eltevik.autoursys.entry.register.RegisterFrame;
import com.eltevik.autoursys.game.exception.GameNotRunningException;
import com.eltevik.autoursys.game.exception.InvalidResultException;
import com.eltevik.autoursys.game.exception.SetException;
import com.eltevik.autoursys.game.frames.GamesFrame;
import com.eltevik.autoursys.gamecaller.GameCaller;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.misc.help.HelpOverlay;
import com.eltevik.autoursys.network.client.ClientService;
import com.eltevik.autoursys.network.client.NetworkLockScreen;
import com.eltevik.autoursys.network.host.NetworkFrame;
import com.eltevik.autoursys.peripherals.clicktt.ClickTTFrame;
import com.eltevik.autoursys.peripherals.display.ExternalSettingFrame;
import com.eltevik.autoursys.peripherals.display.selfcheckout.SelfCheckoutLockScreen;
import com.eltevik.autoursys.peripherals.display.selfcheckout.SelfCheckoutPane;
import com.eltevik.autoursys.peripherals.exportimport.ExportFrame;
import com.eltevik.autoursys.peripherals.exportimport.ImportFrame;
import com.eltevik.autoursys.peripherals.logging.LoggingFrame;
import com.eltevik.autoursys.peripherals.persistent.LoaderAction;
import com.eltevik.autoursys.peripherals.persistent.SaveFileService;
import com.eltevik.autoursys.player.ClubReplaceFrame;
import com.eltevik.autoursys.player.PlayersFrame;
import com.eltevik.autoursys.print.PrinterService;
import com.eltevik.autoursys.print.PrinterType;
import com.eltevik.autoursys.table.TablesFrame;
import com.eltevik.autoursys.tournament.TournamentFrame;
import com.eltevik.autoursys.tournament.TournamentService;
import com.eltevik.autoursys.view.AboutDialog;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.ConfigurationFrame;
import com.eltevik.autoursys.view.OverviewFrame;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@SuppressWarnings("WeakerAccess")
@Component
public class MainFrame implements Initializable {

	private static final Logger log = LoggerFactory.getLogger(MainFrame.class);

	/**
	 * Supplies the message overlay node added in initialize; error and info dialogs go through
	 * MessageService's static methods instead.
	 */
	private final MessageService messageService;

	private final SystemService systemService;

	private final OverviewFrame overviewFrame;

	private final TablesFrame tablesFrame;

	private final PlayersFrame playersFrame;

	private final RegisterFrame registerFrame;

	private final NetworkFrame networkFrame;

	private final GamesFrame gamesFrame;

	private final CompetitionsFrame competitionsFrame;

	private final ConfigurationFrame configurationFrame;

	private final ClickTTFrame clickTTFrame;

	private final ExportFrame exportFrame;

	private final ImportFrame importFrame;

	private final AboutDialog aboutDialog;

	private final LoggingFrame loggingFrame;

	private final SelfCheckoutPane selfCheckoutPane;

	private final ExternalSettingFrame externalSettingFrame;

	/**
	 * Only its open property is used here: it drives the visibility of the self-checkout lock
	 * screen.
	 */
	private final TournamentFrame tournamentFrame;

	private final ClubReplaceFrame replaceFrame;

	/**
	 * Backs the developer menu handlers; initialize shows that menu only when SystemService
	 * reports a development build.
	 */
	private final DevService devService;

	private final PrinterService printerService;

	private final SelfCheckoutLockScreen selfCheckoutLockScreen;

	private final NetworkLockScreen networkLockScreen;

	private final HelpOverlay helpOverlay;

	private final SaveFileService saveFileService;

	private final TournamentService tournamentService;

	/**
	 * Its connected property hides the file and control menus and disables the configuration item;
	 * its network error property shows the network lock screen.
	 */
	private final ClientService clientService;

	private final GameCaller gameCaller;

	/**
	 * Its center holds whichever frame show(AbstractFrame) last put there.
	 */
	@FXML
	private BorderPane mainPane;

	@FXML
	private CheckMenuItem gameCallerCMI;

	@FXML
	private CheckMenuItem printingCMI;

	/**
	 * One item per printer type (game, group page, KO page); each mirrors that printer's own
	 * active flag, separate from the overall switch in printingCMI.
	 */
	@FXML
	private CheckMenuItem printingGameCMI;

	@FXML
	private CheckMenuItem printingGroupsCMI;

	@FXML
	private CheckMenuItem printingKoCMI;

	@FXML
	private Menu devMenu;

	@FXML
	private Menu controlMenu;

	@FXML
	private Menu fileMenu;

	@FXML
	private MenuItem configMI;

	@FXML
	private Label titleLabel;

	/**
	 * Stack drawn over the main content; children added later are painted on top, so the help
	 * overlay lies above the lock screens and those above the message overlay.
	 */
	@FXML
	private StackPane overlay;

	@FXML
	private void closeApplication() {
		// Passes null because there is no window event to consume; SystemService asks for
		// confirmation and does the saving and exit.
		systemService.closeApplication(null);
	}

	@FXML
	private void closeTournament() {
		try {
			tournamentService.closeCurrent();
			AuTourSysMain.showLoader(null);
		} catch (IOException e) {
			log.error("Failed to close tournament {}", e.getMessage());
			log.error("Caused by ", e);
			MessageService.showError("Fehler", "Fehler beim schließen des Turniers: " + e.getLocalizedMessage());
		}
	}

	@FXML
	private void createPlayers() throws IOException, URISyntaxException {
		devService.createPlayers();
	}

	@FXML
	private void devNetwork() {
		devService.createHost();
	}

	/**
	 * The checked exceptions of the game and competition code are not handled here; they propagate
	 * out of the handler to its caller.
	 */
	@FXML
	private void devPlayGames() throws SetException, GameNotRunningException, InvalidResultException, CompetitionException {
		devService.playGames();
	}

	@FXML
	private void devSandkasten() {
		devService.sandkasten();
	}

	@Override
	public void initialize(final URL location, final ResourceBundle resources) {
		// Bidirectional: ticking the item changes the service's flag, and a change made in the
		// service updates the tick.
		gameCallerCMI.selectedProperty().bindBidirectional(gameCaller.enabledProperty());
		printingCMI.selectedProperty().bindBidirectional(printerService.enabledProperty());
		printingGameCMI.selectedProperty().bindBidirectional(printerService.getPrinter(PrinterType.GAME).activeProperty());
		printingGroupsCMI.selectedProperty().bindBidirectional(printerService.getPrinter(PrinterType.GROUP_PAGE).activeProperty());
		printingKoCMI.selectedProperty().bindBidirectional(printerService.getPrinter(PrinterType.KO_PAGE).activeProperty());
		// Set once from isDevelop, which is true when no manifest carries the version attribute;
		// unlike the menus below, this is not a binding and never changes later.
		devMenu.setVisible(systemService.isDevelop());
		// Both menus are hidden while this instance is connected as a network client and reappear
		// once the connection ends.
		controlMenu.visibleProperty().bind(Bindings.not(clientService.connectedProperty()));
		fileMenu.visibleProperty().bind(Bindings.not(clientService.connectedProperty()));
		// Added first, so it sits lowest in the stack.
		overlay.getChildren().add(messageService.getOverlay());
		Node scLockScreenNode = selfCheckoutLockScreen.getNode();
		scLockScreenNode.visibleProperty().bind(selfCheckoutPane.openProperty());
		// Managed follows visible, so a hidden lock screen takes no part in the stack's layout.
		scLockScreenNode.managedProperty().bind(scLockScreenNode.visibleProperty());
		overlay.getChildren().add(scLockScreenNode);
		Node networkLockNode = networkLockScreen.getNode();
		// Shown whenever the client reports a network error.
		networkLockNode.visibleProperty().bind(clientService.networkErrorProperty());
		networkLockNode.managedProperty().bind(networkLockNode.visibleProperty());
		overlay.getChildren().add(networkLockNode);
		Node helpNode = helpOverlay.getNode();
		helpNode.visibleProperty().bind(helpOverlay.showProperty());
		helpNode.managedProperty().bind(helpNode.visibleProperty());
		overlay.getChildren().add(helpNode);
		// The configuration item is greyed out rather than hidden while connected.
		configMI.disableProperty().bind(clientService.connectedProperty());
	}

	@FXML
	private void loadFile() {
		try {
			tournamentService.closeCurrent();
			AuTourSysMain.showLoader(LoaderAction.IMPORT_FILE);
		} catch (IOException e) {
			MessageService.showError("Fehler", "Beim Öffnen der Datei ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
			log.error("Load error");
			log.error("Caused by", e);
		}
	}

	@FXML
	private void newFile() {
		try {
			tournamentService.closeCurrent();
			AuTourSysMain.showLoader(LoaderAction.SHOW_CREATE);
		} catch (IOException e) {
			log.error("Failed to create tournament {}", e.getMessage());
			log.error("Caused by ", e);
			MessageService.showError("Fehler", "Fehler beim schließen des Turniers: " + e.getLocalizedMessage());
		}
	}

	@FXML
	private void openConfiguration() {
		configurationFrame.show();
	}

	@FXML
	private void saveFileAs() {
		try {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Speichern unter");
			fileChooser.getExtensionFilters().add(SystemService.FILTER);
			File file = fileChooser.showSaveDialog(AuTourSysMain.getMainFrame());
			// Null means the dialog was cancelled; nothing is written and no message appears.
			if (file != null) {
				// The chosen file is saved as given, without adding the .ptt extension; the filter
				// only limits which files the dialog lists. saveCurrent writes the edited metadata first.
				tournamentService.saveCurrent();
				saveFileService.saveToFile(Paths.get(file.getAbsolutePath()));
				MessageService.showInfo("Datei gespeichert", "Die Datei wurde erfoglreich gespeichert");
			}
		} catch (IOException e) {
			MessageService.showError("Fehler", "Beim speichern ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
			log.error("Save error");
			log.error("Caused by", e);
		}
	}

	/**
	 * Replaces the center content and the title together; the previous frame's node is detached
	 * from the pane.
	 */
	public void show(final AbstractFrame frame) {
		mainPane.setCenter(frame.getNode());
		titleLabel.setText(frame.getName());
	}

	@FXML
	private void showAbout() {
		aboutDialog.show();
	}

	@FXML
	private void showClickTTFrame() {
		clickTTFrame.show();
	}

	@FXML
	private void showCompetitionsFrame() {
		competitionsFrame.show();
	}

	@FXML
	private void showExportFrame() {
		exportFrame.show();
	}

	@FXML
	private void showExternalDisplay() {
		externalSettingFrame.show();
	}

	@FXML
	private void showGamesFrame() {
		gamesFrame.show();
	}

	@FXML
	private void showHelp() {
		helpOverlay.show();
	}

	@FXML
	private void showImportFrame() {
		importFrame.show();
	}

	@FXML
	private void showLogs() {
		loggingFrame.show();
	}

	@FXML
	private void showNetworkFrame() {
		networkFrame.show();
	}

	@FXML
	private void showOverview() {
		overviewFrame.show();
	}

	@FXML
	private void showPlayersFrame() {
		playersFrame.show();
	}

	@FXML
	private void showRegisterFrame() {
		registerFrame.show();
	}

	@FXML
	private void showReplace() {
		replaceFrame.show();
	}

	@FXML
	private void showTablesFrame() {
		tablesFrame.show();
	}

	@FXML
	private void showTournamentFrame() {
		tournamentFrame.show();
	}

	@Lazy
	public MainFrame(final MessageService messageService,
					 final SystemService systemService,
					 final OverviewFrame overviewFrame,
					 final TablesFrame tablesFrame,
					 final PlayersFrame playersFrame,
					 final RegisterFrame registerFrame,
					 final NetworkFrame networkFrame,
					 final GamesFrame gamesFrame,
					 final CompetitionsFrame competitionsFrame,
					 final ConfigurationFrame configurationFrame,
					 final ClickTTFrame clickTTFrame,
					 final ExportFrame exportFrame,
					 final ImportFrame importFrame,
					 final AboutDialog aboutDialog,
					 final LoggingFrame loggingFrame,
					 final SelfCheckoutPane selfCheckoutPane,
					 final ExternalSettingFrame externalSettingFrame,
					 final TournamentFrame tournamentFrame,
					 final ClubReplaceFrame replaceFrame,
					 final DevService devService,
					 final PrinterService printerService,
					 final SelfCheckoutLockScreen selfCheckoutLockScreen,
					 final NetworkLockScreen networkLockScreen,
					 final HelpOverlay helpOverlay,
					 final SaveFileService saveFileService,
					 final TournamentService tournamentService,
					 final ClientService clientService,
					 final GameCaller gameCaller) {
		this.messageService = messageService;
		this.systemService = systemService;
		this.overviewFrame = overviewFrame;
		this.tablesFrame = tablesFrame;
		this.playersFrame = playersFrame;
		this.registerFrame = registerFrame;
		this.networkFrame = networkFrame;
		this.gamesFrame = gamesFrame;
		this.competitionsFrame = competitionsFrame;
		this.configurationFrame = configurationFrame;
		this.clickTTFrame = clickTTFrame;
		this.exportFrame = exportFrame;
		this.importFrame = importFrame;
		this.aboutDialog = aboutDialog;
		this.loggingFrame = loggingFrame;
		this.selfCheckoutPane = selfCheckoutPane;
		this.externalSettingFrame = externalSettingFrame;
		this.tournamentFrame = tournamentFrame;
		this.replaceFrame = replaceFrame;
		this.devService = devService;
		this.printerService = printerService;
		this.selfCheckoutLockScreen = selfCheckoutLockScreen;
		this.networkLockScreen = networkLockScreen;
		this.helpOverlay = helpOverlay;
		this.saveFileService = saveFileService;
		this.tournamentService = tournamentService;
		this.clientService = clientService;
		this.gameCaller = gameCaller;
	}
}
