/*
 * Shows the dialog in which the user accepts or dismisses an incoming session request, or reviews
 * the permissions of a running session, choosing a permission profile from a spinner and toggling
 * each privacy feature in a compact icon view or a detailed checkbox view. State comes from the
 * session view model that MainApplication holds for sessionIndex, and user edits go out through
 * JniAdExt (setPermission, selectPermissionProfile, audio transmit via AudioPermissionHelper).
 * Session listener callbacks then redraw the widgets from the session's profile. The shared
 * updating flag stops widget listeners from echoing programmatic state changes back as user edits.
 * onCreateDialog must run bindViews before any refresh, because the permission row array is
 * created there. While started, the dialog's on-screen bounds are reported to MainApplication.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.TooltipCompat;

import com.nortetra.anydeskandroid.AudioPermissionHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.PermissionProfile;
import com.nortetra.anydeskandroid.SessionType;
import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.PermissionIcon;
import com.nortetra.anydeskandroid.gui.element.PermissionIconBase;
import com.nortetra.anydeskandroid.gui.element.PermissionProfileAdapter;
import com.nortetra.anydeskandroif.R;
import app.input.LicenseKey;
import app.input.SettingKey;
import app.modes.ConnectionFlags;
import app.modes.PrivacyFeature;
import app.session.FlagViewModel;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import java.io.IOException;
import java.util.ArrayList;

public class AcceptDialogFragment extends app.dialog.BaseDialogFragment implements JniAdExt.SessionListener {
    /**
     * Groups the widgets of one privacy feature: the compact icon, plus the detail container
     * holding its own icon, description and checkbox. Rows are stored in permissionRows at the
     * slot given by the feature's code.
     */
    private static class PermissionRow {
        PrivacyFeature feature;
        PermissionIcon icon;
        View container;
        PermissionIcon detailIcon;
        TextView description;
        CheckBox checkBox;

        /**
         * Drops only the view references so a destroyed view hierarchy is not retained; the
         * feature is kept.
         */
        void clearViews() {
            icon = null;
            container = null;
            detailIcon = null;
            description = null;
            checkBox = null;
        }

        /**
         * Sets three independent aspects of the row: checked state from profile.isGranted,
         * editability from profile.isEditable against the host's permission values, and visibility
         * from the session type and the feature setting. With a null profile the row is unchecked
         * and locked, but visibility is still computed. Example: a profile granting pf_vpn while
         * KEY_FEATURE_VPN is off leaves the row checked yet GONE.
         */
        void updateRow(@NonNull FlagViewModel viewModel, @Nullable PermissionProfile profile,
                       SessionType sessionType) {
            final boolean checked = (profile != null && profile.isGranted(feature));
            ViewHelper.setCheckedState(checkBox, checked);
            ViewHelper.setItemPermissionGranted(detailIcon, checked);
            ViewHelper.setItemPermissionGranted(icon, checked);

            // A non-editable row shows lock markers on both icons and disables the description and
            // checkbox.
            boolean ok = (profile != null && profile.isEditable(feature, viewModel.host.permissionValues));
            ViewHelper.setViewEnabled(description, ok);
            ViewHelper.setViewEnabled(checkBox, ok);
            ViewHelper.setItemPermissionLocked(detailIcon, !ok);
            ViewHelper.setItemPermissionLocked(icon, !ok);

            // Only the detail container and the compact icon have their visibility set here.
            boolean visible = sessionType.allowsProfile(feature) && isFeatureEnabled();
            int vis = visible ? View.VISIBLE : View.GONE;
            ViewHelper.setViewVisibility(container, vis);
            ViewHelper.setViewVisibility(icon, vis);
        }

        /**
         * Only these four features are gated by a feature setting; every other feature falls
         * through to true.
         */
        private boolean isFeatureEnabled() {
            switch (feature) {
                case pf_file_manager : return JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_FILEMANAGER);
                case pf_tcp_tunnel : return JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_TCP_TUNNELING);
                case pf_vpn : return JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_VPN);
                case pf_record_session: return JniAdExt.getBoolSetting(SettingKey.KEY_FEATURE_SESSION_RECORDING);
            }
            return true;
        }
    }

    private final Logging log = new Logging("AcceptDialogFragment");

    /**
     * The two arguments go into the fragment bundle so they survive recreation; onCreate reads
     * them back under the same keys, which onSaveInstanceState also writes.
     */
    public static AcceptDialogFragment newInstance(int sessionIndex, boolean isReq) {
        AcceptDialogFragment f = new AcceptDialogFragment();

        Bundle args = new Bundle();
        args.putInt("skey_accept_session_idx", sessionIndex);
        args.putBoolean("skey_accept_is_req", isReq);
        f.setArguments(args);

        return f;
    }

    /**
     * Index used to look up the view model and for the profile calls to JniAdExt; permission
     * changes and listener filtering use viewModel.host.id instead.
     */
    private int sessionIndex;
    /**
     * True gives accept and dismiss buttons, the request title, and reports cancel as a dismissal;
     * false gives a single close button.
     */
    private boolean isRequest;

    private ImageView detailSwitch;
    private View permissionsIconContainer;
    private View permissionsDetailContainer;
    private View dialogView;

    private FlagViewModel viewModel;

    /**
     * Sized by the code of pf_feature_count, with one slot per feature code; slots whose feature
     * was never bound stay null, which is why every loop over it skips nulls.
     */
    private PermissionRow[] permissionRows;

    private Spinner profileSpinner;
    private PermissionProfileAdapter profileAdapter;
    private ArrayList<PermissionProfile> profiles;
    /**
     * Last measured screen bounds of the dialog view, zeroed in onCreate until the first layout
     * pass fills it.
     */
    private final Rect visibleRect = new Rect();
    /**
     * Set in onStart and cleared in onStop despite the name; it gates pushing visibleRect to
     * MainApplication from the layout listener.
     */
    private boolean isResumed;
    private SessionActionListener sessionListener;

    /**
     * While true, the check, click and spinner listeners do not forward changes to JniAdExt, so
     * setChecked or setSelection calls made during a refresh are not sent back as user edits.
     * Refresh methods save and restore it, so they can nest.
     */
    private boolean updating = false;
    /**
     * Lets the listener skip the first selection callback that Spinner delivers after its adapter
     * is set, which is not a user choice.
     */
    private boolean spinnerInitialized = false;
    /**
     * When the user denies the audio runtime permission, the audio checkbox is unchecked. Unless
     * updating is set, that fires onAudioCheckedChanged with false, which also revokes pf_audio
     * for the session.
     */
    private final AudioPermissionHelper permissionToggler = new AudioPermissionHelper(this, new AudioPermissionHelper.PermissionDeniedListener() {
        @Override
        public void onPermissionDenied() {
            final CompoundButton cb = AcceptDialogFragment.this.permissionRows[PrivacyFeature.pf_audio.getCode()].checkBox;
            if (cb != null) {
                cb.setChecked(false);
            }
        }
    });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The host context must implement SessionActionListener; any other context makes this cast
        // throw.
        sessionListener = (SessionActionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bounds and the started state are reset so no stale values are reported before the new
        // view is laid out.
        visibleRect.set(0, 0, 0, 0);
        isResumed = false;

        Bundle args = resolveArgs(savedInstanceState);

        sessionIndex = args.getInt("skey_accept_session_idx");
        isRequest = args.getBoolean("skey_accept_is_req");
        viewModel = MainApplication.getInstance().getSessionViewModel(sessionIndex);
        if (viewModel == null) {
            log.explode("no view model");
        }
        // The same list instance is handed to the adapter; refreshProfiles clears and refills it
        // in place and then calls notifyDataSetChanged, so the adapter never needs to be
        // recreated.
        profiles = new ArrayList<>();
        //noinspection ConstantConditions
        profileAdapter = new PermissionProfileAdapter(getContext(), profiles, viewModel.host, SessionType.fromFlags(viewModel.host.timestamp));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the layout listener that onCreateDialog registered on this view.
        if (dialogView != null) {
            dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        dialogView = null;
        profileSpinner = null;
        detailSwitch = null;
        profiles = null;
        profileAdapter = null;

        permissionsIconContainer = null;
        permissionsDetailContainer = null;

        // Only the row views are released; the array and each row's feature stay in place.
        for (PermissionRow row : permissionRows) {
            if (row != null) {
                row.clearViews();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared after detach, so both callers null-check it before reporting.
        sessionListener = null;
    }

    /**
     * Reacts only to the session this dialog shows, matched by host id. It refreshes the profile
     * list and the rows but leaves the detail toggle as it is.
     */
    @Override
    public void onSessionUpdated(int sessionId) {
        if (viewModel != null && viewModel.host != null && viewModel.host.id == sessionId) {
            refreshProfiles();
            refreshPermissionRows();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with onResume, which marks the dialog visible again.
        MainApplication.getInstance().setDialogVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any updating state left set (for example by bindViews) is cleared here, so user edits
        // are forwarded only after the dialog has resumed.
        updating = false;
        MainApplication.getInstance().setDialogVisible(true);

        // Redraws everything from the view model, because the session may have changed while
        // paused.
        refreshAll();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under the same keys as newInstance, so resolveArgs finds them either way.
        outState.putInt("skey_accept_session_idx", sessionIndex);
        outState.putBoolean("skey_accept_is_req", isRequest);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Session callbacks are only received between onStart and onStop.
        JniAdExt.addSessionListener(this);
        refreshAll();

        isResumed = true;
        // Pushes the bounds known so far, which are zero if no layout pass has run yet; later
        // layout passes push updates through layoutListener.
        MainApplication.getInstance().updateVisibleRect(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters before the dialog state is cleared, so no session callback refreshes a
        // stopped dialog.
        JniAdExt.removeSessionListener(this);

        isResumed = false;
        MainApplication.getInstance().clearDialogState();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancel comes from the back key or the dismiss button; touching outside is disabled in
        // onCreateDialog. Only a request reports the dismissal.
        if (isRequest) {
            if (sessionListener != null) {
                sessionListener.onSessionDismissed(sessionIndex);
            }
        }
    }

    /**
     * Same handling as onSessionUpdated, filtered by host id.
     */
    @Override
    public void onSessionChanged(int sessionId) {
        if (viewModel != null && viewModel.host != null && viewModel.host.id == sessionId) {
            refreshProfiles();
            refreshPermissionRows();
        }
    }

    /**
     * Recomputes the dialog's screen rectangle on every layout pass. Example: a view at (100, 400)
     * that is 800 by 600 gives (100, 400, 900, 1000). The rectangle is forwarded only while
     * isResumed is set; otherwise onStart forwards it later.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (dialogView == null) {
                return;
            }

            int[] point_location = new int[2];
            dialogView.getLocationOnScreen(point_location);

            visibleRect.set(point_location[0], point_location[1], point_location[0] + dialogView.getWidth(), point_location[1] + dialogView.getHeight());

            if (isResumed) {
                MainApplication.getInstance().updateVisibleRect(visibleRect.left, visibleRect.top, visibleRect.right, visibleRect.bottom);
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Activity activity = getActivity();
        // Without an activity the base dialog is returned, no views are bound and permissionRows
        // stays unset.
        if (activity == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflated with no parent because the AlertDialog supplies the container through setView.
        dialogView = inflater.inflate(R.layout.fragment_dialog_accept, null);
        // Binding, and the refreshAll that ends it, happens before the dialog exists, so the
        // widgets show current state when first displayed.
        bindViews(dialogView);

        builder.setView(dialogView);

        // The same button reads accept for a request and close otherwise; notifyAccepted reports
        // only when isRequest is true.
        builder.setPositiveButton(isRequest ? JniAdExt.getString("ad.accept.btn.accept")
                : JniAdExt.getString("ad.cfg.close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyAccepted();
            }
        });

        if (isRequest) {
            // Dismiss goes through cancel rather than dismiss so that onCancel reports it, the
            // same as the back key.
            builder.setNegativeButton(JniAdExt.getString("ad.accept.btn.dismiss"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Dialog dlg = getDialog();
                    if (dlg != null) {
                        dlg.cancel();
                    }
                }
            });
        }

        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        final Dialog dlg = builder.create();
        // Touching outside would otherwise cancel a request without an explicit choice by the
        // user.
        dlg.setCanceledOnTouchOutside(false);

        return dlg;

    }

    /**
     * Sends a checkbox change for one feature to JniAdExt.setPermission using the host id. Nothing
     * is sent while updating, or when there is no host or profile. The row itself is redrawn from
     * the profile on a later refresh, not here.
     */
    private class FeatureCheckListener implements CompoundButton.OnCheckedChangeListener {
        final PrivacyFeature feature;

        public FeatureCheckListener(PrivacyFeature f) {
            feature = f;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (updating) {
                return;
            }
            if (viewModel == null || viewModel.host == null
                    || viewModel.host.permissionProfile == null) {
                return;
            }

            JniAdExt.setPermission(viewModel.host.id, feature, isChecked);
        }
    }

    /**
     * Toggles a feature from its icon: it requests the inverse of the profile's current grant. A
     * non-editable feature is ignored, so clicking a locked icon does nothing.
     */
    private class FeatureClickListener implements View.OnClickListener {
        final PrivacyFeature feature;

        public FeatureClickListener(PrivacyFeature f) {
            feature = f;
        }

        @Override
        public void onClick(View view) {
            if (updating) {
                return;
            }
            if (viewModel != null && viewModel.host != null && viewModel.host.permissionProfile != null) {
                final boolean ok = viewModel.host.permissionProfile.isEditable(feature,
                        viewModel.host.permissionValues);
                if (!ok) {
                    return;
                }
                JniAdExt.setPermission(viewModel.host.id, feature, !viewModel.host.permissionProfile.isGranted(feature));
            }
        }
    }

    /**
     * The generic handler runs first and checks updating itself. The audio transmit step runs only
     * for real user changes and may trigger a permission request whose denial unchecks the box
     * again.
     */
    private void onAudioCheckedChanged(CompoundButton compoundButton, boolean checked) {
        new FeatureCheckListener(PrivacyFeature.pf_audio).onCheckedChanged(compoundButton, checked);

        if (updating) {
            return;
        }

        permissionToggler.applyAudioTransmit(checked, this);
    }

    /**
     * The audio transmit target comes from the clicked icon's displayed grant state and is applied
     * only when editable. The generic click listener then toggles the profile grant, applying its
     * own updating and editability checks.
     */
    private void onAudioRowClicked(View view) {
        if (!updating && viewModel != null && viewModel.host != null && viewModel.host.permissionProfile != null
                && viewModel.host.permissionProfile.isEditable(PrivacyFeature.pf_audio, viewModel.host.permissionValues)) {
            boolean check = !((PermissionIconBase)view).isPermissionGranted();
            permissionToggler.applyAudioTransmit(check, this);
        }
        new FeatureClickListener(PrivacyFeature.pf_audio).onClick(view);
    }

    /**
     * Builds the row and stores it at the feature's code slot, replacing any row bound earlier for
     * the same feature. The label doubles as the icon tooltip, and both icons share one click
     * listener.
     */
    private void bindPermissionRow(PrivacyFeature fea, PermissionIcon icon, View container, PermissionIcon detail, TextView desc, CheckBox cb,
                                   String text, CompoundButton.OnCheckedChangeListener checkListener, View.OnClickListener clickListener) {
        PermissionRow row = new PermissionRow();
        row.feature = fea;
        row.icon = icon;
        row.container = container;
        row.detailIcon = detail;
        row.description = desc;
        row.checkBox = cb;

        permissionRows[fea.getCode()] = row;

        // Focus on the container is forwarded to the checkbox.
        ViewHelper.forwardFocus(container, row.checkBox);
        row.description.setText(text);
        TooltipCompat.setTooltipText(row.icon, text);
        row.checkBox.setOnCheckedChangeListener(checkListener);
        row.detailIcon.setOnClickListener(clickListener);
        row.icon.setOnClickListener(clickListener);
    }

    /**
     * Binds a row with the generic check and click listeners; only the audio row needs its own.
     */
    private void bindFeatureRow(PrivacyFeature fea, PermissionIcon icon, View container, PermissionIcon detail, TextView desc, CheckBox cb,
                                   String text) {
        bindPermissionRow(fea, icon, container, detail, desc, cb, text,
                new FeatureCheckListener(fea), new FeatureClickListener(fea));
    }

    /**
     * Sets updating and leaves it set, so listener callbacks during binding and until onResume are
     * not forwarded. The refreshAll at the end saves and restores that value.
     */
    private void bindViews(View v) {
        updating = true;

        ImageView title_icon = v.findViewById(R.id.dialog_accept_title_icon);
        TextView title_text = v.findViewById(R.id.dialog_accept_title_text);
        TextView msg = v.findViewById(R.id.dialog_accept_msg);
        TextView watermark = v.findViewById(R.id.dialog_accept_watermark);

        TextView profiles_title = v.findViewById(R.id.dialog_accept_profiles_list_title);
        profileSpinner = v.findViewById(R.id.dialog_accept_profiles_list);
        TextView permissions_title = v.findViewById(R.id.dialog_accept_permissions_title);
        TextView permissions_hint = v.findViewById(R.id.dialog_accept_permissions_hint);
        detailSwitch = v.findViewById(R.id.dialog_accept_permissions_detail_switch);
        permissionsIconContainer = v.findViewById(R.id.dialog_accept_permissions_icon_container);
        permissionsDetailContainer = v.findViewById(R.id.dialog_accept_permissions_detail_container);

        // Must exist before any bind call, because bindPermissionRow writes into it by feature
        // code.
        permissionRows = new PermissionRow[PrivacyFeature.pf_feature_count.getCode()];

        // private const
        final String S_KEY_AD_CFG_SEC_PERM_AUDIO = "ad.cfg.sec.perm.audio";
        final String S_KEY_AD_CFG_SEC_PERM_INPUT = "ad.cfg.sec.perm.ctrl";
        final String S_KEY_AD_CFG_SEC_PERM_USERPTR = "ad.cfg.sec.perm.user_pointer";
        final String S_KEY_AD_CFG_SEC_PERM_CLIPBRD = "ad.cfg.sec.perm.clipbrd";
        final String S_KEY_AD_CFG_SEC_PERM_CLPFILES = "ad.cfg.sec.perm.clipbrd.files";
        final String S_KEY_AD_CFG_SEC_PERM_FILEM = "ad.cfg.sec.perm.file_manager";
        final String S_KEY_AD_CFG_SEC_PERM_SYSINFO = "ad.cfg.sec.perm.sysinfo";
        final String S_KEY_AD_CFG_SEC_PERM_TUNNEL = "ad.cfg.sec.perm.tcp_tunnel";
        final String S_KEY_AD_CFG_SEC_PERM_VPN = "ad.cfg.sec.perm.vpn";
        final String S_KEY_AD_PERM_RECORD = "ad.accept.auth.record_session";

        // Audio gets custom listeners because a change also has to apply audio transmit through
        // permissionToggler.
        bindPermissionRow(PrivacyFeature.pf_audio,
                v.findViewById(R.id.dialog_accept_permissions_audio_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_audio_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_audio_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_audio_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_audio_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_AUDIO),
                new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(@NonNull CompoundButton buttonView, boolean isChecked) {
                        onAudioCheckedChanged(buttonView, isChecked);
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View view) {
                        onAudioRowClicked(view);
                    }
                });

        bindFeatureRow(PrivacyFeature.pf_input,
                v.findViewById(R.id.dialog_accept_permissions_ctrl_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_ctrl_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_ctrl_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_ctrl_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_ctrl_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_INPUT));

        bindFeatureRow(PrivacyFeature.pf_mouse_pointer,
                v.findViewById(R.id.dialog_accept_permissions_show_pointer_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_show_pointer_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_show_pointer_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_show_pointer_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_show_pointer_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_USERPTR));

        bindFeatureRow(PrivacyFeature.pf_clipboard,
                v.findViewById(R.id.dialog_accept_permissions_clipbrd_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_CLIPBRD));

        bindFeatureRow(PrivacyFeature.pf_clipboard_files,
                v.findViewById(R.id.dialog_accept_permissions_clipbrd_files_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_files_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_files_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_files_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_clipbrd_files_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_CLPFILES));

        bindFeatureRow(PrivacyFeature.pf_file_manager,
                v.findViewById(R.id.dialog_accept_permissions_file_manager_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_file_manager_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_file_manager_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_file_manager_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_file_manager_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_FILEM));

        bindFeatureRow(PrivacyFeature.pf_sysinfo,
                v.findViewById(R.id.dialog_accept_permissions_sysinfo_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_sysinfo_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_sysinfo_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_sysinfo_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_sysinfo_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_SYSINFO));

        bindFeatureRow(PrivacyFeature.pf_tcp_tunnel,
                v.findViewById(R.id.dialog_accept_permissions_tcp_tunnel_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_tcp_tunnel_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_tcp_tunnel_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_tcp_tunnel_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_tcp_tunnel_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_TUNNEL));

        bindFeatureRow(PrivacyFeature.pf_vpn,
                v.findViewById(R.id.dialog_accept_permissions_vpn_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_vpn_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_vpn_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_vpn_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_vpn_checkbox),
                JniAdExt.getString(S_KEY_AD_CFG_SEC_PERM_VPN));

        bindFeatureRow(PrivacyFeature.pf_record_session,
                v.findViewById(R.id.dialog_accept_permissions_record_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_record_layout),
                v.findViewById(R.id.dialog_accept_permissions_detail_record_icon),
                v.findViewById(R.id.dialog_accept_permissions_detail_record_description),
                v.findViewById(R.id.dialog_accept_permissions_detail_record_checkbox),
                JniAdExt.getString(S_KEY_AD_PERM_RECORD));

        // A request gets the request title; a running session gets the permissions title.
        if (isRequest) {
            title_text.setText(JniAdExt.getString("ad.accept.title.android"));
        } else {
            title_text.setText(JniAdExt.getString("ad.accept.permissions.title"));
        }
        profiles_title.setText(JniAdExt.getString("ad.cfg.sec.perm.permission_profile"));
        permissions_title.setText(JniAdExt.getString("ad.cfg.sec.perm.permissions"));
        permissions_hint.setText(JniAdExt.getString("ad.cfg.sec.perm.hint"));

        // The compact versus detail choice is stored in the view model's flag, not in the
        // fragment, so it lasts as long as the view model does. updateDetailToggle redraws right
        // after the flip.
        detailSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel == null) {
                    return;
                }

                viewModel.setFlagSet(!viewModel.getFlagSet());
                updateDetailToggle();
            }
        });

        // The host's publicKey bytes are decoded as a bitmap for the title icon; on a decode
        // failure or null bytes the layout's default icon stays.
        byte[] raw = viewModel.host.publicKey;
        Bitmap user_image = null;
        if (raw != null) {
            try {
                user_image = JniAdExt.decodeBitmap(raw);
            } catch (IOException ex) {
                log.warn("cannot decode user image: " + ex.getMessage());
            }
        }
        if (user_image != null) {
            title_icon.setImageDrawable(new BitmapDrawable(getResources(), user_image));
        }

        // The session type derives from the host's timestamp value, and the same derivation is
        // used for row visibility.
        SessionType type = SessionType.fromFlags(viewModel.host.timestamp);
        String description = AndroidUtils.formatSizeDefault(viewModel.host.address, viewModel.host.sessionKey);

        // The message uses connecting wording for a request and connected wording otherwise, both
        // built from the same description string.
        if (isRequest) {
            msg.setText(AndroidUtils.connectingText(type, description));
        } else {
            msg.setText(AndroidUtils.connectedText(type, description, log));
        }

        watermark.setText(JniAdExt.getString("ad.watermark.license.needs_review_by_legal.android"));

        // The watermark is hidden only when the license has the hide-watermark feature.
        watermark.setVisibility(JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_HIDE_WATERMARK) ? View.GONE : View.VISIBLE);

        profileSpinner.setAdapter(profileAdapter);
        // Setting the adapter leads to the initial selection callback that spinnerInitialized
        // skips.
        profileSpinner.setOnItemSelectedListener(itemSelectedListener);

        refreshAll();
    }

    /**
     * Keeps the adapter's highlighted index in step with the spinner even during refreshes, but
     * forwards only user choices. Example: after the first callback, with updating false and pos
     * 2, it calls selectPermissionProfile with the id of profiles.get(2).
     */
    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
            if (!spinnerInitialized) {
                spinnerInitialized = true;
                return;
            }
            if (profileAdapter != null) {
                profileAdapter.setSelectedIndex(pos);
            }
            if (updating) {
                return;
            }
            JniAdExt.selectPermissionProfile(sessionIndex, profiles.get(pos).id);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
            // nop
        }
    };

    /**
     * A set flag shows the detail container with the extend icon and hides the compact icons; a
     * cleared flag does the reverse.
     */
    private void updateDetailToggle() {
        if (viewModel == null) {
            return;
        }

        boolean toggled = viewModel.getFlagSet();
        ViewHelper.setImageResourceSafe(detailSwitch, toggled
                ? R.drawable.ic_key_extend : R.drawable.ic_key_shrink);

        ViewHelper.setViewVisibility(permissionsIconContainer, toggled ? View.GONE : View.VISIBLE);
        ViewHelper.setViewVisibility(permissionsDetailContainer, toggled ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs after the generic row update and overrides the clipboard files row: it is usable only
     * when clipboard is granted and clipboard files is editable. Example: files editable but
     * clipboard not granted gives false, so the row is locked and disabled. Unlike updateRow, this
     * also disables both icons.
     */
    private void updateClipboardFilesRow() {
        boolean prevUpdate = updating;
        updating = true;

        final boolean hasSessionProfile = viewModel != null && viewModel.host != null
                && viewModel.host.permissionProfile != null;
        PermissionProfile profile = hasSessionProfile
                ? viewModel.host.permissionProfile : null;
        boolean hasClipboard = profile != null
                && profile.isGranted(PrivacyFeature.pf_clipboard);
        boolean hasFeature = profile != null && profile.isEditable(PrivacyFeature.pf_clipboard_files,
                viewModel.host.permissionValues);

        boolean enable = hasFeature && hasClipboard;
        PermissionRow row = permissionRows[PrivacyFeature.pf_clipboard_files.getCode()];
        ViewHelper.setViewEnabled(row.description, enable);
        ViewHelper.setViewEnabled(row.checkBox, enable);
        ViewHelper.setItemPermissionLocked(row.detailIcon, !enable);
        ViewHelper.setItemPermissionLocked(row.icon, !enable);
        ViewHelper.setViewEnabled(row.detailIcon, enable);
        ViewHelper.setViewEnabled(row.icon, enable);
        updating = prevUpdate;
    }

    /**
     * Falls back to flags 0 for the session type when there is no host, so rows still get a
     * visibility decision.
     */
    private void refreshPermissionRows() {
        boolean prevUpdate = updating;
        updating = true;

        final boolean hasSessionProfile = viewModel != null && viewModel.host != null
                && viewModel.host.permissionProfile != null;

        PermissionProfile profile = hasSessionProfile
                ? viewModel.host.permissionProfile : null;
        SessionType type = SessionType.fromFlags(viewModel != null && viewModel.host != null ? viewModel.host.timestamp : 0);

        for (PermissionRow row : permissionRows) {
            if (row != null) {
                row.updateRow(viewModel, profile, type);
            }
        }

        // Must come after the loop, or updateRow would overwrite the clipboard files override.
        updateClipboardFilesRow();

        updating = prevUpdate;
    }

    /**
     * Rebuilds the spinner's profile list from the host's messages, each resolved through
     * JniAdExt.getPermissionProfile. Default and custom profiles are always listed; restricted
     * ones only when the host is trusted or carries cf_scam; every other profile is left out. The
     * spinner is disabled only when the current profile exists and is not changeable.
     */
    private void refreshProfiles() {
        boolean prevUpdate = updating;
        updating = true;

        if (profileSpinner == null) {
            return;
        }
        if (profiles == null) {
            return;
        }

        PermissionProfile cur_prof = viewModel.host.permissionProfile;

        boolean avail = cur_prof == null || cur_prof.changeable;
        profileSpinner.setEnabled(avail);

        profiles.clear();
        for (final String b64_icon : viewModel.host.messages) {
            final PermissionProfile icon_prof = JniAdExt.getPermissionProfile(sessionIndex, b64_icon);
            if (icon_prof.isDefault() || icon_prof.custom) {
                profiles.add(icon_prof);
            } else if (icon_prof.isRestricted()
                    && (viewModel.host.trusted || AndroidUtils.hasIntFlags(viewModel.host.flags, ConnectionFlags.cf_scam.getValue()))) {
                profiles.add(icon_prof);
            }
        }

        // Selects the entry whose id matches the current profile without animation. If none
        // matches, the previous selection index is left as it was.
        if (cur_prof != null) {
            for (int i = 0; i < profiles.size(); ++i) {
                PermissionProfile prof = profiles.get(i);
                if (cur_prof.id.equals(prof.id)) {
                    profileAdapter.setSelectedIndex(i);
                    profileSpinner.setSelection(i, false);
                }
            }
        }

        // Tells the adapter the shared list changed, once the selection index is already set.
        profileAdapter.notifyDataSetChanged();

        updating = prevUpdate;
    }

    /**
     * Profiles, then rows, then the detail toggle, all under one updating guard.
     */
    private void refreshAll() {
        boolean prevUpdate = updating;
        updating = true;

        refreshProfiles();
        refreshPermissionRows();
        updateDetailToggle();

        updating = prevUpdate;
    }

    /**
     * Closing a non-request dialog reports nothing.
     */
    private void notifyAccepted() {
        if (isRequest && sessionListener != null) {
            sessionListener.onSessionAccepted(sessionIndex);
        }
    }

    /**
     * Implemented by the host activity; only the two flag methods are required, and the defaults
     * route a dismissal to setNavigationIcon and an acceptance to setColorFlag.
     */
    public interface SessionActionListener {
        void setNavigationIcon(int sessionIndex);
        void setColorFlag(int sessionIndex);
        default void onSessionDismissed(int sessionIndex) { setNavigationIcon(sessionIndex); }
        default void onSessionAccepted(int sessionIndex) { setColorFlag(sessionIndex); }
    }
}
