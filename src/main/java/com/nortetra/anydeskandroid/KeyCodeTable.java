/*
 * Translates Android key codes into NorteTra key codes through two static tables that the static
 * initializer fills once, and translates NorteTra codes back through the primary table. Every
 * registered key goes into the primary table. Only keys registered through the "Both" helpers also
 * go into the secondary table: navigation, function, system and some editing keys, with no
 * letters, digits, punctuation or modifiers. An extend flag given at registration also records the
 * Android code in a separate list. Forward lookups fall back to the KC_INVALID code and the
 * reverse lookup falls back to 0, so callers must test for different sentinels.
 */
package com.nortetra.anydeskandroid;

import android.view.KeyEvent;

import java.util.ArrayList;

import app.modes.KeyCode;

/**
 * Mapping of Android key codes {@link android.view.KeyEvent} to NorteTra key codes
 * {@link KeyCode}. Direction: <code>android key code -> nortetra key code</code>
 */
public class KeyCodeTable {

    /**
     * Holds every registered pair, so it answers both lookupPrimary and lookupPrimaryOrZero. These
     * field initializers must stay above the static block, because static initializers run in
     * textual order and a block placed earlier would call put on a null map.
     */
    static private final BidirectionalIdMap primaryMap = new BidirectionalIdMap();
    /**
     * Filled only by putBothMappings, directly or through addBothMappings. For example KEYCODE_F1
     * resolves here, while KEYCODE_A, registered with addMapping, yields the KC_INVALID code from
     * lookupSecondary.
     */
    static private final BidirectionalIdMap secondaryMap = new BidirectionalIdMap();

    /**
     * Android key codes that were added with the extend flag set.
     */
    static private final ArrayList<Integer> extendedKeys = new ArrayList<>();

    /**
     * Every other helper goes through this step, so the primary table also contains each secondary
     * entry. An ArrayList accepts repeats, so registering the same Android code twice with extend
     * set lists it twice.
     */
    static private void putMapping(int androidKeyCode, int norteTraKeyCode, boolean extend){
        primaryMap.put(androidKeyCode, norteTraKeyCode);
        if (extend)
            extendedKeys.add(androidKeyCode);
    }

    /**
     * Writes the primary entry, and the extended-list entry if requested, before the secondary
     * one, so both tables get the same Android-to-NorteTra pair.
     */
    static private void putBothMappings(int androidKeyCode, int norteTraKeyCode, boolean extend){
        putMapping(androidKeyCode, norteTraKeyCode, extend);
        secondaryMap.put(androidKeyCode, norteTraKeyCode);
    }

    /**
     * Shorthand for primary-only registration with extend set, used for letters, digits,
     * punctuation, modifiers and most numpad keys.
     */
    static private void addMapping(int androidKeyCode, int norteTraKeyCode) {
        putMapping(androidKeyCode, norteTraKeyCode, true);
    }

    /**
     * Shorthand for registration in both tables with extend set, used for the arrow keys, page
     * keys, function keys and the Japanese input keys.
     */
    static private void addBothMappings(int androidKeyCode, int norteTraKeyCode) {
        putBothMappings(androidKeyCode, norteTraKeyCode, true);
    }

    static {
        addMapping(KeyEvent.KEYCODE_SOFT_LEFT, 1);

        // Home and Back go into both tables with extend cleared, so they stay out of extendedKeys.
        // The same holds below for D-pad center, volume, power, Enter, Delete, Menu, Escape,
        // forward delete, numpad Enter and app switch.
        putBothMappings(KeyEvent.KEYCODE_HOME, KeyCode.KC_AND_HOME.getCode(), false);
        putBothMappings(KeyEvent.KEYCODE_BACK, KeyCode.KC_AND_BACK.getCode(), false);

        addMapping(KeyEvent.KEYCODE_0, KeyCode.KC_0.getCode());
        addMapping(KeyEvent.KEYCODE_1, KeyCode.KC_1.getCode());
        addMapping(KeyEvent.KEYCODE_2, KeyCode.KC_2.getCode());
        addMapping(KeyEvent.KEYCODE_3, KeyCode.KC_3.getCode());
        addMapping(KeyEvent.KEYCODE_4, KeyCode.KC_4.getCode());
        addMapping(KeyEvent.KEYCODE_5, KeyCode.KC_5.getCode());
        addMapping(KeyEvent.KEYCODE_6, KeyCode.KC_6.getCode());
        addMapping(KeyEvent.KEYCODE_7, KeyCode.KC_7.getCode());
        addMapping(KeyEvent.KEYCODE_8, KeyCode.KC_8.getCode());
        addMapping(KeyEvent.KEYCODE_9, KeyCode.KC_9.getCode());

        // Both the star key and the numpad multiply key map to KC_NUM_MULTIPLY. A reverse lookup
        // of that NorteTra code can therefore yield only one of the two Android codes, whichever
        // the bidirectional map keeps.
        addMapping(KeyEvent.KEYCODE_STAR, KeyCode.KC_NUM_MULTIPLY.getCode());

        // The four arrow keys are the only D-pad keys with extend set; the center key below clears
        // it.
        addBothMappings(KeyEvent.KEYCODE_DPAD_UP, KeyCode.KC_UP.getCode());
        addBothMappings(KeyEvent.KEYCODE_DPAD_DOWN, KeyCode.KC_DOWN.getCode());
        addBothMappings(KeyEvent.KEYCODE_DPAD_LEFT, KeyCode.KC_LEFT.getCode());
        addBothMappings(KeyEvent.KEYCODE_DPAD_RIGHT, KeyCode.KC_RIGHT.getCode());
        putBothMappings(KeyEvent.KEYCODE_DPAD_CENTER, KeyCode.KC_AND_DPAD_CENTER.getCode(), false);

        putBothMappings(KeyEvent.KEYCODE_VOLUME_UP, KeyCode.KC_AND_VOLUME_UP.getCode(), false);
        putBothMappings(KeyEvent.KEYCODE_VOLUME_DOWN, KeyCode.KC_AND_VOLUME_DOWN.getCode(), false);
        putBothMappings(KeyEvent.KEYCODE_POWER, KeyCode.KC_AND_POWER.getCode(), false);

        addMapping(KeyEvent.KEYCODE_A, KeyCode.KC_A.getCode());
        addMapping(KeyEvent.KEYCODE_B, KeyCode.KC_B.getCode());
        addMapping(KeyEvent.KEYCODE_C, KeyCode.KC_C.getCode());
        addMapping(KeyEvent.KEYCODE_D, KeyCode.KC_D.getCode());
        addMapping(KeyEvent.KEYCODE_E, KeyCode.KC_E.getCode());
        addMapping(KeyEvent.KEYCODE_F, KeyCode.KC_F.getCode());
        addMapping(KeyEvent.KEYCODE_G, KeyCode.KC_G.getCode());
        addMapping(KeyEvent.KEYCODE_H, KeyCode.KC_H.getCode());
        addMapping(KeyEvent.KEYCODE_I, KeyCode.KC_I.getCode());
        addMapping(KeyEvent.KEYCODE_J, KeyCode.KC_J.getCode());
        addMapping(KeyEvent.KEYCODE_K, KeyCode.KC_K.getCode());
        addMapping(KeyEvent.KEYCODE_L, KeyCode.KC_L.getCode());
        addMapping(KeyEvent.KEYCODE_M, KeyCode.KC_M.getCode());
        addMapping(KeyEvent.KEYCODE_N, KeyCode.KC_N.getCode());
        addMapping(KeyEvent.KEYCODE_O, KeyCode.KC_O.getCode());
        addMapping(KeyEvent.KEYCODE_P, KeyCode.KC_P.getCode());
        addMapping(KeyEvent.KEYCODE_Q, KeyCode.KC_Q.getCode());
        addMapping(KeyEvent.KEYCODE_R, KeyCode.KC_R.getCode());
        addMapping(KeyEvent.KEYCODE_S, KeyCode.KC_S.getCode());
        addMapping(KeyEvent.KEYCODE_T, KeyCode.KC_T.getCode());
        addMapping(KeyEvent.KEYCODE_U, KeyCode.KC_U.getCode());
        addMapping(KeyEvent.KEYCODE_V, KeyCode.KC_V.getCode());
        addMapping(KeyEvent.KEYCODE_W, KeyCode.KC_W.getCode());
        addMapping(KeyEvent.KEYCODE_X, KeyCode.KC_X.getCode());
        addMapping(KeyEvent.KEYCODE_Y, KeyCode.KC_Y.getCode());
        addMapping(KeyEvent.KEYCODE_Z, KeyCode.KC_Z.getCode());

        addMapping(KeyEvent.KEYCODE_COMMA, KeyCode.KC_COMMA.getCode());
        addMapping(KeyEvent.KEYCODE_PERIOD, KeyCode.KC_PERIOD.getCode());

        addMapping(KeyEvent.KEYCODE_ALT_LEFT, KeyCode.KC_LALT.getCode());
        addMapping(KeyEvent.KEYCODE_ALT_RIGHT, KeyCode.KC_RALT.getCode());

        addMapping(KeyEvent.KEYCODE_SHIFT_LEFT, KeyCode.KC_LSHIFT.getCode());
        addMapping(KeyEvent.KEYCODE_SHIFT_RIGHT, KeyCode.KC_RSHIFT.getCode());

        addMapping(KeyEvent.KEYCODE_TAB, KeyCode.KC_TAB.getCode());
        addMapping(KeyEvent.KEYCODE_SPACE, KeyCode.KC_SPACE.getCode());
        // Enter and Backspace leave the primary-only run of text keys and also join the secondary
        // table, without the extend flag.
        putBothMappings(KeyEvent.KEYCODE_ENTER, KeyCode.KC_RETURN.getCode(), false);
        putBothMappings(KeyEvent.KEYCODE_DEL, KeyCode.KC_BACKSPACE.getCode(), false);

        addMapping(KeyEvent.KEYCODE_GRAVE, KeyCode.KC_BACKTICK.getCode());

        addMapping(KeyEvent.KEYCODE_MINUS, KeyCode.KC_MINUS.getCode());
        addMapping(KeyEvent.KEYCODE_EQUALS, KeyCode.KC_EQUAL.getCode());

        addMapping(KeyEvent.KEYCODE_LEFT_BRACKET, KeyCode.KC_LBRACKET.getCode());
        addMapping(KeyEvent.KEYCODE_RIGHT_BRACKET, KeyCode.KC_RBRACKET.getCode());

        addMapping(KeyEvent.KEYCODE_BACKSLASH, KeyCode.KC_BACKSLASH.getCode());
        addMapping(KeyEvent.KEYCODE_SEMICOLON, KeyCode.KC_SEMICOLON.getCode());
        addMapping(KeyEvent.KEYCODE_APOSTROPHE, KeyCode.KC_QUOTE.getCode());
        addMapping(KeyEvent.KEYCODE_SLASH, KeyCode.KC_SLASH.getCode());

        putBothMappings(KeyEvent.KEYCODE_MENU, KeyCode.KC_AND_MENU.getCode(), false);

        addBothMappings(KeyEvent.KEYCODE_PAGE_UP, KeyCode.KC_PAGE_UP.getCode());
        addBothMappings(KeyEvent.KEYCODE_PAGE_DOWN, KeyCode.KC_PAGE_DOWN.getCode());

        putBothMappings(KeyEvent.KEYCODE_ESCAPE, KeyCode.KC_ESCAPE.getCode(), false);
        putBothMappings(KeyEvent.KEYCODE_FORWARD_DEL, KeyCode.KC_DELETE.getCode(), false);

        addMapping(KeyEvent.KEYCODE_CTRL_LEFT, KeyCode.KC_LCTRL.getCode());
        addMapping(KeyEvent.KEYCODE_CTRL_RIGHT, KeyCode.KC_RCTRL.getCode());
        addMapping(KeyEvent.KEYCODE_CAPS_LOCK, KeyCode.KC_CAPSLOCK.getCode());
        addMapping(KeyEvent.KEYCODE_SCROLL_LOCK, KeyCode.KC_SCROLL.getCode());

        addMapping(KeyEvent.KEYCODE_META_LEFT, KeyCode.KC_LWIN.getCode());
        addMapping(KeyEvent.KEYCODE_META_RIGHT, KeyCode.KC_RWIN.getCode());

        // Print, Pause, Home, End and Insert follow the page keys' pattern: both tables, extend
        // set.
        addBothMappings(KeyEvent.KEYCODE_SYSRQ, KeyCode.KC_PRINT.getCode());
        addBothMappings(KeyEvent.KEYCODE_BREAK, KeyCode.KC_PAUSE.getCode());
        addBothMappings(KeyEvent.KEYCODE_MOVE_HOME, KeyCode.KC_HOME.getCode());
        addBothMappings(KeyEvent.KEYCODE_MOVE_END, KeyCode.KC_END.getCode());
        addBothMappings(KeyEvent.KEYCODE_INSERT, KeyCode.KC_INSERT.getCode());

        addBothMappings(KeyEvent.KEYCODE_F1, KeyCode.KC_F1.getCode());
        addBothMappings(KeyEvent.KEYCODE_F2, KeyCode.KC_F2.getCode());
        addBothMappings(KeyEvent.KEYCODE_F3, KeyCode.KC_F3.getCode());
        addBothMappings(KeyEvent.KEYCODE_F4, KeyCode.KC_F4.getCode());
        addBothMappings(KeyEvent.KEYCODE_F5, KeyCode.KC_F5.getCode());
        addBothMappings(KeyEvent.KEYCODE_F6, KeyCode.KC_F6.getCode());
        addBothMappings(KeyEvent.KEYCODE_F7, KeyCode.KC_F7.getCode());
        addBothMappings(KeyEvent.KEYCODE_F8, KeyCode.KC_F8.getCode());
        addBothMappings(KeyEvent.KEYCODE_F9, KeyCode.KC_F9.getCode());
        addBothMappings(KeyEvent.KEYCODE_F10, KeyCode.KC_F10.getCode());
        addBothMappings(KeyEvent.KEYCODE_F11, KeyCode.KC_F11.getCode());
        addBothMappings(KeyEvent.KEYCODE_F12, KeyCode.KC_F12.getCode());

        addMapping(KeyEvent.KEYCODE_NUM_LOCK, KeyCode.KC_NUM_LOCK.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_0, KeyCode.KC_NUM_0.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_1, KeyCode.KC_NUM_1.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_2, KeyCode.KC_NUM_2.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_3, KeyCode.KC_NUM_3.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_4, KeyCode.KC_NUM_4.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_5, KeyCode.KC_NUM_5.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_6, KeyCode.KC_NUM_6.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_7, KeyCode.KC_NUM_7.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_8, KeyCode.KC_NUM_8.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_9, KeyCode.KC_NUM_9.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_DIVIDE, KeyCode.KC_NUM_DIVIDE.getCode());
        // Second registration of KC_NUM_MULTIPLY; the star-key note above covers what this means
        // for reverse lookups.
        addMapping(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, KeyCode.KC_NUM_MULTIPLY.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyCode.KC_NUM_MINUS.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_ADD, KeyCode.KC_NUM_PLUS.getCode());
        addMapping(KeyEvent.KEYCODE_NUMPAD_DOT, KeyCode.KC_NUM_PERIOD.getCode());
        // Unlike the other numpad keys, numpad Enter also enters the secondary table, and its
        // extend flag is cleared.
        putBothMappings(KeyEvent.KEYCODE_NUMPAD_ENTER, KeyCode.KC_NUM_ENTER.getCode(), false);

        putBothMappings(KeyEvent.KEYCODE_APP_SWITCH, KeyCode.KC_AND_APPS.getCode(), false);

        addBothMappings(KeyEvent.KEYCODE_MUHENKAN, KeyCode.KC_MUHENKAN.getCode());
        addBothMappings(KeyEvent.KEYCODE_HENKAN, KeyCode.KC_HENKAN.getCode());
        addBothMappings(KeyEvent.KEYCODE_KATAKANA_HIRAGANA, KeyCode.KC_HIRAGANA.getCode());
        addBothMappings(KeyEvent.KEYCODE_YEN, KeyCode.KC_YEN.getCode());
    }

    /**
     * Search for the NorteTra key code of an Android key code in our primary mapping.
     *
     * @param androidKeyCode Android key code to look up
     * @return The mapped NorteTra key code, or the code of {@link KeyCode#KC_INVALID} if there
     * is no mapping
     */
    static public int lookupPrimary(final int androidKeyCode){
        // Forward lookup in the full table. For example KEYCODE_DPAD_UP gives the KC_UP code, and
        // a code never registered, such as KEYCODE_CAMERA, gives the KC_INVALID code.
        return primaryMap.getForward(androidKeyCode, KeyCode.KC_INVALID.getCode());
    }

    /**
     * Search for the NorteTra key code of an Android key code in our secondary mapping.
     *
     * @param androidKeyCode Android key code to look up
     * @return The mapped NorteTra key code, or the code of {@link KeyCode#KC_INVALID} if there
     * is no mapping
     */
    static public int lookupSecondary(final int androidKeyCode){
        // Forward lookup restricted to the secondary table. A key present only in the primary
        // table, such as KEYCODE_SPACE, returns the KC_INVALID code here even though lookupPrimary
        // resolves it.
        return secondaryMap.getForward(androidKeyCode, KeyCode.KC_INVALID.getCode());
    }

    /**
     * Reverse lookup in the primary mapping; returns 0 if the NorteTra key code is not mapped.
     */
    static public int lookupPrimaryOrZero(final int norteTraKeyCode) {
        // Inverse of the primary table; for example the KC_F5 code gives back KEYCODE_F5. The
        // fallback is 0, which is KeyEvent.KEYCODE_UNKNOWN, not the KC_INVALID code used by the
        // forward lookups, so callers check for 0 to detect an unmapped NorteTra code.
        return primaryMap.getReverse(norteTraKeyCode, 0);
    }
}
