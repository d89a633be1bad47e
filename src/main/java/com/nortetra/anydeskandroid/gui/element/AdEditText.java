package com.nortetra.anydeskandroid.gui.element;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortetra.anydeskandroid.AppUtils;
import com.nortetra.anydeskandroid.MainApplication;
import com.nortetra.anydeskandroid.gui.ViewHelper;
import com.nortetra.anydeskandroif.R;
import com.nortetra.jnilib.Logging;

/**
 * Composite text field: an EditText plus password-toggle, clear and speak icons, with a regex
 * filter. The listener receives only the filtered text.
 */
public class AdEditText extends LinearLayout {
    private final Logging logger = new Logging("AdEditText");
    private final RegexTextWatcher textWatcher = new RegexTextWatcher() {
        @Override
        public void onTextFiltered(final Editable text, final String filteredString) {
            // Button visibility follows the filtered text, not the raw Editable. This keeps the
            // clear and speak icons in step with what the listener sees.
            updateButtonVisibility(filteredString);
            // Reads the field into a local once, so a concurrent setTextListener(null) cannot
            // clear it between the null check and the call.
            final TextListener textListener = AdEditText.this.textListener;
            if (textListener != null) {
                textListener.onTextChanged(filteredString);
            }
        }

        @Override
        public void onEnterPressed(final String filteredString) {
            final TextListener textListener = AdEditText.this.textListener;
            if (textListener != null) {
                textListener.onSubmit(filteredString);
            }
        }
    };
    private EditText textInput;
    private ImageView passwordToggleButton;
    private ImageView clearButton;
    private ImageView speakButton;
    private Runnable speakAction;
    private TextListener textListener;
    private boolean passwordToggleEnabled;
    private int iconTint;
    private int iconTintDisabled;

    public AdEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initView(attrs, 0);
    }

    private void initView(final AttributeSet attrs, final int defStyle) {
        this.iconTint = AppUtils.getColor(this.getContext(), R.color.colorAddrBoxIconTint);
        this.iconTintDisabled = AppUtils.getColor(this.getContext(), R.color.colorAddrBoxIconTintDisabled);

        // The layout must be inflated before the findViewById calls below. Otherwise they all
        // return null.
        View.inflate(this.getContext(), R.layout.ad_edit_text, this);

        this.textInput = this.findViewById(R.id.ad_edit_text_input);
        this.passwordToggleButton = this.findViewById(R.id.ad_edit_text_password_toggle_button);
        this.clearButton = this.findViewById(R.id.ad_edit_text_clear_button);
        this.speakButton = this.findViewById(R.id.ad_edit_text_speak_button);

        this.textInput.addTextChangedListener(this.textWatcher);
        // The watcher needs the EditText itself as well as the listener registration. release()
        // detaches both.
        this.textWatcher.attachEditText(this.textInput);

        this.textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // IME_NULL covers a hardware Enter key as well as the IME Go action. Any other
                // action returns false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL) {
                    final TextListener textListener = AdEditText.this.textListener;
                    if (textListener != null) {
                        return textListener.onSubmit(getText());
                    }
                }

                return false;
            }
        });

        this.passwordToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AdEditText.this.passwordToggleEnabled) {
                    AdEditText.this.togglePasswordVisibility();
                }
            }
        });

        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (AdEditText.this.textInput != null) {
                    AdEditText.this.textInput.getText().clear();
                }
            }
        });

        this.speakButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Runnable speakAction = AdEditText.this.speakAction;
                // The check on textInput stops the speak action from running after release() has
                // cleared the views.
                if (AdEditText.this.textInput != null && speakAction != null) {
                    speakAction.run();
                }
            }
        });

        if (attrs != null) {
            try {
                final TypedArray a =
                        this.getContext()
                                .obtainStyledAttributes(
                                        attrs,
                                        R.styleable.AdEditText,
                                        defStyle,
                                        0);

                // Attributes are read by their index constants in R.styleable.AdEditText.
                final boolean showSeparator =
                        a.getBoolean(R.styleable.AdEditText_adShowSeparator, true);
                ViewHelper.setViewVisibility(
                        this.findViewById(R.id.ad_edit_text_separator),
                        showSeparator ? View.VISIBLE : View.GONE);

                if (a.getBoolean(R.styleable.AdEditText_adEllipsize, false)) {
                    this.textInput.setEllipsize(TextUtils.TruncateAt.END);
                }

                this.passwordToggleEnabled =
                        a.getBoolean(R.styleable.AdEditText_adPasswordToggle, true);

                this.setHint(a.getString(R.styleable.AdEditText_adHint));

                TypedValue tmp = new TypedValue();
                if (a.getValue(R.styleable.AdEditText_adTextSize, tmp)
                        && tmp.type == TypedValue.TYPE_DIMENSION) {
                    this.setTextSizePixel(tmp.getDimension(Resources.getSystem().getDisplayMetrics()));
                }
                if (a.getValue(R.styleable.AdEditText_adTextColor, tmp)
                        && tmp.type >= TypedValue.TYPE_FIRST_COLOR_INT
                        && tmp.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    // A custom text colour also becomes iconTint. setEnabled(true) then restores
                    // this colour instead of the resource default.
                    this.setTextColor(this.iconTint = tmp.data);
                }
                if (a.getValue(R.styleable.AdEditText_adInputType, tmp)
                        && tmp.type >= TypedValue.TYPE_FIRST_INT
                        && tmp.type <= TypedValue.TYPE_LAST_INT) {
                    this.setInputType(tmp.data);
                }
                if (a.getValue(R.styleable.AdEditText_adImeOptions, tmp)
                        && tmp.type >= TypedValue.TYPE_FIRST_INT
                        && tmp.type <= TypedValue.TYPE_LAST_INT) {
                    this.setImeOption(tmp.data);
                }

                // recycle is skipped if an earlier read throws. The exception is logged, and the
                // rest of the setup continues.
                a.recycle();
            } catch (final Throwable e) {
                this.logger.explode("exception while processing attrs", e);
            }
        }

        // Sets the starting icon state for empty text before any input arrives.
        this.updateButtonVisibility("");
    }

    private void togglePasswordVisibility() {
        if (this.isPasswordInput() && this.passwordToggleEnabled) {
            // The selection is saved first because changing the transformation method resets the
            // cursor. It is restored only if it is still inside the text.
            final int selectionStart = this.textInput.getSelectionStart();
            this.setPasswordHidden(!this.isPasswordHidden());
            final Editable text = this.textInput.getText();
            if (text != null
                    && selectionStart >= 0
                    && selectionStart <= text.toString().length()) {
                this.textInput.setSelection(selectionStart);
            }
        }
    }

    private void updatePasswordToggle(final boolean isPasswordHidden) {
        if (this.isPasswordInput() && this.passwordToggleEnabled) {
            ViewHelper.setImageResourceSafe(
                    passwordToggleButton,
                    isPasswordHidden ?
                            R.drawable.ic_key_password_show
                            : R.drawable.ic_key_password_hide);
            ViewHelper.setViewVisibility(passwordToggleButton, VISIBLE);
        } else {
            ViewHelper.setViewVisibility(passwordToggleButton, GONE);
        }
    }

    private void updateButtonVisibility(final String filteredString) {
        if (filteredString != null) {
            // Both icons start as GONE. Non-empty text shows only the clear button.
            int clearButtonVisibility = GONE;
            int speakButtonVisibility = GONE;

            if (filteredString.isEmpty()) {
                if (this.speakAction != null
                        && MainApplication.getInstance().isSpeechAvailable()) {
                    speakButtonVisibility = VISIBLE;
                } else {
                    // With no speak action on a password field the toggle takes the slot, so speak
                    // is GONE. Otherwise it is INVISIBLE, which keeps the layout width.
                    if (this.isPasswordInput() && this.passwordToggleEnabled) {
                        speakButtonVisibility = GONE;
                    } else {
                        speakButtonVisibility = INVISIBLE;
                    }
                }
            } else {
                clearButtonVisibility = VISIBLE;
            }

            this.clearButton.setVisibility(clearButtonVisibility);
            this.speakButton.setVisibility(speakButtonVisibility);
            this.updatePasswordToggle(this.isPasswordHidden());
        }
    }

    /**
     * Drops all listeners and view references. After this, methods that use textInput directly,
     * such as getText and setHint, throw NullPointerException.
     */
    public void release() {
        if (this.textInput != null) {
            this.textInput.removeTextChangedListener(this.textWatcher);
            this.textInput.setOnEditorActionListener(null);
        }

        this.textWatcher.attachEditText(null);

        if (this.passwordToggleButton != null) {
            this.passwordToggleButton.setOnClickListener(null);
        }

        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(null);
        }

        if (this.speakButton != null) {
            this.speakButton.setOnClickListener(null);
        }

        this.textInput = null;
        this.passwordToggleButton = null;
        this.clearButton = null;
        this.speakButton = null;
        this.speakAction = null;
    }

    public String getText() {
        final Editable editableText = this.textInput.getText();
        if (editableText == null) {
            return null;
        }
        return editableText.toString();
    }

    /**
     * When toggling is disabled, a password field always counts as hidden, whatever the
     * transformation method is.
     */
    public boolean isPasswordHidden() {
        if (!this.isPasswordInput()) {
            return false;
        }
        if (!this.passwordToggleEnabled) {
            return true;
        }
        final TransformationMethod transformationMethod =
                this.textInput.getTransformationMethod();
        return transformationMethod instanceof PasswordTransformationMethod;
    }

    public void setTextWithSelection(final String text, final boolean selected) {
        // The text is cleared and then appended, which leaves the cursor at the end of the new
        // text.
        this.textInput.setText("");
        this.textInput.append(text);
        if (selected) {
            this.textInput.setSelection(0, this.textInput.getText().length());
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);

        this.textInput.setEnabled(enabled);
        this.passwordToggleButton.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
        this.speakButton.setEnabled(enabled);
        this.setTextColor((enabled ? this.iconTint : this.iconTintDisabled));

        if (enabled) {
            ViewHelper.clearImageTint(this.passwordToggleButton);
            ViewHelper.clearImageTint(this.clearButton);
            ViewHelper.clearImageTint(this.speakButton);
        } else {
            ViewHelper.tintImage(this.passwordToggleButton, this.iconTintDisabled);
            ViewHelper.tintImage(this.clearButton, this.iconTintDisabled);
            ViewHelper.tintImage(this.speakButton, this.iconTintDisabled);
        }
    }

    public void setOnSpeakListener(final Runnable speakAction) {
        this.speakAction = speakAction;
        // Refreshes the icons now, because speak visibility depends on speakAction being set.
        this.updateButtonVisibility(this.getText());
    }

    public void setPasswordHidden(final boolean passwordHidden) {
        if (this.isPasswordInput() && this.passwordToggleEnabled) {
            this.textInput.setTransformationMethod(
                    passwordHidden ? PasswordTransformationMethod.getInstance() : null);
            this.updatePasswordToggle(passwordHidden);
        }
    }

    /**
     * Only an exact match of text class plus password variation counts. Flag combinations such as
     * visible-password variants do not.
     */
    private boolean isPasswordInput() {
        return this.textInput != null
                && this.textInput.getInputType()
                == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    public void requestFocusAndTap(final boolean doTap) {
        // Runs after 100 ms, presumably once layout has finished. Any failure is ignored because
        // the view may already be released.
        this.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final View textInputCompat = AdEditText.this.textInput;
                            if (textInputCompat != null) {
                                // The synthetic down and up at 0,0 are sent only when focus
                                // succeeded and doTap is set.
                                if (textInputCompat.requestFocus() && doTap) {
                                    textInputCompat.dispatchTouchEvent(
                                            MotionEvent.obtain(
                                                    SystemClock.uptimeMillis(),
                                                    SystemClock.uptimeMillis(),
                                                    MotionEvent.ACTION_DOWN,
                                                    0.0F,
                                                    0.0F,
                                                    0));
                                    textInputCompat.dispatchTouchEvent(
                                            MotionEvent.obtain(
                                                    SystemClock.uptimeMillis(),
                                                    SystemClock.uptimeMillis(),
                                                    MotionEvent.ACTION_UP,
                                                    0.0F,
                                                    0.0F,
                                                    0));
                                }
                            }
                        } catch (final Throwable ignored) {
                        }
                    }
                },
                100);
    }

    public void focusInput(final boolean doTap) {
        requestFocusAndTap(doTap);
    }

    public void setText(final String text, final boolean selected) {
        setTextWithSelection(text, selected);
    }

    public void setFilter(final String filter) {
        this.textWatcher.setPattern(filter);
    }

    public void setHint(final String hint) {
        this.textInput.setHint(hint);
    }

    public void setImeOption(final int imeOption) {
        this.textInput.setImeOptions(imeOption);
    }

    public void setInputType(final int inputType) {
        this.textInput.setInputType(inputType);
    }

    public void setTextColor(final int color) {
        this.textInput.setTextColor(color);
    }

    public void setTextListener(final TextListener textListener) {
        this.textListener = textListener;
    }

    public void setTextSizePixel(final float size) {
        this.textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public interface TextListener {
        void onTextChanged(String newText);

        boolean onSubmit(String finalText);
    }
}
