package dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

import app.dialog.BaseDialogFragment;

/**
 * A titled list of strings from the engine; picking one sends it back as string input. An empty
 * list shows only the title and Cancel.
 */
public class StringListDialogFragment extends BaseDialogFragment {

    public static StringListDialogFragment newInstance(ArrayList<String> items, int id, String title) {
        StringListDialogFragment frag = new StringListDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("skey_string_list_items", items);
        args.putInt("skey_string_list_id", id);
        args.putString("skey_string_list_title", title);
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
        ArrayList<String> items = state.getStringArrayList("skey_string_list_items");
        final String[] entries = items != null ? items.toArray(new String[0]) : new String[0];
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(state.getString("skey_string_list_title"));
        builder.setItems(entries, (dialog, which) -> JniAdExt.onStringInput(entries[which]));
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), null);
        return builder.create();
    }
}
