package com.nortetra.anydeskandroid.gui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.navigation.Navigation;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class AboutFragment extends BaseControlFragment {
    /**
     * Held as fields, unlike the other views, because updateLicenseInfo rewrites them after
     * onViewCreated has returned.
     */
    private TextView licenseText;
    private Button licenseRemoveButton;

    /**
     * A single field instance is needed so that removeUpdateListener in onStop gets the same
     * object that onStart added. The refresh is posted to the main thread because it touches
     * views.
     */
    private JniAdExt.UpdateListener updateListener = new JniAdExt.UpdateListener() {
        @Override
        public void onUpdate() {
            AndroidUtils.runOnMainThread(() -> updateLicenseInfo());
        }
    };

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        requireActivity().setTitle(JniAdExt.getString("ad.about.title"));
        final View ret = inflater.inflate(R.layout.fragment_about, container, false);
        return ret;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        licenseText = null;
        licenseRemoveButton = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        JniAdExt.addUpdateListener(updateListener);

        // Refreshed at once because updates that arrived while stopped were not delivered.
        updateLicenseInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        JniAdExt.removeUpdateListener(updateListener);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView versionTitle = view.findViewById(R.id.about_version_title);
        TextView version = view.findViewById(R.id.about_version);
        TextView commit = view.findViewById(R.id.about_version_commit);
        TextView myNortetraId = view.findViewById(R.id.about_nortetra_id);
        Button log = view.findViewById(R.id.about_log_open);
        Button contactSupport = view.findViewById(R.id.about_support);
        TextView copyright = view.findViewById(R.id.about_copyright);
        TextView developer = view.findViewById(R.id.about_names);
        TextView message = view.findViewById(R.id.about_message);
        TextView fossTitle = view.findViewById(R.id.about_foss_title);
        TextView fossText = view.findViewById(R.id.about_foss_text);
        licenseText = view.findViewById(R.id.about_license);
        licenseRemoveButton = view.findViewById(R.id.about_license_remove);

        versionTitle.setText(JniAdExt.getString("ad.about.ver.title"));
        // Locale.US keeps the digits ASCII whatever the device locale; major 7, minor 1 and patch
        // 3 give the program label followed by "7.1.3".
        version.setText(String.format(Locale.US, "%s %d.%d.%d", JniAdExt.getString("ad.about.ver.prog"),
                JniAdExt.getVersionMajor(), JniAdExt.getVersionMinor(), JniAdExt.getVersionPatch()));
        commit.setText(String.format(Locale.US, "%s %s", JniAdExt.getString("ad.about.ver.commit"), JniAdExt.getVersionCommit()));
        myNortetraId.setText(String.format(Locale.US, "%s: %s", JniAdExt.getString("ad.sys_info.nortetra_id"), AndroidUtils.toUnsignedString(JniAdExt.getClientId())));
        log.setText(JniAdExt.getString("ad.about.support.log_file"));
        contactSupport.setText(JniAdExt.getString("ad.about.support.send"));
        licenseRemoveButton.setText(JniAdExt.getString("ad.dlg.key.remove.title"));

        // set the year in the copyright text
        String currentYear = new SimpleDateFormat("yyyy").format(JniAdExt.getBuildDate());
        copyright.setText(String.format(JniAdExt.getString("ad.about.ver.copyright"), currentYear));

        // The credits list is a fixed literal and is not localized.
        developer.setText("Anna Berg, " +
                "Ben Carter, " +
                "Clara Dorn, " +
                "David Ellis, " +
                "Eva Frost, " +
                "Felix Grant, " +
                "Greta Hall, Hugo Ivers");

        message.setText(JniAdExt.getString("ad.about.ver.message"));
        fossTitle.setText(JniAdExt.getString("ad.foss.title"));
        fossText.setText(JniAdExt.getFossText());

        // Both buttons navigate to fixed destinations and pass no arguments.
        log.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.traceFragment, null));
        contactSupport.setOnClickListener(Navigation.createNavigateOnClickListener(R.id.supportFragment, null));
        licenseRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty key is passed to remove the license. This handler does not touch the
                // views, so the license line and button change only on the next update callback or
                // onStart.
                JniAdExt.setLicenseKey("");
            }
        });
    }

    private void updateLicenseInfo() {
        ViewHelper.setTextSafe(licenseText, String.format(Locale.US, "%s %s", JniAdExt.getString("ad.about.ver.license"), JniAdExt.getLicenseName()));
        // Full version means a license exists and is not locked. The remove button is shown only
        // then, so a locked license hides it even when one is installed.
        final boolean is_full_version = !JniAdExt.isLicenseLocked() && JniAdExt.hasLicense();
        ViewHelper.setViewVisibility(licenseRemoveButton, is_full_version ? View.VISIBLE : View.GONE);
    }
}
