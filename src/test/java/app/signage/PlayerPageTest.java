/*
 * Covers the web side of the activity: the WebView client loads the remote player, copies stored
 * settings into page storage, and falls back to a bundled page on errors. It also rebuilds the
 * WebView after a renderer crash and serves bundled and cached files, and the bridge handles
 * heartbeats and system commands. client reads the WebViewClient installed on the activity's
 * WebView, so each test drives the same callbacks the platform would call. Main-frame errors move
 * through two stages: the first switches to the fallback page, and later ones schedule a single
 * delayed reload.
 */
package app.signage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.webkit.*;

import com.norvaro.ugolivewall.kiosk.SignageDeviceAdmin;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import testutil.PlayerTest;
import testutil.RebootShadow;

public class PlayerPageTest extends PlayerTest {
    /**
     * Address of the bundled page that the client falls back to and serves from assets.
     */
    static final String FALLBACK = "https://appassets.androidplatform.net/assets/tv.html";
    /**
     * Fixed error with code -2 and an offline description, handed to every failing request below.
     */
    static final WebResourceError ERROR = new WebResourceError() {
        public int getErrorCode() { return -2; }
        public CharSequence getDescription() { return "offline"; }
    };

    private SignageWebViewClient client() {
        return (SignageWebViewClient) shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void startLoadsTheRemotePlayerWithTheBridge() {
        // Launch has already loaded the remote player, bound the bridge to this activity and
        // turned JavaScript on.
        assertEquals("https://player.example/signage/tv.html", shadowOf(activity.webView).getLastLoadedUrl());
        assertSame(activity, bridge.activity);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void pageFinishedCopiesStoredSettingsIntoLocalStorage() {
        activity.getDatabase().saveSetting("lw_id", "7");
        activity.getDatabase().saveSetting("lw_fp", "a'b\"c");
        activity.reloadScheduled = true;
        // The reload flag is set beforehand to show that a finished load clears it along with
        // pageLoading.
        client().onPageFinished(activity.webView, activity.currentUrl);
        assertFalse(activity.pageLoading || activity.reloadScheduled);
        assertTrue(activity.lastPageFinished > 0);
        // Only the last script is checked, and it is the fingerprint's. Its value is written as a
        // JSON string, so the single quote passes unchanged and the double quote is escaped.
        assertEquals("localStorage.setItem('lw_fp', \"a'b\\\"c\");", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void mainFrameErrorsFallBackOnceThenScheduleOneReload() {
        WebView view = activity.webView;
        // A failing subresource, not the main frame, leaves the current page alone.
        client().onReceivedError(view, request("https://cdn.example/x.png", false), ERROR);
        assertEquals(activity.playerUrl, activity.currentUrl);

        // The first main-frame failure on the player switches to the bundled page.
        client().onReceivedError(view, request(activity.playerUrl, true), ERROR);
        idle();
        assertEquals(FALLBACK, shadowOf(view).getLastLoadedUrl());

        // pageLoading is reset so the later check can see the scheduled reload set it again.
        activity.pageLoading = false;
        // Two failures of the fallback page in a row still produce only one scheduled reload.
        client().onReceivedError(view, request(FALLBACK, true), ERROR);
        client().onReceivedError(view, request(FALLBACK, true), ERROR);
        // The reload fires between 7.9 and 8.1 seconds after the errors: nothing is loading at
        // 7900 ms, and 200 ms later pageLoading is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
        assertFalse(activity.pageLoading);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.pageLoading);
        // A single matching log line confirms that the duplicate error did not schedule a second
        // reload.
        assertEquals(1, ShadowLog.getLogsForTag("Signage").stream().filter(l -> l.msg.startsWith("Scheduling reload")).count());
    }

    @Test
    public void renderProcessGoneRecordsTheCrashAndRebuilds() {
        WebView old = activity.webView;
        // Returning true reports the crash as handled. The client then swaps in a new WebView that
        // reloads the current page, rebinds the bridge under the name Android and stores a
        // last_render_crash setting.
        assertTrue(client().onRenderProcessGone(old, null));
        assertNotSame(old, activity.webView);
        assertEquals(activity.currentUrl, shadowOf(activity.webView).getLastLoadedUrl());
        assertNotNull(shadowOf(activity.webView).getJavascriptInterface("Android"));
        assertNotNull(activity.getDatabase().readSetting("last_render_crash"));
    }

    @Test
    public void interceptServesBundledPageAndCachedMediaOnly() throws Exception {
        // The fallback address is answered from bundled assets as HTML that calls ping.
        WebResourceResponse page = client().shouldInterceptRequest(activity.webView, request(FALLBACK, true));
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes()).contains("ping()"));

        // Files in media_cache are served for media paths on the asset host.
        File dir = new File(activity.getFilesDir(), "media_cache");
        dir.mkdirs();
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[]{7});
        String media = "https://appassets.androidplatform.net/media/clip.mp4";
        assertEquals(7, client().shouldInterceptRequest(activity.webView, request(media, false)).getData().read());
        // Plain http, another host and a file that is not on disk each return null, leaving the
        // request to the network.
        for (String url : new String[]{"http://appassets.androidplatform.net/media/clip.mp4",
                "https://other.example/media/clip.mp4", "https://appassets.androidplatform.net/media/none.mp4"}) {
            assertNull(url, client().shouldInterceptRequest(activity.webView, request(url, false)));
        }
    }

    @Test
    public void pingRecordsTheHeartbeat() throws Exception {
        // ping marks the hub alive and stamps lastHubPingMs with the current time, which is
        // checked to within ten seconds.
        page(() -> { bridge.ping(); return null; });
        assertTrue(activity.isHubAlive);
        assertTrue(System.currentTimeMillis() - activity.lastHubPingMs < 10_000);
    }

    @Test
    public void systemCommandsDriveVolumeBrightnessAndReboot() throws Exception {
        AudioManager audio = activity.audioManager;
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Each row holds a command, an argument and the expected volume. Percentages scale the
        // stream maximum, values above 100 clamp to it, a non-number falls back to 80 percent, and
        // unmute restores half. With a maximum of 15, 40 gives 6, 250 gives 15, loud gives 12 and
        // unmute gives 7.
        String[][] volumes = {{"MUTE", "", "0"}, {"UNMUTE", "", "" + max / 2}, {"SET_VOLUME", "40", "" + max * 40 / 100},
                {"SET_VOLUME", "250", "" + max}, {"SET_VOLUME", "loud", "" + max * 80 / 100}};
        for (String[] v : volumes) {
            assertTrue(page(() -> bridge.executeSystemCommand(v[0], v[1])));
            assertEquals(v[0] + v[1], Integer.parseInt(v[2]), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        assertTrue(page(() -> bridge.executeSystemCommand("SET_BRIGHTNESS", "40")));
        // Brightness 40 becomes a window brightness of 0.4.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Reboot needs the admin component to be device owner, so it is registered first;
        // RebootShadow records which admin asked.
        ComponentName admin = new ComponentName(activity, SignageDeviceAdmin.class);
        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setDeviceOwner(admin);
        assertTrue(page(() -> bridge.executeSystemCommand("REBOOT", "")));
        assertEquals(admin, RebootShadow.rebootedBy);
        // An unknown command returns false.
        assertFalse(page(() -> bridge.executeSystemCommand("SELF_DESTRUCT", "")));
    }
}
