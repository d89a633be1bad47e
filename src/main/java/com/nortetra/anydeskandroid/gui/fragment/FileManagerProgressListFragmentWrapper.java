/*
 * Hosts the transfer-history list with the screen's chrome. It sets the activity title to the
 * translated history text and registers as a native fragment listener from view creation until the
 * view is destroyed. When the remote side closes the session, it returns to the main fragment. The
 * drawer is enabled, and the main control is shown unless the license hides the session banner.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.LicenseKey;

public class FileManagerProgressListFragmentWrapper extends BaseControlFragment implements JniAdExt.FragmentLifecycleListener
{
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        JniAdExt.removeFragmentListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = this.requireActivity();

        String title = JniAdExt.translate("ad.file_browser.history");
        activity.setTitle(title);

        JniAdExt.addFragmentListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_filemanager_progresslist_wrapper, container, false);
    }

    @Override
    public void onSessionClosed(final boolean remote)
    {
        if (remote)
        {
            NavHelper.navigateToDestination(getActivity(), R.id.mainFragment);
        }
    }

    @Override
    protected boolean isDrawerEnabled()
    {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled()
    {
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }
}
