package com.nortetra.anydeskandroid;

import android.view.View;

/**
 * Clicks on the home screen's tiles. The home screen implements the handlers; the adapter's click
 * and long-click names (and RosterItemListener's) forward to them.
 */
public interface HomeListener extends RosterItemListener {

    void onMotdClicked(int motdId, String payloadText);

    void onMotdMenu(View v, int motdId, long uiFlags, String payloadText);

    void onLinkClicked(String url);

    void onDiscoveryClicked(DiscoveryItem item);

    void onDiscoveryMenu(View v, DiscoveryItem item);

    void onSpeedDialClicked(SpeedDialItem item);

    void onSpeedDialMenu(View v, SpeedDialItem item);

    void onFavoriteToggled(SpeedDialItem item);

    void onTelemetryOpen();

    void onTelemetryMenu(View v);

    void onRosterItemClicked(RosterItem item);

    void onRosterItemMenu(View v, RosterItem item);

    void onRosterTagClicked(RosterItem item, String remarks);

    void onRosterTagMenu(View v, RosterItem item, String remarks);

    default void onMotdClick(int motdId, String payloadText) {
        onMotdClicked(motdId, payloadText);
    }

    default void onMotdLongClick(View v, int motdId, long uiFlags, String payloadText) {
        onMotdMenu(v, motdId, uiFlags, payloadText);
    }

    /**
     * A link tile carries its target in the tag.
     */
    default void onSectionItemClick(String tag) {
        onLinkClicked(tag);
    }

    default void onDiscoveryItemClick(DiscoveryItem item) {
        onDiscoveryClicked(item);
    }

    default void onDiscoveryItemLongClick(View v, DiscoveryItem item) {
        onDiscoveryMenu(v, item);
    }

    default void onSpeedDialClick(SpeedDialItem item) {
        onSpeedDialClicked(item);
    }

    default void onSpeedDialLongClick(View v, SpeedDialItem item) {
        onSpeedDialMenu(v, item);
    }

    default void onFavoriteClick(SpeedDialItem item) {
        onFavoriteToggled(item);
    }

    default void onTelemetryClick() {
        onTelemetryOpen();
    }

    default void onTelemetryLongClick(View v) {
        onTelemetryMenu(v);
    }

    @Override
    default void onItemOpen(RosterItem p) {
        onRosterItemClicked(p);
    }

    @Override
    default void onItemMenu(View v, RosterItem p) {
        onRosterItemMenu(v, p);
    }

    @Override
    default void onTagClicked(RosterItem p, String tag) {
        onRosterTagClicked(p, tag);
    }

    @Override
    default void onItemAction(View v, RosterItem p, String cmd) {
        onRosterTagMenu(v, p, cmd);
    }
}
