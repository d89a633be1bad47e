/*
 * Builds a context that carries the material theme overlay named in a view's attributes.
 * wrapContext reads the overlay style first. It returns the given context unchanged when no
 * overlay is set or when the context already wraps that exact style. Otherwise it wraps the
 * context in a new theme wrapper. It then layers any android:theme or app theme from the same
 * attributes on top, forced over the overlay.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.nortetra.anydeskandroif.R;

/**
 * Wraps a context with the theme overlay set in the attributes.
 */
public class ThemeOverlay {
    private static final int[] THEME_ATTRS = new int[]{
            android.R.attr.theme,
            R.attr.theme
    };
    private static final int[] STYLE_ATTRS = new int[]{
            R.attr.materialThemeOverlay
    };

    private static int getThemeResId(Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, THEME_ATTRS);
        int themeId = a.getResourceId(0, 0);
        int overlayId = a.getResourceId(1, 0);
        a.recycle();
        // android:theme takes precedence, and the app theme attribute is used only when the first
        // one resolves to 0.
        return themeId == 0 ? overlayId : themeId;
    }

    private static int getStyleResId(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(set, STYLE_ATTRS, defStyleAttr, defStyleRes);
        int style = a.getResourceId(0, 0);
        a.recycle();
        return style;
    }

    public static Context wrapContext(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        int style = getStyleResId(context, set, defStyleAttr, defStyleRes);
        // The check is by resource id, so a wrapper holding a different theme is still wrapped
        // again.
        boolean wasWrapped = (context instanceof ContextThemeWrapper) && ((ContextThemeWrapper) context).getThemeResId() == style;
        if (style == 0 || wasWrapped) { // don't wrap if no overlay is set or it is already applied
            return context;
        }
        Context themeContext = new ContextThemeWrapper(context, style);
        int themeId = getThemeResId(context, set);
        if (themeId != 0) {
            // Passing true makes the view's own theme values override those of the overlay.
            themeContext.getTheme().applyStyle(themeId, true);
        }
        return themeContext;
    }
}
