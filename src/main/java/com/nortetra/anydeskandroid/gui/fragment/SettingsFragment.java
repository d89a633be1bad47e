/*
 * Wraps the settings screen: it inflates the settings layout and sets the translated activity
 * title. If the settings configuration is disabled, it shows an availability toast and pops back
 * to the main fragment. Both the drawer and the main control stay enabled on this screen.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.input.SettingKey;

/**
 * settings wrapper fragment
 */
public class SettingsFragment extends BaseControlFragment
{
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Activity activity = requireActivity();
        String title = JniAdExt.translate("ad.menu.settings");
        activity.setTitle(title);

        // The check runs after the title is set, so the screen is briefly titled before it is
        // popped when settings are disabled.
        if (!JniAdExt.isSettingEnabled(SettingKey.KEY_CFG_ENABLED))
        {
            // settings not enabled, return to main
            String text = JniAdExt.translate("ad.dlg.availability.title");
            AndroidUtils.showShortToast(getContext(), text);
            NavHelper.popToMainFragment(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    protected boolean isDrawerEnabled()
    {
        return true;
    }

    @Override
    protected boolean isMainControlEnabled()
    {
        return true;
    }
}
