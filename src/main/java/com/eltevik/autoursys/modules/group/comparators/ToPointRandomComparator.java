/*
 * Orders group entries best first by games won, set difference, point difference and points won,
 * breaking any remaining tie with a clock-seeded coin flip.
 */
package com.eltevik.autoursys.modules.group.comparators;

import com.eltevik.autoursys.modules.group.impl.GroupEntry;

import java.util.Comparator;
import java.util.Random;

public class ToPointRandomComparator implements Comparator<GroupEntry> {

	private final Random rnd = new Random(System.currentTimeMillis());

	@Override
	public int compare(GroupEntry placing1, GroupEntry placing2) {
		int compPoints = -placing1.compareTo(placing2, true);
		if (compPoints != 0) {
			return compPoints;
		}
		return rnd.nextBoolean() ? 1 : -1;
	}

}
