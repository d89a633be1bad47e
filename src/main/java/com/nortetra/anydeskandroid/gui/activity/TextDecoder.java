package com.nortetra.anydeskandroid.gui.activity;

/**
 * Decodes nothing: every call gives an empty string.
 */
public class TextDecoder {
    public static String decode(short[] a, int b, int c, int d) {
        return "";
    }
}
