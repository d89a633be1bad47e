package app.modes;

/**
 * Session feature flags. Flags can be combined.
 */
public enum FeatureFlags {
    /**
     * Start a desktop session
     */
    sf_deskrt(1),
    /**
     * Start a desktop session and the file transfer enabled
     */
    sf_files(1 << 1),
    /**
     * Start a desktop session and the clipboard enabled
     */
    sf_clipboard(1 << 2),
    /**
     * Start a session with chat enabled
     */
    sf_chat(1 << 3),
    /**
     * Start a session with audio streaming enabled
     */
    sf_audio(1 << 4),
    /**
     * Start a session with input (i.e. keyboard and mouse input) allowed
     */
    sf_input(1 << 5),
    /**
     * Allow the tunnel feature
     */
    sf_tcp_tunnel(1 << 6),
    /**
     * Allow Vpn tunneling
     */
    sf_vpn(1 << 7),

    // combined flags

    /**
     * All the features
     */
    feature_session_all(sf_deskrt.getValue() | sf_files.getValue() | sf_clipboard.getValue()
            | sf_chat.getValue()
            | sf_audio.getValue() | sf_input.getValue() | sf_tcp_tunnel.getValue()
            | sf_vpn.getValue()),
    /**
     * Transferring files and using the chat service
     */
    feature_session_files(sf_files.getValue()
            | sf_chat.getValue()),

    /**
     * Desktop, clipboard, chat, audio, input and tunnel
     */
    feature_session_deskrt(sf_deskrt.getValue() | sf_clipboard.getValue() | sf_chat.getValue()
            | sf_audio.getValue() | sf_input.getValue() | sf_tcp_tunnel.getValue()),

    /**
     * Chat, tunnel and vpn
     */
    feature_vpn_tunnel(sf_chat.getValue() | sf_tcp_tunnel.getValue() | sf_vpn.getValue()),

    /**
     * Desktop, clipboard, chat, audio and input
     */
    feature_session_backwards_compat(sf_deskrt.getValue() | sf_clipboard.getValue()
            | sf_chat.getValue() | sf_audio.getValue() | sf_input.getValue());

    private final int value;

    FeatureFlags(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
