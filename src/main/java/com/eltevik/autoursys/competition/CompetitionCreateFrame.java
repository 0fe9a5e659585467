/*
 * Backs the form for creating a competition. initialize fills the entry list type choice, adds a
 * template chooser to the form and ties the save button to the form's content. save passes the
 * entered values to CompetitionService, opens the new competition in CompetitionFrame and resets
 * the form for the next use.
 */
package com.eltevik.autoursys.competition;

import com.eltevik.autoursys.competition.templates.CompetitionTemplate;
import com.eltevik.autoursys.competition.templates.TemplatesView;
import com.eltevik.autoursys.entry.list.EntryListType;
import com.eltevik.autoursys.main.SystemService;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.DisplayedListCell;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class CompetitionCreateFrame extends AbstractFrame {

	private final CompetitionService competitionService;
	
	private final CompetitionFrame competitionFrame;
	
	private final SystemService systemService;
	
	/**
	 * The templates offered in the chooser, as Spring passes them to the constructor.
	 */
	private final List<CompetitionTemplate> templates;

	@FXML
	private Pane form;
	@FXML
	public TextField name;
	@FXML
	public ColorPicker color;
	@FXML
	private ComboBox<EntryListType> entryListTypeCB;
	/**
	 * Built in code in initialize rather than by FXML, so it stays null until initialize runs.
	 */
	private TemplatesView templatesView;
	@FXML
	public Button saveButton;
	
	@Override
	public String getName() {
		return "Klasse erstellen";
	}
	
	@Lazy
	public CompetitionCreateFrame( final CompetitionService service, final CompetitionFrame competitionFrame, final SystemService systemService, final List<CompetitionTemplate> templates ) {
		this.competitionService = service;
		this.competitionFrame = competitionFrame;
		this.systemService = systemService;
		this.templates = templates;
	}

	@Override
    public void initialize(URL location, ResourceBundle resources) {
        // Every EntryListType value is offered and SINGLE is preselected; DisplayedListCell
        // renders both the dropdown rows and the closed box.
        entryListTypeCB.getItems().setAll( EntryListType.values() );
        entryListTypeCB.setValue( EntryListType.SINGLE );
        entryListTypeCB.setCellFactory( v -> new DisplayedListCell<EntryListType>() );
        entryListTypeCB.setButtonCell( new DisplayedListCell<EntryListType>() );

        templatesView = new TemplatesView( templates );
        templatesView.setAccessibleText( systemService.getString( "help.competition.create.template.text" ) );
        templatesView.setAccessibleHelp( systemService.getString( "help.competition.create.template.help" ) );
        
        // Appended after the children that the FXML already placed in the form.
        form.getChildren().add( templatesView );
        
        // Save stays disabled until a name that is not blank (the rule of setName) is typed and a template is selected.
        saveButton.disableProperty().bind( Bindings.or( Bindings.createBooleanBinding( () -> name.getText() == null || name.getText().trim().isEmpty(), name.textProperty() ), templatesView.selectedProperty().isNull() ) );
    }

	@FXML
	public void save() {
		// The color comes from the picker as a Color, and the template is the chooser's selection,
		// which the save binding keeps non-null while the button is enabled.
		Competition competition = competitionService.createCompetition( name.getText(), color.getValue(), entryListTypeCB.getValue(), templatesView.getSelected() );
		competitionFrame.show( competition );
		// Setting the name to null and clearing the template selection disable Save again through
		// the binding in initialize. The color goes back to white and the type to SINGLE.
		name.setText( null );
		templatesView.setSelected( null );
		color.setValue( Color.WHITE );
		entryListTypeCB.setValue( EntryListType.SINGLE );
	}
}
