/*
 * Stand-in for the engine's user account sign-in (part of the native engine `adext` behind
 * com.nortetra.jni.JniAdExt), called from ShadowJniAdExt. There is no sign-in service: logins are
 * checked against the fictional accounts of accounts.properties (user, password, whether a one-time
 * password is asked and the one it accepts, display name, single sign-on organisation), and the
 * results go back through the on_account_* callbacks as the engine reports them.
 *
 * Single sign-on: an organisation is known when an account names it; its login is an OAuth login in
 * the browser (a page on the reserved example domain), which only the user can end here: by
 * cancelling, which ends the login with "aborted".
 */
package enginestub;

import java.util.Locale;
import java.util.Properties;

final class AccountStub {

    private AccountStub() {
    }

    /** ConnectionProtocol codes. */
    private static final int PROTOCOL_NORMAL = 0;
    private static final int PROTOCOL_ANYNET = 1;
    /** AnynetStatus codes. */
    private static final int ANYNET_SUCCESS = 1;
    private static final int ANYNET_AUTH_DENIED = 32;
    private static final int ANYNET_ORG_NOT_FOUND = 41;
    /** ResultCode codes. */
    private static final int RESULT_ABORTED = 5;
    private static final int RESULT_INVALID_STATE = 6;
    /** AuthStatus codes. */
    private static final byte STATUS_INVALID_TOKEN = 0;
    private static final byte STATUS_LOGGED_IN = 1;
    /** AuthMethod codes. */
    private static final byte METHOD_INVALID = 0;
    private static final byte METHOD_SSO_OAUTH = 23;
    /** The licence the engine reports for every account: this device has a free licence. */
    private static final String LICENCE = "Free";

    static final class Account {
        final String user;
        final String password;
        final boolean otp;
        final String otpCode;
        final String firstName;
        final String surname;
        final String sso;

        Account(Properties p, String prefix) {
            user = p.getProperty(prefix + "user", "").trim();
            password = p.getProperty(prefix + "password", "");
            otp = Boolean.parseBoolean(p.getProperty(prefix + "otp", "false").trim());
            otpCode = p.getProperty(prefix + "otp.code", "").trim();
            String name = p.getProperty(prefix + "name", "").trim();
            int space = name.indexOf(' ');
            firstName = space < 0 ? name : name.substring(0, space);
            surname = space < 0 ? "" : name.substring(space + 1).trim();
            sso = p.getProperty(prefix + "sso", "").trim();
        }

        String displayName() {
            return (firstName + " " + surname).trim();
        }
    }

    private static final Object LOCK = new Object();
    private static Properties table;

    private static Account loggedIn;
    /** An account whose password was right and that still owes its one-time password. */
    private static Account awaitingOtp;
    private static boolean rememberAwaiting;
    /** The organisation whose browser login is open. */
    private static Account oauthPending;
    private static String rememberedUser = "";

    static void clear() {
        synchronized (LOCK) {
            loggedIn = null;
            awaitingOtp = null;
            rememberAwaiting = false;
            oauthPending = null;
            rememberedUser = "";
        }
    }

    // ---- the accounts file -----------------------------------------------------------------------

    private static Properties accounts() {
        synchronized (LOCK) {
            if (table == null) {
                table = ShadowJniAdExt.loadTable("accounts.properties");
            }
            return table;
        }
    }

    private static Account find(String field, String value) {
        Properties p = accounts();
        for (int n = 1; p.getProperty("account." + n + ".user") != null; n++) {
            Account a = new Account(p, "account." + n + ".");
            String v = field.equals("user") ? a.user : a.sso;
            if (!v.isEmpty() && v.toLowerCase(Locale.ROOT).equals(value.trim().toLowerCase(Locale.ROOT))) {
                return a;
            }
        }
        return null;
    }

    // ---- callbacks into JniAdExt -----------------------------------------------------------------

    private static void loginResult(int protocol, int status) {
        ShadowJniAdExt.callback("on_account_login", new Class<?>[] {int.class, int.class}, protocol, status);
    }

    // ---- natives ---------------------------------------------------------------------------------

    static com.nortetra.anydeskandroid.AnynetAccountInfo info() {
        Account a;
        synchronized (LOCK) {
            a = loggedIn;
        }
        if (a == null) {
            return new com.nortetra.anydeskandroid.AnynetAccountInfo(STATUS_INVALID_TOKEN, ShadowJniAdExt.bytes(""),
                    ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(""),
                    ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(""));
        }
        return new com.nortetra.anydeskandroid.AnynetAccountInfo(STATUS_LOGGED_IN, ShadowJniAdExt.bytes(a.user),
                ShadowJniAdExt.bytes(a.firstName), ShadowJniAdExt.bytes(a.surname), ShadowJniAdExt.bytes(a.sso),
                ShadowJniAdExt.bytes(LICENCE), ShadowJniAdExt.bytes(""));
    }

    static String rememberedUser() {
        synchronized (LOCK) {
            return rememberedUser;
        }
    }

    /**
     * A login with user and password (and the one-time password when the account asks for one), or
     * with an organisation's SSO token (the organisation id) after its sign-on page was asked for.
     */
    static void login(boolean remember, String user, String password, String otp, String ssoToken) {
        if (!ssoToken.isEmpty()) {
            Account org = find("sso", ssoToken);
            if (org == null) {
                ShadowJniAdExt.trace("warning", "account: unknown organisation " + ssoToken);
                loginResult(PROTOCOL_ANYNET, ANYNET_ORG_NOT_FOUND);
                return;
            }
            synchronized (LOCK) {
                oauthPending = org;
            }
            ShadowJniAdExt.trace("info", "account: browser login of " + org.sso + " opened");
            ShadowJniAdExt.callback("on_account_user_action_oauth", new Class<?>[] {byte[].class, byte[].class},
                    ShadowJniAdExt.bytes("https://example.com/sso/" + org.sso.toLowerCase(Locale.ROOT)),
                    ShadowJniAdExt.jniGetOwnAddr());
            return;
        }
        Account a = find("user", user);
        if (a == null || !a.password.equals(password)) {
            ShadowJniAdExt.trace("warning", "account: login of " + user + " denied");
            loginResult(PROTOCOL_ANYNET, ANYNET_AUTH_DENIED);
            return;
        }
        if (a.otp && !a.otpCode.equals(otp.trim())) {
            synchronized (LOCK) {
                awaitingOtp = a;
                rememberAwaiting = remember;
            }
            ShadowJniAdExt.trace("info", "account: " + user + " asked for a one-time password");
            ShadowJniAdExt.callback("on_account_user_action_otp", new Class<?>[0]);
            return;
        }
        loggedIn(a, remember);
    }

    private static void loggedIn(Account a, boolean remember) {
        synchronized (LOCK) {
            loggedIn = a;
            awaitingOtp = null;
            oauthPending = null;
            if (remember) {
                rememberedUser = a.user;
            }
        }
        ShadowJniAdExt.trace("info", "account: " + a.user + " logged in");
        loginResult(PROTOCOL_ANYNET, ANYNET_SUCCESS);
    }

    static void otpLogin(String otp) {
        Account a;
        boolean remember;
        synchronized (LOCK) {
            a = awaitingOtp;
            remember = rememberAwaiting;
        }
        if (a == null) {
            ShadowJniAdExt.trace("warning", "account: one-time password without a login");
            loginResult(PROTOCOL_NORMAL, RESULT_INVALID_STATE);
            return;
        }
        if (!a.otpCode.equals(otp.trim())) {
            synchronized (LOCK) {
                awaitingOtp = null;
            }
            ShadowJniAdExt.trace("warning", "account: wrong one-time password for " + a.user);
            loginResult(PROTOCOL_ANYNET, ANYNET_AUTH_DENIED);
            return;
        }
        loggedIn(a, remember);
    }

    /** Looks up the sign-on of an organisation (the name the user typed). */
    static void requestSso(String organisation) {
        Account org = find("sso", organisation);
        if (org == null) {
            ShadowJniAdExt.trace("warning", "account: no single sign-on for " + organisation);
            ShadowJniAdExt.callback("on_account_sso_auth_info",
                    new Class<?>[] {int.class, int.class, byte.class, byte[].class, byte[].class}, PROTOCOL_ANYNET,
                    ANYNET_ORG_NOT_FOUND, METHOD_INVALID, ShadowJniAdExt.bytes(""), ShadowJniAdExt.bytes(""));
            return;
        }
        ShadowJniAdExt.trace("info", "account: single sign-on of " + org.sso);
        ShadowJniAdExt.callback("on_account_sso_auth_info",
                new Class<?>[] {int.class, int.class, byte.class, byte[].class, byte[].class}, PROTOCOL_ANYNET,
                ANYNET_SUCCESS, METHOD_SSO_OAUTH, ShadowJniAdExt.bytes(org.sso.toLowerCase(Locale.ROOT)),
                ShadowJniAdExt.bytes(org.sso));
    }

    static void abortOAuth() {
        Account org;
        synchronized (LOCK) {
            org = oauthPending;
            oauthPending = null;
        }
        if (org == null) {
            return;
        }
        ShadowJniAdExt.trace("info", "account: browser login of " + org.sso + " aborted");
        loginResult(PROTOCOL_NORMAL, RESULT_ABORTED);
    }

    static void logout() {
        Account a;
        synchronized (LOCK) {
            a = loggedIn;
            loggedIn = null;
        }
        if (a == null) {
            ShadowJniAdExt.callback("on_account_logout", new Class<?>[] {int.class, int.class, byte[].class},
                    PROTOCOL_NORMAL, RESULT_INVALID_STATE, ShadowJniAdExt.bytes(""));
            return;
        }
        ShadowJniAdExt.trace("info", "account: " + a.user + " logged out");
        ShadowJniAdExt.callback("on_account_logout", new Class<?>[] {int.class, int.class, byte[].class},
                PROTOCOL_ANYNET, ANYNET_SUCCESS, ShadowJniAdExt.bytes(a.displayName()));
    }
}
