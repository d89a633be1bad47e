/*
 * Shows the details screen for the roster item currently selected in the native layer. On start it
 * registers for native events and updates, sets the activity title to the selected item's display
 * name, and leaves for the main fragment if nothing is selected. Roster-item change events refresh
 * the title, and update events refresh the item and check the selection again. Both listeners are
 * removed in onStop, so callbacks only reach a started fragment.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.RosterItem2;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class AbookRosterItemDetailsFragmentWrapper extends BaseControlFragment implements JniAdExt.JniEventListener, JniAdExt.UpdateListener {
    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_abook_roster_item_details_wrapper, container, false);
    }

    @Override
    public void onStop(){
        // Unregistering here pairs with the registration in onStart, so a stopped fragment never
        // receives title or navigation callbacks.
        super.onStop();
        JniAdExt.removeJniEventListener(this);
        JniAdExt.removeUpdateListener(this);
    }

    @Override
    public void onStart(){
        super.onStart();
        JniAdExt.addUpdateListener(this);
        JniAdExt.addJniEventListener(this);

        // The title is set before the selection check, and force is false so a selected item keeps
        // this screen open.
        updateTitle();
        returnToMainFragment(false);
    }

    @Override
    public void onRegisterEvents(final long[] jniRegisterEventDefs) { }

    @Override
    public void onStateChanged(final long jniIState) { }

    @Override
    public void onAbookCleared() { }

    @Override
    public void onAbookListChanged() { }

    @Override
    public void onAbookItemsChanged() { }

    @Override
    public void onRosterItemChanged() {
        // The event may arrive off the main thread, and the activity title must be changed on the
        // UI thread.
        AndroidUtils.runOnMainThread(this::updateTitle);
    }

    @Override
    public void onAbookSyncFinished() { }

    /**
     * With an item selected, force true pops back to the main fragment and force false does
     * nothing; with no selection, the details are closed natively and navigation to the main
     * fragment happens whatever force is.
     */
    private void returnToMainFragment(final boolean force) {
        if (JniAdExt.hasSelectedRosterItem()) {
            if(force) {
                NavHelper.popToMainFragment(getActivity());
            }
            return;
        }

        // There is no roster item. So go back to main fragment
        JniAdExt.closeRosterItemDetails();
        NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
    }

    private void setActivityTitle(final String text) {
        final Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, so a late title update is dropped.
        if (activity != null) {
            activity.setTitle(text);
        }
    }

    private void updateTitle() {
        RosterItem2 rosterItem = JniAdExt.getSelectedRosterItem();
        if (rosterItem == null) {
            // No selected item gives an empty title rather than keeping the previous item's name.
            setActivityTitle("");
        } else {
            setActivityTitle(rosterItem.getDisplayName());
        }
    }

    /**
     * After refreshing the roster item, an update returns to the main fragment only when no
     * item is selected, because force is false.
     */
    @Override
    public void onUpdate() {
        JniAdExt.refreshRosterItem();
        returnToMainFragment(false);
    }
}
