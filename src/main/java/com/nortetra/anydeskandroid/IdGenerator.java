/*
 * Hands out increasing ints from 4239; after int overflow it restarts at 4238.
 */
package com.nortetra.anydeskandroid;

public class IdGenerator {
	private static int counter = 4238;

	public static synchronized int nextId() {
		if (++counter < 4238) {
			counter = 4238;
		}
		return counter;
	}
}
