package com.nortetra.anydeskandroid;

import android.util.SparseIntArray;

/**
 * Bidirectional mapping between two ID spaces.
 */
public class BidirectionalIdMap {
	/**
	 * Both maps are written together, so each direction reflects the last put; re-mapping a key
	 * leaves its old partner in the other map.
	 */
	private final SparseIntArray mapA = new SparseIntArray(); // forward: A -> B
	private final SparseIntArray mapB = new SparseIntArray(); // reverse: B -> A

	public void put(int fromA, int fromB) {
		mapA.put(fromA, fromB);
		mapB.put(fromB, fromA);
	}

	/** Reverse lookup: from target ID B back to ID A. */
	public int getReverse(int fromB, int defValue) {
		return mapB.get(fromB, defValue);
	}

	/** Forward lookup: from ID A to target ID B. */
	public int getForward(int fromA, int defValue) {
		return mapA.get(fromA, defValue);
	}
}
