/*
 * Names the ways to rank group entries, each bound to one comparator instance created with the
 * constant.
 */
package com.eltevik.autoursys.modules.group.impl;

import com.eltevik.autoursys.modules.group.comparators.DirectComparisonComparator;
import com.eltevik.autoursys.modules.group.comparators.ToPointComparisonComparator;
import com.eltevik.autoursys.modules.group.comparators.ToPointRandomComparator;

import java.util.Comparator;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum PlacingType {

	/**
	 * Because each comparator is shared, its random generator is shared by every sort that uses
	 * it.
	 */
	DIRECT_COMPARISION(new DirectComparisonComparator()), TO_POINTS_RANDOM(new ToPointRandomComparator()),
	TO_POINTS_COMPARISION(new ToPointComparisonComparator());

	@Getter
	private final Comparator<GroupEntry> comparator;

}
