/*
 * Runnable that maps a 0 to 100 brightness onto the activity window's screenBrightness, so 40
 * becomes 0.4f; it changes window attributes and so has to run on the activity's UI thread.
 */
package app.signage;

import android.view.WindowManager;

import com.norvaro.ugolivewall.MainActivity;

/**
 * Sets the window's screen brightness, 0 to 100.
 */
public final class BrightnessTask implements Runnable {
    public final int brightness;
    public final MainActivity activity;

    public BrightnessTask(int brightness, MainActivity activity) {
        this.brightness = brightness;
        this.activity = activity;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness / 100f;
        activity.getWindow().setAttributes(params);
    }
}
