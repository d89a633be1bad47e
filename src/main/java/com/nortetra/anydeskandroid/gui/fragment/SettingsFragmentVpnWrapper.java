/*
 * Shows the VPN settings screen by inflating a fixed layout, enabling both the drawer and the main
 * control, and setting the activity title from a translation once the view exists.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class SettingsFragmentVpnWrapper extends BaseControlFragment {

  // ----------------------------------------------------------------- //
  // fragment implementation

  @Override
  protected boolean isDrawerEnabled() {
    return true;
  }

  @Override
  protected boolean isMainControlEnabled() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_vpn_wrapper, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // This runs on every view creation, so the title is set again whenever the view is rebuilt.
    requireActivity().setTitle(JniAdExt.translate("ad.cfg.vpn.title"));
  }

}
