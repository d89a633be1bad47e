/*
 * Shows the signed-in account: initials, full name, email, license, an optional organization line
 * and an optional web-account button. The data comes from native account info and is refreshed on
 * start, on view creation, and on update and logout-result callbacks, which are posted to the main
 * thread. Listeners live only between onStart and onStop. When the info says the user is no longer
 * logged in, the stored account session is reset and the fragment redirects to the login screen.
 * The synchronized redirecting flag limits this to one redirect per view and blocks it once the
 * view is destroyed. The logout button only asks the native layer; leaving the screen happens when
 * a later refresh sees the logged-out status.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.AnynetAccountInfo;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.nortetra.jnilib.Logging;
import com.google.android.material.button.MaterialButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.modes.AnynetStatus;
import app.modes.AuthStatus;
import app.modes.ConnectionProtocol;
import app.session.AnynetAccountState;

public class AccountLoggedInFragment extends BaseControlFragment implements JniAdExt.LogoutListener, JniAdExt.UpdateListener {
    private final Logging logger = new Logging(AccountLoggedInFragment.class.getSimpleName());

    /**
     * Taken from the application in onCreate and dropped in onDestroy; logout() resets it and
     * clears its external-browser flag.
     */
    private AnynetAccountState accountSession;
    private TextView initialsView;
    private TextView fullNameView;
    private TextView emailView;
    private TextView organizationView;
    private TextView licenseView;
    private MaterialButton myNortetraButton;
    /**
     * One-shot redirect guard. It is reset in onCreateView, set by the first redirect, and set in
     * onDestroyView so that a destroyed view never navigates.
     */
    private boolean redirecting;

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        accountSession = MainApplication.getInstance().getDisplaySettings();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        redirecting = false;

        requireActivity().setTitle(JniAdExt.getString("ad.account.title"));
        final View ret = inflater.inflate(R.layout.fragment_account_logged_in, container, false);
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        accountSession = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Marking here makes any later navigateToLogin, for example from a queued main-thread
        // refresh, return without navigating.
        markRedirecting();

        initialsView = null;
        fullNameView = null;
        emailView = null;
        organizationView = null;
        licenseView = null;
        myNortetraButton = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        JniAdExt.addUpdateListener(this);
        // The logout listener is set rather than added, which is why onStop clears it by passing
        // null.
        JniAdExt.setLogoutListener(this);

        updateAccountInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        JniAdExt.setLogoutListener(null);
        JniAdExt.removeUpdateListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialsView = view.findViewById(R.id.account_logged_in_header_initials);
        fullNameView = view.findViewById(R.id.account_logged_in_header_fullname);
        emailView = view.findViewById(R.id.account_logged_in_header_email);
        organizationView = view.findViewById(R.id.account_logged_in_organization);
        licenseView = view.findViewById(R.id.account_logged_in_license);
        myNortetraButton = view.findViewById(R.id.account_logged_in_myad_btn);
        Button logout = view.findViewById(R.id.account_logged_in_logout_btn);
        Button delete = view.findViewById(R.id.account_logged_in_delete_btn);

        myNortetraButton.setText(JniAdExt.getString("ad.account.license.my_nortetra"));
        logout.setText(JniAdExt.getString("ad.account.license.logout"));
        delete.setText(JniAdExt.getString("ad.account.license.delete"));

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only a request. The outcome comes back through onLogoutResult and the next
                // account-info refresh.
                JniAdExt.logoutAccount();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Account deletion happens in the browser, at a localized URL.
                openUrl(JniAdExt.getUrlString("ad.account.delete_account.href"));
            }
        });

        updateAccountInfo();
    }

    @Override
    public void onLogoutResult(final int protocol, final int status_or_error, final String displayName) {
        // Posted to the main thread because it shows a toast and rewrites views.
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An error is shown when the protocol is not anynet or the status is not
                // anynet success. The account info is refreshed either way.
                if (protocol != ConnectionProtocol.anynet.getCode()
                        || status_or_error != AnynetStatus.anynet_success.getValue()) {
                    // report error for the user and log it
                    final String errorCaption = JniAdExt.getErrorCaption(protocol, status_or_error);
                    // The error caption for this protocol and code fills the %s of the generic
                    // account error template.
                    AndroidUtils.showShortToast(getActivity(), String.format(JniAdExt.getString("ad.account.er.generic"), errorCaption));
                    logger.d("Logout failed for " + displayName + ": " + errorCaption);
                }

                updateAccountInfo();
            }
        });
    }

    @Override
    public void onUpdate() {
        AndroidUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateAccountInfo();
            }
        });
    }

    /**
     * Synchronized with markRedirecting so that only the first caller navigates. Popping to the
     * main fragment first puts the login screen on top of the main screen rather than above this
     * one.
     */
    private synchronized void navigateToLogin() {
        if (markRedirecting()) return;

        NavHelper.popToMainFragment(getActivity());
        NavHelper.navigateToDestination(getActivity(), R.id.accountLoginFragment);
    }

    /**
     * Returns the first non-whitespace character, plus the first non-whitespace character after
     * the next run of whitespace. For example, "ab cd" gives "ac" and " cd" gives "c". Empty or
     * null input gives "".
     */
    private static String getInitials(final String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        final Pattern pattern = Pattern.compile("\\S");
        final Pattern space_pattern = Pattern.compile("\\s");
        final Matcher matcher = pattern.matcher(text);
        final Matcher matcher_space = space_pattern.matcher(text);
        final StringBuilder initials = new StringBuilder();
        if (matcher.find()) {
            // \S matches one character, so end() - 1 is that character's index.
            initials.append(text.charAt(matcher.end() - 1));
            // The search for whitespace starts after the first initial, and the second search
            // starts after that whitespace match.
            if (matcher_space.find(matcher.end())) {
                if (matcher.find(matcher_space.end())) {
                    initials.append(text.charAt(matcher.end() - 1));
                }
            }
        }

        return initials.toString();
    }

    private void logout() {
        if (accountSession != null) {
            // The flag is read before reset() and setExtBrowserLogin(false) clear it, so the
            // browser-logout hint is shown for external-browser logins only.
            if (accountSession.isExtBrowserLogin()) {
                AndroidUtils.showLongToast(getActivity(), JniAdExt.getString("ad.account.logout.msg.android"));
            }
            accountSession.reset();
            accountSession.setExtBrowserLogin(false);
        }
        navigateToLogin();
    }

    private void openUrl(final String url) {
        // A custom tab is tried first; the fallback runs only when openCustomTab reports failure.
        if (!AndroidUtils.openCustomTab(requireActivity(), url)) {
            AndroidUtils.openUrlWithFallback(getContext(), url, false /* restrict_browser_url */);
        }
    }

    /**
     * Test-and-set: returns the previous value and always leaves the flag true, so true means a
     * redirect already happened or the view is gone.
     */
    private synchronized boolean markRedirecting() {
        boolean ret = redirecting;
        redirecting = true;
        return ret;
    }

    private void updateAccountInfo() {
        final AnynetAccountInfo accountInfo = JniAdExt.getAccountInfo();
        // Without account info the views keep their current content.
        if (accountInfo == null) {
            return;
        }

        if (accountInfo.mStatus != AuthStatus.as_logged_in) {
            // Any status other than logged in triggers the reset and the redirect; the redirect
            // runs only once per view.
            logout();
            return;
        }
        // Always contains a space, so a missing first name or surname still leaves the other one
        // to be used as the initials.
        final String fullName = accountInfo.mFirstName + " " + accountInfo.mSurname;
        final String organizationName = accountInfo.mOrganization;
        // The organization line appears only for a non-empty name that differs from the single
        // excluded literal; otherwise it is emptied and hidden.
        final boolean has_organization = !organizationName.isEmpty()
                && !"myanydesk".equals(organizationName);

        ViewHelper.setTextSafe(initialsView, getInitials(fullName));
        ViewHelper.setTextSafe(fullNameView, fullName);
        ViewHelper.setTextSafe(emailView, accountInfo.mUsername);
        ViewHelper.setTextSafe(licenseView, String.format(JniAdExt.getString("ad.account.license.info"),
                accountInfo.mLicense));
        ViewHelper.setTextSafe(organizationView, has_organization ?
                String.format(JniAdExt.getString("ad.account.license.org_info"),
                        organizationName) : "");
        ViewHelper.setViewVisibility(organizationView, has_organization ? View.VISIBLE : View.GONE);
        // An empty URL hides the button. The listener is replaced on every refresh, so a click
        // opens the URL from the latest account info.
        ViewHelper.setViewVisibility(myNortetraButton, accountInfo.mUrl.isEmpty() ? View.GONE : View.VISIBLE);
        ViewHelper.setViewClickListener(myNortetraButton, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                openUrl(accountInfo.mUrl);
            }
        });
    }
}
