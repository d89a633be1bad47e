/*
 * Filters an EditText as the user types by deleting every match of a regex pattern and treats a
 * trailing newline as Enter. afterTextChanged strips the newline, applies the pattern, writes the
 * result back only when it changed, then calls onTextFiltered and, if a newline was found,
 * onEnterPressed. Subclasses must override both callbacks.
 */
package com.nortetra.anydeskandroid.gui.element;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class RegexTextWatcher implements  TextWatcher
{
    public RegexTextWatcher(String pattern)
    {
        // A null pattern becomes empty, which turns filtering off.
        this.pattern = pattern == null ? "" : pattern;
    }
    public RegexTextWatcher()
    {
        this("");
    }

    @Override
    public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4)
    {
    }

    @Override
    public void onTextChanged(CharSequence p1, int p2, int p3, int p4)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        if (s == null) {
            return;
        }
        String text = s.toString();
        if (text == null) {
            return;
        }
        boolean hasEnterKey = false;
        int length = text.length();
        // A trailing newline counts as Enter. For example, "ab\n" becomes "ab", and onEnterPressed
        // receives "ab".
        if (length > 0 && text.charAt(length - 1) == '\n') {
            hasEnterKey = true;
            text = text.substring(0, length - 1);
        }
        // Every match is removed. For example, with pattern "[^0-9]", the text "a1b2" becomes
        // "12".
        String newText = pattern.isEmpty() ? text : text.replaceAll(pattern, "");
        // setText fires afterTextChanged again, and that second pass finds nothing to change, so
        // rewriting only on a change stops the recursion.
        if (editText != null && ((!newText.equals(text) || hasEnterKey))) {
            editText.setText(newText);
            try {
                // Moves the cursor to the end after the text is replaced.
                editText.setSelection(editText.length());
            } catch (Throwable e) {
                // ignore
            }
        }
        onTextFiltered(s, newText);
        if (hasEnterKey) {
            onEnterPressed(newText);
        }
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }
    public void attachEditText(EditText view)
    {
        editText = view;
    }

    /**
     * The base versions throw a NullPointerException, so a subclass must override both callbacks.
     */
    public void onTextFiltered(Editable s, String filtered)
    {
        // must be overridden
        throw null;
    }
    public void onEnterPressed(String filtered)
    {
        // must be overridden
        throw null;
    }

    private String pattern;
    private EditText editText;
}
