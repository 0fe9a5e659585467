/*
 * Fills an overview screen with three areas: a titled pane holding a list of waiting games, a flow
 * pane of table tiles, and a vertical box of competition tiles. initialize builds a tile for each
 * table and competition the services hold at that moment. It then adds list listeners, so later
 * additions and removals in those lists add or remove tiles to match. A tile is matched to a
 * removed item by equals on its table or competition. Services and dialogs are injected lazily
 * through Spring.
 */
package com.eltevik.autoursys.view;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.competition.CompetitionFrame;
import com.eltevik.autoursys.competition.CompetitionService;
import com.eltevik.autoursys.competition.CompetitionTile;
import com.eltevik.autoursys.game.GameListView;
import com.eltevik.autoursys.game.GameService;
import com.eltevik.autoursys.game.frames.GameDialog;
import com.eltevik.autoursys.table.Table;
import com.eltevik.autoursys.table.TableDialog;
import com.eltevik.autoursys.table.TableService;
import com.eltevik.autoursys.table.TableTile;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class OverviewFrame extends AbstractFrame {

    private static final Logger log = LoggerFactory.getLogger(OverviewFrame.class);

    @FXML
    private TitledPane gamesPane;

    @FXML
    private FlowPane hallPane;

    @FXML
    private VBox competitionsPane;

    @Autowired
    @Lazy
    private GameService gameService;

    @Autowired
    @Lazy
    private GameDialog gameDialog;

    @Autowired
    @Lazy
    private TableService tableService;

    @Autowired
    @Lazy
    private TableDialog tableDialog;

    @Autowired
    @Lazy
    private CompetitionService competitionService;

    @Autowired
    @Lazy
    private CompetitionFrame competitionFrame;

    /**
     * Within each change step, removals run before additions, so a replacement drops the old tile
     * and then appends a new one. New tiles always go to the end of the box, whatever index the
     * change reports.
     */
    private void competitionsChanged(ListChangeListener.Change<? extends Competition> change) {
        while (change.next()) {
            if (change.getRemovedSize() > 0) {
                for (Competition competition : change.getRemoved()) {
                    // The pattern test skips children that are not competition tiles. Every tile
                    // whose competition equals the removed one is dropped, not just the first.
                    competitionsPane.getChildren()
                                    .removeIf(node -> node instanceof CompetitionTile tile && tile.getCompetition()
                                                                                                  .equals(competition));
                }
            }
            if (change.getAddedSize() > 0) {
                for (Competition competition : change.getAddedSubList()) {
                    competitionsPane.getChildren()
                                    .add(new CompetitionTile(competition, competitionFrame));
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Übersicht";
    }

    public void initialize(URL location, ResourceBundle resources) {
        // The list view is built once, here, and placed as the content of the games pane.
        GameListView gameListView = new GameListView(gameDialog, true);
        gameListView.setItems(gameService.getWaitingGames());
        gamesPane.setContent(gameListView);

        hallPane.setHgap(10);
        hallPane.setVgap(10);
        for (Table table : tableService.getAllTables()) {
            hallPane.getChildren()
                    .add(new TableTile(table, tableDialog, gameDialog));
        }
        // The listener is added after the existing tables are turned into tiles, so it only reacts
        // to later changes and does not create a second tile for a table already shown.
        tableService.getAllTables()
                    .addListener(this::tablesChanged);

        competitionsPane.setSpacing(10);
        for (Competition competition : competitionService.getAll()) {
            competitionsPane.getChildren()
                            .add(new CompetitionTile(competition, competitionFrame));
        }
        // The same order as for tables: the initial tiles come first, then the listener for later
        // additions and removals.
        competitionService.getAll()
                          .addListener(this::competitionsChanged);
    }

    /**
     * Works the same way as competitionsChanged: per change step, tiles for removed tables go
     * first, and tiles for added tables are appended to the end of the hall pane.
     */
    private void tablesChanged(ListChangeListener.Change<? extends Table> change) {

        while (change.next()) {
            if (change.getRemovedSize() > 0) {
                for (Table table : change.getRemoved()) {
                    hallPane.getChildren()
                            .removeIf(node -> node instanceof TableTile tile && tile.getTable()
                                                                                    .equals(table));
                }
            }
            if (change.getAddedSize() > 0) {
                for (Table table : change.getAddedSubList()) {
                    hallPane.getChildren()
                            .add(new TableTile(table, tableDialog, gameDialog));
                }
            }
        }
    }

    /**
     * Returns the injected pane, which is null until FXML injection has happened.
     */
    public TitledPane getGamesPane() {
        return gamesPane;
    }
}
