package app.input;

import app.modes.SettingsLayer;

/**
 * Engine setting keys. Each key is passed to the engine by its name together with the settings
 * layer it lives in: system for what the service and security settings use, user for per-user
 * interface preferences.
 */
public enum SettingKey {
    KEY_ACL_ENABLED("ad.security.acl_enabled", SettingsLayer.system),
    KEY_ACL_LIST("ad.security.acl_list", SettingsLayer.system),
    KEY_ACL_TRIGGER("ad.security.acl_trigger", SettingsLayer.system),
    KEY_ALIAS("ad.anynet.alias", SettingsLayer.system),
    KEY_ALLOW_DIRECT("ad.net.allow_direct", SettingsLayer.system),
    KEY_ALLOW_TOKEN("ad.security.allow_logon_token", SettingsLayer.system),
    KEY_AUDIO_PLAYBACK_MODE("ad.audio.playback_mode", SettingsLayer.user),
    KEY_AUDIO_TRANSMIT_MODE("ad.audio.transmit_mode", SettingsLayer.system),
    KEY_AUTOMATIC_KEYBOARD("ad.input.automatic_keyboard", SettingsLayer.user),
    KEY_AUTOMATIC_TOUCH_TO_TOUCH_MODE("ad.input.automatic_touch_to_touch_mode", SettingsLayer.user),
    KEY_AUTO_DISCONNECT_MODE("ad.security.auto_disconnect.mode", SettingsLayer.system),
    KEY_AUTO_DISCONNECT_TIMEOUT("ad.security.auto_disconnect.timeout", SettingsLayer.system),
    KEY_AUTO_HIDE_NUBSI("ad.ui.auto_hide_nubsi", SettingsLayer.user),
    KEY_CFG_ENABLED("ad.cfg.enabled", SettingsLayer.system),
    KEY_CFG_ENABLE_AUDIO("ad.cfg.enable_audio", SettingsLayer.system),
    KEY_CFG_ENABLE_CONNECTION("ad.cfg.enable_connection", SettingsLayer.system),
    KEY_CFG_ENABLE_FILETRANSFER("ad.cfg.enable_filetransfer", SettingsLayer.system),
    KEY_CFG_ENABLE_INPUT("ad.cfg.enable_input", SettingsLayer.system),
    KEY_CFG_ENABLE_INTERFACE("ad.cfg.enable_interface", SettingsLayer.system),
    KEY_CFG_ENABLE_PRIVACY("ad.cfg.enable_privacy", SettingsLayer.system),
    KEY_CFG_ENABLE_RECORDING("ad.cfg.enable_recording", SettingsLayer.system),
    KEY_CFG_ENABLE_SECURITY("ad.cfg.enable_security", SettingsLayer.system),
    KEY_CFG_ENABLE_VIDEO("ad.cfg.enable_video", SettingsLayer.system),
    KEY_CFG_ENABLE_VPN("ad.cfg.enable_vpn", SettingsLayer.system),
    KEY_DISCOVERY_ENABLED("ad.discovery.enabled", SettingsLayer.system),
    KEY_DISCOVERY_HIDDEN("ad.discovery.hidden", SettingsLayer.system),
    KEY_DISPLAY_NAME("ad.ui.display_name", SettingsLayer.user),
    KEY_FEATURE_ABOOK("ad.features.abook", SettingsLayer.system),
    KEY_FEATURE_ACCEPT("ad.features.accept", SettingsLayer.system),
    KEY_FEATURE_ADDRESS_BAR("ad.features.address_bar", SettingsLayer.system),
    KEY_FEATURE_CONNECT("ad.features.connect", SettingsLayer.system),
    KEY_FEATURE_DISCOVERY("ad.features.discovery", SettingsLayer.system),
    KEY_FEATURE_FILEMANAGER("ad.features.file_manager", SettingsLayer.system),
    KEY_FEATURE_SESSION_PLAYBACK("ad.features.session_playback", SettingsLayer.system),
    KEY_FEATURE_SESSION_RECORDING("ad.features.session_recording", SettingsLayer.system),
    KEY_FEATURE_TCP_TUNNELING("ad.features.tcp_tunneling", SettingsLayer.system),
    KEY_FEATURE_TELEMETRY("ad.features.telemetry", SettingsLayer.system),
    KEY_FEATURE_TWO_FACTOR_AUTH("ad.features.two_factor_auth", SettingsLayer.system),
    KEY_FEATURE_UNATTENDED("ad.features.unattended", SettingsLayer.system),
    KEY_FEATURE_USER_ACCOUNT("ad.features.user_account", SettingsLayer.system),
    KEY_FEATURE_VPN("ad.features.vpn", SettingsLayer.system),
    KEY_FILES_ENABLE_PARENT_FOLDER("ad.ui.files.enable_parent_folder", SettingsLayer.user),
    KEY_FRONTEND_CLIPBOARD("ad.frontend.clipboard", SettingsLayer.user),
    KEY_FRONTEND_CLIPBOARD_FILES("ad.frontend.clipboard_files", SettingsLayer.user),
    KEY_INJECT_MOUSE_AS_TOUCH("ad.input.inject_mouse_as_touch", SettingsLayer.user),
    KEY_INTERACTIVE_ACCESS("ad.security.interactive_access", SettingsLayer.system),
    KEY_KICKOUT("ad.security.kickout", SettingsLayer.system),
    KEY_LISTEN_PORT("ad.net.listen_port", SettingsLayer.system),
    KEY_LOGIN_ENABLED("ad.security.login_enabled", SettingsLayer.system),
    KEY_ONLINE_STATUS_RECEIVE("ad.ui.online_status.receive", SettingsLayer.user),
    KEY_PERM_PROFILES_CAN_CREATE("ad.security.permission_profiles.can_create", SettingsLayer.system),
    KEY_PERM_PROFILES_ENABLE_PREVIOUS_SESSION("ad.security.permission_profiles.enable_previous_session", SettingsLayer.system),
    KEY_PRIVACY_TRIGGER("ad.privacy.trigger", SettingsLayer.system),
    KEY_PROMINENT_DISCLOSURE_QUERY_ALL_PACKAGES_CONSENT("ad.ui.prominent_disclosure.query_all_packages_consent", SettingsLayer.user),
    KEY_PROXY_ADDR("ad.net.proxy.addr", SettingsLayer.system),
    KEY_PROXY_AUTH("ad.net.proxy.auth", SettingsLayer.system),
    KEY_PROXY_MODE("ad.net.proxy.mode", SettingsLayer.system),
    KEY_PROXY_PASS("ad.net.proxy.pass", SettingsLayer.system),
    KEY_PROXY_PORT("ad.net.proxy.port", SettingsLayer.system),
    KEY_PROXY_USER("ad.net.proxy.user", SettingsLayer.system),
    KEY_RECORD_INCOMING("ad.recording.incoming", SettingsLayer.system),
    KEY_RECORD_OUTGOING("ad.recording.outgoing", SettingsLayer.system),
    KEY_SETTINGS_PROTECTION("ad.security.settings_protection", SettingsLayer.system),
    KEY_SHOW_ID_INSTEAD_OF_ALIAS("ad.ui.show_id_instead_of_alias", SettingsLayer.user),
    KEY_TOUCH_MODE("ad.input.touch_mode", SettingsLayer.user),
    KEY_TWO_FACTOR_AUTH_FLAGS("ad.security.two_factor_auth.flags", SettingsLayer.system),
    KEY_UI_ENABLE_DIALOG_LOCAL_SCAM_WARNING("ad.ui.enable_dialog.local_scam_warning", SettingsLayer.user),
    KEY_UI_ENABLE_DIALOG_OVERLAY_PERMISSION("ad.ui.enable_dialog.overlay_permission", SettingsLayer.user),
    KEY_UI_ENABLE_DIALOG_PRIVACY_POLICY("ad.ui.enable_dialog.privacy_policy", SettingsLayer.user),
    KEY_UI_ENABLE_DIALOG_SETUP_PROMPT("ad.ui.enable_dialog.setup_prompt", SettingsLayer.user),
    KEY_UI_ENABLE_TUTORIAL_AUTOSTART("ad.ui.enable_tutorial_autostart", SettingsLayer.user),
    KEY_UI_NOTIFICATION_SOUND_INCOMING_CONN_REQUEST("ad.ui.notification_sound.incoming_conn_request", SettingsLayer.user),
    KEY_UI_NOTIFICATION_SOUND_SESS_CLOSE("ad.ui.notification_sound.sess_close", SettingsLayer.user),
    KEY_UI_NOTIFICATION_SOUND_SESS_CREATE("ad.ui.notification_sound.sess_create", SettingsLayer.user),
    KEY_UI_SHOW_TILE_TELEMETRY("ad.ui.show_tile.telemetry", SettingsLayer.user),
    KEY_USER_IMAGE_SHOW("ad.ui.user_image.show", SettingsLayer.user),
    KEY_VIDEO_FOLLOW_REMOTE_CURSOR("ad.video.follow_remote_cursor", SettingsLayer.user),
    KEY_VIDEO_SHOW_REMOTE_CURSOR("ad.video.show_remote_cursor", SettingsLayer.user),
    KEY_VPN_AUTO_CONFIG("ad.vpn.auto_config", SettingsLayer.user);

    private final String name;
    private final SettingsLayer layer;

    SettingKey(String name, SettingsLayer layer) {
        this.name = name;
        this.layer = layer;
    }

    /** The engine's name of the setting. */
    public String getName() {
        return this.name;
    }

    public String getKey() {
        return this.name;
    }

    /** The settings layer the value is read from and written to. */
    public SettingsLayer getType() {
        return this.layer;
    }

    public SettingsLayer getValueType() {
        return this.layer;
    }

    /** True if key is this setting's name. */
    public boolean matches(String key) {
        return this.name.equals(key);
    }
}
