/*
 * Holds the view state of an image: a start point, pan offsets, a scale, and a bitmap with an
 * optional overlay.
 */
package com.nortetra.anydeskandroid;

import android.graphics.Bitmap;

public class ImageViewState {
  public float startX, startY;
  public float offsetX;
  public float offsetY;
  public Bitmap bitmap;
  public float scale;
  public Bitmap overlay;

  public ImageViewState() {
    reset();
  }

  /**
   * The copy is shallow: both bitmaps are shared references, not duplicated.
   */
  @Override
  public ImageViewState clone() {
    ImageViewState state = new ImageViewState();
    state.startX = startX;
    state.startY = startY;
    state.offsetX = offsetX;
    state.offsetY = offsetY;
    state.bitmap = bitmap;
    state.scale = scale;
    state.overlay = overlay;
    return state;
  }

  public void reset() {
    // The constructor calls this too, so a new state and a reset one are identical.
    this.startX = -1.0f;
    this.startY = -1.0f;
    this.offsetX = 0.0f;
    this.offsetY = 0.0f;
    this.bitmap = null;
    this.scale = 1.0f;
    this.overlay = null;
  }
}
