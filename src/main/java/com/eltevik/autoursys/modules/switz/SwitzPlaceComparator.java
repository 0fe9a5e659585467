/*
 * Orders entries ascending by games won, then by set difference, then by point difference, and
 * returns 0 only when all three are equal; `SwitzModuleService` reverses it to rank the best entry
 * first.
 */
package com.eltevik.autoursys.modules.switz;

import java.util.Comparator;

public class SwitzPlaceComparator implements Comparator<SwitzEntry> {

    @Override
    public int compare(SwitzEntry s1, SwitzEntry s2) {
        if (s1.getGamesWon() > s2.getGamesWon()) return 1;
        if (s1.getGamesWon() < s2.getGamesWon()) return -1;

        // Example: sets 7:3 give +4, which ranks above 6:4 at +2 when games won are equal.
        int setDif1 = s1.getSetsWon() - s1.getSetsLost();
        int setDif2 = s2.getSetsWon() - s2.getSetsLost();
        if (setDif1 > setDif2) return 1;
        if (setDif1 < setDif2) return -1;

        int pointDif1 = s1.getPointsWon() - s1.getPointsLost();
        int pointDif2 = s2.getPointsWon() - s2.getPointsLost();
        return Integer.compare(pointDif1, pointDif2);

    }
}
