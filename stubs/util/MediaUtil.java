// Stand-in (stubs/) for the media engine's utilities.
package util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class MediaUtil {
    public static long usToMs(long timeUs) {
        return timeUs == -9223372036854775807L ? timeUs : timeUs / 1000;
    }

    /** The display's real size. */
    public static Point getCurrentDisplayModeSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
