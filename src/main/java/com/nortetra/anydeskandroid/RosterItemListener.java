package com.nortetra.anydeskandroid;

import android.view.View;

/**
 * Callbacks for actions on a roster item: running a command, its menu, a clicked tag, or opening
 * it.
 */
public interface RosterItemListener {
    public void onItemAction(View v, RosterItem p, String cmd);
    public void onItemMenu(View v, RosterItem p);
    public void onTagClicked(RosterItem p, String tag);
    public void onItemOpen(RosterItem p);
}
