// Stand-in (stubs/) for the media engine's display helper: the display's real size.
package t;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public final class h0_2 {
    public static Point t(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
