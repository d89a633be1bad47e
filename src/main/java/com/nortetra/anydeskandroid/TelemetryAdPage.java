/*
 * A list entry for the telemetry consent page. It passes 7 and two gradient colors, resolved from
 * the context, to ListEntry. Its getters fetch the settings-link text, consent text and consent
 * title from JniAdExt by fixed keys.
 */
package com.nortetra.anydeskandroid;

import android.content.Context;

import com.nortetra.anydeskandroif.R;
import com.nortetra.jni.JniAdExt;

public class TelemetryAdPage extends ListEntry {
	public TelemetryAdPage(Context context) {
		super(7, AppUtils.getColor(context, R.color.colorTelemetryGradient1), AppUtils.getColor(context, R.color.colorTelemetryGradient2));
	}

	public String getSettingsLinkText() {
		return JniAdExt.getString("ad.connect.feature.telemetry.settings_link");
	}

	public String getConsentText() {
		return JniAdExt.getString("ad.telemetry.consent_text");
	}

	public String getConsentTitle() {
		return JniAdExt.getString("ad.telemetry.consent_title");
	}
}
