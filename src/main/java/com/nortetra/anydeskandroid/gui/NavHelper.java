package com.nortetra.anydeskandroid.gui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

import com.nortetra.anydeskandroid.gui.element.SettingsCategoryItem;

public class NavHelper {
    /**
     * Returns null when the activity has no navigation host.
     */
    public static NavDestination getNavController(Activity activity) {
        NavController n = findNavController(activity);
        if (n == null)
            return null;
        return n.getCurrentDestination();
    }

    /**
     * Returns null instead of throwing; the error is only logged.
     */
    public static NavController findNavController(Activity activity) {
        try {
            return Navigation.findNavController(activity, R.id.nav_host_fragment);
        } catch (Throwable t) {
            new Logging("NavHelper").error("cannot find NavController");
        }
        return null;
    }

    /**
     * Same lookup as above but lets the exception reach the caller.
     */
    public static NavController findNavControllerOrThrow(Activity activity) {
        return Navigation.findNavController(activity, R.id.nav_host_fragment);
    }

    public static void navigateToDestination(final Activity activity, final int destinationID) {
        // Posted with a 1 ms delay so the navigation runs later on the main handler rather than
        // inside the current call.
        AppUtils.postDelayedToMainHandler(new Runnable() {
            @Override
            public void run() {
                NavController n = findNavController(activity);
                if (n == null)
                    return;

                final NavDestination current = n.getCurrentDestination();
                // Skips navigating when already at the destination, which avoids stacking the same
                // screen twice.
                if (current == null || current.getId() == destinationID)
                    return;

                n.navigate(destinationID);
            }
        }, 1);
    }

    public static void navigateToDestinationWithArgs(final Activity activity, final int destinationID, final Bundle args) {
        AppUtils.postDelayedToMainHandler(new Runnable() {
            @Override
            public void run() {
                NavController n = findNavController(activity);
                if (n == null)
                    return;

                final NavDestination current = n.getCurrentDestination();
                if (current == null || current.getId() == destinationID)
                    return;

                n.navigate(destinationID, args);
            }
        }, 1);
    }

    public static void navigateToFragment(final Fragment f, final ListView drawer, final int itemPosition, final View frame, final Logging logger) {
        // The drawer item at itemPosition is assumed to be a SettingsCategoryItem; anything else
        // throws ClassCastException before the try block.
        final SettingsCategoryItem item = (SettingsCategoryItem) drawer.getItemAtPosition(itemPosition);
        if (frame != null) {
            // replace inner content
            try {
                final FragmentManager fm = f.getParentFragmentManager();
                boolean doReplace = true;
                // If a fragment of the item's class is already present, it is kept and the drawer
                // check mark is left unchanged.
                for (final Fragment fragment : fm.getFragments()) {
                    if (fragment.getClass().equals(item.fragmentClass)) {
                        // stick to current instance
                        doReplace = false;
                        break;
                    }
                }
                if (doReplace) {
                    // switch to new scope
                    final FragmentTransaction transaction = fm.beginTransaction();
                    // The new fragment is created through its no-argument constructor; a missing
                    // one is caught and logged below.
                    transaction.replace(frame.getId(), (Fragment) item.fragmentClass.getDeclaredConstructor().newInstance());
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.commit();

                    // update
                    drawer.setItemChecked(itemPosition, true);
                }
            } catch (Throwable t) {
                logger.error("cannot navigate to " + item.fragmentClass + ": " + t.getMessage());
            }
        } else {
            // no frame - navigate to the item's destination
            navigateToDestination(f.requireActivity(), item.destinationId);
        }
    }

    public static void popToMainFragment(final Activity activity) {
        AppUtils.postDelayedToMainHandler(new Runnable() {
            @Override
            public void run() {
                final NavController n = findNavController(activity);
                if (n == null)
                    return;

                final NavDestination current = n.getCurrentDestination();
                // Pops one level only when not already on the main fragment.
                if (current == null || current.getId() == R.id.mainFragment)
                    return;

                n.popBackStack();
            }
        }, 1);
    }
}
