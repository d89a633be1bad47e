package app.control;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * For a fixed resolution: the engine's coordinates refer to a screen of that size and are scaled
 * to the real display.
 */
public class ScreenInputInjector extends InputInjector2
{
    private final int width;
    private final int height;

    public ScreenInputInjector(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    protected float mapX(float x)
    {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return width > 0 ? x * dm.widthPixels / width : x;
    }

    @Override
    protected float mapY(float y)
    {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return height > 0 ? y * dm.heightPixels / height : y;
    }
}
