/*
 * Builds an operator status panel that reads stored settings, the saved playlist and schedule
 * JSON, and cache records from a local database, then shows them as text. onCreate opens the
 * database, builds a DownloadManager on it, and binds four buttons to OfflineMenuClickListener
 * instances with codes 0 to 3. It then calls refresh once. refresh fills every view synchronously
 * on the calling thread, except connectivity, which it hands to a RefreshTask on the single-thread
 * executor. onDestroy releases the executor, the download manager and the database, in that order.
 */
package com.norvaro.ugolivewall;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.playback.RefreshTask;

import download.DownloadManager;

import kotlin.text.StringsKt;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.signage.OfflineMenuClickListener;

import storage.CacheDatabase;
import storage.CachedMedia;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OfflineManagerActivity
 *
 * Operator panel.
 *
 * Shows:
 *   - Screen identity (ID, fingerprint, app version)
 *   - Playlist sync state (time, item count, hash)
 *   - Billing / subscription state
 *   - Schedule sync time
 *   - Active slot
 *   - Cache stats (file count, size, per-file list)
 *   - Connectivity
 *
 * Buttons: close, force sync, clear cache, reboot.
 */
public final class OfflineManagerActivity extends Activity {

    /**
     * Assigned in onCreate and closed in onDestroy, so it is null before creation and unusable
     * after destruction.
     */
    public CacheDatabase        db;
    public DownloadManager      downloadManager;
    /**
     * Submitted tasks run one at a time in submission order; shutdownNow in onDestroy stops it for
     * good.
     */
    public final ExecutorService executor    = Executors.newSingleThreadExecutor();
    /**
     * Runnables posted here run on the main thread, where views may be touched.
     */
    public final Handler         mainHandler = new Handler(Looper.getMainLooper());
    /**
     * SimpleDateFormat is not synchronized, so this shared instance should be used from one thread
     * at a time; the pattern and default locale shape every timestamp shown.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MMM d, yyyy HH:mm", Locale.getDefault());

    /**
     * The generic findViewById infers TextView from the return type, so an id bound to another
     * view type fails with ClassCastException at the call site.
     */
    public final TextView findTextView(int id) {
        return findViewById(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_manager);

        // Must come before the listeners and refresh, which all reach the database through this
        // field; the name and schema version 3 select the stored file.
        db          = new CacheDatabase(this, "ugo_signage.db", null, 3);
        downloadManager  = new DownloadManager(this, db);

        // ── Close ──────────────────────────────────────────────────
        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new OfflineMenuClickListener(this, 0));

        // ── Force sync ─────────────────────────────────────────────
        ((Button) findViewById(R.id.btn_force_sync)).setOnClickListener(new OfflineMenuClickListener(this, 1));

        // ── Clear cache ────────────────────────────────────────────
        ((Button) findViewById(R.id.btn_clear_cache)).setOnClickListener(new OfflineMenuClickListener(this, 2));

        // ── Reboot ─────────────────────────────────────────────────
        ((Button) findViewById(R.id.btn_reboot)).setOnClickListener(new OfflineMenuClickListener(this, 3));

        // Runs once per creation; nothing in this class repeats it on a timer.
        refresh();
    }

    // ── Data binding ──────────────────────────────────────────────────────

    private void refresh() {
        // Missing settings fall back to a dash rather than null, so the later string building
        // never sees null.
        String lwId = db.readSetting("lw_id");
        if (lwId == null) lwId = "—";

        String fp = db.readSetting("lw_fp");
        if (fp == null) fp = "—";

        String appVersion = "—";
        try {
            // Any lookup failure leaves the dash in place.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) { /* ignore */ }

        // Screen ID is zero-padded to at least 4 characters
        StringBuilder paddedId = new StringBuilder();
        // Pads on the left to four characters: "7" becomes "0007" and shows as "SCR-0007", while
        // "12345" is left unchanged and a missing ID gives "000—".
        for (int i = lwId.length(); i < 4; i++) paddedId.append('0');
        paddedId.append(lwId);
        findTextView(R.id.tv_device_id).setText("Screen ID: SCR-" + paddedId);
        findTextView(R.id.tv_fingerprint).setText("Fingerprint: " + fp);
        findTextView(R.id.tv_app_version).setText("App v" + appVersion + " | Android "
                + Build.VERSION.RELEASE);

        // Playlist sync state
        long   plSyncedAt   = db.getPlaylistSavedAt();
        String plJson       = db.loadPlaylistJson();
        int    plItemCount  = 0;
        String plHash       = "—";

        // Malformed JSON is caught below, leaving whatever defaults or values were set before the
        // failure.
        if (plJson != null && !plJson.isEmpty()) {
            try {
                JSONObject pl = new JSONObject(plJson);
                plHash     = pl.optString("hash", "—");
                // Only the first 12 characters are shown, e.g. a 40-character hash is cut to its
                // prefix.
                if (plHash.length() > 12) plHash = plHash.substring(0, 12);
                JSONArray items = pl.optJSONArray("playlist_items");
                if (items != null) plItemCount = items.length();
            } catch (Exception ignored) { }
        }

        // A saved-at of zero or less is treated as never synced.
        findTextView(R.id.tv_playlist_sync).setText(plSyncedAt > 0
                ? "Last synced: " + formatTimestamp(plSyncedAt)
                : "Last synced: Not yet synced");
        findTextView(R.id.tv_playlist_items).setText("Items: " + plItemCount);
        findTextView(R.id.tv_playlist_hash).setText("Hash: " + plHash);

        // Billing state
        long   schedSyncedAt = db.getScheduleSavedAt();
        String schedJson     = db.loadScheduleJson();
        boolean isActive     = false;
        String  planName     = "—";
        String  subStatus    = "—";
        String  activeSlot   = "—";

        if (schedJson != null && !schedJson.isEmpty()) {
            try {
                JSONObject sched  = new JSONObject(schedJson);
                JSONObject screen = sched.optJSONObject("screen");
                JSONObject settings = sched.optJSONObject("settings");

                // Robust extraction: handle nested or flat response
                isActive = (screen != null)
                        ? screen.optBoolean("subscription_active")
                        : sched.optBoolean("subscription_active");

                // optString with a null fallback gives null for a missing key, so the lookup falls
                // through to settings and then the top level.
                planName = (screen != null)
                                ? screen.optString("plan_name", null)
                                : null;

                // Settings is consulted only when the screen object is absent or lacks the key.
                if (planName == null && settings != null) {
                    planName = settings.optString("plan_name", null);
                }
                if (planName == null) {
                    // Without a fallback, optString returns an empty string for a missing key, and
                    // Android's org.json returns the text "null" for a JSON null, hence the later
                    // "null" checks.
                    planName = sched.optString("plan_name");
                }

                String rawStatus = (screen != null)
                        ? screen.optString("account_status", null)
                        : null;

                if (rawStatus == null) {
                    rawStatus = sched.optString("account_status");
                }

                StringBuilder displayStatus = new StringBuilder();

                // Empty, missing or JSON-null status shows "Active" only when the subscription
                // flag is true; otherwise the status part stays empty.
                if (rawStatus == null || rawStatus.isEmpty() || rawStatus.equals("null")) {
                    if (isActive) {
                        displayStatus.append("Active");
                    }
                } else {
                    // Capitalizes only the first letter, e.g. "suspended" becomes "Suspended".
                    if (rawStatus.length() > 0) {
                        rawStatus = String.valueOf(rawStatus.charAt(0)).toUpperCase(Locale.ROOT) + rawStatus.substring(1);
                    }
                    displayStatus.append(rawStatus);
                }

                // Appends the plan in parentheses, e.g. "Suspended (Pro)"; with an empty status,
                // the result starts with the space before the parenthesis.
                if (planName != null && !planName.isEmpty() && !planName.equals("null")) {
                    displayStatus.append(" (").append(planName).append(")");
                }

                subStatus = displayStatus.toString();
                // Blank counts whitespace and space characters alike
                boolean blank = true;
                for (int i = 0; i < subStatus.length(); i++) {
                    char c = subStatus.charAt(i);
                    if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                        blank = false;
                        break;
                    }
                }
                // An empty result, e.g. inactive with no status and no plan, becomes "Unknown".
                if (blank) subStatus = "Unknown";

                // Schedule slots
                String slotDisplay = "—";

                // Ticker schedule comes from the screen object
                String sStart = (screen != null) ? screen.optString("ticker_sched_start") : "";
                // Without a screen object both sides are empty, so the slot shows "All day".
                String sEnd = (screen != null) ? screen.optString("ticker_sched_end") : "";

                // Both times must be present and non-null, e.g. "08:00" and "18:00" give "08:00 –
                // 18:00"; anything else is shown as "All day".
                if (!sStart.equals("null") && !sEnd.equals("null") && sStart.length() > 0 && sEnd.length() > 0) {
                    slotDisplay = sStart + " – " + sEnd;
                } else {
                    slotDisplay = "All day";
                }
                activeSlot = slotDisplay;

            } catch (Exception ignored) { }
        }

        // Without schedule JSON, or on a parse error before assignment, subscription and slot keep
        // their dash defaults.
        TextView tvBilling = findTextView(R.id.tv_billing_status);
        tvBilling.setText("Subscription: " + subStatus);
        // Only a status that starts with "Active" turns green; "Inactive" does not.
        tvBilling.setTextColor(subStatus.toLowerCase(Locale.ROOT).startsWith("active")
                ? Color.parseColor("#34d399") : Color.parseColor("#f8fafc"));

        findTextView(R.id.tv_schedule_sync).setText(schedSyncedAt > 0
                ? "Schedule synced: " + formatTimestamp(schedSyncedAt)
                : "Schedule synced: Not yet synced");
        findTextView(R.id.tv_active_slot).setText("Active slot: " + activeSlot);

        // Cache stats
        int  fileCount = db.getCachedFileCount();
        long totalBytes = db.getCachedBytes();
        // Converts bytes to mebibytes with one decimal, e.g. 5,242,880 bytes gives "5.0 MB";
        // String.format uses the default locale, so the separator may be a comma.
        String sizeStr = String.format("%.1f", totalBytes / (1024.0 * 1024)) + " MB";

        // Singular only for exactly one, e.g. 0 gives "0 files".
        findTextView(R.id.tv_media_count).setText("Cached: " + fileCount + " file" + (fileCount != 1 ? "s" : ""));
        findTextView(R.id.tv_media_size).setText("Size: " + sizeStr);

        // Reads every cached row newest first on the calling thread; only the first 20 are kept
        // for display afterwards.
        Cursor cursor = db.getReadableDatabase().query("media_prefetch",
                new String[]{"remote_url", "local_path", "file_size", "saved_at"},
                null, null, null, null, "saved_at DESC");
        List<CachedMedia> allMedia = new ArrayList<>();
        while (cursor.moveToNext()) {
            // A row with a null URL or path throws here and aborts the rest of refresh.
            allMedia.add(new CachedMedia(Objects.requireNonNull(cursor.getString(0)),
                    Objects.requireNonNull(cursor.getString(1)), cursor.getLong(2), cursor.getLong(3)));
        }
        cursor.close();

        // Only the 20 most recent files are listed
        List<CachedMedia> mediaList = allMedia.size() > 20 ? allMedia.subList(0, 20) : allMedia;
        int fileIndex = 0;
        StringBuilder mediaListBuilder = new StringBuilder();
        for (CachedMedia m : mediaList) {
            // The pre-increment separates entries with newlines without a leading one before the
            // first.
            if (++fileIndex > 1) {
                mediaListBuilder.append("\n");
            }
            File   f = new File(m.localPath);
            // Each listed entry is checked against the file system, so deleted files show a cross
            // even though their row remains.
            String status = f.exists() ? "✓" : "✗";
            String fn = m.remoteUrl;
            int slash = fn.lastIndexOf("/", fn.length() - 1);
            if (slash != -1) {
                fn = fn.substring(slash + 1, fn.length());
            }
            // Keeps at most the first 40 characters of the name.
            fn = StringsKt.take(fn, 40);
            // Integer division floors the size, e.g. 1,500 bytes shows as "1 KB".
            mediaListBuilder.append(status).append(" ").append(fn)
                    .append(" (").append(m.fileSize / 1024).append(" KB)");
        }

        String list = mediaListBuilder.toString();
        // An empty builder means the query returned no rows.
        findTextView(R.id.tv_media_list).setText(list.isEmpty() ? "No files downloaded yet" : list);

        // Connectivity check (non-blocking)
        findTextView(R.id.tv_connectivity).setText("Checking…");
        // The placeholder text is set first, and the task runs later on the executor thread with
        // this activity passed in.
        executor.submit(new RefreshTask(3, this));
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    public final String formatTimestamp(long epochMs) {
        // Interprets the value as milliseconds since the epoch.
        return dateFormat.format(new Date(epochMs));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts a running task, and the database is closed last because the
        // download manager was built on it.
        executor.shutdownNow();
        downloadManager.shutdown();
        db.close();
    }
}
