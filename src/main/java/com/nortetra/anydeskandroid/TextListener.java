/*
 * Callback that receives a piece of text through onText.
 */
package com.nortetra.anydeskandroid;

public interface TextListener {

    void onText(String text);
}
