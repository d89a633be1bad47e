/*
 * Shows any message for the observer's current session through the fragment's connection actions,
 * and does nothing when there is no current session.
 */
package com.nortetra.anydeskandroid.gui.fragment;

class StateRunnable implements Runnable {
    final StateObserver observer;

    @Override
    public void run() {
        if (observer.state.currentSession != null) {
            observer.fragment.connectionActions.showAnyMessage(observer.state.currentSession);
        }
    }

    StateRunnable(StateObserver stateObserver) {
        observer = stateObserver;
    }
}
