/*
 * Callback for binding a Roster to a view and for later updates.
 */
package com.nortetra.anydeskandroid;

import android.view.View;

public interface RosterViewListener {
    public void onRosterBind(View view, Roster roster);
    public void onRosterUpdate(Roster roster);
}
