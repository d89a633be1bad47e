/*
 * Shows a dialog that picks which remote account a terminal session opens under, then passes the
 * choice to JniAdExt.handleTerminal. When logged-in user names are supplied, a spinner lists them
 * behind an editable first entry that mirrors the text field. Otherwise a console/user radio pair
 * decides whether a name is typed at all. newInstance packs the choices into arguments, onCreate
 * reads them (or a saved state with the same keys), onCreateDialog builds the views and listeners,
 * and onDestroy undoes them. Cancelling calls JniAdExt.closePanel, and scroll hints above and
 * below the content follow the scroll position.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroid.gui.element.ListenerScrollView;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.modes.UserLookupError;
import app.netinfo.AppSettings;

public class TerminalDialogFragment
    extends BaseDialogFragment
    implements ListenerScrollView.ScrollListener
{

    /**
     * In list mode, entry 0 of loggedInUsersNames is the free-text slot. While the spinner sits on
     * it, each edit is copied into that entry and the adapter is refreshed, so the collapsed
     * spinner shows the typed name.
     */
    private final AdEditText.TextListener textListener =
        new AdEditText.TextListener() {

        @Override
        public void onTextChanged(String text) {
            if (!listLoggedInUsers) {
                return;
            }
            if (adapterPos != 0) {
                return;
            }

            loggedInUsersNames.set(0, text);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public boolean onSubmit(String text) {
            // Submitting from the keyboard dismisses rather than cancels, so onCancel and its
            // closePanel call are not triggered before the choice is sent.
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
            submit();
            return true;
        }
    };

    /**
     * True when no user name was given. In radio mode it picks which button starts checked and
     * whether the name field is shown.
     */
    private boolean connectToConsole;
    private String user;
    /**
     * Raw UserLookupError value; e_none hides the error text.
     */
    private int error;
    private ArrayList<String> loggedInUsersNames;
    private ArrayAdapter<String> adapter;
    private boolean  listLoggedInUsers;
    /**
     * Spinner position. 0 is the editable slot; any other value is a listed user whose name is
     * shown read-only.
     */
    private int  adapterPos;

    private ListenerScrollView scrollView;
    private View layout;
    private AdEditText userInput;
    private RadioGroup radioGroup;
    private RadioButton consoleRadio;
    private RadioButton userRadio;
    private Spinner knownUsersSpinner;
    private View scrollHintTop;
    private View scrollHintBottom;

    /**
     * Pixel distance from either end beyond which the matching scroll hint is shown. Example: at
     * 320 dpi, 25 * 320 / 160 = 50 px.
     */
    private int hintThreshold;

    /**
     * Content size changes can make the view scrollable or not without any scroll event, so the
     * hints are recomputed on layout as well.
     */
    private final View.OnLayoutChangeListener layoutChangeListener =
        new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateScrollHints(scrollView);
        }
    };

    /**
     * Label for the editable first spinner entry: the given name, or a localized placeholder when
     * the name is empty; outside list mode it is always empty. Example: "bob" gives "bob", while
     * "" gives the other_user resource.
     */
    private static String userDisplayName(boolean listLoggedInUsers, String user) {
        if (listLoggedInUsers) {
            if (TextUtils.isEmpty(user)) {
                return JniAdExt.getStringResource("ad.dlg.terminal.other_user");
            }
            return user;
        }

        return "";
    }

    public static TerminalDialogFragment newInstance(
            ArrayList<String> loggedInUsers,
            int errorNumber,
            String user) {

        TerminalDialogFragment fragment = new TerminalDialogFragment();

        Bundle args = new Bundle();

        // An empty user name means the console session is preselected.
        args.putBoolean("skey_term_connect_to_console", user.length() == 0);
        args.putInt("skey_term_error", errorNumber);
        args.putString("skey_term_user", user);

        boolean listLoggedInUsers = !loggedInUsers.isEmpty();

        args.putBoolean("skey_term_list_loggedin_users", listLoggedInUsers);

        // The label is inserted at index 0 of the caller's own list, so each real user moves up
        // one position and the stored list already holds the editable slot. Example: [alice,
        // carol] with user "" becomes [placeholder, alice, carol].
        if (listLoggedInUsers) {
            loggedInUsers.add(0, userDisplayName(true, user));
        }

        args.putStringArrayList("skey_term_loggedin_users_names", loggedInUsers);
        // New dialogs start on the editable slot.
        args.putInt("skey_adapter_pos", 0);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing once the views are released. A checked console button sends an empty user name;
     * otherwise the field's text is sent, together with whether list mode is active.
     */
    private void submit() {
        if (userInput == null) {
            return;
        }
        if (consoleRadio == null) {
            return;
        }

        String user = consoleRadio.isChecked() ? "" : userInput.getText();

        JniAdExt.handleTerminal(user, listLoggedInUsers);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys match those written by newInstance and onSaveInstanceState, so either bundle can be
        // read here.
        Bundle args = resolveArgs(savedInstanceState);

        connectToConsole = args.getBoolean("skey_term_connect_to_console", true);

        user = args.getString("skey_term_user");
        if (user == null) {
            user = "";
        }

        // A missing error value falls back to e_none, which hides the error text.
        error = args.getInt("skey_term_error", UserLookupError.e_none.getValue());
        loggedInUsersNames = args.getStringArrayList("skey_term_loggedin_users_names");
        listLoggedInUsers = args.getBoolean("skey_term_list_loggedin_users");
        adapterPos = args.getInt("skey_adapter_pos");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Expects onCreateDialog to have run, since these views are used without null checks. Each
        // listener registered there is detached before the references are dropped.
        scrollView.setListener(null);

        layout.removeOnLayoutChangeListener(layoutChangeListener);

        userInput.release();

        consoleRadio.setOnClickListener(null);
        userRadio.setOnClickListener(null);

        scrollView = null;
        layout = null;
        userInput = null;
        radioGroup = null;
        consoleRadio = null;
        userRadio = null;
        knownUsersSpinner = null;
        scrollHintTop = null;
        scrollHintBottom = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Live widget values take precedence over the fields, so unsaved edits survive recreation.
        // After onDestroy has released the views, the fields are written instead.
        outState.putBoolean("skey_term_connect_to_console", consoleRadio != null ? consoleRadio.isChecked() : connectToConsole);

        String user = userInput != null ? userInput.getText() : this.user;
        outState.putString("skey_term_user", user == null ? "" : user);

        outState.putInt("skey_term_error", error);
        outState.putStringArrayList("skey_term_loggedin_users_names", loggedInUsersNames);
        outState.putBoolean("skey_term_list_loggedin_users", listLoggedInUsers);
        outState.putInt("skey_adapter_pos", adapterPos);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        JniAdExt.closePanel();
    }

    /**
     * Measures how far the last child extends below the visible window. Example: child bottom
     * 1000, height 600 and scrollY 300 give offsetToBottom 100, so with a threshold of 50 both
     * hints show; at scrollY 380 the offset is 20 and the bottom hint hides. INVISIBLE keeps the
     * hints' space reserved.
     */
    private void updateScrollHints(ListenerScrollView scrollView) {
        if (scrollView == null) {
            return;
        }

        int scrollY = scrollView.getScrollY();
        View childView = scrollView.getChildAt(scrollView.getChildCount() - 1);
        if (childView == null) {
            return;
        }

        int offsetToBottom = childView.getBottom() - (scrollView.getHeight() + scrollY);

        ViewHelper.setViewVisibility(scrollHintTop, scrollY < hintThreshold ? View.INVISIBLE : View.VISIBLE);
        ViewHelper.setViewVisibility(scrollHintBottom, offsetToBottom < hintThreshold ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // scroll hint threshold: 25 dp in pixels
        hintThreshold = (int) (25.0f * AppSettings.getEffectiveYdpi() / 160.0f);

        Activity activity = requireActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();

        builder.setTitle(JniAdExt.getStringResource("ad.dlg.terminal.title"));
        builder.setIcon(R.drawable.ic_dialog_connecting);

        View view = inflater.inflate(R.layout.fragment_dialog_terminal, null);

        scrollView = view.findViewById(R.id.dialog_terminal_scroll_view);
        layout = view.findViewById(R.id.dialog_terminal_layout);
        userInput = view.findViewById(R.id.dialog_terminal_user);
        radioGroup = view.findViewById(R.id.dialog_terminal_radio_group);
        consoleRadio = view.findViewById(R.id.dialog_terminal_radio_button_console);
        userRadio = view.findViewById(R.id.dialog_terminal_radio_button_user);
        knownUsersSpinner = view.findViewById(R.id.dialog_terminal_spinner_known_users);

        TextView userTitle = view.findViewById(R.id.dialog_terminal_user_title);
        TextView errorText = view.findViewById(R.id.dialog_terminal_error_text);

        scrollHintTop = view.findViewById(R.id.dialog_terminal_scroll_hint_top);
        scrollHintBottom = view.findViewById(R.id.dialog_terminal_scroll_hint_bottom);

        scrollView.setListener(this);
        layout.addOnLayoutChangeListener(layoutChangeListener);

        userInput.setTextListener(textListener);
        // In list mode the field starts with the editable slot's label, which is the placeholder
        // when user is empty.
        userInput.setTextWithSelection(listLoggedInUsers ? userDisplayName(true, user) : user, false);
        // The field is hidden only for a console connection in radio mode.
        userInput.setVisibility(listLoggedInUsers || !connectToConsole ? View.VISIBLE : View.GONE);
        // In list mode editing is allowed only while the free-text slot is selected.
        userInput.setEnabled(!listLoggedInUsers || adapterPos == 0);

        userTitle.setText(JniAdExt.getStringResource("ad.dlg.terminal.users_logged_on"));
        if (error == UserLookupError.e_none.getValue()) {
            errorText.setVisibility(View.GONE);

        } else {
            String code;
            UserLookupError userLookupError = UserLookupError.fromValue(error, null);
            // Codes without their own message reach the default branch, and an empty code string
            // is formatted into the generic error text.
            switch (userLookupError) {
            case e_user_invalid:
                code = JniAdExt.getStringResource("ad.dlg.terminal.error.user_invalid");
                break;
            case e_user_ambiguous:
                code = JniAdExt.getStringResource("ad.dlg.terminal.error.user_ambiguous");
                break;
            case e_user_logged_off:
                code = JniAdExt.getStringResource("ad.dlg.terminal.error.user_logged_off");
                break;
            default:
                code = "";
            }

            errorText.setText(String.format(JniAdExt.getStringResource("ad.dlg.terminal.error.text"), code));
            errorText.setVisibility(View.VISIBLE);
        }

        if (listLoggedInUsers) {
            // The adapter works on loggedInUsersNames directly, so the text listener's writes to
            // entry 0 appear after notifyDataSetChanged.
            adapter = new ArrayAdapter<>(
                getContext(),
                R.layout.dialog_simple_spinner_text,
                loggedInUsersNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            knownUsersSpinner.setAdapter(adapter);
            // Restores the saved or initial position.
            knownUsersSpinner.setSelection(adapterPos);

            knownUsersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (!listLoggedInUsers) {
                        return;
                    }

                    // The position is recorded before the view check, so it is still saved after
                    // the views are released.
                    adapterPos = position;

                    AdEditText userInput = TerminalDialogFragment.this.userInput;
                    if (userInput == null) {
                        return;
                    }

                    // Choosing a listed user copies its name into the field and locks it.
                    // Returning to entry 0 shows whatever was last typed there.
                    userInput.setTextWithSelection(loggedInUsersNames.get(position), false);
                    userInput.setEnabled(position == 0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing
                }
            });
        }
        else {
            consoleRadio.setText(JniAdExt.getStringResource("ad.dlg.terminal.console"));
            consoleRadio.setChecked(connectToConsole);
            userRadio.setText(JniAdExt.getStringResource("ad.dlg.terminal.user"));
            userRadio.setChecked(!connectToConsole);

            // Console hides the name field and User shows it. These listeners are registered only
            // in radio mode.
            consoleRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listLoggedInUsers) {
                        return;
                    }

                    userInput.setVisibility(View.GONE);
                }
            });

            userRadio.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listLoggedInUsers) {
                        return;
                    }

                    userInput.setVisibility(View.VISIBLE);
                }
            });
        }

        // Only one of the radio group and the spinner is visible, matching the mode.
        radioGroup.setVisibility(listLoggedInUsers ? View.GONE : View.VISIBLE);
        knownUsersSpinner.setVisibility(listLoggedInUsers ? View.VISIBLE : View.GONE);

        builder.setView(view);

        // OK sends the choice. The button closes the dialog without calling onCancel, so the panel
        // stays open.
        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                submit();
            }
        });

        // Cancel goes through Dialog.cancel, so onCancel runs and closes the panel, the same as
        // the back key.
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Dialog dialog_ = getDialog();
                if (dialog_ != null) {
                    dialog_.cancel();
                }
            }
        });

        AlertDialog dialog = builder.create();
        // Outside touches are ignored, so the dialog ends only through its buttons, keyboard
        // submit or the back key.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Scroll callback from ListenerScrollView that keeps the hints current.
     */
    @Override
    public void onScrolled(ListenerScrollView view, int x, int y, int oldX, int oldY) {
        updateScrollHints(view);
    }
}
