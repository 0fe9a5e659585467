/*
 * Imports players from a CSV file in two steps. readFile stores the path and turns each cell of
 * the first row into a column name plus an observable PlayerField mapping, guessed from the cell
 * text. A UI can then change those mapping properties and the skip-first-line flag. importPlayer
 * re-parses the whole file and applies the mappings row by row: it updates cached players matched
 * through an ID column, or creates new ones through the Cache. reset clears path, names and
 * mappings and lowers the loaded flag.
 */
package com.eltevik.autoursys.peripherals.exportimport;

import com.eltevik.autoursys.objects.Cache;
import com.eltevik.autoursys.player.Player;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVImporter {

    private static final Logger log = LoggerFactory.getLogger(CSVImporter.class);
    private Path path;
    private List<String> columnNames;
    /**
     * One mapping per column of the first row, matched by position; readFile appends to it and
     * reset replaces it.
     */
    private List<ObjectProperty<PlayerField>> fields = new ArrayList<>();
    /**
     * Defaults to true, so the first row is treated as a header and skipped by importPlayer.
     */
    private final BooleanProperty skipFirstLineProperty = new SimpleBooleanProperty(true);
    /**
     * Writable only inside this class; callers observe it through fileLoadedProperty().
     */
    private final ReadOnlyBooleanWrapper fileLoadedProperty = new ReadOnlyBooleanWrapper(false);

    private final Cache cache;

    public CSVImporter(Cache cache) {
        this.cache = cache;
    }

    public ReadOnlyBooleanProperty fileLoadedProperty() {
        return fileLoadedProperty.getReadOnlyProperty();
    }

    /**
     * Matches the exact constant name only, e.g. a header cell "QTTR" maps to QTTR, but "Vorname"
     * or "qttr" map to IGNORE.
     */
    private PlayerField getField(final String name) {
        try {
            return PlayerField.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PlayerField.IGNORE;
        }
    }

    public List<Player> importPlayer() throws IOException {
        try(CSVParser parser = CSVParser.parse(path, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {
            // Lookup of existing players by ID; Collectors.toMap throws IllegalStateException if
            // two cached players share an ID.
            Map<UUID, Player> players = cache.getPlayers().stream().collect(Collectors.toMap(Player::getId, player -> player));
            List<Player> imported = new ArrayList<>();

            // Position of the first column mapped to ID, or -1 when none is mapped, in which case
            // every row creates a new player.
            int idIndex = fields.stream().map(ObjectProperty::get).toList().indexOf(PlayerField.ID);

            boolean first = true;
            for(CSVRecord record : parser) {
                // Only the very first record is skipped, and only while the flag is set at import
                // time.
                if(isSkipFirstLine() && first) {
                    first = false;
                    continue;
                }

                Player player = null;
                // A row that is too short for the ID column, or whose ID cell is empty, is treated
                // as having no ID and creates a new player.
                if(idIndex >= 0 && record.size() - 1 >= idIndex && !record.get(idIndex).isEmpty()) {
                    // A malformed ID cell makes UUID.fromString throw IllegalArgumentException,
                    // which ends the whole import; a valid but unknown ID only skips that row.
                    UUID id = UUID.fromString(record.get(idIndex));
                    player = players.get(id);
                    if(player == null) {
                        log.error("ID {} not found", id);
                        continue;
                    }
                }

                // Reached for rows without a usable ID; the new player is then filled from the row
                // like a matched one.
                if(player == null) player = cache.create(Player.class);
                importPlayer(player, record);
                imported.add(player);
            }
            return imported;
        }
    }

    /**
     * Walks only positions present in both the record and the mapping, so surplus cells or
     * mappings are ignored. Blank cells never overwrite existing values, and ID or IGNORE columns
     * match no case. A non-numeric QTTR cell is logged at debug and skipped, while the row's other
     * columns still apply.
     */
    private void importPlayer(Player player, CSVRecord record) {
        for(int i = 0; i < record.size() && i < fields.size(); i++) {
            String value = record.get(i);
            PlayerField field = fields.get(i).get();
            if(field != null && !value.isBlank())
                try {
                    switch(field) {
                        case CLUB -> player.setClub(value);
                        case FIRSTNAME -> player.setFirstname(value);
                        case LASTNAME -> player.setLastname(value);
                        case QTTR -> player.setQttr(Integer.valueOf(value));
                    }
                }catch(NumberFormatException e) {
                    log.debug("Player import failed: ", e);
                }
        }
    }

    /**
     * Also true for an empty mapping list, since allMatch on an empty stream returns true.
     */
    public boolean isNoFieldChoosen() {
        return fields.stream().allMatch(field -> field.get().equals(PlayerField.IGNORE));
    }

    public boolean isSkipFirstLine() {
        return skipFirstLineProperty.get();
    }

    /**
     * Must run before importPlayer, which relies on the stored path and mappings. Only the first
     * row is read here; an empty file gives no columns but is still marked as loaded.
     */
    public void readFile(Path path) throws IOException {
        this.path = path;
        columnNames = new ArrayList<>();

        try(CSVParser parser = CSVParser.parse(path, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {
            Iterator<CSVRecord> recordIt = parser.iterator();
            if(recordIt.hasNext()) {
                CSVRecord firstLine = recordIt.next();
                for(String name : firstLine) {
                    columnNames.add(name);
                    fields.add(new SimpleObjectProperty<>(getField(name)));
                }
            }
            // Reached only after parsing succeeded; an IOException leaves the flag unchanged.
            fileLoadedProperty.set(true);
        }
    }

    /**
     * The skip-first-line setting is kept across resets.
     */
    public void reset() {
        fileLoadedProperty.set(false);
        columnNames = null;
        path = null;
        fields = new ArrayList<>();
    }

    /**
     * @return BooleanProperty, die angibt ob die erste Zeile übersprungen werden soll
     */
    public BooleanProperty skipFirstLineProperty() {
        return skipFirstLineProperty;
    }

    /**
     * @return Liste an Spaltenüberschriften... Sobald die Eigenschaft {@link #skipFirstLineProperty()} false ist, sind das die ersten Zeilen aus der Datei
     */
    public List<String> getColumnNames() {
        // Null before the first readFile and after reset.
        return columnNames;
    }

    /**
     * @return Mapping der csv Spalten auf die Player Attribute
     */
    public List<ObjectProperty<PlayerField>> getFields() {
        return fields;
    }
}
