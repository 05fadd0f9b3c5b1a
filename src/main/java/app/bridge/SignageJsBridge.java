/*
 * Exposes native device functions to JavaScript running in the app's WebView. Each
 * @JavascriptInterface method is called by the page, works on state held by the wrapped
 * MainActivity (its database, download manager, audio manager and heartbeat fields) and returns a
 * plain string, boolean or nothing. Cached playlist and schedule JSON, settings and offline
 * counters go through CacheDatabase, and media caching goes through DownloadManager. Work that
 * touches views, playback or the activity is posted to the UI thread as a task object, because
 * bridge calls arrive on a WebView background thread. Many methods catch their own exceptions and
 * fall back to "", "{}", false or a log line.
 */
package app.bridge;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import app.playback.RefreshTask;

import download.DownloadManager;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

import com.norvaro.ugolivewall.MainActivity;
import com.norvaro.ugolivewall.kiosk.SignageDeviceAdmin;

import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.signage.MainActivityTask;
import app.signage.BrightnessTask;
import app.signage.VideoStarter;

import storage.CacheDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;

/**
 * JavaScript interface exposed to the WebView (Hub ↔ Native communication).
 * All methods annotated with @JavascriptInterface are callable from the page's JavaScript.
 */
public final class SignageJsBridge {

    /**
     * Every bridge method reaches the database, download manager, audio manager, player URL and
     * heartbeat fields through this one reference.
     */
    public final MainActivity activity;

    public SignageJsBridge(@NonNull MainActivity activity) {
        this.activity = activity;
    }

    // ── Heartbeat ────────────────────────────────────────────────────────────

    /** Heartbeat from the page; records the time and marks the Hub as alive. */
    @JavascriptInterface
    public final void ping() {
        // Both values are stored on the activity, where other code can read how long ago the page
        // last called in.
        activity.lastHubPingMs = System.currentTimeMillis();
        activity.isHubAlive    = true;
    }

    // ── Playlist cache ───────────────────────────────────────────────────────

    @JavascriptInterface
    public final void savePlaylistCache(@NonNull String playlistJson) {
        try {
            CacheDatabase db = activity.getDatabase();
            // Deleting every row first leaves the table holding only the newest blob; if the
            // insert fails after the delete, the table is left with no row.
            db.getWritableDatabase().delete("playlist_cache", null, null);
            ContentValues cv = new ContentValues();
            cv.put("json_blob",  playlistJson);
            cv.put("saved_at",   System.currentTimeMillis());
            db.getWritableDatabase().insert("playlist_cache", null, cv);
        } catch (Exception e) {
            // Failures are only logged, and the page gets no signal that the save did not happen.
            Log.w("Signage", "savePlaylistCache failed: " + e.getMessage());
        }
    }

    @JavascriptInterface
    @NonNull public final String loadPlaylistCache() {
        try {
            String json = activity.getDatabase().loadPlaylistJson();
            // A missing row and any exception both give "", so the page has to treat an empty
            // result as no cache.
            if (json != null) return json;
        } catch (Exception e) {}
        return "";
    }

    // ── Schedule cache ───────────────────────────────────────────────────────

    @JavascriptInterface
    public final void saveScheduleCache(@NonNull String scheduleJson) {
        try {
            CacheDatabase db = activity.getDatabase();
            // Same delete-then-insert replacement as savePlaylistCache, applied to schedule_cache.
            db.getWritableDatabase().delete("schedule_cache", null, null);
            ContentValues cv = new ContentValues();
            cv.put("json_blob",  scheduleJson);
            cv.put("saved_at",   System.currentTimeMillis());
            db.getWritableDatabase().insert("schedule_cache", null, cv);
        } catch (Exception e) {
            Log.w("Signage", "saveScheduleCache failed: " + e.getMessage());
        }
    }

    @JavascriptInterface
    @NonNull public final String loadScheduleCache() {
        try {
            String json = activity.getDatabase().loadScheduleJson();
            if (json != null) return json;
        } catch (Exception e) {}
        return "";
    }

    // ── Settings key-value store ─────────────────────────────────────────────

    @JavascriptInterface
    @NonNull public final String getSetting(@NonNull String key) {
        try {
            // No key list is checked on reads; any key is looked up, and a missing value or an
            // error gives "".
            String value = activity.getDatabase().readSetting(key);
            if (value != null) return value;
        } catch (Exception e) {}
        return "";
    }

    // ── Device specs ─────────────────────────────────────────────────────────

    /**
     * Returns hardware specs and the stored device identifier as JSON. The app_version
     * is the installed package's versionName.
     */
    @JavascriptInterface
    @NonNull public final String getDeviceSpecs() throws JSONException {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int totalRamGb;
        try {
            android.app.ActivityManager am =
                (android.app.ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // Total memory is converted to GiB and truncated by the int cast, so 3.8 GiB reports
            // 3; if the lookup throws, 2 is reported.
            totalRamGb = (int) (mi.totalMem / (1024.0 * 1024.0 * 1024.0));
        } catch (Exception e) {
            totalRamGb = 2;
        }

        String appVersion;
        try {
            android.content.pm.PackageInfo pi = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0);
            // The fallback "1.0" is used only when the package lookup throws.
            appVersion = pi.versionName;
        } catch (Exception e) {
            appVersion = "1.0";
        }

        JSONObject specs = new JSONObject();
        // If no lw_fp setting exists, readSetting's null goes to put, which in org.json removes
        // the key, so android_id is left out of the JSON.
        specs.put("android_id",        activity.getDatabase().readSetting("lw_fp"));
        specs.put("brand",             Build.MANUFACTURER);
        specs.put("model",             Build.MODEL);
        specs.put("os",                "Android TV");
        specs.put("os_version",        Build.VERSION.RELEASE);
        specs.put("app_version",       appVersion);
        specs.put("screen_resolution", dm.widthPixels + "x" + dm.heightPixels);
        // Both fields carry the same DisplayMetrics width and height.
        specs.put("viewport_res",      dm.widthPixels + "x" + dm.heightPixels);
        // A square screen counts as landscape; 1920x1080 gives landscape and 1080x1920 gives
        // portrait.
        specs.put("screen_orientation", dm.widthPixels >= dm.heightPixels
                                            ? "landscape" : "portrait");
        specs.put("pixel_density",     Float.valueOf(dm.density));
        specs.put("memory_gb",         totalRamGb);
        specs.put("cpu_cores",         Runtime.getRuntime().availableProcessors());
        specs.put("platform",          "android_tv");

        // force_orientation — stored setting, "portrait" when missing or empty
        String forceOrient = activity.getDatabase().readSetting("force_orientation");
        specs.put("force_orientation", (forceOrient != null && !forceOrient.isEmpty())
                                           ? forceOrient : "portrait");

        // rotation_deg — stored setting, 270 when missing or not a number
        String rotStr = activity.getDatabase().readSetting("rotation_deg");
        int rotationDeg = 270;
        if (rotStr != null) {
            // toIntOrNull gives null for text such as "abc" or "90.0", which keeps 270; "90" gives
            // 90.
            Integer parsed = StringsKt.toIntOrNull(rotStr);
            if (parsed != null) rotationDeg = parsed;
        }
        specs.put("rotation_deg", rotationDeg);

        return specs.toString();
    }

    // ── Offline status ───────────────────────────────────────────────────────

    @JavascriptInterface
    @NonNull public final String getOfflineStatus() {
        try {
            JSONObject o = new JSONObject();
            // Counts and timestamps come straight from CacheDatabase, while media_dir is built
            // from the files directory plus "/media_cache".
            o.put("cached_files",       activity.getDatabase().getCachedFileCount());
            o.put("total_bytes",        activity.getDatabase().getCachedBytes());
            o.put("playlist_saved_at",  activity.getDatabase().getPlaylistSavedAt());
            o.put("schedule_saved_at",  activity.getDatabase().getScheduleSavedAt());
            o.put("media_dir",          activity.getFilesDir().getAbsolutePath() + "/media_cache");
            return o.toString();
        } catch (Exception e) { return "{}"; }
    }

    // ── Telemetry ────────────────────────────────────────────────────────────

    @JavascriptInterface
    @NonNull public final String getTelemetry() {
        // Any exception in this block, including a failed system service or database call, makes
        // the method return "{}".
        try {
            DevicePolicyManager dpm =
                (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);

            String crashStr        = activity.getDatabase().readSetting("last_render_crash");
            String watchdogRestart = activity.getDatabase().readSetting("last_watchdog_restart");
            // A missing or non-numeric stored value becomes null here and is reported as 0 below.
            Long crashVal    = crashStr        != null ? StringsKt.toLongOrNull(crashStr) : null;
            Long restartVal  = watchdogRestart != null ? StringsKt.toLongOrNull(watchdogRestart) : null;

            JSONObject o = new JSONObject();
            // Integer division gives whole MiB, so 1.5 MiB free reports 1.
            long freeMb  = activity.getFilesDir().getUsableSpace()  / (1024 * 1024);
            long totalMb = activity.getFilesDir().getTotalSpace()   / (1024 * 1024);
            o.put("storage_free_mb",       freeMb);
            o.put("storage_total_mb",      totalMb);
            o.put("cached_files",          activity.getDatabase().getCachedFileCount());
            o.put("cached_bytes",          activity.getDatabase().getCachedBytes());
            // Same device-owner check that REBOOT uses to choose between a direct reboot and the
            // activity task.
            o.put("device_owner",          dpm.isDeviceOwnerApp(activity.getPackageName()));
            o.put("device_uptime_ms",      android.os.SystemClock.elapsedRealtime());
            o.put("last_render_crash",     crashVal   != null ? crashVal   : 0L);
            o.put("last_watchdog_restart", restartVal != null ? restartVal : 0L);
            // If playerUrl is null, put removes the key and the JSON has no player_url.
            o.put("player_url",            activity.playerUrl);
            return o.toString();
        } catch (Exception e) { return "{}"; }
    }

    // ── Native MediaPlayer video ─────────────────────────────────────────────

    @JavascriptInterface
    public final void playNativeVideo(@NonNull String videoUrl, boolean loop, long seekSeconds, int volume) {
        // Bridge calls run on a WebView background thread, so playback is handed to the UI thread;
        // VideoStarter receives this bridge and the page's arguments unchanged.
        activity.runOnUiThread(new VideoStarter(this, videoUrl, loop, seekSeconds, volume));
    }

    @JavascriptInterface
    public final void stopNativeVideo() {
        // Stopping is also posted to the UI thread, as a RefreshTask built with this bridge.
        activity.runOnUiThread(new RefreshTask(10, this));
    }

    // ── Remote system commands ───────────────────────────────────────────────

    @JavascriptInterface
    public final boolean executeSystemCommand(@NonNull String action, @NonNull String payloadJson) {
        // Action names must match exactly, including case; anything else reaches default and
        // returns false. Only SAVE_SETTING parses payloadJson as JSON, and the other actions read
        // it as a plain integer or key.
        switch (action) {
            case "MUTE":
                // Sets the music stream to 0; flags 0 means no system volume panel is shown.
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                return true;
            case "UNMUTE":
                int maxUnmute = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Restores half the maximum, not the level before MUTE; a maximum of 15 gives 7
                // after integer division.
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxUnmute / 2, 0);
                return true;
            case "SET_VOLUME": {
                Integer volParsed = StringsKt.toIntOrNull(payloadJson);
                // A non-integer payload uses 80, and numbers are only capped at 100. With a
                // maximum of 15 and payload "60", the level is 15*60/100 = 9.
                int volPct = volParsed != null ? RangesKt.coerceAtMost(volParsed.intValue(), 100) : 80;
                int maxVol = activity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol * volPct / 100, 0);
                return true;
            }
            case "REBOOT": {
                try {
                    DevicePolicyManager dpm =
                        (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName adminComp = new ComponentName(activity,
                        SignageDeviceAdmin.class);
                    // dpm.reboot is only called when the app is device owner; otherwise a task is
                    // posted to the activity. Both paths return true, and only an exception
                    // returns false.
                    if (dpm.isDeviceOwnerApp(activity.getPackageName())) {
                        dpm.reboot(adminComp);
                    } else {
                        activity.runOnUiThread(new MainActivityTask(0, activity));
                    }
                    return true;
                } catch (Exception e) { return false; }
            }
            case "FACTORY_RESET":
                // This case has no try, so an exception here reaches the caller. The database and
                // download cache are cleared before the UI task is posted.
                activity.getDatabase().clearAll();
                activity.getDownloadManager().clearCache();
                activity.runOnUiThread(new MainActivityTask(2, activity));
                return true;
            case "CLEAR_CACHE": {
                CacheDatabase db = activity.getDatabase();
                // Clears the three cache tables and the download cache, but unlike FACTORY_RESET
                // it does not call clearAll.
                db.getWritableDatabase().delete("playlist_cache", null, null);
                db.getWritableDatabase().delete("schedule_cache", null, null);
                db.getWritableDatabase().delete("media_prefetch", null, null);
                activity.getDownloadManager().clearCache();
                activity.runOnUiThread(new MainActivityTask(1, activity));
                return true;
            }
            case "SET_BRIGHTNESS": {
                Integer brtParsed = StringsKt.toIntOrNull(payloadJson);
                // Defaults to 100 when the payload is not an integer, and larger values are capped
                // at 100 before the UI task applies them.
                int brightness = brtParsed != null ? RangesKt.coerceAtMost(brtParsed.intValue(), 100) : 100;
                activity.runOnUiThread(new BrightnessTask(brightness, activity));
                return true;
            }
            case "SAVE_SETTING": {
                try {
                    JSONObject payload = new JSONObject(payloadJson);
                    String k = payload.getString("key");
                    // The key is checked against ALLOWED_SETTING_KEYS before the value is read;
                    // bad JSON, a missing key or a missing value all return false through the
                    // catch.
                    if (!MainActivity.ALLOWED_SETTING_KEYS.contains(k)) {
                        Log.w("Signage", "SAVE_SETTING rejected unknown key: " + k);
                        return false;
                    }
                    String v = payload.getString("value");
                    activity.getDatabase().saveSetting(k, v);
                    return true;
                } catch (Exception e) { return false; }
            }
            case "GET_SETTING":
                // The payload is the raw key, not JSON, and the result only reports whether a
                // value exists; getSetting is the call that returns the value.
                return activity.getDatabase().readSetting(payloadJson) != null;
            case "DELETE_SETTING": {
                try {
                    // The raw payload is the key and must be in DELETABLE_SETTING_KEYS; it is then
                    // bound as a query argument to the where clause.
                    if (!MainActivity.DELETABLE_SETTING_KEYS.contains(payloadJson)) {
                        Log.w("Signage", "DELETE_SETTING rejected unknown key: " + payloadJson);
                        return false;
                    }
                    activity.getDatabase().getWritableDatabase().delete(
                        "device_state",
                        "key_name = ?",
                        new String[]{payloadJson});
                    return true;
                } catch (Exception e) { return false; }
            }
            default:
                return false;
        }
    }

    // ── Server-directed media eviction ───────────────────────────────────────

    /**
     * Evicts the given media from the local cache.
     *
     * @param urlsJson JSON array of media strings to evict
     */
    @JavascriptInterface
    public final void evictMedia(@NonNull String urlsJson) {
        try {
            // Invalid JSON throws here, before evict is called, so a bad payload evicts nothing
            // and is only logged.
            JSONArray arr = new JSONArray(urlsJson);
            IntRange range = RangesKt.until(0, arr.length());
            // Indexes run from 0 up to length minus one, in array order; the initial capacity is
            // only a hint, and the list grows as needed.
            java.util.List<String> keys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator<Integer> indexIt1 = range.iterator();
            while (((IntIterator) indexIt1).hasNext()) keys.add(arr.getString(((IntIterator) indexIt1).nextInt()));
            Log.i("Signage", "Server-directed eviction of " + keys.size() + " file(s)");
            // The collected strings go to evict unchanged and in array order; an empty array
            // passes an empty list.
            activity.getDownloadManager().evict(keys);
        } catch (Exception e) {
            Log.w("Signage", "evictMedia parse error: " + e.getMessage());
        }
    }

    // ── Background media download queue ──────────────────────────────────────

    /**
     * Queues the given media URLs for offline download.
     *
     * @param urlsJson JSON array of URL strings
     */
    @JavascriptInterface
    public final void queueMediaDownload(@NonNull String urlsJson) {
        try {
            // Same parsing as evictMedia, and a parse error again means nothing is enqueued.
            JSONArray arr = new JSONArray(urlsJson);
            IntRange range = RangesKt.until(0, arr.length());
            java.util.List<String> urls = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
            Iterator<Integer> indexIt1 = range.iterator();
            while (((IntIterator) indexIt1).hasNext()) urls.add(arr.getString(((IntIterator) indexIt1).nextInt()));
            Log.i("Signage", "Queuing " + urls.size() + " media URLs for offline download");
            // An empty array still calls enqueue, with an empty list.
            activity.getDownloadManager().enqueue(urls);
        } catch (Exception e) {
            Log.w("Signage", "queueMediaDownload parse error: " + e.getMessage());
        }
    }

    /**
     * Returns the WebView asset URL of a cached, non-empty media file for the given URL,
     * or an empty string if it is not cached.
     */
    @JavascriptInterface
    @NonNull public final String getLocalMediaPath(@NonNull String serverUrl) {
        DownloadManager downloads = activity.getDownloadManager();
        // Inputs that DownloadManager.isLocal accepts are answered with "", as are URLs that have
        // no cached path.
        if (DownloadManager.isLocal(serverUrl)) return "";
        // The lookup goes through the download manager's own database, not the activity's
        // CacheDatabase.
        String cachedPath = downloads.database.getCachedPath(serverUrl);
        if (cachedPath != null) {
            File f = new File(cachedPath);
            // A missing or zero-length file is treated as not cached; otherwise only the file's
            // name, not its full path, is appended to the fixed appassets media URL.
            if (f.exists() && f.length() > 0)

            {
                // API compatible WebView file string
                return "https://appassets.androidplatform.net/media/" + f.getName();
            }
        }
        return "";
    }
}
