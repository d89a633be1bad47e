/*
 * Wraps an int of feature-state bits and keeps the enabled and disabled bits opposed.
 */
package app.input;

import com.nortetra.anydeskandroid.AppUtils;

import app.modes.FeatureState;

public class SettingsFlags {
    private int flags = 0;

    public SettingsFlags() {
    }

    /**
     * Sets one code and clears the other; bits outside the two codes are kept.
     */
    public void setEnabled(boolean enabled) {
        if (enabled) {
            this.flags = (this.flags | FeatureState.enabled.getCode()) & (~ FeatureState.disabled.getCode());
        } else {
            this.flags = (this.flags & (~ FeatureState.enabled.getCode())) | FeatureState.disabled.getCode();
        }
    }

    public SettingsFlags(int flags) {
        this.flags = flags;
        // Rewrites the enabled and disabled bits from the current enabled check, so a raw value
        // that fails that check gets the disabled bit. The no-argument constructor skips this step
        // and starts at 0.
        setEnabled(isEnabled());
    }

    public int getFlags() {
        return this.flags;
    }

    public boolean isAllowed() {
        return AppUtils.hasIntFlags(this.flags, FeatureState.allowed.getCode());
    }

    public boolean isEnabled() {
        return AppUtils.hasIntFlags(this.flags, FeatureState.enabled.getCode());
    }

    public boolean isSupported() {
        return AppUtils.hasIntFlags(this.flags, FeatureState.supported.getCode());
    }
}
