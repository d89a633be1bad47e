/*
 * Address book screen that starts the native address book load and keeps the activity title set to
 * the selected roster's name. onStart registers the fragment for native events and roster
 * callbacks, requests loading and sets the title; onStop unregisters it, so callbacks arrive only
 * while it is started. Roster change callbacks post the title update to the main thread. A
 * restored connection resets the native address book state and requests loading again. The
 * initialized flag, cleared in onCreateView, decides whether a load request pops back to the main
 * fragment.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.Roster;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class AbookFragment extends BaseControlFragment implements JniAdExt.JniEventListener, JniAdExt.RosterListener
{
    public AbookFragment() {
        super();
    }

    /**
     * This is called from both onViewCreated and onStart, so the flag checked in startLoading
     * decides what the second request does.
     */
    private void loadRosters () {
        // Load the address book once if it isn't loaded yet
        if (!JniAdExt.isAbookLoaded()) {
            JniAdExt.loadAbook();
            startLoading ();
        }
    }

    /**
     * will only be invoked from the UI thread
     */
    private synchronized void startLoading () {
        // markLoadStarted returns the flag's previous value. The first request after onCreateView
        // only sets the flag, and a later request made while the address book is still not loaded
        // pops back to the main fragment.
        if (markLoadStarted ()) {
            NavHelper.popToMainFragment (getActivity());
        }
    }

    /**
     * Sets the flag and reports whether it was already set; being synchronized, the read and the
     * write happen as one step.
     */
    private synchronized boolean markLoadStarted () {
        boolean prevInitialized = initialized;
        initialized = true;
        return prevInitialized;
    }

    private void setTitleText (String title) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    private void updateTitle () {
        // The title falls back to an empty string when the roster list is null or no roster has
        // the selected id.
        long rosterId = JniAdExt.getSelectedRosterId();
        Roster[] rosters = JniAdExt.getRosters();
        if (rosters != null) {
            for (Roster r : rosters) {
                if (r.mId == rosterId) {
                    setTitleText(r.mName);
                    return;
                }
            }
        }
        setTitleText("");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialized = false;
        View v = inflater.inflate(R.layout.fragment_abook, container, false);
        return v;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        // Setting the flag here sends any load request made before the next onCreateView down the
        // pop-to-main path.
        markLoadStarted ();
    }

    @Override
    public void onStart () {
        super.onStart();

        JniAdExt.addJniEventListener(this);
        JniAdExt.addRosterListener(this);
        loadRosters ();
        updateTitle ();
    }

    @Override
    public void onStop () {
        super.onStop();

        JniAdExt.removeJniEventListener(this);
        JniAdExt.removeRosterListener(this);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadRosters ();
    }

    private void scheduleTitleUpdate () {
        // Posting to the main thread keeps the title change on the UI thread, whatever thread
        // delivers the roster callback.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run () {
                updateTitle ();
            }
        });
    }

    @Override
    public void onRosterChanged () {
        scheduleTitleUpdate ();
    }

    @Override
    public void onRosterUpdated() {
        scheduleTitleUpdate ();
    }

    @Override
    public void onRosterListUpdated() {
        /* ignore */
    }


    @Override
    public void onRosterSelected(long rosterId) {
        // currently nothing
    }

    @Override
    public void onRostersRemoved(long[] removedRosterIds)
    {
        // currently nothing
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onSessionStateChanged() {
        // ignore
    }


    @Override
    public void onConnectionLost() {
    }


    @Override
    public void onConnectionRestored() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The reset runs before loadRosters on the main thread, so the isAbookLoaded check
                // sees the reset state.
                JniAdExt.resetAbookState ();
                loadRosters ();
            }
        });
    }


    private boolean initialized;
}
