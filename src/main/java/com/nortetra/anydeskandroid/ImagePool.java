/*
 * A fixed-size slot table of images. add stores an image in the lowest free slot and returns its
 * index, release closes and frees one slot, and releaseAll does that for every slot.
 */
package com.nortetra.anydeskandroid;

import android.media.Image;

public class ImagePool {
	private final Image[] images;
	private final int capacity;

	public ImagePool(int capacity) {
		this.capacity = capacity;
		images = new Image[capacity];
	}

	public synchronized int add(Image image) {
		for (int i = 0; i < capacity; i++) {
			if (images[i] == null) {
				images[i] = image;
				return i;
			}
		}

		// -1 means every slot is taken.
		return -1;
	}

	public synchronized void release(int index) {
		// Out-of-range indexes and empty slots are ignored.
		if (index < 0 || index >= capacity) {
			return;
		}

		Image image = images[index];
		if (image != null) {
			image.close();
			images[index] = null;
		}
	}

	/**
	 * Reports the slot count, not how many slots are filled.
	 */
	public synchronized int size() {
		return capacity;
	}

	public synchronized void releaseAll() {
		for (int i = 0; i < capacity; i++) {
			release(i);
		}
	}
}
