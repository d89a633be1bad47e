/*
 * Wires the speak action of an AdEditText to the system speech recognizer. attachSpeechInput
 * registers an activity-result launcher on the fragment, and the edit text's speak listener
 * launches a recognition intent through it. When the recognizer returns RESULT_OK with data, the
 * first entry of its result list is written into the field. If launching throws, a localized toast
 * reports the microphone failure. Each call registers a new launcher, and AndroidX rejects
 * registration once the fragment has started, so attach belongs in the fragment's setup.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.nortetra.anydeskandroid.gui.UserTriggeredToast;
import com.nortetra.jni.JniAdExt;

import java.util.ArrayList;

public class SpeechInputHelper {

    public static void attach(Fragment fragment, AdEditText editText) {
        attachSpeechInput(fragment, editText);
    }

    /**
     * The toast and the launcher are captured by both callbacks, which ties them to this fragment
     * and edit text.
     */
    public static void attachSpeechInput(Fragment fragment, AdEditText editText) {

        final UserTriggeredToast toast = new UserTriggeredToast(fragment);

        final ActivityResultLauncher<Intent> launcher = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if (result == null) {
                            return;
                        }

                        Intent data = result.getData();
                        if ((result.getResultCode() == Activity.RESULT_OK) && (data != null)) {
                            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            // Only the first match is used, which is the recognizer's top-ranked
                            // one; the other alternatives are dropped.
                            editText.setTextWithSelection(matches.get(0), true);
                        }
                    }
                });

        editText.setOnSpeakListener(new Runnable() {
            @Override
            public void run() {
                Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

                try {
                    launcher.launch (speechIntent);
                } catch (Throwable t) {
                    toast.showToast(fragment.getContext(), JniAdExt.getLocalizedString("ad.msg.microphone_failed.android"));
                }
            }
        });
    }

}
