/*
 * Writes CSV exports with Apache Commons CSV: either the finished games of the given competitions
 * or every player held in the shared Cache. Both methods open a UTF-8 writer at the path, print a
 * header record, then one record per item, and close the printer through try-with-resources. They
 * then log and return how many records were written. Game rows vary in length, because each set
 * adds its own cell after the fixed columns.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.competition.Competition;
import com.eltevik.autoursys.game.Game;
import com.eltevik.autoursys.game.result.SetResult;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@HostCallOnly
@AllArgsConstructor
public class CSVExportService {

    private static final Logger log = LoggerFactory.getLogger(CSVExportService.class);
    private final Cache cache;

    /**
     * Speichert in die Datei an dem {@link Path} aus den {@link Competition competitions} alle fertigen Spiele
     * @return Anzahl an exportierten Spielen
     * @throws IOException
     */
    public int exportGames(Path path, List<Competition> competitions) throws IOException {
        CSVFormat format = CSVFormat.DEFAULT;
        List<Game> games = competitions.stream()
                .flatMap(competition -> competition.getGames().stream())
                .filter(Game::isFinished)
                .toList();
        // An empty selection returns 0 before the file is opened, so no file is created and no
        // existing file is overwritten.
        if(games.isEmpty()) return 0;
        int exportet = 0;

        // Files.newBufferedWriter with no open options creates the file or truncates an existing
        // one; closing the printer also flushes and closes this writer.
        try(CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(path, StandardCharsets.UTF_8), format)) {
            printer.printComment("Export von fertigen Spielen aus dem poinTT Tournament.");
            printer.printComment("Exportiert um: " + LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));

            // Only one heading, 'Sätze', covers all trailing set cells: a game with one set gives
            // six cells, matching the header, but a game with three sets gives eight.
            printer.printRecord("Spiel-Nr", "Klasse", "Host", "Gast", "Ergebnis", "Sätze");

            for(Game game : games) {
                List<String> record = new ArrayList<>();
                record.add(String.valueOf(game.getNr()));
                record.add(game.getModule().getCompetition().getName());
                record.add(game.getHost().getName());
                record.add(game.getGuest().getName());
                record.add(game.getResult().displayProperty().get());
                // Each set becomes one 'host:guest' cell, e.g. sets 11:7, 9:11, 11:5 add the cells
                // "11:7", "9:11" and "11:5".
                for(SetResult set : game.getResult().getSets())
                    record.add(set.getHostPoints() + ":" + set.getGuestPoints());
                printer.printRecord(record);
                // Counted per printed row, so on success it equals games.size().
                exportet++;
            }
        }

        log.info("Exported {} games to csv file", exportet);
        return exportet;
    }

    /**
     * Exportiert alle {@link com.eltevik.autoursys.player.Player players} aus dem aktuellen {@link Cache}
     * @param path Pfad zur Export-Datei
     * @return Anzahl an exportierten Spielern
     * @throws IOException Fehler beim Schreiben der Datei
     */
    public int exportPlayer( final Path path) throws IOException {
        CSVFormat format = CSVFormat.DEFAULT;
        int exportet = 0;

        // Unlike exportGames there is no early return, so an empty cache still produces a file
        // containing only the header record.
        try(CSVPrinter printer = new CSVPrinter(Files.newBufferedWriter(path, StandardCharsets.UTF_8), format)) {
            printer.printComment("Export von Spieler aus dem poinTT Tournament.");
            printer.printComment("Exportiert um: " + LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));

            printer.printRecord("ID", "Vorname", "Nachname", "Verein", "QTTR-Wert");

            for(Player player : cache.getPlayers()) {
                printer.printRecord(player.getId(), player.getFirstname(), player.getLastname(), player.getClub(), player.getQttr());
                exportet++;
            }
        }

        log.info("Exported {} player to csv file", exportet);
        return exportet;
    }
}
