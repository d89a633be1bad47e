/*
 * Tracks the state of an Anynet account login: the credentials and server details the user enters,
 * the progress flags, the current two-factor step and the last login error. Each field is read and
 * written only through methods that hold the instance lock. The static helpers turn a protocol and
 * status pair from the native layer into a localized message, and return null when the pair counts
 * as success. reset returns every field except the external-browser choice to its start value, and
 * reloads the client id from the user the native side remembers. The browser choice is read from
 * preferences once in the constructor and written back by its setter.
 */
package app.session;

import android.content.SharedPreferences;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.jni.JniAdExt;

import app.modes.AnynetStatus;
import app.modes.AuthMethod;
import app.modes.ConnectionProtocol;
import app.modes.ResultCode;
import app.modes.TwoFactorAction;

public class AnynetAccountState {
	private final SharedPreferences prefs;
	
	public AnynetAccountState(SharedPreferences prefs) {
		this.prefs = prefs;
		// The preference is read before reset, and reset never touches this field, so the choice
		// outlives every reset; it is false when nothing has been stored yet.
		extBrowserLogin = AppUtils.getBooleanPref(prefs, "anynet_account_login_ext_browser", false);
		reset();
	}

	/**
	 * Gets its result in three ways: null for success, a specific localized message for each known
	 * failure, and otherwise the generic message. For example, the anynet protocol with
	 * anynet_closed matches no branch here and gets the generic text, while orgErrorMessage maps
	 * the same pair to the timeout message.
	 */
	public static String loginErrorMessage(int protocol, int status) {
		if (protocol == ConnectionProtocol.anynet.getCode()) {
			if (status == AnynetStatus.anynet_auth_denied.getValue()) {
				return JniAdExt.getString("ad.account.er.invalid_login");
			} else if (status == AnynetStatus.anynet_not_verified.getValue()) {
				return JniAdExt.getString("ad.account.er.email.unverified");
			} else if (status == AnynetStatus.anynet_license_conflict.getValue()) {
				return JniAdExt.getString("ad.account.er.license_conflict");
			} else if (status == AnynetStatus.anynet_internal_error.getValue()) {
				return JniAdExt.getString("ad.account.er.internal_error");
			} else if (status == AnynetStatus.anynet_success.getValue()) {
				return null;
			}
		} else if (protocol == ConnectionProtocol.normal.getCode()) {
			// Under the normal protocol a quit is reported with the same timeout text as a real
			// timeout.
			if (status == ResultCode.result_quit.getValue() || status == ResultCode.result_timeout.getValue()) {
				return JniAdExt.getString("ad.account.er.timeout");
			} else if (status == ResultCode.result_success.getValue()) {
				return null;
			}
		}

		// Reached for any protocol other than the two above and for any status not matched. The
		// native error-code string fills the placeholder of the generic format.
		return String.format(JniAdExt.getString("ad.account.er.generic"), JniAdExt.getErrorCodeString(protocol, status));
	}

	/**
	 * Unlike loginErrorMessage, postponed and auth_required also return null, so a null result
	 * does not show that the request has finished.
	 */
	public static String orgErrorMessage(int protocol, int status) {
		if (protocol == ConnectionProtocol.anynet.getCode()) {
			if (status == AnynetStatus.anynet_org_not_found.getValue()) {
				return JniAdExt.getString("ad.account.er.orga.invalid");
			} else if (status == AnynetStatus.anynet_closed.getValue()) {
				return JniAdExt.getString("ad.account.er.timeout");
			} else if (status == AnynetStatus.anynet_success.getValue() || status == AnynetStatus.anynet_postponed.getValue() || status == AnynetStatus.anynet_auth_required.getValue()) {
				return null;
			}
		} else if (protocol == ConnectionProtocol.normal.getCode()) {
			if (status == ResultCode.result_quit.getValue() || status == ResultCode.result_timeout.getValue()) {
				return JniAdExt.getString("ad.account.er.timeout");
			} else if (status == ResultCode.result_success.getValue()) {
				return null;
			}
		}

		return String.format(JniAdExt.getString("ad.account.er.generic"), JniAdExt.getErrorCodeString(protocol, status));
	}

	public synchronized void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public synchronized void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}
	
	public synchronized void setPasscode(String passcode) {
		this.passcode = passcode;
	}
	
	public synchronized void setUserName(String userName) {
		this.userName = userName;
	}

	public synchronized void setPendingAuth(boolean pendingAuth) {
		this.pendingAuth = pendingAuth;
	}
	
	public synchronized void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}
	
	public synchronized void setAccountType(AuthMethod accountType) {
		this.accountType = accountType;
	}
	
	public synchronized void setLoginError(String loginError) {
		this.loginError = loginError;
	}
	
	public synchronized void setState(TwoFactorAction state) {
		this.state = state;
	}

	/**
	 * clientId is reloaded from the native remembered user rather than cleared to empty.
	 * Afterwards message and loginError are null while the other strings are empty, accountType is
	 * aam_invalid and the two-factor state is invalid.
	 */
	public synchronized void reset() {
		clientId = JniAdExt.getRememberedAnynetUser();
		userName = "";
		message = null;
		paused = connected = verifying = false;
		passcode = "";
		serverAddress = "";
		orgId = "";
		deviceName = "";
		accountType = AuthMethod.aam_invalid;
		loginError = null;
		loggedIn = pendingAuth = false;
		state = TwoFactorAction.invalid;
	}
	
	/**
	 * Clears only the two-factor step; credentials, flags and errors stay as they are.
	 */
	public synchronized void resetState() {
		state = TwoFactorAction.invalid;
	}
	
	public synchronized boolean isExtBrowserLogin() {
		return extBrowserLogin;
	}

	public synchronized String getClientId() {
		return clientId;
	}
	
	public synchronized String getMessage() {
		return message;
	}
	
	public synchronized String getOrgId() {
		return orgId;
	}
	
	public synchronized String getServerAddress() {
		return serverAddress;
	}
	
	public synchronized String getPasscode() {
		return passcode;
	}
	
	public synchronized String getUserName() {
		return userName;
	}
	
	public synchronized AuthMethod getAccountType() {
		return accountType;
	}
	
	public synchronized String getLoginError() {
		return loginError;
	}
	
	public synchronized TwoFactorAction getState() {
		return state;
	}

	public synchronized boolean isVerifying() {
		return verifying;
	}
	
	public synchronized boolean isConnected() {
		return connected;
	}
	
	public synchronized boolean isPaused() {
		return paused;
	}
	
	public synchronized boolean isPendingAuth() {
		return pendingAuth;
	}
	
	public synchronized boolean isLoggedIn() {
		return loggedIn;
	}

	public synchronized void setClientId(String clientId) {
		this.clientId = clientId;
	}
	
	public synchronized void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * The preference is written before the field, so a later instance's constructor reads the same
	 * value back.
	 */
	public synchronized void setExtBrowserLogin(boolean e) {
		AppUtils.putBooleanPref(prefs, "anynet_account_login_ext_browser", e);
		extBrowserLogin = e;
	}
	
	public synchronized void setVerifying(boolean verifying) {
		this.verifying = verifying;
	}
	
	public synchronized void setConnected(boolean connected) {
		this.connected = connected;
	}
	
	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	/**
	 * True only for the anynet protocol with auth_denied, the same pair for which
	 * loginErrorMessage returns the invalid-login text.
	 */
	public static boolean isAuthDenied(int protocol, int status) {
		return protocol == ConnectionProtocol.anynet.getCode() && status == AnynetStatus.anynet_auth_denied.getValue();
	}
	
	/**
	 * All fields below are guarded by the instance lock, since every accessor is synchronized.
	 */
	private String clientId;
	private boolean paused;
	private boolean extBrowserLogin;
	private String message;
	private boolean connected;
	private boolean verifying;
	private AuthMethod accountType;
	private String loginError;
	private boolean loggedIn;
	private boolean pendingAuth;
	private String serverAddress;
	private String passcode;
	private String userName;
	private String orgId;
	private String deviceName;
	/**
	 * TwoFactorAction.invalid after reset or resetState.
	 */
	private TwoFactorAction state;
}
