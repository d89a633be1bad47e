package com.nortetra.anydeskandroid;

/** The helpers of AppUtils under the name part of the code uses. */
public class AndroidUtils extends AppUtils {
    private AndroidUtils() {
    }
}
