package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.SystemInfo;
import com.nortetra.anydeskandroid.gui.element.SystemInfoBlock;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.input.LicenseKey;
import app.session.SessionState;

/**
 * Shows the system information of the remote device, as the engine reports it for the running
 * session. The argument SYSINFO_SUPPORTED tells whether the remote side can report it at all.
 */
public class SystemInfoFragment extends BaseControlFragment implements JniAdExt.SystemInfoListener {

    private LinearLayout container;

    private static void addItem(ArrayList<SystemInfo.InfoItem> items, String labelKey, String value) {
        items.add(new SystemInfo.InfoItem(JniAdExt.getLocalizedString(labelKey), value == null ? "" : value));
    }

    private static void addItems(ArrayList<SystemInfo.InfoItem> items, String[] values, String labelKey) {
        if (values == null) {
            return;
        }
        for (String value : values) {
            addItem(items, labelKey, value);
        }
    }

    private void showMessage(String text) {
        LinearLayout parent = container;
        if (parent == null) {
            return;
        }
        parent.removeAllViews();
        TextView message = new TextView(parent.getContext());
        message.setText(text);
        parent.addView(message);
    }

    private void showInfo(SystemInfo info) {
        LinearLayout parent = container;
        Context context = getContext();
        if (parent == null || context == null) {
            return;
        }
        parent.removeAllViews();

        ArrayList<SystemInfo.InfoItem> general = new ArrayList<>();
        addItem(general, "ad.sys_info.os", info.osName);
        addItem(general, "ad.sys_info.os_version", info.osVersion);
        addItem(general, "ad.sys_info.computer_name", info.computerName);
        addItem(general, "ad.sys_info.user_name", info.userName);
        addItem(general, "ad.sys_info.domain", info.domain);
        addItem(general, "ad.sys_info.manufacturer", info.manufacturer);
        addItem(general, "ad.sys_info.bios", info.biosVersion);
        addItem(general, "ad.sys_info.time_zone", info.timeZone);
        SystemInfoBlock.addInfoBlock(parent, R.drawable.ic_pie_sysinfo, JniAdExt.getLocalizedString("ad.sys_info.general"), general, context);

        ArrayList<SystemInfo.InfoItem> hardware = new ArrayList<>();
        hardware.add(SystemInfo.cpuItem(info.cpuModel == null ? "" : info.cpuModel));
        addItems(hardware, info.processors, "ad.sys_info.cpu");
        hardware.add(SystemInfo.ramItem(info.totalMemory > 0 ? Formatter.formatFileSize(context, info.totalMemory) : ""));
        addItems(hardware, info.memoryModules, "ad.sys_info.ram");
        addItems(hardware, info.drives, "ad.sys_info.hdd");
        addItems(hardware, info.graphicsCards, "ad.sys_info.graphics_card");
        SystemInfoBlock.addInfoBlock(parent, R.drawable.ic_pie_sysinfo, JniAdExt.getLocalizedString("ad.sys_info.hardware"), hardware, context);

        ArrayList<SystemInfo.InfoItem> displays = new ArrayList<>();
        if (info.displays != null) {
            for (SystemInfo.DisplayInfo display : info.displays) {
                displays.addAll(display.getItems());
            }
        }
        SystemInfoBlock.addInfoBlock(parent, R.drawable.ic_nav_settings_monitor, JniAdExt.getLocalizedString("ad.sys_info.displays"), displays, context);

        ArrayList<SystemInfo.InfoItem> network = new ArrayList<>();
        if (info.networkAdapters != null) {
            for (SystemInfo.NetworkAdapterInfo adapter : info.networkAdapters) {
                network.addAll(adapter.getItems());
            }
        }
        SystemInfoBlock.addInfoBlock(parent, R.drawable.ic_nav_settings_connection, JniAdExt.getLocalizedString("ad.sys_info.network"), network, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        ScrollView scrollView = new ScrollView(context);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(JniAdExt.getLocalizedString("ad.menu.action.sys_info"));

        Bundle args = getArguments();
        boolean supported = args != null && args.getBoolean("SYSINFO_SUPPORTED", false);
        if (!supported) {
            showMessage(JniAdExt.getLocalizedString("ad.dlg.remote_function_not_supported.msg"));
            return;
        }

        JniAdExt.setSystemInfoListener(this);

        // The connection screen clears the stored info before opening this page, so a report
        // is requested unless one already arrived.
        SessionState session = MainApplication.getInstance().getSessionState();
        SystemInfo info = session != null ? session.getPeerInfo() : null;
        if (info != null) {
            showInfo(info);
        } else {
            JniAdExt.requestSystemInfo();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        JniAdExt.setSystemInfoListener(null);
        container = null;
    }

    @Override
    public void onSystemInfo() {
        SessionState session = MainApplication.getInstance().getSessionState();
        SystemInfo info = session != null ? session.getPeerInfo() : null;
        if (info != null) {
            showInfo(info);
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isMainControlEnabled() {
        return !JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_SESSION_BANNER);
    }
}
