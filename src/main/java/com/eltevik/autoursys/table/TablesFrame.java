/*
 * Hosts the table administration: a TableTableView inside a titled pane, plus handlers to create
 * one table, create many, edit and remove. The service and dialog are injected lazily. initialize
 * builds the view from tableService.getAllTables and binds the edit and remove buttons so they
 * stay disabled while no row is selected.
 */
package com.eltevik.autoursys.table;

import com.eltevik.autoursys.misc.ConfigException;
import com.eltevik.autoursys.view.AbstractFrame;
import com.eltevik.autoursys.view.messages.MessageService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TitledPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class TablesFrame extends AbstractFrame {

    @Autowired @Lazy
    private TableService tableService;

    @Autowired @Lazy
    private TableDialog tableDialog;

    @FXML
    private TitledPane tablesPane;

    @FXML
    private Button removeBtn, changeBtn;

    private TableTableView tablesView;

    @FXML
    private void createMultipleTables() {
        final var dialog = new TextInputDialog();
        dialog.setHeaderText("Wie viele Tische sollen erzeugt werden?");
        dialog.getEditor().setPromptText("Anzahl Tische");

        // Cancelling yields an empty result and nothing is created.
        final var answer = dialog.showAndWait();
        if (answer.isPresent()) {
            try {
                // parseInt rejects text such as "abc", "" or " 5" (it does not trim); a valid
                // number outside 1 to 300 is rejected by the service with ConfigException.
                final int nrOfTables = Integer.parseInt(answer.get());
                tableService.createMultiple(nrOfTables);
            } catch (NumberFormatException e) {
                MessageService.showError("Keine Nummer", "Bitte gib die gewünschte Anzahl der Tische als Nummer ein.");
            } catch (ConfigException e) {
                MessageService.showError("Invalide Anzahl", "Die Anzahl der gewünschten Tische muss zwischen 1 und 300 liegen");
            }
        }

    }

    @FXML
    private void createTable() {
        // Called without a table, which opens the dialog for a new one.
        tableDialog.show();
    }

    @FXML
    private void editTable() {
        // The edit button is disabled without a selection, so a table is normally present here.
        final Table table = tablesView.getSelectionModel().getSelectedItem();
        tableDialog.show(table);
    }

    @Override
    public String getName() {
        return "Tische";
    }

    public void initialize(URL location, ResourceBundle resources) {
        tablesView = new TableTableView(tableDialog, tableService);
        // Depends on TableService.initialize having run, otherwise the items are null.
        tablesView.setItems(tableService.getAllTables());

        tablesPane.setContent(tablesView);
        changeBtn.disableProperty().bind(
                tablesView.getSelectionModel().selectedItemProperty().isNull()
        );

        removeBtn.disableProperty().bind(
                tablesView.getSelectionModel().selectedItemProperty().isNull()
        );
    }

    @FXML
    private void removeTable() {
        final Table table = tablesView.getSelectionModel().getSelectedItem();
        if (table != null) {
            tableService.remove(table);
            // The name is read from the removed object, which this method still holds.
            MessageService.showInfo("Tisch entfernt",table.getName()+" wurde entfernt");
        }
    }
}
