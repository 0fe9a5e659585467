/*
 * Builds, imports and reads handicap tables and persists each change through the shared Cache.
 * generateTable and importMapping both set the bounds first and then replace the mapping, so the
 * bounds are ready when mapping listeners redraw. getHandicap turns one or two QTTR ratings into
 * positions among those bounds and returns the matching matrix cell; isValid tells callers whether
 * there is data to look up.
 */
package com.eltevik.autoursys.competition.handicap;

import com.eltevik.autoursys.network.protocoll.HostCall;
import com.eltevik.autoursys.network.protocoll.HostCallOnly;
import com.eltevik.autoursys.objects.Cache;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class HandicapService {

    private static final Logger log = LoggerFactory.getLogger(HandicapService.class);

    private final Cache cache;

    public HandicapService(final Cache cache) {
        this.cache = cache;
    }

    @HostCall
    public void generateTable(Handicap handicap, Integer from, Integer to, Integer steps) {
        if (from == null || to == null || steps == null) {
            throw new NullPointerException();
        }
        if (from >= to || steps <= 0) {
            throw new IllegalArgumentException();
        }
        // intervals are stored in descending order, highest value first
        List<Integer> intervalls = new ArrayList<>();
        // Bounds run from 'from' up to the last step not above 'to': from 1000, to 1250, steps 100
        // gives [1200, 1100, 1000], so 'to' is a bound only when a step reaches it exactly.
        for (int i = from; i <= to; i += steps) {
            intervalls.addFirst(i);
        }
        handicap.setIntervalls(intervalls);
        if (handicap.isUseQttrDifference()) {
            // The new matrix is zero-filled, and its shape follows the current flag.
            handicap.setMapping(new int[1][intervalls.size()]);
        } else {
            handicap.setMapping(new int[intervalls.size()][intervalls.size()]);
        }
        cache.saveAll();
        log.info("Generated handicap table for {}", handicap.getId());
    }

    /**
     * Expects isValid to hold and the mapping shape to match the flag; with an empty bound list
     * both indexes would end at -1.
     */
    public int getHandicap(Handicap handicap, int qttr1, int qttr2) {
        List<Integer> intervalls = handicap.getIntervalls();
        int[][] map = handicap.getMapping();
        if (handicap.isUseQttrDifference()) {
            // Difference mode takes the first bound not above the gap, which for descending bounds
            // is the highest one: bounds [200, 100, 0] and ratings 1550 and 1420 give a gap of
            // 130, index 1, map[0][1]; a gap below every bound yields 0.
            int diff = Math.abs(qttr1 - qttr2);
            for (int i = 0; i < intervalls.size(); i++) {
                if (intervalls.get(i) <= diff) {
                    return map[0][i];
                }
            }
            return 0;
        }
        int i1 = -1;
        int i2 = -1;
        // Each rating gets the index of the first bound not above it; with [1600, 1500, 1400],
        // 1550 maps to index 1, and the loop stops once both indexes are found.
        for (int i = 0; i < intervalls.size(); i++) {
            if (intervalls.get(i) <= qttr1 && i1 == -1) {
                i1 = i;
            }
            if (intervalls.get(i) <= qttr2 && i2 == -1) {
                i2 = i;
            }
            if (i1 >= 0 && i2 >= 0) {
                break;
            }
        }
        // values below the lowest interval fall into the last one
        i1 = i1 == -1 ? intervalls.size() - 1: i1;
        i2 = i2 == -1 ? intervalls.size() - 1: i2;
        return map[i1][i2];
    }


    @HostCallOnly
    public void importMapping(Handicap handicap, Path path) throws IOException {
        try (CSVParser parser = CSVParser.parse(path, StandardCharsets.UTF_8, CSVFormat.DEFAULT)) {
            List<Integer> intervalls = new ArrayList<>();
            List<List<Integer>> mapping = new ArrayList<>();
            boolean first = true;
            for (CSVRecord record: parser) {
                // The first record is a header and is skipped; each further record gives its first
                // cell as a bound and the rest as one matrix row, so the result has one row per
                // bound, with rows as long as the file makes them.
                if (first) {
                    first = false;
                    continue;
                }
                intervalls.add(Integer.valueOf(record.get(0)));
                List<Integer> row = new ArrayList<>();
                for (int i = 1; i < record.size(); i++) {
                    row.add(Integer.valueOf(record.get(i)));
                }
                mapping.add(row);
            }
            handicap.setIntervalls(intervalls);
            handicap.setMapping(mapping.stream().map(l -> l.stream().mapToInt(Integer::intValue).toArray()).toArray(int[][]::new));
            cache.saveAll();
            log.info("Imported handicap mapping for {}", handicap.getId());
        }
    }

    public boolean isValid(Handicap handicap) {
        return handicap.getIntervalls() != null && !handicap.getIntervalls().isEmpty() && handicap.getMapping() != null;
    }

    @HostCall
    public void setUseQttrDifference(Handicap handicap, Boolean useQttrDifference) {
        if (useQttrDifference == null) {
            throw new NullPointerException();
        }
        handicap.setUseQttrDifference(useQttrDifference);
        cache.saveAll();
        log.info("Changed handicap use QTTR difference of {} to {}", handicap.getId(), useQttrDifference);
    }

}
