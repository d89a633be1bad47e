/*
 * Observes a Boolean network-availability value. When it becomes true, it clears the session's
 * live-visibility flag and posts a StateRunnable to the main handler to show a message for the
 * current session; a false value does nothing.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import androidx.lifecycle.Observer;

import com.nortetra.anydeskandroid.AppUtils;

import app.session.SessionState;

class StateObserver implements Observer<Boolean> {
    final ConnectionFragment fragment;
    final SessionState state;

    @Override
    public void onChanged(Boolean isNetworkAvailable) {
        if (isNetworkAvailable) {
            state.setVisibleLive(false);

            AppUtils.postToMainHandler(new StateRunnable(this));
        }
    }

    StateObserver(ConnectionFragment connectionFragment, SessionState state) {
        fragment = connectionFragment;
        this.state = state;
    }
}
