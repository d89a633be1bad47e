/*
 * Splits an id array: the first element is kept apart, later non-negative ids are listed as given,
 * and negative ids are decoded.
 */
package com.nortetra.anydeskandroid;

import java.util.ArrayList;

public class IdPartition {
	public final int firstId;
	public final ArrayList<Integer> positiveIds;
	public final ArrayList<Integer> negativeIds;

	public IdPartition(int[] ids) {
		// Needs at least one element; an empty array throws here.
		firstId = ids[0];
		positiveIds = new ArrayList<>();
		negativeIds = new ArrayList<>();
		for (int i = 1; i != ids.length; i++) {
			int id = ids[i];
			if (id < 0) {
				// A negative id maps to -id - 1, so -1 becomes 0 and -5 becomes 4.
				id = -id;
				id--;
				negativeIds.add(id);
			} else {
				positiveIds.add(id);
			}
		}
	}
}
