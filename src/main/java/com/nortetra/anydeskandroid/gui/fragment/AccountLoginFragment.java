/*
 * Runs the account sign-in screen, which offers an email and password form, a single sign-on entry
 * and a way back out of verifying mode, all driven by the shared AnynetAccountState held by
 * MainApplication. User actions save the typed text into that state, pause the form and call
 * JniAdExt.accountLogin. Results come back through the AccountLoginListener callbacks, which move
 * to the main thread and redraw the form from the state. A pending TwoFactorAction is consumed on
 * its first read, so an OAuth or OTP step runs once. When the state reports connected, the
 * fragment navigates to the logged-in screen, at most once per view.
 */
package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.text.BidiFormatter;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.NavHelper;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.SpeechInputHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import app.session.AnynetAccountState;
import app.modes.TwoFactorAction;

public class AccountLoginFragment extends BaseControlFragment implements JniAdExt.AccountLoginListener, AccountSsoOrganizationDialogFragment.SsoLoginListener {
    /**
     * Input counts as valid only when both fields are non-empty and the trimmed email passes
     * AppUtils.isValidAddress; the password is checked only for emptiness, so a password of spaces
     * passes.
     */
    private static boolean hasValidCredentials(String email, String password) {
        return !TextUtils.isEmpty(email)
                && !TextUtils.isEmpty(password)
                && AppUtils.isValidAddress(email.trim(), true);
    }

    /**
     * Both input fields share this listener. Each text change enables or disables the login button
     * from the current validity, and a submit from the keyboard logs in only when the input is
     * valid, returning whether it acted.
     */
    private final AdEditText.TextListener textListener = new AdEditText.TextListener() {
        @Override
        public boolean onSubmit(String s) {
            if (hasValidInput()) {
                onLoginClicked();

                return true;
            }

            return false;
        }

        @Override
        public void onTextChanged(String s) {
            ViewHelper.setViewEnabled(loginButton, hasValidInput());
        }
    };

    /**
     * Set in onCreate and cleared in onDestroy, so each method that uses it checks it for null
     * first and does nothing once the fragment is destroyed.
     */
    private AnynetAccountState loginController;
    /**
     * Opens the SSO organization and OTP dialogs through the child fragment manager; it exists
     * only from onViewCreated to onDestroyView.
     */
    private DialogHelper ssoHelper;

    private CircularProgressIndicator progressIndicator;
    private CardView errorCard;
    private TextView errorText;
    private LinearLayout mainLayout;
    private AdEditText emailInput;
    private AdEditText passwordInput;
    private TextView forgotPasswordHint;
    private Button loginButton;
    private LinearLayout optionsLayout;
    private Button ssoButton;
    private Button privateButton;

    /**
     * Guards navigateToLoggedIn: it is false from onCreateView until the first navigation, and
     * onDestroyView sets it so that a late callback cannot navigate from a destroyed view.
     */
    private boolean sessionStarted;

    // Marks the fragment as started and returns whether it already was.
    private synchronized boolean tryMarkStarted() {
        // The read and the write happen under the fragment's lock, so of two concurrent callers
        // only the first sees false.
        final boolean canStart = sessionStarted;
        sessionStarted = true;
        return canStart;
    }

    /**
     * Example: while verifying with passcode "X7", the title is the translated SSO title followed
     * by " X7"; while verifying with an empty or null passcode, or when not verifying, it is the
     * plain login title.
     */
    private void updateTitle() {
        StringBuilder titleBuilder = new StringBuilder();
        if (loginController != null && loginController.isVerifying()) {
            String passcode = loginController.getPasscode();
            if (TextUtils.isEmpty(passcode)) {
                titleBuilder.append(JniAdExt.translate("ad.account.login.title"));
            } else {
                titleBuilder.append(JniAdExt.translate("ad.account.sso.title"));
                titleBuilder.append(" ").append(passcode);
            }
        } else {
            titleBuilder.append(JniAdExt.translate("ad.account.login.title"));
        }
        requireActivity().setTitle(titleBuilder.toString());
    }

    /**
     * Returns false before the views exist and after onDestroyView has cleared them.
     */
    private boolean hasValidInput() {
        if (emailInput != null && passwordInput != null) {
            return hasValidCredentials(emailInput.getText(), passwordInput.getText());
        }

        return false;
    }

    /**
     * Callback from the SSO organization dialog: it leaves verifying mode, pauses the form, clears
     * any pending action, and then requests a login with no email or password, passing only the
     * passcode and the organization id. Example: an org id of "MyOrg" is sent as "myorg", and a
     * null passcode or org id is sent as "".
     */
    @Override
    public void onOauthLogin() {
        resetLogin(false);

        if (loginController == null) {
            return;
        }

        loginController.setPaused(true);
        // Because the form is now paused, passing true also disables the login button.
        updateFormEnabled(true);

        // Clears any pending action so that handlePendingAction will not act on an action left
        // over from before this request.
        loginController.resetState();

        loginController.setExtBrowserLogin(false);

        String passcode = loginController.getPasscode();
        String orgId = loginController.getOrgId();
        JniAdExt.accountLogin(
                false,
                "",
                "",
                passcode != null ? passcode : "",
                orgId != null ? orgId.toLowerCase() : ""
        );
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginController = MainApplication.getInstance().getDisplaySettings();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each new view starts unguarded, so it may navigate to the logged-in screen once.
        sessionStarted = false;
        updateTitle();

        return inflater.inflate(R.layout.fragment_account_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // From here on, every method that uses loginController does nothing.
        loginController = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets sessionStarted, so a main-thread callback still queued after the view is gone
        // cannot navigate.
        tryMarkStarted();

        if (ssoHelper != null) {
            ssoHelper.releaseFragmentManager();
            ssoHelper = null;
        }

        // Both inputs are released before their references are cleared; this relies on
        // onViewCreated having found them.
        emailInput.release();
        passwordInput.release();

        progressIndicator = null;
        errorCard = null;
        errorText = null;
        mainLayout = null;
        emailInput = null;
        passwordInput = null;
        forgotPasswordHint = null;
        loginButton = null;
        optionsLayout = null;
        ssoButton = null;
        privateButton = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focuses the email field when it is empty, otherwise the password field.
        validateInputs();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Callbacks are only received while resumed; onStop unregisters the listener.
        JniAdExt.setAccountListener(this);

        // Repeats the steps from onViewCreated because the state may have changed while the
        // fragment was stopped. handlePendingAction clears the action it reads, so running it
        // twice does not repeat an action.
        updateLoginState(true);
        handlePendingAction();
    }

    @Override
    public void onStop() {
        super.onStop();
        JniAdExt.setAccountListener(null);
        // The typed text is stored in the shared state so that fillInputs can put it back when the
        // screen returns.
        saveInputs();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the views are wired, so the click handlers and handlePendingAction can
        // open dialogs.
        ssoHelper = new DialogHelper(getChildFragmentManager());

        progressIndicator = view.findViewById(R.id.account_login_progressindicator);
        errorCard = view.findViewById(R.id.account_login_error_card);
        errorText = view.findViewById(R.id.account_login_error_text);
        mainLayout = view.findViewById(R.id.account_login_main_layout);
        TextView emailTitle = view.findViewById(R.id.account_login_email_title);
        emailInput = view.findViewById(R.id.account_login_email_input);
        TextView passwordTitle = view.findViewById(R.id.account_login_password_title);
        passwordInput = view.findViewById(R.id.account_login_password_input);
        forgotPasswordHint = view.findViewById(R.id.account_login_forgot_password_hint);
        loginButton = view.findViewById(R.id.account_login_btn);
        optionsLayout = view.findViewById(R.id.account_login_options_layout);
        TextView notUserYetText = view.findViewById(R.id.account_login_not_user_yet_text);
        Button registerButton = view.findViewById(R.id.account_login_register_btn);
        ssoButton = view.findViewById(R.id.account_login_sso_btn);
        privateButton = view.findViewById(R.id.account_login_private_btn);

        emailTitle.setText(JniAdExt.translate("ad.account.email"));
        passwordTitle.setText(JniAdExt.translate("ad.account.login.passwd"));
        // The text is underlined in link style, and BidiFormatter wraps the translation so it
        // keeps its own direction inside the markup in right-to-left locales.
        forgotPasswordHint.setText(AppUtils.fromHtml("<u>" + BidiFormatter.getInstance().unicodeWrap(JniAdExt.translate("ad.account.login.forgot_passwd")) + "</u>"));
        loginButton.setText(JniAdExt.translate("ad.account.login.login"));
        notUserYetText.setText(BidiFormatter.getInstance().unicodeWrap(JniAdExt.translate("ad.account.not_a_user_yet")));
        registerButton.setText(JniAdExt.translate("ad.account.register.register"));
        ssoButton.setText(JniAdExt.translate("ad.account.login.sso"));
        privateButton.setText(JniAdExt.translate("ad.account.login.pass"));


        forgotPasswordHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openInWebView(getContext(), JniAdExt.translateLink("ad.account.reset_password.href"), true);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLoginClicked();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openInWebView(getContext(), JniAdExt.translateLink("ad.account.register_account.href"), true);
            }
        });

        ssoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the typed text first, because onOauthLogin later redraws the form from the
                // shared state.
                saveInputs();

                if (ssoHelper != null) {
                    ssoHelper.showAccountSsoOrganizationDialog();
                }
            }
        });

        privateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginController == null) {
                    return;
                }

                // Leaves verifying mode and clears the passcode, the stored password text and the
                // message. The redraw then shows the options layout again and hides this button.
                loginController.setVerifying(false);
                loginController.setPasscode("");
                loginController.setUserName("");
                loginController.setMessage(null);

                refreshView(false);
            }
        });

        SpeechInputHelper.attachSpeechInput(this, emailInput);

        // The pattern matches carriage return, line feed and tab characters.
        emailInput.setFilter("[\r\n\t]");
        emailInput.setTextListener(textListener);
        passwordInput.setTextListener(textListener);

        // Draws the form from the shared state, or navigates away at once if the state already
        // reports connected.
        updateLoginState(true);
        handlePendingAction();
    }

    @Override
    public void onLoginStateChanged() {
        // Moves to the main thread before touching views. Passing false leaves the login button as
        // the text listener last set it.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateLoginState(false);
            }
        });
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public void onLoginUpdated() {
        // Redraws the form without navigating, then runs any OAuth or OTP step that the update
        // left pending.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshView(false);
                handlePendingAction();
            }
        });
    }

    @Override
    public void onLoginActionRequested() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshView(false);
                handlePendingAction();
            }
        });
    }

    @Override
    public void onBasicLogin() {
        // Enters verifying mode with the user name and message cleared; the redraw then hides the
        // options layout and shows the switch-back button.
        resetLogin(true);
    }

    /**
     * If the state reports connected, clearing the flag consumes it, so only this call acts on it.
     * Otherwise the form is redrawn and focus moves to the first empty field.
     */
    private void updateLoginState(boolean refreshInputs) {
        if (loginController == null) {
            return;
        }

        if (loginController.isConnected()) {
            loginController.setConnected(false);
            fillInputs();
            navigateToLoggedIn();
            return;
        }

        refreshView(refreshInputs);
        validateInputs();
    }

    /**
     * The action is read and then cleared before it is handled, so it runs at most once, even
     * though this method is called from onStart, onViewCreated and both update callbacks. Any
     * value other than do_oauth or do_otp does nothing.
     */
    private void handlePendingAction() {
        if (loginController == null) {
            return;
        }

        TwoFactorAction action = loginController.getState();
        loginController.resetState();

        switch (action) {
            case do_oauth:
                startOAuth();
                break;
            case do_otp:
                if (ssoHelper != null) {
                    ssoHelper.showAccountOtpDialog();
                }
                break;
        }
    }

    /**
     * Synchronized together with tryMarkStarted, so two callbacks cannot both navigate. It pops
     * back to the main fragment before opening the logged-in destination.
     */
    private synchronized void navigateToLoggedIn() {
        if (tryMarkStarted()) {
            return;
        }

        NavHelper.popToMainFragment(getActivity());
        NavHelper.navigateToDestination(getActivity(), R.id.accountLoggedInFragment);
    }

    /**
     * Clears the message and the connected flag, saves the text and hides the error card, then
     * sends the trimmed email together with the password exactly as typed. The stored passcode is
     * sent as the OTP only while verifying; otherwise "" is sent, and the organization id is
     * always "".
     */
    private void submitLogin() {
        AdEditText emailInput = this.emailInput;
        AdEditText passwordInput = this.passwordInput;
        if (emailInput == null || passwordInput == null) {
            return;
        }

        String email = emailInput.getText();
        String password = passwordInput.getText();
        if (!hasValidCredentials(email, password) || loginController == null) {
            return;
        }

        loginController.setMessage(null);
        loginController.setConnected(false);
        saveInputs();
        updateErrorView();
        loginController.setExtBrowserLogin(false);
        String otp = loginController.getPasscode();
        if (!loginController.isVerifying() || otp == null) {
            otp = "";
        }
        JniAdExt.accountLogin(true, email.trim(), password, otp, "");
    }

    private void onLoginClicked() {
        // The button is disabled and the form paused before sending, so a second tap cannot start
        // another request while one is pending; refreshInputs is false here because the button is
        // already disabled.
        ViewHelper.setViewEnabled(loginButton, false);

        if (loginController != null) {
            loginController.setPaused(true);
            updateFormEnabled(false);
        }

        submitLogin();
    }

    /**
     * onBasicLogin passes true and onOauthLogin passes false; in both cases the user name and
     * message are cleared before the redraw.
     */
    private void resetLogin(boolean verifying) {
        if (loginController != null) {
            loginController.setVerifying(verifying);
            loginController.setUserName("");
            loginController.setMessage(null);
        }

        refreshView(false);
    }

    /**
     * Uses the server address held in the state as the OAuth URL and returns if it is empty. It
     * tries a custom tab, then an external browser, and falls back to AppUtils.openInWebView only
     * if both fail. The external-browser flag is set only when one of the first two succeeds, and
     * the organization id is reported in all three cases.
     */
    private void startOAuth() {
        if (loginController == null) {
            return;
        }

        String url = loginController.getServerAddress();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!AppUtils.openCustomTab(requireActivity(), url) && !AppUtils.openUrlInBrowser(getContext(), url)) {
            AppUtils.openInWebView(getContext(), url, true);
        } else {
            loginController.setExtBrowserLogin(true);
        }

        JniAdExt.notifyOauthOpened(loginController.getOrgId());
    }

    /**
     * A null or empty message hides the error card and empties its text; any other message is
     * shown in the card.
     */
    private void updateErrorView() {
        if (loginController == null) {
            return;
        }

        String message = loginController.getMessage();
        boolean isError = !TextUtils.isEmpty(message);

        ViewHelper.setTextSafe(errorText, isError ? message : "");
        ViewHelper.setViewVisibility(errorCard, isError ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the email field from the client id and the password field from the user name, which
     * are the values saveInputs stores.
     */
    private void fillInputs() {
        if (loginController == null) {
            return;
        }

        if (emailInput != null) {
            emailInput.setTextWithSelection(loginController.getClientId(), false);
        }

        if (passwordInput != null) {
            passwordInput.setTextWithSelection(loginController.getUserName(), false);
        }
    }

    /**
     * Updates the title even when the state is gone. While verifying, the option buttons are
     * hidden and the switch-back button is shown; otherwise it is the reverse.
     */
    private void updateOptionsLayout() {
        updateTitle();

        if (loginController == null) {
            return;
        }

        ViewHelper.setViewVisibility(optionsLayout, loginController.isVerifying() ? View.GONE : View.VISIBLE);
        ViewHelper.setViewVisibility(privateButton, loginController.isVerifying() ? View.VISIBLE : View.GONE);
    }

    private void refreshView(boolean refreshInputs) {
        fillInputs();
        updateFormEnabled(refreshInputs);
        updateErrorView();
        updateOptionsLayout();
    }

    /**
     * While paused, the fields and buttons are disabled, the progress indicator is shown and the
     * layout is dimmed to half opacity. The login button is disabled here only when refreshInputs
     * is true. On unpause it is left alone, and the text listener re-enables it on the next text
     * change.
     */
    private void updateFormEnabled(boolean refreshInputs) {
        if (loginController == null) {
            return;
        }

        final boolean paused = loginController.isPaused();

        ViewHelper.setViewEnabled(emailInput, !paused);
        ViewHelper.setViewEnabled(passwordInput, !paused);
        ViewHelper.setViewEnabled(forgotPasswordHint, !paused);
        ViewHelper.setViewEnabled(ssoButton, !paused);
        ViewHelper.setViewEnabled(privateButton, !paused);
        ViewHelper.setViewVisibility(progressIndicator, paused ? View.VISIBLE : View.GONE);
        ViewHelper.setViewAlpha(mainLayout, paused ? 0.5f : 1.0f);

        if (refreshInputs && paused) {
            ViewHelper.setViewEnabled(loginButton, false);
        }
    }

    /**
     * Does nothing when neither view exists.
     */
    private void validateInputs() {
        if (emailInput != null && TextUtils.isEmpty(emailInput.getText())) {
            emailInput.requestFocusAndTap(false);
        } else if (passwordInput != null) {
            passwordInput.requestFocusAndTap(false);
        }
    }

    /**
     * The email is trimmed, and a null text is stored as ""; the password is stored exactly as
     * typed, under the user name, where fillInputs reads it back.
     */
    private void saveInputs() {
        if (loginController == null) {
            return;
        }

        if (emailInput != null) {
            String emailText = emailInput.getText();
            loginController.setClientId(emailText != null ? emailText.trim() : "");
        }

        if (passwordInput != null) {
            loginController.setUserName(passwordInput.getText());
        }
    }
}
