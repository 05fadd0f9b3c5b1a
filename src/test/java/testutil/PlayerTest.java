/*
 * Base for Robolectric tests that bring MainActivity through its full lifecycle before each test,
 * take the object it registered on its WebView as "Android", and destroy the activity afterwards.
 * page() calls that bridge from a separate thread and then drains the main looper, so work the
 * call posted to the UI thread is done before its result is returned. The static helpers also poll
 * for asynchronous results, insert rows straight into the media_prefetch table and build GET
 * WebResourceRequest values.
 */
package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;

import app.bridge.SignageJsBridge;

import com.norvaro.ugolivewall.MainActivity;

import java.io.File;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import storage.CacheDatabase;

/** MainActivity started as Android starts it, with its bridge called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RebootShadow.class)
public abstract class PlayerTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SignageJsBridge bridge;
    protected TestServer server;

    @Before
    public void start() {
        // The field is static and outlives each test, so it is cleared before setup can record a
        // reboot.
        RebootShadow.rebootedBy = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        bridge = (SignageJsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    @After
    public void stop() {
        // Only tests that set server start one, so it may be null here.
        if (server != null) server.close();
        controller.pause().stop().destroy();
    }

    /** Runs a bridge call on a background thread, as the WebView does, then the UI thread's posts. */
    public static <T> T page(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.start();
        // Joining before idle() means every post the call made is queued before the looper is
        // drained; get() then rethrows any failure of the call wrapped in ExecutionException.
        thread.join();
        idle();
        return task.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Polls until the condition holds, for at most 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 200 tries 50 ms apart give the 10 s bound; the check after the loop also counts a
        // success on the last try.
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(50);
        if (!condition.call()) throw new AssertionError("timed out");
    }

    public static void addMedia(CacheDatabase db, String url, File file, long size, long savedAt) {
        ContentValues cv = new ContentValues();
        cv.put("remote_url", url);
        cv.put("local_path", file.getPath());
        cv.put("file_size", size);
        cv.put("saved_at", savedAt);
        db.getWritableDatabase().insert("media_prefetch", null, cv);
    }

    public static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
