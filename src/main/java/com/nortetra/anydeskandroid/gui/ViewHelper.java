/*
 * Static helpers that each apply one UI change to a view, drawable, checkable, permission icon,
 * menu item or dialog. Most of them do nothing when the target is null, so callers need no null
 * checks of their own. A few do more than forward a call: setMenuTitleColor wraps the title in a
 * colored span, setTextWithTransform appends at most one note before calling setTextSafe, and
 * fitDialogToBitmap sizes a dialog window to a bitmap's aspect ratio. The helpers share no state,
 * and their order of calls does not matter.
 */
package com.nortetra.anydeskandroid.gui;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.core.view.MenuItemCompat;

import com.nortetra.anydeskandroid.AndroidUtils;
import com.nortetra.anydeskandroid.gui.element.PermissionIconBase;

public class ViewHelper {

  public static void setViewVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  public static void setTooltipText(View view, String tooltipText) {
    if (view != null) {
      TooltipCompat.setTooltipText(view, tooltipText);
    }
  }

  public static void setTextColorSafe(TextView textView, int color) {
    if (textView != null) {
      textView.setTextColor(color);
    }
  }

  public static void setTextSafe(TextView textView, CharSequence text) {
    if (textView != null) {
      textView.setText(text);
    }
  }

  public static void setViewLongClickListener(View view, View.OnLongClickListener clickListener) {
    if (view != null) {
      view.setOnLongClickListener(clickListener);
    }
  }

  public static void setViewClickListener(View view, View.OnClickListener clickListener) {
    if (view != null) {
      view.setOnClickListener(clickListener);
    }
  }

  public static void setImageResourceSafe(ImageView imageView, int id) {
    if (imageView != null) {
      imageView.setImageResource(id);
    }
  }

  public static void setImageDrawableSafe(ImageView imageView, Drawable drawable) {
    if (imageView != null) {
      imageView.setImageDrawable(drawable);
    }
  }

  public static void setImageBitmapSafe(ImageView imageView, Bitmap bmp) {
    if (imageView != null) {
      imageView.setImageBitmap(bmp);
    }
  }

  public static void setViewEnabled(View view, boolean enabled) {
    if (view != null) {
      view.setEnabled(enabled);
    }
  }

  public static void setCheckedState(Checkable checkable, boolean checked) {
    if (checkable != null) {
      checkable.setChecked(checked);
    }
  }

  public static void setViewAlpha(View view, float alpha) {
    if (view != null) {
      view.setAlpha(alpha);
    }
  }

  public static void setViewActivated(View view, boolean activated) {
    if (view != null) {
      view.setActivated(activated);
    }
  }

  public static void setItemPermissionLocked(PermissionIconBase item, boolean locked) {
    if (item != null) {
      item.setPermissionLocked(locked);
    }
  }

  public static void setItemPermissionGranted(PermissionIconBase item, boolean granted) {
    if (item != null) {
      item.setPermissionGranted(granted);
    }
  }

  public static void setMenuItemTint(MenuItem menuItem, ColorStateList colorStateList) {
    if (menuItem != null) {
      MenuItemCompat.setIconTintList(menuItem, colorStateList);
    }
  }

  public static void tintImage(ImageView imageView, int color) {
    if (imageView != null) {
      // ImageView.setColorFilter(int) tints with SRC_ATOP mode, the same mode tintDrawable uses,
      // so both helpers give the same look for the same color.
      imageView.setColorFilter(color);
    }
  }

  public static void tintDrawable(Drawable drawable, int color) {
    if (drawable != null) {
      // SRC_ATOP paints the color only where the drawable already has pixels and keeps their
      // alpha, so transparent areas stay transparent.
      drawable.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, androidx.core.graphics.BlendModeCompat.SRC_ATOP));
    }
  }

  /**
   * Any focus listener already on view is replaced by this one. Both arguments must be non-null.
   * Losing focus does nothing; only gaining focus moves focus on to focusTarget.
   */
  public static void forwardFocus(View view, View focusTarget) {
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          focusTarget.requestFocus();
        }
      }
    });
  }

  public static void setViewBackgroundColor(View view, int color) {
    if (view != null) {
      view.setBackgroundColor(color);
    }
  }

  public static void clearImageTint(ImageView imageView) {
    if (imageView != null) {
      imageView.clearColorFilter();
    }
  }

  public static void setMenuTitleColor(MenuItem menuItem, CharSequence title, int color) {
    if (menuItem == null) {
      return;
    }
    SpannableString spannableString = new SpannableString(title);
    // The span covers the whole title, from 0 to its length, so every character takes the color.
    spannableString.setSpan(new ForegroundColorSpan(color), 0, spannableString.length(), 0);
    menuItem.setTitle(spannableString);
  }

  /**
   * Unsupported takes priority: when isSupported is false, only the unsupported note is added,
   * whatever isAllowed says. When both flags are true, fullText is shown unchanged. A null label
   * is passed to setTextSafe, which ignores it.
   */
  public static void setTextWithTransform(TextView label, String fullText, boolean isSupported, boolean isAllowed) {
    StringBuilder textWithTransformNote = new StringBuilder();
    textWithTransformNote.append(fullText);
    if (!isSupported) {
      AndroidUtils.appendUnsupportedNote(textWithTransformNote);
    } else if (!isAllowed) {
      AndroidUtils.appendDisallowedNote(textWithTransformNote);
    }
    setTextSafe(label, textWithTransformNote);
  }

  public static void fitDialogToBitmap(Dialog dialog, Bitmap bmp, Rect bounds) {
    if ((dialog == null) || (bmp == null) || (bounds == null)) {
      return; //precondition failed
    }
    int rectWidth = bounds.width();
    int rectHeight = bounds.height();
    int imgWidth;
    int imgHeight;
    // The two products compare the aspect ratios by cross-multiplication, with no division. Bounds
    // 1000x2000 and a 400x300 bitmap give 300000 <= 800000, so width limits: 850 wide, 850*300/400
    // = 637 high. Bounds 1000x500 and a 300x400 bitmap give 400000 > 150000, so height limits: 425
    // high, 425*300/400 = 318 wide.
    int screenHeightByWidth = bmp.getHeight() * rectWidth;
    int screenWidthByHeight = bmp.getWidth() * rectHeight;
    if (screenHeightByWidth <= screenWidthByHeight) {
      imgWidth = (int) (rectWidth * 0.85);
      imgHeight = (imgWidth * bmp.getHeight()) / bmp.getWidth();
    } else {
      imgHeight = (int) (rectHeight * 0.85);
      imgWidth = (imgHeight * bmp.getWidth()) / bmp.getHeight();
    }
    dialog.getWindow().setLayout(imgWidth, imgHeight);
    // The default window background is replaced with a transparent one, so nothing is painted
    // around the content.
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  }

}
