/*
 * Entry screen for the Click-TT connection: it lists the cached competitions with an extra action
 * column and opens the export or import wizard on request. The action column uses the whole
 * Competition as its cell value. This lets each ClickTTActionCell read the row's Click-TT hash and
 * detach the link through CompetitionService.
 */
package com.eltevik.autoursys.peripherals.clicktt;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.CompetitionTableView;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.peripherals.clicktt.export.ClickTTExportFrame;
import com.eltevik.autoursys.peripherals.clicktt.imp.ClickTTImportFrame;
import com.eltevik.autoursys.view.AbstractFrame;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.fxml.FXML;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TitledPane;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class ClickTTFrame extends AbstractFrame
{
    /**
     * Field injections are lazy, and ClickTTExportFrame in turn takes this frame in its
     * constructor. The proxy defers resolving each bean until its first use.
     */
    @Autowired
    @Lazy
    private Cache cache;

    @Autowired
    @Lazy
    private ClickTTExportFrame clickTTExportFrame;

    @Autowired
    @Lazy
    private ClickTTImportFrame clickTTImportFrame;

    @Autowired
    @Lazy
    private CompetitionService competitionService;

    @FXML
    private TitledPane competitionsPane;


    @Override
    public String getName()
    {
        return "Click-TT Anbindung";
    }


    public void initialize(final URL location, final ResourceBundle resources)
    {
        // Wettbewerbe
        final CompetitionTableView competitionTableView = new CompetitionTableView(cache.getCompetitions(), true);
        final TableColumn<Competition, Competition> actionTC = new TableColumn<>();
        // The row object itself is the cell value, so every cell gets the full Competition rather
        // than one of its fields.
        actionTC.setCellValueFactory(
                cellData -> new ReadOnlyObjectWrapper<>(cellData.getValue()));
        actionTC.setCellFactory(
                column -> new ClickTTActionCell(competitionService));
        competitionTableView.getColumns().add(actionTC);

        competitionsPane.setContent(competitionTableView);
    }


    @FXML
    private void selectExport()
    {
        clickTTExportFrame.show();
    }


    @FXML
    private void selectImport()
    {
        clickTTImportFrame.show();
    }
}
