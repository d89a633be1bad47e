package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.QuickAction;

/**
 * Message with up to three buttons (positive, negative, neutral in that order); each button runs
 * the QuickAction given in the same slot. A null button text leaves that button out.
 */
public class MessageDialogFragment extends BaseDialogFragment {

    private static final String[] BUTTON_KEYS = {"skey_msg_btn1", "skey_msg_btn2", "skey_msg_btn3"};
    private static final String[] ACTION_KEYS = {"skey_msg_action1", "skey_msg_action2", "skey_msg_action3"};

    public static MessageDialogFragment newInstance(int icon, String title, String message, String button1,
            String button2, String button3, QuickAction action1, QuickAction action2, QuickAction action3) {
        MessageDialogFragment frag = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("skey_msg_icon", icon);
        args.putString("skey_msg_title", title);
        args.putString("skey_msg_message", message);
        String[] buttons = {button1, button2, button3};
        QuickAction[] actions = {action1, action2, action3};
        for (int i = 0; i < 3; i++) {
            args.putString(BUTTON_KEYS[i], buttons[i]);
            args.putInt(ACTION_KEYS[i], (actions[i] != null ? actions[i] : QuickAction.ACTION_NONE).getCode());
        }
        frag.setArguments(args);
        return frag;
    }

    private Bundle state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = resolveArgs(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(state);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setIcon(state.getInt("skey_msg_icon"));
        builder.setTitle(state.getString("skey_msg_title"));
        builder.setMessage(state.getString("skey_msg_message"));
        for (int i = 0; i < 3; i++) {
            String text = state.getString(BUTTON_KEYS[i]);
            if (text == null) {
                continue;
            }
            final QuickAction action = QuickAction.fromCode(state.getInt(ACTION_KEYS[i]));
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    action.runAction();
                }
            };
            if (i == 0) {
                builder.setPositiveButton(text, listener);
            } else if (i == 1) {
                builder.setNegativeButton(text, listener);
            } else {
                builder.setNeutralButton(text, listener);
            }
        }
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
