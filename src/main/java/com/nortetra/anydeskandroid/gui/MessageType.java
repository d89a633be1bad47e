package com.nortetra.anydeskandroid.gui;

public enum MessageType {

    MSG_PIE_ENTER_NEW_ITEM,
    MSG_PIE_TOOLTIP,
    MSG_QUERY_ALIAS,
    MSG_RECONNECT_SERVICE,
    MSG_ENFORCE_SYSTEM_UI_VISIBILITY,
    MSG_HIDE_PLAYBACK_CTRL,
    MSG_FORCE_AUTO_DISCOVERY_ELAPSED,
    MSG_REQUEST_ONLINE_STATES_MONITORING,
    MSG_REQUEST_ONLINE_STATES_MONITORING_STOP,
    MSG_HIDE_NUBSI,
    MSG_CLOSE_ABOOK,
    MSG_CAPTURE_IMAGE_COUNT_CHECK;

    /**
     * Codes follow declaration order from 23600, e.g. MSG_QUERY_ALIAS is 23602; reordering or
     * inserting entries changes every later code.
     */
    public int getCode() {
        return this.ordinal() + codeBase;
    }

    private static int codeBase = 23600;
}
