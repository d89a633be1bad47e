package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.nortetra.anydeskandroid.gui.element.AdEditText;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import app.dialog.BaseDialogFragment;
import app.dialog.TagListener;

/**
 * Renames a tag of an address book entry; OK hands the old and new tag name to the tag management dialog.
 */
public class RosterItemTagRenameDialogFragment extends BaseDialogFragment {

    private AdEditText nameInput;

    private long itemId;
    private String tagName;

    public static RosterItemTagRenameDialogFragment newInstance(long itemId, String tagName) {
        RosterItemTagRenameDialogFragment dialog = new RosterItemTagRenameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("skey_tag_rename_item_id", itemId);
        bundle.putString("skey_tag_rename_name", tagName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = requireArguments();
        itemId = bundle.getLong("skey_tag_rename_item_id");
        tagName = bundle.getString("skey_tag_rename_name");
        if (tagName == null) {
            tagName = "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nameInput != null) {
            nameInput.release();
        }
        nameInput = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View contentView = requireActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_text, null);
        nameInput = contentView.findViewById(R.id.settings_dialog_text_input);
        nameInput.setTextWithSelection(tagName, true);
        nameInput.setFilter("[;,\r\n]");

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(JniAdExt.getStringResource("ad.abook.tag.rename"));
        builder.setView(contentView);
        builder.setPositiveButton(JniAdExt.getStringResource("ad.dlg.ok"), (dialog, which) -> {
            ((TagListener.TagMenuListener) requireParentFragment()).onTagRenamed(itemId, tagName,
                    nameInput != null ? nameInput.getText() : null);
        });
        builder.setNegativeButton(JniAdExt.getStringResource("ad.dlg.cancel"), null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
