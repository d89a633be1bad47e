package com.nortetra.anydeskandroid.gui;

public interface ToggleListener {
    /**
     * Called with the new mute state.
     */
    void setMuted(boolean muted);
    /**
     * Called with the new visibility state.
     */
    void setVisible2(boolean visible);
}
