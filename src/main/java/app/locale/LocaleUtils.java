/*
 * Reads locale information for the app: the locale string of the current input method subtype, and
 * a lowercase language tag built from the resources' primary locale. getLanguageTag uses
 * getLocale, which picks between the locale list and the single legacy locale field by API level.
 */
package app.locale;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

public class LocaleUtils {

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Resources resources) {
        // On API 24 and later the configuration holds a locale list, and index 0 is the first
        // preference.
        if (Build.VERSION.SDK_INT >= 24) {
            return resources.getConfiguration().getLocales().get(0);
        } else {
            return resources.getConfiguration().locale;
        }
    }

    /**
     * Returns an empty string when the input method service or its current subtype is unavailable.
     */
    public static String getInputMethodLocale(Context context) {
        String l = "";
        InputMethodManager imManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imManager != null) {
            InputMethodSubtype method = imManager.getCurrentInputMethodSubtype();
            if (method != null) {
                l = getSubtypeLocale(method);
            }
        }
        return l;
    }

    public static String getLanguageTag(Resources resources) {
        Locale locale = getLocale(resources);
        String language = locale.getLanguage();
        // For example, language "de" with country "AT" gives "de-at". An empty language falls back
        // to plain "en" and no country is added.
        if (language == null || language.isEmpty()) {
            language = "en";
        } else {
            String country = locale.getCountry();
            if (country != null && !country.isEmpty()) {
                language = language + "-" + country;
            }
        }
        return language.toLowerCase();
    }

    private static String getSubtypeLocale(InputMethodSubtype subtype) {
        String s = subtype.getLocale();
        if (s != null) {
            return s;
        }
        return "";
    }
}
