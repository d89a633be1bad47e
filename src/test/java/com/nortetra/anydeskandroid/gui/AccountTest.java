package com.nortetra.anydeskandroid.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import app.modes.AuthStatus;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account from the toolbar's account icon: login with password, with a one-time
 * password, single sign-on with its browser wait, logout. The stand-in checks logins against
 * stubs/.../accounts.properties.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private FragmentActivity a;

    private void openAccount() throws Exception {
        a = Home.start();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        View icon = toolbar.getMenu().findItem(R.id.action_account).getActionView();
        icon.performClick();
        settle();
    }

    private Fragment screen() {
        return a.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager()
                .getPrimaryNavigationFragment();
    }

    private String text(int id) {
        View v = screen().getView().findViewById(id);
        return v instanceof AdEditText ? ((AdEditText) v).getText() : ((TextView) v).getText().toString();
    }

    private void login(String user, String password) {
        ((AdEditText) screen().getView().findViewById(R.id.account_login_email_input)).setText(user, false);
        ((AdEditText) screen().getView().findViewById(R.id.account_login_password_input)).setText(password, false);
        screen().getView().findViewById(R.id.account_login_btn).performClick();
        settle();
    }

    private Dialog dialog(Fragment host, String tag) {
        DialogFragment d = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d.getDialog();
    }

    private static void button(Dialog d, int which) {
        ((AlertDialog) d).getButton(which).performClick();
        settle();
    }

    /** Each answer goes main thread -> engine thread -> main thread: a few rounds. */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            Home.settle();
        }
    }

    @Test
    public void passwordLoginShowsTheAccountAndLogoutReturnsToTheLoginScreen() throws Exception {
        openAccount();
        assertEquals(R.id.accountLoginFragment, Home.destination(a));
        login("robin.meyer@example.org", "Lantern-42");

        assertEquals(R.id.accountLoggedInFragment, Home.destination(a));
        assertEquals("Robin Meyer", text(R.id.account_logged_in_header_fullname));
        assertEquals("RM", text(R.id.account_logged_in_header_initials));
        assertEquals("robin.meyer@example.org", text(R.id.account_logged_in_header_email));

        screen().getView().findViewById(R.id.account_logged_in_logout_btn).performClick();
        settle();
        assertEquals(R.id.accountLoginFragment, Home.destination(a));
        assertEquals(AuthStatus.as_invalid_token, JniAdExt.getAccountInfo().mStatus);
        // the engine remembers who logged in: the form offers that address again
        assertEquals("robin.meyer@example.org", text(R.id.account_login_email_input));
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorAndFreesTheForm() throws Exception {
        openAccount();
        login("robin.meyer@example.org", "lantern-42");

        assertEquals(R.id.accountLoginFragment, Home.destination(a));
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.account_login_error_card).getVisibility());
        assertEquals(JniAdExt.getString("ad.account.er.invalid_login"), text(R.id.account_login_error_text));
        assertEquals(View.GONE, screen().getView().findViewById(R.id.account_login_progressindicator).getVisibility());
        assertTrue(screen().getView().findViewById(R.id.account_login_email_input).isEnabled());
        assertEquals("", text(R.id.account_login_password_input)); // a denied login drops the password
    }

    @Test
    public void accountWithOneTimePasswordAsksForItInTheOtpDialog() throws Exception {
        openAccount();
        login("kim.alvarez@example.org", "Harbour-17");
        Dialog otp = dialog(screen(), "AccountOtpDialog");
        assertTrue(otp.isShowing());
        ((AdEditText) otp.findViewById(R.id.dialog_account_otp_input)).setText("481516", false);
        button(otp, Dialog.BUTTON_POSITIVE);

        assertEquals(R.id.accountLoggedInFragment, Home.destination(a));
        assertEquals("Kim Alvarez", text(R.id.account_logged_in_header_fullname));
    }

    @Test
    public void wrongOneTimePasswordEndsTheLoginWithTheError() throws Exception {
        openAccount();
        login("kim.alvarez@example.org", "Harbour-17");
        Dialog otp = dialog(screen(), "AccountOtpDialog");
        ((AdEditText) otp.findViewById(R.id.dialog_account_otp_input)).setText("000000", false);
        button(otp, Dialog.BUTTON_POSITIVE);

        assertEquals(R.id.accountLoginFragment, Home.destination(a));
        assertEquals(JniAdExt.getString("ad.account.er.invalid_login"), text(R.id.account_login_error_text));
        assertEquals(AuthStatus.as_invalid_token, JniAdExt.getAccountInfo().mStatus);
    }

    @Test
    public void singleSignOnOpensTheBrowserWaitWhichCancelEnds() throws Exception {
        openAccount();
        Fragment login = screen();
        login.getView().findViewById(R.id.account_login_sso_btn).performClick();
        settle();
        Dialog sso = dialog(login, "AccountSsoOrganizationDialog");
        ((AdEditText) sso.findViewById(R.id.dialog_account_sso_orga_error_input)).setText("Northwind", false);
        button(sso, Dialog.BUTTON_POSITIVE);

        assertFalse(sso.isShowing());
        // the organisation's sign-on page is opened outside the app, and the app waits for it
        String page = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getDataString();
        assertEquals("https://example.com/sso/northwind", page);
        DialogFragment waiting = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AccountOAuthWaitingDialog");
        assertNotNull(waiting);
        assertEquals(View.GONE, login.getView().findViewById(R.id.account_login_error_card).getVisibility());

        button(waiting.getDialog(), Dialog.BUTTON_POSITIVE); // "back": cancels the browser login
        assertNull(a.getSupportFragmentManager().findFragmentByTag("AccountOAuthWaitingDialog"));
        assertEquals(R.id.accountLoginFragment, Home.destination(a));
        // the engine ends the login as aborted, which the form reports
        assertEquals(String.format(JniAdExt.getString("ad.account.er.generic"), JniAdExt.getErrorCodeString(0, 5)),
                text(R.id.account_login_error_text));
        assertEquals(AuthStatus.as_invalid_token, JniAdExt.getAccountInfo().mStatus);
    }

    @Test
    public void unknownOrganisationIsReportedInTheSsoDialog() throws Exception {
        openAccount();
        Fragment login = screen();
        login.getView().findViewById(R.id.account_login_sso_btn).performClick();
        settle();
        Dialog sso = dialog(login, "AccountSsoOrganizationDialog");
        ((AdEditText) sso.findViewById(R.id.dialog_account_sso_orga_error_input)).setText("Southwind", false);
        button(sso, Dialog.BUTTON_POSITIVE);

        assertTrue(sso.isShowing());
        assertEquals(JniAdExt.getString("ad.account.er.orga.invalid"),
                ((TextView) sso.findViewById(R.id.dialog_account_sso_orga_error_text)).getText().toString());
        assertTrue(((AlertDialog) sso).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }
}
