package com.nortetra.anydeskandroid.gui;

public interface ToggleListener {
    void setActionBarVisible(boolean visible);

    void showMainToolbar(boolean showBurger);

    /**
     * Called with the new mute state.
     */
    default void setMuted(boolean muted) { setActionBarVisible(muted); }
    /**
     * Called with the new visibility state.
     */
    default void setVisible2(boolean visible) { showMainToolbar(visible); }
}
