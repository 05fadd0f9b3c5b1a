package app.signage;

import android.util.Log;
import android.webkit.WebStorage;
import android.widget.Toast;

import com.norvaro.ugolivewall.MainActivity;

/**
 * UI-thread tasks on the player: 0 reboots without device owner (su), 1 clears the WebView's cache
 * and reloads, 2 also clears its web storage, 3 and 6 load currentUrl, 4 and 5 stop native video.
 */
public final class MainActivityTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Run on the UI thread, since every case touches the window or the WebView. Any kind other
     * than 0 to 3 and 6 stops native video, not only 4 and 5.
     */
    @Override
    public void run() {
        switch (kind) {
            case 0:
                try {
                    // Only a failure to start su lands in the catch. A su that starts but then
                    // refuses is not reported here.
                    Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
                } catch (Exception e) {
                    Log.w("Signage", "Reboot failed: " + e.getMessage());
                    Toast.makeText(activity, "Reboot requires Device Owner provisioning or root", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
            case 2:
                activity.webView.clearCache(true);
                // deleteAllData removes web storage for every origin, so kind 2 also wipes the
                // page's localStorage.
                if (kind == 2) WebStorage.getInstance().deleteAllData();
                activity.webView.reload();
                break;
            case 3:
            case 6:
                activity.loadCurrentUrl();
                break;
            default:
                activity.stopNativeVideo();
                break;
        }
    }
}
