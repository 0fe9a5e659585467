/*
 * JavaFX controller for the start screen, where a tournament is created, imported, loaded from the
 * saved list, or reached through the network pane. The FXML loader injects the annotated controls.
 * initialize then adds the connect frame's node to the stacked panes and shows the load pane. The
 * three show methods switch which pane is visible. Each successful create, import or load opens
 * the main frame and then shows an info message.
 */
package com.eltevik.autoursys.main;

import com.eltevik.autoursys.AuTourSysMain;
import com.eltevik.autoursys.competition.CompetitionException;
import com.eltevik.autoursys.misc.DevService;
import com.eltevik.autoursys.network.client.ConnectFrame;
import com.eltevik.autoursys.tournament.Tournament;
import com.eltevik.autoursys.tournament.TournamentListCell;
import com.eltevik.autoursys.tournament.TournamentService;
import com.eltevik.autoursys.view.AboutDialog;
import com.eltevik.autoursys.view.messages.MessageService;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.FileChooser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class LoaderFrame implements Initializable {

	private static final Logger log = LoggerFactory.getLogger(LoaderFrame.class);
	
	private final TournamentService tournamentService;
	private final DevService devService;
	private final SystemService systemService;
	private final MessageService messageService;
	private final AboutDialog aboutDialog;

	@FXML private StackPane overlay;
	@FXML private StackPane panes;
	@FXML private Pane loadPane;
	@FXML private Pane createPane;
	/**
	 * Not injected from FXML. It is assigned in initialize from the connect frame, so it stays
	 * null until then, and the show methods need it.
	 */
	private Node networkPane;
	
	@FXML private TextField nameTF;
	@FXML private TextArea descriptionTF;
	@FXML private Button createBtn;
	@FXML private Menu devMenu;

	@FXML private ListView<Tournament> saveFilesView;
	private final ConnectFrame connectFrame;
	
	@FXML
	private void createSaveFile() {
		try {
			// An IOException here is rethrown unchecked instead of being shown to the user, unlike
			// import and load.
			tournamentService.create(nameTF.getText(), descriptionTF.getText());
			AuTourSysMain.showMainFrame();
			MessageService.showInfo("Erstellt", "Turnier " + nameTF.getText() + " wurde erstellt");
			// Fields are cleared after the message, so the message still holds the entered name.
			// The empty name also disables the create button again through the binding set in
			// initialize.
			nameTF.setText(null);
			descriptionTF.setText(null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@FXML
	private void devConnect() {
		devService.connectToHost();
	}
	
	@FXML
	private void devTournament() throws CompetitionException, IOException, URISyntaxException {
		devService.createTestFile();
		AuTourSysMain.showMainFrame();
	}

    @FXML
    public void importFile() {
    	try {
    		FileChooser fileChooser = new FileChooser();
    		fileChooser.setTitle("Importieren");
    		fileChooser.getExtensionFilters().add(SystemService.FILTER);
    		// Returns null when the dialog is cancelled. Nothing is imported in that case.
    		File file = fileChooser.showOpenDialog(AuTourSysMain.getMainFrame());
    		if(file != null) {
    			// When this returns false, nothing is shown and the start screen stays open.
    			boolean imported = tournamentService.importTournament(Paths.get(file.getAbsolutePath()));
    			if(imported) {
        			AuTourSysMain.showMainFrame();
        			MessageService.showInfo("Importiert", "Das Turnier wurde erfolgreich importiert");
    			}
    		}
    	} catch(IOException e) {
    		MessageService.showError("Fehler", "Beim Öffnen der Datei ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
    		log.error("Load error");
    		log.error("Caused by", e);
    	}
    }

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		networkPane = connectFrame.getNode();
		panes.getChildren().add(networkPane);
		
		// Keeps createSaveFile unreachable while the name field is empty. A name made only of
		// spaces still enables the button.
		createBtn.disableProperty().bind(nameTF.textProperty().isEmpty());
		// The developer menu is shown only when the system runs in develop mode.
		devMenu.setVisible(systemService.isDevelop());

		saveFilesView.setCellFactory((listView) -> {
			return new TournamentListCell();
		});
		// The list is filled once, from the tournaments known when the controller initializes.
		saveFilesView.getItems().setAll(tournamentService.getTournaments());
		// Selecting an entry loads that tournament at once. There is no separate load button.
		saveFilesView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, selected) -> onSelectionChanged(selected));

		// Puts the message service's overlay above the panes, so messages appear over the start
		// screen.
		overlay.getChildren().add(messageService.getOverlay());
		// Must come after networkPane is assigned above, because showLoad hides it.
		showLoad();
	}

	private void onSelectionChanged(final Tournament selected) {
		try {
			tournamentService.load(selected);
			AuTourSysMain.showMainFrame();
			MessageService.showInfo("Geladen", "Turnier wurde geladen");
		} catch (IOException e) {
			log.error("Failed to load tournament {}", selected.getId());
			log.error("Caused by ", e);
			MessageService.showError("Fehler beim Laden", "Beim Laden des Turniers ist ein Fehler aufgetreten: " + e.getLocalizedMessage());
		}
	}

	@Lazy
	public LoaderFrame(final TournamentService tournamentService,
			final DevService devService,
			final SystemService systemService,
			final MessageService messageService,
			final AboutDialog aboutDialog,
			final ConnectFrame connectFrame) {
		this.tournamentService = tournamentService;
		this.devService = devService;
		this.systemService = systemService;
		this.messageService = messageService;
		this.aboutDialog = aboutDialog;
		this.connectFrame = connectFrame;
	}

	@FXML
	private void showAbout() {
		aboutDialog.show();
	}

    @FXML
    public void showCreate() {
    	loadPane.setVisible(false);
    	createPane.setVisible(true);
    	networkPane.setVisible(false);
    }

    @FXML
    private void showLoad() {
    	loadPane.setVisible(true);
    	createPane.setVisible(false);
    	networkPane.setVisible(false);
    }

    @FXML
    private void showNetwork() {
		loadPane.setVisible(false);
		createPane.setVisible(false);
    	networkPane.setVisible(true);
    }

}
