package playerupdate;

import app.signage.MainActivityTask;

import com.norvaro.ugolivewall.MainActivity;

import java.io.ByteArrayOutputStream;

import download.DownloadManager;

/**
 * While the bundled fallback page is shown, asks the remote player page and, once it answers,
 * goes back to it.
 */
public final class PlayerUpdater {
    public final MainActivity activity;

    public PlayerUpdater(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Does nothing while the remote page is already shown. Any fetch failure throws before
     * currentUrl changes, so the fallback stays until a later check succeeds. The body is thrown
     * away: only reachability counts.
     */
    public void checkForUpdate() throws Exception {
        if (activity.playerUrl.equals(activity.currentUrl)) return;
        DownloadManager.fetch(activity.playerUrl, new ByteArrayOutputStream());
        activity.currentUrl = activity.playerUrl;
        // Posted to the UI thread because loading touches the WebView.
        activity.runOnUiThread(new MainActivityTask(6, activity));
    }
}
