package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.DialogHelper;
import com.nortetra.anydeskandroid.RosterItem;
import com.nortetra.anydeskandroid.gui.MainView;
import com.nortetra.anydeskandroid.gui.element.TagListAdapter;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.modes.OnlineStatus;

/**
 * Details of the roster item selected in the address book (JniAdExt.getSelectedRosterItem): image,
 * name, address, online state and tags, with connect and tag editing. Shown by the details wrapper
 * (single pane) or in the roster screen's details container (two panes).
 */
public class AbookRosterItemDetailsFragment extends Fragment implements JniAdExt.JniEventListener,
        RosterItemTagsDialogFragment.TagsSaveListener {

    public static AbookRosterItemDetailsFragment newInstance() {
        return new AbookRosterItemDetailsFragment();
    }

    private MainView mainControl;
    private DialogHelper dialogs;

    private ImageView imageView;
    private View onlineStatusView;
    private TextView nameText;
    private TextView addressText;
    private RecyclerView tagsView;
    private TagListAdapter tagAdapter;
    private View connectButton;
    private View tagsButton;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MainView) {
            mainControl = (MainView) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IMainControl");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mainControl = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_abook_roster_item_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.abook_roster_item_details_image);
        onlineStatusView = view.findViewById(R.id.abook_roster_item_details_online_status);
        nameText = view.findViewById(R.id.abook_roster_item_details_name);
        addressText = view.findViewById(R.id.abook_roster_item_details_address);
        tagsView = view.findViewById(R.id.abook_roster_item_details_tags);
        connectButton = view.findViewById(R.id.abook_roster_item_details_button_connect);
        tagsButton = view.findViewById(R.id.abook_roster_item_details_button_tags);

        dialogs = new DialogHelper(getChildFragmentManager());

        tagAdapter = new TagListAdapter();
        tagsView.setAdapter(tagAdapter);
        tagsView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RosterItem item = JniAdExt.getSelectedRosterItem();
                MainView rc = mainControl;
                if (item != null && rc != null) {
                    rc.connect(item.getAddr());
                }
            }
        });
        tagsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RosterItem item = JniAdExt.getSelectedRosterItem();
                if (item != null && dialogs != null) {
                    dialogs.showAbookRosterItemTagsEditDialog(item);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogs != null) {
            dialogs.releaseFragmentManager();
            dialogs = null;
        }
        connectButton.setOnClickListener(null);
        tagsButton.setOnClickListener(null);
        tagsView.setAdapter(null);
        tagsView.setLayoutManager(null);

        imageView = null;
        onlineStatusView = null;
        nameText = null;
        addressText = null;
        tagsView = null;
        tagAdapter = null;
        connectButton = null;
        tagsButton = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        JniAdExt.addJniEventListener(this);
        updateViews();
    }

    @Override
    public void onStop() {
        super.onStop();
        JniAdExt.removeJniEventListener(this);
    }

    @Override
    public void onRosterItemChanged() {
        // Roster callbacks may come from a non-UI thread. The selected item is a copy: it is
        // swapped for the engine's fresh one before the views are filled.
        AppUtils.runOnMainThread(() -> {
            JniAdExt.refreshRosterItem();
            updateViews();
        });
    }

    @Override
    public void saveTags(long rosterItemId, String[] newTags) {
        RosterItem item = JniAdExt.getSelectedRosterItem();
        if (item != null) {
            JniAdExt.updateRosterItemTags(JniAdExt.getCurrentAbookId(), rosterItemId, item, newTags);
        }
    }

    private void updateViews() {
        if (nameText == null) {
            return;
        }
        RosterItem item = JniAdExt.getSelectedRosterItem();
        if (item == null) {
            nameText.setText("");
            addressText.setText("");
            imageView.setImageDrawable(null);
            onlineStatusView.setVisibility(View.INVISIBLE);
            tagAdapter.setTags(new ArrayList<String>());
            return;
        }

        nameText.setText(item.getDisplayName());
        addressText.setText(item.getPrettyAddr());

        // Same image rule as the roster list: the thumbnail if its file exists, else the gradient.
        if (item.mThumbnailPath != null && new File(item.mThumbnailPath).exists()) {
            imageView.setImageURI(Uri.parse(item.mThumbnailPath));
        } else {
            imageView.setImageDrawable(null);
            imageView.setBackground(AppUtils.createGradientDrawable(item.mColor1, item.mColor2));
        }

        onlineStatusView.setVisibility(item.mOnlineState == OnlineStatus.os_online ? View.VISIBLE : View.INVISIBLE);

        ArrayList<String> tags = new ArrayList<>();
        if (item.aliases != null) {
            Collections.addAll(tags, item.aliases);
        }
        tagAdapter.setTags(tags);
    }
}
