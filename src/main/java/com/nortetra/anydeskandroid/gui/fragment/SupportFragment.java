package com.nortetra.anydeskandroid.gui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

import java.io.File;
import java.nio.file.Files;

/**
 * The support screen: sends the engine's log file with the system's share sheet. It is also the only
 * screen when the engine could not start, so its texts are the app's own resources.
 */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        view.findViewById(R.id.support_send).setOnClickListener(v -> sendLog());
        return view;
    }

    private void sendLog() {
        String text = "";
        String path = JniAdExt.isInitialized() ? JniAdExt.getLogFilePath() : null;
        try {
            if (path != null) {
                text = new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
            }
        } catch (Exception e) {
            text = e.toString();
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.support_send)));
    }
}
