/*
 * Shows a setup screen of permission and plugin checks, each drawn as a SetupItem whose status
 * comes from SetupStatus and whose taps open an info dialog, a runtime permission request or a
 * system settings page. onViewCreated finds the items, sets their texts and platform-dependent
 * visibility, wires clicks through bindSetupItem and then calls updateAllItems. onResume calls
 * updateAllItems again, so a change made in a settings page shows up on return. Status reads go
 * through getPermissionState, whose null result makes the updaters skip the status change.
 * Confirmed dialogs come back through onSetupInfoConfirmed, which dispatches per check, and
 * onDestroyView drops helpers and views, so handlers and updaters tolerate nulls.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.text.BidiFormatter;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.nortetra.anydeskandroid.AllPackagesConsent;
import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.AudioPermissionHelper;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.NotificationHelper;
import com.nortetra.anydeskandroid.StoragePermissions;
import com.nortetra.anydeskandroid.PlatformSupport;
import com.nortetra.anydeskandroid.SetupStatus;
import com.nortetra.anydeskandroid.SetupStatus.SetupCheck;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.SetupItem;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.util.Locale;
import java.util.Map;

import app.control.ControlAppRegistry;
import app.control.PluginInfo;
import app.input.SettingKey;

/**
 * Acts as MenuProvider for a single log-file entry, and as SetupInfoListener so the info dialog
 * shown through setupController can hand a confirmed check back to onSetupInfoConfirmed.
 */
public class SetupFragment extends BaseControlFragment implements MenuProvider, SetupInfoDialogFragment.SetupInfoListener {

    /**
     * Passed to the AppUtils and StoragePermissions helpers that start settings intents or
     * permission requests.
     */
    private final Logging log = new Logging("SetupFragment");

    /**
     * Shows the short hints that follow opening a settings page, and the messages shown when a
     * page could not be opened.
     */
    private final UserTriggeredToast userToast = new UserTriggeredToast(this);

    /**
     * Built from the child fragment manager in onViewCreated and released in onDestroyView; it is
     * null outside that window, which createPluginActionRunnable checks before use.
     */
    private DialogHelper setupController;
    /**
     * Same lifetime as setupController; getPermissionState hands it to the channel checks, and
     * requestNotificationChannel asks it whether a channel is blocked.
     */
    private NotificationHelper notificationChecker;

    /**
     * All SetupItem fields are looked up in onViewCreated and cleared and nulled in onDestroyView.
     */
    private SetupItem fileAccessItem;
    private SetupItem batteryItem;

    /**
     * The AD1 group is an install/consent/activate row, an update row titled with the installed
     * version, and a battery-optimization row.
     */
    private SetupItem ad1PluginInstallItem;
    private SetupItem ad1PluginUpdateItem;
    private SetupItem ad1PluginBatteryItem;

    /**
     * The manufacturer group has the same three rows, for the plugin that ControlAppRegistry finds
     * among the installed packages.
     */
    private SetupItem manufacturerPluginInstallItem;
    private SetupItem manufacturerPluginUpdateItem;
    private SetupItem manufacturerPluginBatteryItem;
    /**
     * Holds the whole incoming section; updateAllItems hides it when incoming connections are
     * disabled.
     */
    private LinearLayout incomingWrapper;

    private SetupItem notificationsItem;
    private SetupItem notificationsBackgroundItem;
    private SetupItem notificationsHeadsupItem;
    private SetupItem overlayItem;
    private SetupItem microphoneItem;

    /**
     * Registered in a field initializer because registerForActivityResult must run before the
     * fragment is created. The callback ignores the result map and re-reads all three notification
     * items instead.
     */
    private final ActivityResultLauncher<String[]> notificationPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            (ActivityResultCallback<Map<String, Boolean>>) result -> {
            updateNotificationItems();
        });

    /**
     * Like the notification launcher, it ignores the per-permission results and only re-reads the
     * file access item.
     */
    private final ActivityResultLauncher<String[]> storagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    (ActivityResultCallback<Map<String, Boolean>>) results -> {
                        updateFileAccessItem();
                    }
            );

    /**
     * Built with a callback that re-reads the microphone item; requestMicrophone uses it for the
     * runtime audio request.
     */
    private final AudioPermissionHelper microphonePermissionHelper =
        new AudioPermissionHelper(this, () -> updateMicrophoneItem());

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle ignored) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_setup, container, false);
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The entry title comes from the localized string table. Its own listener navigates to the
        // trace screen and returns true to consume the click.
        menu.add(JniAdExt.getString("ad.about.support.log_file"))
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem i) {
                        NavHelper.navigateToDestination(
                            SetupFragment.this.getActivity(),
                            R.id.traceFragment);

                        return true;
                    }
                });
    }

    @Override
    public void onPrepareMenu(@NonNull Menu menu) {
        MenuProvider.super.onPrepareMenu(menu);
    }

    @Override
    public void onMenuClosed(@NonNull Menu menu) {
        MenuProvider.super.onMenuClosed(menu);
    }

    /**
     * Returns true for any item; the entry added in onCreateMenu handles its click through its own
     * listener.
     */
    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem i) {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // onDestroyView releases helpers and drops every view reference. This is why each update helper
        // checks its item for null.
        if (setupController != null) {
            setupController.releaseFragmentManager();
            setupController = null;
        }

        if (notificationChecker != null) {
            notificationChecker.release();
            notificationChecker = null;
        }

        if (notificationsItem != null) {
            notificationsItem.clearViews();
            notificationsItem = null;
        }

        if (notificationsBackgroundItem != null) {
            notificationsBackgroundItem.clearViews();
            notificationsBackgroundItem = null;
        }

        if (notificationsHeadsupItem != null) {
            notificationsHeadsupItem.clearViews();
            notificationsHeadsupItem = null;
        }

        if (fileAccessItem != null) {
            fileAccessItem.clearViews();
            fileAccessItem = null;
        }

        if (batteryItem != null) {
            batteryItem.clearViews();
            batteryItem = null;
        }

        if (ad1PluginInstallItem != null) {
            ad1PluginInstallItem.clearViews();
            ad1PluginInstallItem = null;
        }

        if (ad1PluginUpdateItem != null) {
            ad1PluginUpdateItem.clearViews();
            ad1PluginUpdateItem = null;
        }

        if (ad1PluginBatteryItem != null) {
            ad1PluginBatteryItem.clearViews();
            ad1PluginBatteryItem = null;
        }

        if (manufacturerPluginInstallItem != null) {
            manufacturerPluginInstallItem.clearViews();
            manufacturerPluginInstallItem = null;
        }

        if (manufacturerPluginUpdateItem != null) {
            manufacturerPluginUpdateItem.clearViews();
            manufacturerPluginUpdateItem = null;
        }

        if (manufacturerPluginBatteryItem != null) {
            manufacturerPluginBatteryItem.clearViews();
            manufacturerPluginBatteryItem = null;
        }

        if (overlayItem != null) {
            overlayItem.clearViews();
            overlayItem = null;
        }

        if (microphoneItem != null) {
            microphoneItem.clearViews();
            microphoneItem = null;
        }

        // The wrapper is a plain layout with nothing to clear, so dropping the reference is
        // enough.
        incomingWrapper = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Statuses are re-read on every resume so that grants made in system settings pages show
        // without recreating the view.
        updateAllItems();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both helpers must exist before the updateAllItems call at the end, because channel
        // checks read notificationChecker.
        setupController = new DialogHelper(getChildFragmentManager());
        notificationChecker = new NotificationHelper(getContext());

        FragmentActivity activity = requireActivity();
        activity.setTitle(JniAdExt.getString("ad.menu.setup"));
        // The menu is tied to this fragment's view lifecycle: it is shown while at least STARTED
        // and removed when that lifecycle is destroyed.
        activity.addMenuProvider(this, this, Lifecycle.State.STARTED);

        ImageView preambleInfoIcon = view.findViewById(R.id.setup_preamble_info_icon);
        TextView preamble = view.findViewById(R.id.setup_preamble);
        TextView generalTitle = view.findViewById(R.id.setup_general_title);

        notificationsItem = view.findViewById(R.id.setup_general_notifications_item);
        notificationsBackgroundItem = view.findViewById(R.id.setup_general_notifications_channel_bg_item);
        notificationsHeadsupItem = view.findViewById(R.id.setup_general_notifications_channel_hu_item);

        fileAccessItem = view.findViewById(R.id.setup_general_file_access_item);
        batteryItem = view.findViewById(R.id.setup_general_battery_item);

        incomingWrapper = view.findViewById(R.id.setup_incoming_wrapper);

        TextView incomingTitle = view.findViewById(R.id.setup_incoming_title);
        ad1PluginInstallItem = view.findViewById(R.id.setup_incoming_ad1_plugin_install_item);
        ad1PluginUpdateItem = view.findViewById(R.id.setup_incoming_ad1_plugin_update_item);
        ad1PluginBatteryItem = view.findViewById(R.id.setup_incoming_ad1_plugin_battery_item);
        manufacturerPluginInstallItem = view.findViewById(R.id.setup_incoming_manufacturer_plugin_install_item);
        manufacturerPluginUpdateItem = view.findViewById(R.id.setup_incoming_manufacturer_plugin_update_item);
        manufacturerPluginBatteryItem = view.findViewById(R.id.setup_incoming_manufacturer_plugin_battery_item);

        overlayItem = view.findViewById(R.id.setup_incoming_overlay_item);
        microphoneItem = view.findViewById(R.id.setup_incoming_microphone_item);

        // unicodeWrap isolates the preamble's text direction so it displays correctly in both
        // right-to-left and left-to-right layouts.
        ViewHelper.setTextSafe(preamble, BidiFormatter.getInstance().unicodeWrap(JniAdExt.getString("ad.setup.preamble")));

        ViewHelper.setTooltipText(preambleInfoIcon, JniAdExt.getString("ad.dlg.more_info.needs_review_by_legal.android"));
        ViewHelper.setTextSafe(generalTitle, JniAdExt.getString("ad.cfg.connection.general"));

        notificationsItem.setTitle(JniAdExt.getString("ad.setup.notifications.title"));
        // From Oreo on, the background and heads-up channel rows below are also visible, and the
        // short description is used.
        notificationsItem.setDescription(AppUtils.isOreoOrNewer()
                ? JniAdExt.getString("ad.setup.notifications.description.short")
                : JniAdExt.getString("ad.setup.notifications.description"));

        notificationsBackgroundItem.setTitle(JniAdExt.getString("ad.setup.notifications.background.title"));
        notificationsBackgroundItem.setDescription(JniAdExt.getString("ad.setup.notifications.background.description"));

        notificationsHeadsupItem.setTitle(JniAdExt.getString("ad.setup.notifications.headsup.title"));
        notificationsHeadsupItem.setDescription(JniAdExt.getString("ad.setup.notifications.headsup.description"));

        fileAccessItem.setTitle(JniAdExt.getString("ad.setup.file_access.title"));
        fileAccessItem.setDescription(JniAdExt.getString("ad.setup.file_access.description"));

        batteryItem.setTitle(JniAdExt.getString("ad.setup.battery_opt.title"));
        batteryItem.setDescription(JniAdExt.getString("ad.setup.battery_opt.description.app"));

        ViewHelper.setTextSafe(incomingTitle, JniAdExt.getString("ad.setup.incoming.title"));

        // The AD1 title is fixed here, while the manufacturer title is set on each refresh because
        // it contains the detected plugin's name.
        ad1PluginInstallItem.setTitle(JniAdExt.getString("ad.menu.plugin") + " AD1");
        ad1PluginInstallItem.setDescription(JniAdExt.getString("ad.setup.plugin.generic.description"));

        ad1PluginBatteryItem.setTitle(JniAdExt.getString("ad.setup.battery_opt.title"));
        ad1PluginBatteryItem.setDescription(JniAdExt.getString("ad.setup.battery_opt.description.plugin"));

        // No title here; updateManufacturerPluginItems sets it from the installed plugin's name.
        manufacturerPluginInstallItem.setDescription(JniAdExt.getString("ad.setup.plugin.manufacturer.description"));

        manufacturerPluginBatteryItem.setTitle(JniAdExt.getString("ad.setup.battery_opt.title"));
        manufacturerPluginBatteryItem.setDescription(JniAdExt.getString("ad.setup.battery_opt.description.plugin"));

        // The overlay description is set in updateOverlayItem because it depends on the Android
        // version and the unattended-access setting.
        overlayItem.setTitle(JniAdExt.getString("ad.setup.overlay.title"));

        microphoneItem.setTitle(JniAdExt.getString("ad.setup.microphone.title"));
        microphoneItem.setDescription(JniAdExt.getString("ad.setup.microphone.description"));

        // Visibility is decided once per view creation. The bind calls further down use the same
        // version conditions, so hidden rows get no listeners.
        ViewHelper.setViewVisibility(notificationsBackgroundItem, AppUtils.isOreoOrNewer()
                ? View.VISIBLE
                : View.GONE);
        ViewHelper.setViewVisibility(notificationsHeadsupItem, AppUtils.isOreoOrNewer()
                ? View.VISIBLE
                : View.GONE);
        ViewHelper.setViewVisibility(batteryItem, AppUtils.isMarshmallowOrNewer()
                ? View.VISIBLE
                : View.GONE);
        // The AD1 install row appears only when ControlAppRegistry reports a default app, the same
        // test that isAd1PluginInstalled uses.
        ViewHelper.setViewVisibility(ad1PluginInstallItem, isAd1PluginInstalled()
                ? View.VISIBLE
                : View.GONE);
        // The overlay row is visible from Marshmallow on and hidden before it.
        ViewHelper.setViewVisibility(overlayItem, AppUtils.isBeforeMarshmallow()
                ? View.GONE
                : View.VISIBLE);

        // A tap on the preamble icon opens the help page. The icon also carries a tooltip with the
        // same information key.
        ViewHelper.setViewClickListener(preambleInfoIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openHelpPage(SetupFragment.this.getContext());
            }
        });

        // This row's status tap requests the permission directly with isExplicit true. Rows bound
        // with a null action go through onSetupInfoConfirmed instead, which passes false.
        bindSetupItem(notificationsItem, SetupCheck.NOTIFICATIONS, new Runnable() {
            @Override
            public void run() {
                requestNotifications(true);
            }
        });

        // Notification channels exist only from Oreo on, which matches the RequiresApi annotation
        // on requestNotificationChannel.
        if (AppUtils.isOreoOrNewer()) {
            bindSetupItem(notificationsBackgroundItem,
                    SetupCheck.NOTIFICATIONS_CHANNEL_BACKGROUND,
                    new Runnable() {
                        @Override
                        public void run() {
                            requestNotificationChannel("nortetra", true);
                        }
                    });

            bindSetupItem(notificationsHeadsupItem,
                    SetupCheck.NOTIFICATIONS_CHANNEL_HEADSUP,
                    new Runnable() {
                        @Override
                        public void run() {
                            requestNotificationChannel("nortetra_headsup", true);
                        }
                    });
        }

        // A null action makes the status tap call onSetupInfoConfirmed with FILE_ACCESS, which
        // leads to requestFileAccess.
        bindSetupItem(fileAccessItem, SetupCheck.FILE_ACCESS, null);
        if (AppUtils.isMarshmallowOrNewer()) {
            bindSetupItem(batteryItem, SetupCheck.BATTERY, null);
        }

        // The AD1 update and battery rows are bound only when a default app exists;
        // updateAd1PluginItems also returns early without one.
        if (ControlAppRegistry.getDefaultApp() != null) {
            bindSetupItem(ad1PluginUpdateItem, SetupCheck.AD1_PLUGIN_UPDATE, null);

            if (AppUtils.isMarshmallowOrNewer()) {
                bindSetupItem(ad1PluginBatteryItem, SetupCheck.AD1_PLUGIN_BATTERY, null);
            }
        }

        // Bound whether or not a manufacturer plugin exists; updateManufacturerPluginItems hides
        // the rows when none is installed. Both install rows are bound there instead, with a check
        // chosen at refresh time.
        bindSetupItem(manufacturerPluginUpdateItem, SetupCheck.MANUFACTURER_PLUGIN_UPDATE, null);

        if (AppUtils.isMarshmallowOrNewer()) {
            bindSetupItem(manufacturerPluginBatteryItem, SetupCheck.MANUFACTURER_PLUGIN_BATTERY, null);
        }

        if (!AppUtils.isBeforeMarshmallow()) {
            bindSetupItem(overlayItem, SetupCheck.OVERLAY, new Runnable() {
                @Override
                public void run() {
                    requestOverlay(true);
                }
            });
        }

        bindSetupItem(microphoneItem, SetupCheck.MICROPHONE, new Runnable() {
            @Override
            public void run() {
                requestMicrophone(true);
            }
        });

        // Fills in the initial statuses; onResume repeats this on every return to the screen.
        updateAllItems();
    }

    /**
     * Returns TRUE when a check is satisfied, FALSE when it is not, and null when SetupStatus
     * gives no answer. Callers treat null as 'leave the item alone'. requireActivity throws if the
     * fragment is detached.
     */
    private Boolean getPermissionState(SetupCheck check) {
        switch (check) {
            // These checks need the current activity to be evaluated, so they go through
            // evaluateActivityCheck with requireActivity().
            case MANUFACTURER_PLUGIN_CONSENT:
            case MANUFACTURER_PLUGIN_UPDATE:
            case NOTIFICATIONS:
            case FILE_ACCESS:
            case MANUFACTURER_PLUGIN_INSTALL:
            case MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED:
            case MANUFACTURER_PLUGIN_BATTERY:
            case OVERLAY:
            case MICROPHONE:
                return SetupStatus.evaluateActivityCheck(requireActivity(), check);

            // Channel checks also need notificationChecker. That field is null before
            // onViewCreated and after onDestroyView.
            case NOTIFICATIONS_CHANNEL_BACKGROUND:
            case NOTIFICATIONS_CHANNEL_HEADSUP:
                return SetupStatus.getNotificationChannelState(requireActivity(), notificationChecker, check);

            // Everything else, including BATTERY and the AD1 plugin checks, is evaluated without
            // the activity.
            default:
                return SetupStatus.evaluateGlobalCheck(check);
        }
    }

    /**
     * Runs the work behind a plugin check. For either consent check it returns at once when the
     * state is unknown or already TRUE. Example: MANUFACTURER_PLUGIN_CONSENT reads FALSE, so
     * consent is recorded, both plugin groups are redrawn and the application is told.
     */
    private void handlePluginAction(SetupCheck check) {
        switch (check) {
            case AD1_PLUGIN_CONSENT:
            case MANUFACTURER_PLUGIN_CONSENT: {
                Boolean hasPermission = getPermissionState(check);
                if (hasPermission == null || hasPermission) {
                    return;
                }

                AllPackagesConsent.recordConsent();

                // One recordConsent call serves both plugin kinds, so both groups are refreshed,
                // not only the one that was tapped.
                updateAd1PluginItems();
                updateManufacturerPluginItems();

                MainApplication.getInstance().onPluginConsentGranted();
                break;
            }

            case AD1_PLUGIN_ACTIVATE:
                MainApplication.getInstance().activateAd1Plugin(getContext());
                break;

            case AD1_PLUGIN_POST_INSTALLATION_COMPLETED:
                AppUtils.openAdControlPlugin(getContext(), log);
                break;

            case AD1_PLUGIN_UPDATE:
                MainApplication.getInstance().updateAd1Plugin(getContext());
                break;

            case MANUFACTURER_PLUGIN_UPDATE:
                MainApplication.getInstance().updateManufacturerPlugin(getContext());
                break;

            // These checks have no plugin action. Install and battery checks are handled directly
            // in onSetupInfoConfirmed.
            case AD1_PLUGIN_INSTALL:
            case MANUFACTURER_PLUGIN_INSTALL:
            case AD1_PLUGIN_BATTERY:
            case MANUFACTURER_PLUGIN_BATTERY:
            case BATTERY:
            case MANUFACTURER_PLUGIN_POST_INSTALLATION_AND_UPDATE_COMPLETED:
            case NOTIFICATIONS:
            case FILE_ACCESS:
            default:
                break;
        }
    }

    /**
     * The runnable reads setupController when it runs, not when it is created, so a runnable kept
     * by a listener sees the current field.
     */
    private Runnable createPluginActionRunnable(SetupCheck check) {
        return new Runnable() {
            @Override
            public void run() {
                // The setup controller is set to null in onDestroyView, so a click that arrives after that
                // does nothing here instead of opening a dialog. A null check is also ignored.
                if (setupController == null || check == null) {
                    return;
                }

                // Because this fragment implements SetupInfoListener, a confirmation in that
                // dialog leads to onSetupInfoConfirmed with this check.
                setupController.showSetupInfoDialog(check);
            }
        };
    }

    /**
     * Sets up to two listeners. A row tap, set only if the layout is enabled at bind time, opens
     * the info dialog for the check. A status tap runs the given action, or calls
     * onSetupInfoConfirmed when the action is null. The plugin updaters call this on every refresh
     * with the check they just picked.
     */
    private void bindSetupItem(SetupItem item,
                               SetupCheck check,
                               Runnable action) {
        if (item == null) {
            return;
        }

        // isLayoutEnabled is read at bind time, so setLayoutEnabled must be called before
        // bindSetupItem for a change to affect the row listener.
        if (item.isLayoutEnabled()) {
            item.setLayoutOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new runnable is created per click, so the null check on setupController
                    // happens at click time.
                    createPluginActionRunnable(check).run();
                }
            });
        }

        item.setStatusOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == null) {
                    onSetupInfoConfirmed(check);
                } else {
                    action.run();
                }
            }
        });
    }

    /**
     * Picks the AD1 row state from AD1_PLUGIN_INSTALL, then, if installed, from
     * getAd1PluginStatusWithoutUpdate. Example: installed with status AD1_PLUGIN_ACTIVATE shows
     * 'activate' and is bound with a null action. Its status tap then goes through
     * onSetupInfoConfirmed and handlePluginAction to activateAd1Plugin.
     */
    private void updateAd1PluginItems() {
        PluginInfo ad1Plugin = ControlAppRegistry.getDefaultApp();
        if (ad1Plugin == null) {
            return;
        }

        SetupCheck check = SetupCheck.AD1_PLUGIN_INSTALL;
        Boolean hasPermission = getPermissionState(check);

        // An unknown install state leaves all three AD1 rows as they were.
        if (hasPermission == null) {
            return;
        }

        if (ad1PluginInstallItem != null) {
            Boolean manufacturerPluginInstallState = getPermissionState(
                    SetupCheck.MANUFACTURER_PLUGIN_INSTALL
            );

            // Flagged critical when AD1 is installed, or when the manufacturer plugin is not known
            // to be installed (FALSE or null). Example: AD1 missing and manufacturer installed
            // gives false; both missing gives true.
            ad1PluginInstallItem.setCritical(
                    hasPermission ||
                            !Boolean.TRUE.equals(manufacturerPluginInstallState)
            );

            Runnable infoDialogRunnable = null;

            // When AD1 is not installed, check stays AD1_PLUGIN_INSTALL, so taps reach the install
            // branch of onSetupInfoConfirmed.
            if (hasPermission) {
                check = SetupStatus.getAd1PluginStatusWithoutUpdate(ad1Plugin);
            }

            if (hasPermission) {
                // Only the consent state gets a non-null action, so its status tap opens the info
                // dialog. The activate state keeps a null action and goes straight to
                // onSetupInfoConfirmed.
                if (check == SetupCheck.AD1_PLUGIN_CONSENT) {
                    infoDialogRunnable = createPluginActionRunnable(check);
                    ad1PluginInstallItem.showTextStatus(false, JniAdExt.getString("ad.setup.plugin.action.consent"));
                } else if (check == SetupCheck.AD1_PLUGIN_ACTIVATE) {
                    ad1PluginInstallItem.showTextStatus(false, JniAdExt.getString("ad.setup.plugin.action.activate"));
                } else if (check == SetupCheck.AD1_PLUGIN_POST_INSTALLATION_COMPLETED) {
                    ad1PluginInstallItem.showTextStatus(true, null);
                }
            } else {
                ad1PluginInstallItem.showTextStatus(false, JniAdExt.getString("ad.setup.plugin.action.install"));
            }

            // The row tap is disabled once post-installation is complete. This must come before
            // bindSetupItem, which reads isLayoutEnabled.
            ad1PluginInstallItem.setLayoutEnabled(check != SetupCheck.AD1_PLUGIN_POST_INSTALLATION_COMPLETED);

            bindSetupItem(ad1PluginInstallItem, check, infoDialogRunnable);
        }

        if (ad1PluginUpdateItem != null) {
            // The title shows the installed version, formatted by formatVersion from the package's
            // version code.
            ad1PluginUpdateItem.setTitle(formatVersion(ad1Plugin, requireActivity().getApplicationContext().getPackageManager()));

            updateItemStateWithText(
                    ad1PluginUpdateItem,
                    SetupCheck.AD1_PLUGIN_UPDATE,
                    JniAdExt.getString("ad.setup.plugin.action.update")
            );

            // The update row appears only when AD1 is installed; its status is still refreshed
            // above while hidden.
            ViewHelper.setViewVisibility(ad1PluginUpdateItem,
                    hasPermission ? View.VISIBLE : View.GONE);

            // Indent 0 applies only when AD1 is installed on a device older than Marshmallow,
            // where the battery row is hidden. Otherwise it is 1; for example, installed on
            // Marshmallow gives 1.
            ad1PluginUpdateItem.setIndent(hasPermission && !AppUtils.isMarshmallowOrNewer() ? 0 : 1);
        }

        // The status is refreshed first. The visibility below then hides the row when AD1 is
        // missing or the device predates Marshmallow.
        updateItemState(ad1PluginBatteryItem, SetupCheck.AD1_PLUGIN_BATTERY);

        ViewHelper.setViewVisibility(
                ad1PluginBatteryItem,
                (hasPermission && AppUtils.isMarshmallowOrNewer()) ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Same shape as the AD1 group, but the plugin comes from the installed packages. With none
     * found, all three rows are hidden before any state is read.
     */
    private void updateManufacturerPluginItems() {
        PackageManager packageManager = requireActivity().getApplicationContext().getPackageManager();
        PluginInfo manufacturerPlugin = ControlAppRegistry.findInstalledApp(packageManager);

        if (manufacturerPlugin == null) {
            ViewHelper.setViewVisibility(manufacturerPluginInstallItem, View.GONE);
            ViewHelper.setViewVisibility(manufacturerPluginUpdateItem, View.GONE);
            ViewHelper.setViewVisibility(manufacturerPluginBatteryItem, View.GONE);

            return;
        }

        SetupCheck check = SetupCheck.MANUFACTURER_PLUGIN_INSTALL;
        Boolean hasPermission = getPermissionState(check);

        // An unknown install state returns after the plugin was found and leaves the rows'
        // visibility as it was.
        if (hasPermission == null) {
            return;
        }

        if (manufacturerPluginInstallItem != null) {
            // Example: a plugin named "xyz" gives the localized plugin label followed by "XYZ".
            // toUpperCase uses the default locale.
            String title = String.format("%s %s",
                    JniAdExt.getString("ad.menu.plugin"),
                    manufacturerPlugin.getName().toUpperCase());

            manufacturerPluginInstallItem.setTitle(title);

            Boolean ad1PluginInstallState = getPermissionState(SetupCheck.AD1_PLUGIN_INSTALL);
            // Mirrors the AD1 rule: flagged critical when installed, or when AD1 is not known to
            // be installed.
            manufacturerPluginInstallItem.setCritical(
                    hasPermission ||
                            !Boolean.TRUE.equals(ad1PluginInstallState)
            );

            Runnable action;
            // When installed, the check becomes MANUFACTURER_PLUGIN_CONSENT and its status text
            // reflects the consent state. When not installed, the check stays INSTALL with a null
            // action, so a status tap reaches openManufacturerPluginInstall.
            if (hasPermission) {
                check = SetupCheck.MANUFACTURER_PLUGIN_CONSENT;
                action = createPluginActionRunnable(check);
                updateItemStateWithText(manufacturerPluginInstallItem, check, JniAdExt.getString("ad.setup.plugin.action.consent"));
            } else {
                action = null;
                manufacturerPluginInstallItem.showTextStatus(false, JniAdExt.getString("ad.setup.plugin.action.install"));
            }

            // The row tap stays enabled when the plugin is missing, or when consent is explicitly
            // FALSE. Example: installed with consent TRUE or null disables it.
            Boolean manufacturerPluginConsentState = getPermissionState(SetupCheck.MANUFACTURER_PLUGIN_CONSENT);
            manufacturerPluginInstallItem.setLayoutEnabled(
                    !hasPermission || Boolean.FALSE.equals(manufacturerPluginConsentState)
            );

            bindSetupItem(manufacturerPluginInstallItem, check, action);

            // Made visible again in case an earlier refresh hid it because no plugin was installed
            // then.
            ViewHelper.setViewVisibility(manufacturerPluginInstallItem, View.VISIBLE);
        }

        if (manufacturerPluginUpdateItem != null) {
            manufacturerPluginUpdateItem.setTitle(formatVersion(manufacturerPlugin, packageManager));

            updateItemStateWithText(
                    manufacturerPluginUpdateItem,
                    SetupCheck.MANUFACTURER_PLUGIN_UPDATE,
                    JniAdExt.getString("ad.setup.plugin.action.update")
            );

            ViewHelper.setViewVisibility(manufacturerPluginUpdateItem,
                    hasPermission ? View.VISIBLE : View.GONE);

            manufacturerPluginUpdateItem.setIndent(hasPermission && !AppUtils.isMarshmallowOrNewer() ? 0 : 1);
        }

        updateItemState(manufacturerPluginBatteryItem, SetupCheck.MANUFACTURER_PLUGIN_BATTERY);

        ViewHelper.setViewVisibility(
                manufacturerPluginBatteryItem,
                (hasPermission && AppUtils.isMarshmallowOrNewer()) ? View.VISIBLE : View.GONE
        );
    }

    /**
     * Builds '<version label> major.minor.patch', using Locale.US so the digits are ASCII in any
     * device locale. Any negative version code yields the label alone.
     */
    private static String formatVersion(PluginInfo plugin, PackageManager packageManager) {
        long versionCode = AppUtils.getPackageVersionCode(packageManager, plugin.packageName);

        if (versionCode >= 0) {
            // The version code holds major * 10000 + minor * 100 + patch.
            int patch = (int) (versionCode % 100);
            versionCode /= 100;

            int minor = (int) (versionCode % 100);
            versionCode /= 100;

            // Major is whatever is left after two divisions by 100, so it is not limited to two
            // digits.
            int major = (int) versionCode;
            return String.format(
                    Locale.US,
                    "%s %d.%d.%d",
                    JniAdExt.getString("ad.about.ver.prog"),
                    major,
                    minor,
                    patch
            );
        }

        return JniAdExt.getString("ad.about.ver.prog");
    }

    private void updateBatteryItem() {
        updateItemState(batteryItem, SetupCheck.BATTERY);
    }

    /**
     * The channel items are updated before Oreo as well, even though they are hidden there. Their
     * state comes from the getNotificationChannelState branch.
     */
    private void updateNotificationItems() {
        updateItemState(notificationsItem, SetupCheck.NOTIFICATIONS);
        updateItemState(notificationsBackgroundItem, SetupCheck.NOTIFICATIONS_CHANNEL_BACKGROUND);
        updateItemState(notificationsHeadsupItem, SetupCheck.NOTIFICATIONS_CHANNEL_HEADSUP);
    }

    private void updateFileAccessItem() {
        updateItemState(fileAccessItem, SetupCheck.FILE_ACCESS);
    }

    /**
     * Besides the icon, the description is chosen on each refresh. Example: on Android Q or newer
     * with the unattended feature setting on, the unattended-access text is shown.
     */
    private void updateOverlayItem() {
        Boolean hasPermission = getPermissionState(SetupCheck.OVERLAY);
        if (hasPermission == null) {
            return;
        }

        if (overlayItem != null) {
            overlayItem.showIconStatus(hasPermission);
            overlayItem.setDescription(
                    AppUtils.isQOrNewer()
                            && JniAdExt.getBooleanSetting(SettingKey.KEY_FEATURE_UNATTENDED)
                            ? JniAdExt.getString("ad.setup.overlay.description.uaccess")
                            : JniAdExt.getString("ad.setup.overlay.description")
            );
        }
    }

    /**
     * Visibility follows the audio transmit mode and is applied even when the permission state was
     * null and updateItemState returned early.
     */
    private void updateMicrophoneItem() {
        updateItemState(microphoneItem, SetupCheck.MICROPHONE);

        ViewHelper.setViewVisibility(
                microphoneItem,
                SetupStatus.isAudioTransmitModeSet() ? View.VISIBLE : View.GONE
        );
    }

    /**
     * The permission state is read even when the item is null; only the icon update is skipped.
     */
    private void updateItemState(SetupItem item, SetupCheck check) {
        Boolean hasPermission = getPermissionState(check);
        if (hasPermission == null) {
            return;
        }

        if (item != null) {
            item.showIconStatus(hasPermission);
        }
    }

    /**
     * Like updateItemState, but shows the state as text, passing the given text along with the
     * state.
     */
    private void updateItemStateWithText(SetupItem item,
                                         SetupCheck check,
                                         String textWhenStateFalse) {
        Boolean hasPermission = getPermissionState(check);
        if (hasPermission == null) {
            return;
        }

        if (item != null) {
            item.showTextStatus(hasPermission, textWhenStateFalse);
        }
    }

    /**
     * Same test as the AD1 row visibility and the early return in updateAd1PluginItems.
     */
    private static boolean isAd1PluginInstalled() {
        return ControlAppRegistry.getDefaultApp() != null;
    }

    /**
     * When PlatformSupport reports support, a download page link from the string table opens;
     * otherwise the application installs the plugin itself.
     */
    private void openManufacturerPluginInstall() {
        if (PlatformSupport.isSupported()) {
            AppUtils.openWebPage(
                    getContext(),
                    JniAdExt.getLink("ad.plugin.download.google_play.needs_review_by_legal.href")
            );
        } else {
            MainApplication.getInstance().installManufacturerPlugin(getContext());
        }
    }

    private void openAd1PluginInstall() {
        MainApplication.getInstance().installAd1Plugin(getContext());
    }

    /**
     * All three battery rows open the same information link rather than a system settings screen.
     */
    private void openBatterySettings() {
        AppUtils.openWebPage(
                getContext(),
                JniAdExt.getLink("ad.menu.battery_opt_settings.android.information.href")
        );
    }

    /**
     * The general rows are always refreshed. The incoming rows are refreshed only when incoming is
     * enabled, and stay hidden with their old state otherwise.
     */
    private void updateAllItems() {
        updateNotificationItems();
        updateFileAccessItem();
        updateBatteryItem();

        boolean isIncomingVisible = JniAdExt.isIncomingEnabled();
        ViewHelper.setViewVisibility(incomingWrapper, isIncomingVisible ? View.VISIBLE : View.GONE);
        if (isIncomingVisible) {
            updateAd1PluginItems();
            updateManufacturerPluginItems();
            updateOverlayItem();
            updateMicrophoneItem();
        }
    }

    /**
     * The general checks are handled whatever the incoming flag says; all other checks need
     * incoming to be enabled. Requests from here pass false as isExplicit, so no reminder toast
     * follows. Example: MANUFACTURER_PLUGIN_INSTALL leads to openManufacturerPluginInstall.
     */
    @Override
    public void onSetupInfoConfirmed(SetupCheck check) {
        if (check == SetupCheck.NOTIFICATIONS) {
            requestNotifications(false);
        } else if (check == SetupCheck.NOTIFICATIONS_CHANNEL_BACKGROUND) {
            if (AppUtils.isOreoOrNewer()) {
                requestNotificationChannel("nortetra", false);
            }
        } else if (check == SetupCheck.NOTIFICATIONS_CHANNEL_HEADSUP) {
            if (AppUtils.isOreoOrNewer()) {
                requestNotificationChannel("nortetra_headsup", false);
            }
        } else if (check == SetupCheck.FILE_ACCESS) {
            requestFileAccess();
        } else if (check == SetupCheck.BATTERY) {
            if (AppUtils.isMarshmallowOrNewer()) {
                openBatterySettings();
            }
        } else if (JniAdExt.isIncomingEnabled()) {
            if (check == SetupCheck.AD1_PLUGIN_INSTALL) {
                // The AD1 install path runs only when a default app is registered.
                if (isAd1PluginInstalled()) {
                    openAd1PluginInstall();
                }
            } else if (check == SetupCheck.AD1_PLUGIN_UPDATE
                    || check == SetupCheck.AD1_PLUGIN_ACTIVATE
                    || check == SetupCheck.AD1_PLUGIN_CONSENT
                    || check == SetupCheck.AD1_PLUGIN_POST_INSTALLATION_COMPLETED) {
                // AD1 plugin actions are ignored when no default app is registered.
                if (!isAd1PluginInstalled()) {
                    return;
                }

                handlePluginAction(check);
            } else if (check == SetupCheck.AD1_PLUGIN_BATTERY) {
                if (isAd1PluginInstalled() && AppUtils.isMarshmallowOrNewer()) {
                    openBatterySettings();
                }
            } else if (check == SetupCheck.MANUFACTURER_PLUGIN_INSTALL) {
                openManufacturerPluginInstall();
            } else if (check == SetupCheck.MANUFACTURER_PLUGIN_UPDATE
                    || check == SetupCheck.MANUFACTURER_PLUGIN_CONSENT) {
                handlePluginAction(check);
            } else if (check == SetupCheck.MANUFACTURER_PLUGIN_BATTERY) {
                if (AppUtils.isMarshmallowOrNewer()) {
                    openBatterySettings();
                }
            } else if (check == SetupCheck.OVERLAY) {
                if (!AppUtils.isBeforeMarshmallow()) {
                    requestOverlay(false);
                }
            } else if (check == SetupCheck.MICROPHONE) {
                requestMicrophone(false);
            }
        }
    }

    /**
     * An unknown state does nothing. A missing grant that the activity can still request uses the
     * launcher, whose callback refreshes the row. Otherwise the code opens the all-files-access
     * page on Android 11 or newer, and the app details page before that.
     */
    private void requestFileAccess() {
        Boolean hasPermission = getPermissionState(SetupCheck.FILE_ACCESS);
        if (hasPermission == null) {
            return;
        }

        if (!hasPermission && StoragePermissions.hasActivityStorageAccess(requireActivity())) {
            StoragePermissions.ensureFragmentStorageAccess(
                    this,
                    storagePermissionLauncher,
                    log);

            return;
        }

        // R is Android 11, which has a dedicated all-files-access settings page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            AppUtils.openAllFilesAccessSettings(requireActivity(), log);
        } else {
            Intent intent = AppUtils.createAppDetailsIntent(requireActivity());
            AppUtils.startSettingsIntent(requireActivity(), log, intent);
        }
    }

    /**
     * A missing grant that the activity can still request goes through microphonePermissionHelper.
     * Otherwise the app details page opens, followed by a reminder toast if the call was explicit
     * and the permission missing, or by a failure toast if the page could not open.
     */
    private void requestMicrophone(boolean isExplicit) {
        Boolean isGranted = getPermissionState(SetupCheck.MICROPHONE);
        if (isGranted == null) {
            return;
        }

        if (!isGranted
            && AudioPermissionHelper.hasAudioPermissionInActivity(requireActivity())) {
            microphonePermissionHelper.requestAudioPermission(this);
            return;
        }

        Intent intent = AppUtils.createAppDetailsIntent(requireActivity());
        if (AppUtils.startSettingsIntent(requireActivity(), log, intent)) {
            // No toast when the permission is already granted or when the call came from the info
            // dialog.
            if (isExplicit && !isGranted) {
                userToast.showToast(
                        getContext(),
                        JniAdExt.getString("ad.setup.microphone.msg.request")
                );
            }
        } else {
            userToast.showToast(
                    getContext(),
                    JniAdExt.getString("ad.setup.microphone.msg.request_failed")
            );
        }
    }

    private void requestNotifications(boolean isExplicit) {
        // Ask for the runtime permission first where the system still allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The runtime dialog is used only when shouldShowRequestPermissionRationale is true,
            // which Android reports after an earlier denial; in other cases the settings page
            // opens. Index 0 requires NOTIFICATION_PERMISSIONS to be non-empty.
            if (!StoragePermissions.hasAllPermissions(requireActivity(), SetupStatus.NOTIFICATION_PERMISSIONS)
                && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), SetupStatus.NOTIFICATION_PERMISSIONS[0])) {
                StoragePermissions.requestActivityPermissions(
                    requireActivity(),
                    SetupStatus.NOTIFICATION_PERMISSIONS,
                    notificationPermissionLauncher);
                return;
            }
        }

        // After opening settings, the reminder appears only for an explicit request while
        // notifications are still disabled.
        if (AppUtils.openAppNotificationSettings(requireActivity(), log)) {
            if (isExplicit && !SetupStatus.areNotificationsEnabled(requireActivity())) {
                userToast.showToast(
                        getContext(),
                        JniAdExt.getString("ad.setup.notifications.msg.request")
                );
            }
        } else {
            userToast.showToast(
                    getContext(),
                    JniAdExt.getString("ad.setup.notifications.msg.request_failed")
            );
        }
    }

    /**
     * Shares the Android 13 runtime-request step with requestNotifications. It then opens the
     * app-level page while notifications are off, and the page for the given channel once they are
     * on.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void requestNotificationChannel(String channelId, boolean isExplicit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!StoragePermissions.hasAllPermissions(requireActivity(), SetupStatus.NOTIFICATION_PERMISSIONS)
                && ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), SetupStatus.NOTIFICATION_PERMISSIONS[0])) {
                StoragePermissions.requestActivityPermissions(
                    requireActivity(),
                    SetupStatus.NOTIFICATION_PERMISSIONS,
                    notificationPermissionLauncher);
                return;
            }
        }

        // Channel settings are only useful once notifications are enabled for the app.
        if (!SetupStatus.areNotificationsEnabled(requireActivity())) {
            if (AppUtils.openAppNotificationSettings(requireActivity(), log)) {
                if (isExplicit) {
                    userToast.showToast(
                            getContext(),
                            JniAdExt.getString("ad.setup.notifications.msg.request")
                    );
                }
            } else {
                userToast.showToast(
                        getContext(),
                        JniAdExt.getString("ad.setup.notifications.msg.request_failed")
                );
            }

            return;
        }

        // notificationChecker is checked for null because onDestroyView can clear it; a blocked
        // channel after an explicit request triggers the reminder.
        if (AppUtils.openChannelNotificationSettings(requireActivity(), channelId, log)) {
            if (isExplicit && notificationChecker != null && notificationChecker.isChannelBlocked(channelId)) {
                userToast.showToast(
                        getContext(),
                        JniAdExt.getString("ad.setup.notifications.msg.request")
                );
            }
        } else {
            userToast.showToast(
                    getContext(),
                    JniAdExt.getString("ad.setup.notifications.msg.request_failed")
            );
        }
    }

    /**
     * Opens the overlay page without checking the state first. Boolean.FALSE.equals means an
     * unknown state shows no reminder, only a known missing grant does.
     */
    private void requestOverlay(boolean isExplicit) {
        if (AppUtils.openOverlaySettings(requireActivity(), log)) {
            if (isExplicit && Boolean.FALSE.equals(getPermissionState(SetupCheck.OVERLAY))) {
                userToast.showToast(
                        getContext(),
                        JniAdExt.getString("ad.setup.overlay.msg.request")
                );
            }
        } else {
            userToast.showToast(
                    getContext(),
                    JniAdExt.getString("ad.msg.overlay_failed.android")
            );
        }
    }

    @Override
    protected boolean isDrawerEnabled() {
        // The navigation drawer stays available on this screen.
        return true;
    }
}
