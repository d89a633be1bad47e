/*
 * Callback invoked with a selected TransferItem and its position.
 */
package com.nortetra.anydeskandroid;

public interface OnItemSelectListener {
    void onItemSelected(TransferItem item, int position);
}
