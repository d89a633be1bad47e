/*
 * Callback receiving text, either alone or together with a view.
 */
package com.nortetra.anydeskandroid;

import android.view.View;

public interface TextEventListener {
    public void onText(String text);
    public void onViewText(View view, String text);
}
