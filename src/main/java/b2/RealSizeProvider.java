package b2;

import android.graphics.Point;

/** Reports the physical size of the default display. */
public interface RealSizeProvider {
    /** Fills size and returns true, or returns false if the size is not known. */
    boolean getRealSize(Point size);
}
