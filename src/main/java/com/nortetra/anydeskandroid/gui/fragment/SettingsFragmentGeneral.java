/*
 * Shows and edits the general settings: the alias, the show-ID-instead-of-alias flag, and three
 * notification sounds (incoming connection request, session creation, session close). Flags and
 * lock and license states come from JniAdExt. The chosen sound URIs live in the NotificationSounds
 * object, which is taken from MainApplication in onCreate and dropped in onDestroy. View fields
 * are looked up in onViewCreated and nulled in onDestroyView, so later callbacks fall into null
 * paths. A tap on a sound row opens the system ringtone picker through that row's launcher, and
 * applyRingtone routes the result back by view id. updateAllUi reapplies all states on view
 * creation and on every resume.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;

import app.input.LicenseFeatureMessage;
import app.input.LicenseKey;
import app.input.NfsToggle;
import app.input.SettingKey;
import app.session.NotificationSounds;

/**
 * Implements AliasRegisterListener, so a newly registered alias reaches this screen through
 * onRegister.
 */
public class SettingsFragmentGeneral extends Fragment implements AliasFragment.AliasRegisterListener {
    private final @NonNull Logging logger = new Logging("SettingsFragmentGeneral");

    /**
     * Bound to this fragment; it shows the picker failure message and the license message when the
     * alias overlay is tapped.
     */
    private final @NonNull UserTriggeredToast userToast = new UserTriggeredToast(this);

    // for ringtone picker
    private NotificationSounds soundSettings = null;

    /**
     * Created for each view from the child fragment manager and released in onDestroyView. The
     * alias row's click handler checks it for null before use.
     */
    private DialogHelper settingsHelper;

    /**
     * Overlay over the alias section. It is visible only when the setting is unlocked but the
     * license lacks the alias feature, and tapping it explains the missing license.
     */
    private View aliasToastOverlay;

    private TextView aliasDescription;
    private TextView aliasValue;
    private View aliasLayout;

    private TextView showIdDescription;
    private CheckBox showIdCheckBox;

    private TextView incomingRequestDescription;
    private CheckBox incomingRequestCheckBox;
    private View incomingRequestLayout;
    private TextView incomingRequestSoundName;
    private TextView sessionCreateDescription;
    private CheckBox sessionCreateCheckBox;
    private View sessionCreateLayout;
    private TextView sessionCreateSoundName;
    private TextView sessionCloseDescription;
    private CheckBox sessionCloseCheckBox;
    private View sessionCloseLayout;
    private TextView sessionCloseSoundName;

    /**
     * Returns the title the system shows for the sound at uri, or null when RingtoneManager yields
     * no Ringtone for it. Callers hand that null straight to setTextSafe.
     */
    private @Nullable String getRingtoneTitle(@Nullable Uri uri) {
        Ringtone ringtone = RingtoneManager.getRingtone(getContext(), uri);
        if (ringtone == null) {
            return null;
        }
        return ringtone.getTitle(getContext());
    }

    /**
     * Fills all three sound-name labels from the stored URIs. Each helper does nothing while
     * soundSettings is null, before onCreate or after onDestroy.
     */
    private void updateSoundNames() {
        updateIncomingRequestSoundName();
        updateSessionCreateSoundName();
        updateSessionCloseSoundName();
    }

    private void updateIncomingRequestSoundName() {
        // The field is read once into a local, so the null check and the later use see the same
        // object.
        NotificationSounds ringtoneSettings = (this.soundSettings);
        if (ringtoneSettings == null) {
            return;
        }
        Uri uri = ringtoneSettings.getIncomingRequestSound();
        ViewHelper.setTextSafe(this.incomingRequestSoundName, this.getRingtoneTitle(uri));
    }

    private void updateSessionCloseSoundName() {
        NotificationSounds ringtoneSettings = (this.soundSettings);
        if (ringtoneSettings == null) {
            return;
        }
        Uri uri = ringtoneSettings.getSessionCloseSound();
        ViewHelper.setTextSafe(this.sessionCloseSoundName, this.getRingtoneTitle(uri));
    }

    private void updateSessionCreateSoundName() {
        NotificationSounds ringtoneSettings = (this.soundSettings);
        if (ringtoneSettings == null) {
            return;
        }
        Uri uri = ringtoneSettings.getSessionCreateSound();
        ViewHelper.setTextSafe(this.sessionCreateSoundName, this.getRingtoneTitle(uri));
    }

    /**
     * Opens the system picker limited to notification sounds, with currentUri preselected only
     * when one is stored. The launcher passed in decides which row gets the result, since each
     * launcher's callback hands its own layout to handlePickerResult. Any Throwable from building
     * or launching the intent is logged and shown as a toast instead of propagating.
     */
    private void launchRingtonePicker(@Nullable Uri currentUri,
                                      @NonNull ActivityResultLauncher<Intent> launcher) {
        try {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            if (currentUri != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri);
            }
            launcher.launch(intent);
        } catch (Throwable e) {
            logger.d("cannot select ringtone: " + e.getMessage());
            this.userToast.showToast(getContext(), JniAdExt.getString("ad.msg.ringtone_picker_failed.android"));
        }
    }

    /**
     * Shows the alias (empty text for null). The alias row is enabled only when no alias is set
     * yet, the alias key is unlocked and the license has the alias feature. Example: alias "abc"
     * with an unlocked, licensed key still gives aliasActive false, so the row is disabled once an
     * alias exists.
     */
    private void updateAliasUi(@Nullable String alias) {
        ViewHelper.setTextSafe(this.aliasValue, alias != null ? alias : "");

        boolean isAliasLocked = JniAdExt.isLocked(SettingKey.KEY_ALIAS);
        boolean isAliasFeatureInLicense = JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_ALIAS);
        boolean aliasActive = (alias == null || alias.isEmpty()) && !isAliasLocked && isAliasFeatureInLicense;

        ViewHelper.setViewEnabled(this.aliasDescription, aliasActive);
        ViewHelper.setViewEnabled(this.aliasValue, aliasActive);
        ViewHelper.setViewEnabled(this.aliasLayout, aliasActive);
        this.updateAliasToastVisibility(isAliasLocked, isAliasFeatureInLicense);
    }

    /**
     * Only a confirmed pick with result data changes anything. A cancelled picker leaves the
     * stored sound and the label as they were. The picked URI may be null, and it is applied as
     * is.
     */
    private void handlePickerResult(@Nullable View view, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = AppUtils.getParcelableExtraCompat(data, RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.class);
            this.applyRingtone(view, uri);
        }
    }

    /**
     * Finds the target row by comparing view ids against the three picker layouts, so the view
     * passed in must be one of them or share its id. The label is updated before the URI is
     * stored. It returns without effect when the view or soundSettings is null, as with a picker
     * result that arrives after onDestroyView cleared the layouts.
     */
    private void applyRingtone(@Nullable View view, @Nullable Uri uri) {
        if (view == null) {
            return;
        }
        NotificationSounds ringtoneSettings = (this.soundSettings);
        if (ringtoneSettings == null) {
            return;
        }
        if ((this.incomingRequestLayout != null) && (this.incomingRequestLayout.getId() == view.getId())) {
            ViewHelper.setTextSafe(this.incomingRequestSoundName, this.getRingtoneTitle(uri));
            ringtoneSettings.setIncomingRequestSound(uri);
            return;
        }
        if ((this.sessionCreateLayout != null) && (this.sessionCreateLayout.getId() == view.getId())) {
            ViewHelper.setTextSafe(this.sessionCreateSoundName, this.getRingtoneTitle(uri));
            ringtoneSettings.setSessionCreateSound(uri);
            return;
        }
        if ((this.sessionCloseLayout != null) && (this.sessionCloseLayout.getId() == view.getId())) {
            ViewHelper.setTextSafe(this.sessionCloseSoundName, this.getRingtoneTitle(uri));
            ringtoneSettings.setSessionCloseSound(uri);
        }
    }

    /**
     * Long-press menu with one option, which resets the pressed row to the default sound. The
     * anchor is the row layout, which is what lets applyRingtone match the row by id.
     */
    private void showSoundOptionsMenu(@NonNull View anchor) {
        PopupMenu popup = new PopupMenu(requireContext(), anchor);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the default-sound item as handled. Any other id is reported
                // as not handled.
                if (item.getItemId() == R.id.context_notificationsound_default) {
                    NotificationSounds ringtoneSettings = (soundSettings);
                    if (ringtoneSettings != null) {
                        applyRingtone(anchor, ringtoneSettings.getDefaultSound());
                    }
                    return true;
                }
                return false;
            }
        });
        // Inflate the menu from xml
        popup.inflate(R.menu.menu_settings_general_sound_options);
        Menu menu = popup.getMenu();
        MenuItem item = menu.findItem(R.id.context_notificationsound_default);
        // The title comes from JniAdExt strings and overrides the title set in the menu resource.
        item.setTitle(JniAdExt.getString("ad.cfg.ui.notification_sound.default"));

        popup.show();
    }

    /**
     * The checkbox shows KEY_SHOW_ID_INSTEAD_OF_ALIAS. It is enabled when that key is unlocked and
     * the alias license feature is present, whether or not an alias exists, unlike the alias row.
     */
    private void updateAliasAndIdUi() {
        String alias = JniAdExt.getStringSetting(SettingKey.KEY_ALIAS);
        this.updateAliasUi(alias);

        boolean showAlias = JniAdExt.getBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS);
        ViewHelper.setCheckedState(this.showIdCheckBox, showAlias);

        boolean isShowAliasLocked = JniAdExt.isLocked(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS);
        boolean isShowAliasFeatureInLicense = JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_ALIAS);
        boolean showAliasActive = !isShowAliasLocked && isShowAliasFeatureInLicense;

        ViewHelper.setViewEnabled(this.showIdDescription, showAliasActive);
        ViewHelper.setViewEnabled(this.showIdCheckBox, showAliasActive);
        // This runs after the call inside updateAliasUi, so the show-ID key's lock state decides
        // the overlay's final visibility.
        this.updateAliasToastVisibility(isShowAliasLocked, isShowAliasFeatureInLicense);
    }

    /**
     * A sound counts as on only when its int setting equals nfs_on's value; any other stored value
     * shows unchecked. The checked state enables the picker row and sound label. The lock state
     * separately enables the checkbox and its description, so a locked sound that is on still lets
     * the user pick a sound file.
     */
    private void updateSoundUi() {
        boolean incomingRequestChecked =
                (JniAdExt.getIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_INCOMING_CONN_REQUEST) ==
                        NfsToggle.nfs_on.getValue());
        boolean sessionCreateChecked = (JniAdExt.getIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CREATE) ==
                NfsToggle.nfs_on.getValue());
        boolean sessionCloseChecked = (JniAdExt.getIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CLOSE) ==
                NfsToggle.nfs_on.getValue());

        ViewHelper.setCheckedState(this.incomingRequestCheckBox, incomingRequestChecked);
        ViewHelper.setCheckedState(this.sessionCreateCheckBox, sessionCreateChecked);
        ViewHelper.setCheckedState(this.sessionCloseCheckBox, sessionCloseChecked);

        ViewHelper.setViewEnabled(this.incomingRequestLayout, incomingRequestChecked);
        ViewHelper.setViewEnabled(this.incomingRequestSoundName, incomingRequestChecked);
        ViewHelper.setViewEnabled(this.sessionCreateLayout, sessionCreateChecked);
        ViewHelper.setViewEnabled(this.sessionCreateSoundName, sessionCreateChecked);
        ViewHelper.setViewEnabled(this.sessionCloseLayout, sessionCloseChecked);
        ViewHelper.setViewEnabled(this.sessionCloseSoundName, sessionCloseChecked);

        boolean incomingRequestLock = JniAdExt.isLocked(SettingKey.KEY_UI_NOTIFICATION_SOUND_INCOMING_CONN_REQUEST);
        boolean sessionCreateLock = JniAdExt.isLocked(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CREATE);
        boolean sessionCloseLock = JniAdExt.isLocked(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CLOSE);

        ViewHelper.setViewEnabled(this.incomingRequestCheckBox, !incomingRequestLock);
        ViewHelper.setViewEnabled(this.sessionCreateCheckBox, !sessionCreateLock);
        ViewHelper.setViewEnabled(this.sessionCloseCheckBox, !sessionCloseLock);
        ViewHelper.setViewEnabled(this.incomingRequestDescription, !incomingRequestLock);
        ViewHelper.setViewEnabled(this.sessionCreateDescription, !sessionCreateLock);
        ViewHelper.setViewEnabled(this.sessionCloseDescription, !sessionCloseLock);
    }

    /**
     * Called from onViewCreated and onResume, so the controls show the current settings each time
     * the fragment resumes.
     */
    private void updateAllUi() {
        this.updateAliasAndIdUi();
        this.updateSoundUi();
    }

    /**
     * Turns off showing the ID instead of the alias, then posts the alias-row update through
     * AppUtils.runOnMainThread. Only the alias row is refreshed here; the show-ID checkbox picks
     * up the new value at the next updateAllUi.
     */
    @Override
    public void onRegister(@Nullable final String alias) {
        JniAdExt.setBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS, false);

        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateAliasUi(alias);
            }
        });
    }

    /**
     * soundSettings lives from onCreate to onDestroy, longer than the views, so picker launches
     * and results can use it across view recreation.
     */
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        this.soundSettings = MainApplication.getInstance().getNotificationSounds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.soundSettings = null;
    }

    /**
     * settingsHelper, created in onViewCreated, is released before it is cleared. Clearing every
     * view field sends later picker results and onRegister updates into the null paths instead of
     * onto a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.settingsHelper.releaseFragmentManager();
        this.settingsHelper = null;
        this.aliasToastOverlay = null;
        this.aliasDescription = null;
        this.aliasValue = null;
        this.aliasLayout = null;
        this.showIdDescription = null;
        this.showIdCheckBox = null;
        this.incomingRequestDescription = null;
        this.incomingRequestCheckBox = null;
        this.incomingRequestLayout = null;
        this.incomingRequestSoundName = null;
        this.sessionCreateDescription = null;
        this.sessionCreateCheckBox = null;
        this.sessionCreateLayout = null;
        this.sessionCreateSoundName = null;
        this.sessionCloseDescription = null;
        this.sessionCloseCheckBox = null;
        this.sessionCloseLayout = null;
        this.sessionCloseSoundName = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.updateAllUi();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the child fragment manager, so the alias dialog belongs to this fragment.
        this.settingsHelper = new DialogHelper(getChildFragmentManager());

        TextView titleAlias = (TextView) view.findViewById(R.id.settings_general_title_alias);
        this.aliasToastOverlay = view.findViewById(R.id.settings_general_alias_toast_overlay);
        this.aliasDescription = (TextView) view.findViewById(R.id.settings_general_alias_description);
        this.aliasValue = (TextView) view.findViewById(R.id.settings_general_alias_value);
        this.aliasLayout = view.findViewById(R.id.settings_general_alias);

        this.showIdDescription = (TextView) view.findViewById(R.id.settings_general_show_id_description);
        this.showIdCheckBox = (CheckBox) view.findViewById(R.id.settings_general_show_id_checkbox);

        TextView textviewSoundTitle = (TextView) view.findViewById(R.id.settings_general_title_sound);

        this.incomingRequestDescription = (TextView) view.findViewById(R.id.settings_general_sound_on_incoming_connection_request_active_description);
        this.incomingRequestCheckBox = (CheckBox) view.findViewById(R.id.settings_general_sound_on_incoming_connection_request_active_checkbox);
        this.incomingRequestLayout = view.findViewById(R.id.settings_general_sound_on_incoming_connection_request_layout);
        this.incomingRequestSoundName = (TextView) view.findViewById(R.id.settings_general_sound_on_incoming_connection_request_description);

        this.sessionCreateDescription = (TextView) view.findViewById(R.id.settings_general_sound_on_session_creation_active_description);
        this.sessionCreateCheckBox = (CheckBox) view.findViewById(R.id.settings_general_sound_on_session_creation_active_checkbox);
        this.sessionCreateLayout = view.findViewById(R.id.settings_general_sound_on_session_creation_layout);
        this.sessionCreateSoundName = (TextView) view.findViewById(R.id.settings_general_sound_on_session_creation_description);

        this.sessionCloseDescription = (TextView) view.findViewById(R.id.settings_general_sound_on_session_close_active_description);
        this.sessionCloseCheckBox = (CheckBox) view.findViewById(R.id.settings_general_sound_on_session_close_active_checkbox);
        this.sessionCloseLayout = view.findViewById(R.id.settings_general_sound_on_session_close_layout);
        this.sessionCloseSoundName = (TextView) view.findViewById(R.id.settings_general_sound_on_session_close_description);

        // The sound labels are filled as soon as the views exist, before the listeners and enable
        // states are set.
        this.updateSoundNames();

        View showIdLayout = view.findViewById(R.id.settings_general_show_id_layout);
        ViewHelper.forwardFocus(showIdLayout, this.showIdCheckBox);

        // This local is the checkbox row, a different view from the incomingRequestLayout field
        // (the sound-picker row) that it shadows. The same holds for the two locals below.
        View incomingRequestLayout = view.findViewById(R.id.settings_general_sound_on_incoming_connection_request_active_layout);
        ViewHelper.forwardFocus(incomingRequestLayout, this.incomingRequestCheckBox);

        View sessionCreateLayout = view.findViewById(R.id.settings_general_sound_on_session_creation_active_layout);
        ViewHelper.forwardFocus(sessionCreateLayout, this.sessionCreateCheckBox);

        View sessionCloseLayout = view.findViewById(R.id.settings_general_sound_on_session_close_active_layout);
        ViewHelper.forwardFocus(sessionCloseLayout, this.sessionCloseCheckBox);

        // All visible texts come from JniAdExt.getString, not from Android string resources.
        titleAlias.setText(JniAdExt.getString("ad.alias.alias_hint"));
        this.aliasDescription.setText(JniAdExt.getString("ad.alias.title"));
        this.showIdDescription.setText(JniAdExt.getString("ad.cfg.ui.id_or_alias"));
        textviewSoundTitle.setText(JniAdExt.getString("ad.cfg.ui.notification_sound.title"));
        this.incomingRequestDescription.setText(JniAdExt.getString("ad.cfg.ui.notification_sound.incoming_conn_request"));
        this.sessionCreateDescription.setText(JniAdExt.getString("ad.cfg.ui.notification_sound.sess_create"));
        this.sessionCloseDescription.setText(JniAdExt.getString("ad.cfg.ui.notification_sound.sess_close"));

        // A tap on the overlay only shows a message when the license lacks the alias feature;
        // otherwise it does nothing.
        this.aliasToastOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean inLicense = JniAdExt.hasLicenseFeature(LicenseKey.KEY_LICENSE_FEATURE_ALIAS);
                if (!inLicense) {
                    String lstr = JniAdExt.getLicenseFeatureMessage(LicenseFeatureMessage.LICENSE_FEATURE_ALIAS);
                    userToast.showToast(getContext(), lstr);
                }
            }
        });
        this.aliasLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (settingsHelper != null) {
                    settingsHelper.showAliasSettingsDialog();
                }
            }
        });
        this.showIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                JniAdExt.setBoolSetting(SettingKey.KEY_SHOW_ID_INSTEAD_OF_ALIAS, b);
            }
        });
        // Each sound checkbox stores nfs_on or nfs_off at once, and enables or disables its picker
        // row and label, matching what updateSoundUi derives from the stored value.
        this.incomingRequestCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                JniAdExt.setIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_INCOMING_CONN_REQUEST,
                        (b ? NfsToggle.nfs_on.getValue() : NfsToggle.nfs_off.getValue()));
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.incomingRequestLayout, b);
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.incomingRequestSoundName, b);
            }
        });
        this.sessionCreateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                JniAdExt.setIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CREATE,
                        (b ? NfsToggle.nfs_on.getValue() : NfsToggle.nfs_off.getValue()));
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.sessionCreateLayout, b);
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.sessionCreateSoundName, b);
            }
        });
        this.sessionCloseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                JniAdExt.setIntSetting(SettingKey.KEY_UI_NOTIFICATION_SOUND_SESS_CLOSE,
                        (b ? NfsToggle.nfs_on.getValue() : NfsToggle.nfs_off.getValue()));
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.sessionCloseLayout, b);
                ViewHelper.setViewEnabled(SettingsFragmentGeneral.this.sessionCloseSoundName, b);
            }
        });

        // A tap on a row opens the picker preselected with that row's current sound, using the
        // launcher bound to that row.
        this.incomingRequestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSounds ringtoneSettings = (soundSettings);
                if (ringtoneSettings == null) {
                    return;
                }
                Uri uri = ringtoneSettings.getIncomingRequestSound();
                launchRingtonePicker(uri, incomingRequestPicker);
            }
        });
        this.sessionCreateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSounds ringtoneSettings = (soundSettings);
                if (ringtoneSettings == null) {
                    return;
                }
                Uri uri = ringtoneSettings.getSessionCreateSound();
                launchRingtonePicker(uri, sessionCreatePicker);
            }
        });
        this.sessionCloseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationSounds ringtoneSettings = (soundSettings);
                if (ringtoneSettings == null) {
                    return;
                }
                Uri uri = ringtoneSettings.getSessionCloseSound();
                launchRingtonePicker(uri, sessionClosePicker);
            }
        });

        // One long-click handler is shared by all three rows, and it receives the pressed row as
        // its view. Returning true consumes the long press, so the click listener does not also
        // open the picker.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showSoundOptionsMenu(view);
                return true;
            }
        };
        this.incomingRequestLayout.setOnLongClickListener(longClickListener);
        this.sessionCreateLayout.setOnLongClickListener(longClickListener);
        this.sessionCloseLayout.setOnLongClickListener(longClickListener);

        this.updateAllUi();
    }

    /**
     * Example: isLocked false and isInLicense false give VISIBLE; any other combination gives
     * GONE, so a locked key always hides the overlay.
     */
    private void updateAliasToastVisibility(boolean isLocked, boolean isInLicense) {
        int visibility = View.GONE;
        if (!isLocked && !isInLicense) {
            visibility = View.VISIBLE;
        }
        ViewHelper.setViewVisibility(this.aliasToastOverlay, visibility);
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_general, container, false);
    }

    // for ringtone picker

    private final ActivityResultLauncher<Intent> incomingRequestPicker =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                // The launchers are registered in field initializers because
                // registerForActivityResult must be called before the fragment is created. Each
                // callback reads its layout field at delivery time, so a result that arrives after
                // onDestroyView gets a null view and is dropped.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {
                        return;
                    }
                    handlePickerResult(incomingRequestLayout, result.getResultCode(), result.getData());
                }
            });

    private final ActivityResultLauncher<Intent> sessionCreatePicker =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {
                        return;
                    }
                    // Same path as the incoming-request launcher, aimed at the session-creation
                    // row.
                    handlePickerResult(sessionCreateLayout, result.getResultCode(), result.getData());
                }
            });

    private final ActivityResultLauncher<Intent> sessionClosePicker =
            this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result == null) {
                        return;
                    }
                    // Same path again, aimed at the session-close row.
                    handlePickerResult(sessionCloseLayout, result.getResultCode(), result.getData());
                }
            });
}
