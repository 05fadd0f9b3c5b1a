/*
 * Checks the offline manager screen, which reads the cache database to show identity, playlist,
 * subscription, schedule and downloaded files, and its close, sync, clear and reboot buttons. The
 * test seeds rows through its own CacheDatabase on the app context. It then builds a fresh
 * activity with open, so the screen reads what was just written. Rows persist across opens within
 * a test, so later steps see earlier writes. The last test waits on the activity's executor for
 * its connectivity check, then runs a StatusUpdater to show the online state.
 */
package com.norvaro.ugolivewall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.robolectric.*;

import app.signage.StatusUpdater;

import com.norvaro.ugolivewall.kiosk.SignageDeviceAdmin;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.CacheDatabase;
import testutil.PlayerTest;
import testutil.RebootShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RebootShadow.class)
public class OfflineManagerActivityTest {
    private Context context;
    private CacheDatabase db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new CacheDatabase(context, "ugo_signage.db", null, 3);
    }

    private OfflineManagerActivity open() {
        return Robolectric.buildActivity(OfflineManagerActivity.class).setup().get();
    }

    private static String text(OfflineManagerActivity activity, int id) {
        return activity.findTextView(id).getText().toString();
    }

    /**
     * Inserts a cached JSON row into the given table with a fixed saved_at, which the sync line
     * then shows formatted.
     */
    private void save(String table, String json) {
        ContentValues cv = new ContentValues();
        cv.put("json_blob", json);
        cv.put("saved_at", 1_700_000_000_000L);
        db.getWritableDatabase().insert(table, null, cv);
    }

    @Test
    public void showsIdentityPlaylistSubscriptionSlotAndFiles() throws Exception {
        db.saveSetting("lw_id", "7");
        db.saveSetting("lw_fp", "fp-9");
        save("playlist_cache", "{\"hash\":\"abcdef1234567890\",\"playlist_items\":[1,2,3]}");
        save("schedule_cache", "{\"screen\":{\"subscription_active\":true,\"ticker_sched_start\":\"08:00\",\"ticker_sched_end\":\"18:00\"},"
                + "\"settings\":{\"plan_name\":\"Pro\"},\"account_status\":\"active\"}");
        // Only this entry has a file on disk; the other 21 point at paths that do not exist.
        File present = new File(context.getFilesDir(), "new.mp4");
        present.createNewFile();
        for (int i = 0; i < 21; i++) PlayerTest.addMedia(db, "https://cdn.example/v/" + i + ".mp4", new File("/gone/" + i), 2048, i);
        PlayerTest.addMedia(db, "https://cdn.example/v/new.mp4", present, 2048, 99);

        OfflineManagerActivity activity = open();
        // Screen id 7 is zero-padded to four digits.
        assertEquals("Screen ID: SCR-0007", text(activity, R.id.tv_device_id));
        assertEquals("Fingerprint: fp-9", text(activity, R.id.tv_fingerprint));
        assertEquals("Last synced: " + activity.formatTimestamp(1_700_000_000_000L), text(activity, R.id.tv_playlist_sync));
        assertEquals("Items: 3", text(activity, R.id.tv_playlist_items));
        // Only the first 12 characters of the hash are shown.
        assertEquals("Hash: abcdef123456", text(activity, R.id.tv_playlist_hash));
        // In the nested form the subscription flag comes from screen and the plan from settings;
        // an active subscription is shown in green.
        assertEquals("Subscription: Active (Pro)", text(activity, R.id.tv_billing_status));
        assertEquals(Color.parseColor("#34d399"), activity.findTextView(R.id.tv_billing_status).getCurrentTextColor());
        assertEquals("Active slot: 08:00 – 18:00", text(activity, R.id.tv_active_slot));
        // All 22 entries are counted, whether or not their file exists.
        assertEquals("Cached: 22 files", text(activity, R.id.tv_media_count));
        assertEquals("Size: 0.0 MB", text(activity, R.id.tv_media_size));
        // The list holds at most 20 lines, with the highest last addMedia argument first, so 99
        // leads and then 20. A tick marks a file that exists and a cross one that is missing.
        // Names come from the URL's last segment, and 2048 bytes show as 2 KB.
        String[] files = text(activity, R.id.tv_media_list).split("\n");
        assertEquals(20, files.length);
        assertEquals("✓ new.mp4 (2 KB)", files[0]);
        assertEquals("✗ 20.mp4 (2 KB)", files[1]);

        // The flat form of the schedule JSON, with the fields at the top level, is read as well.
        db.getWritableDatabase().delete("schedule_cache", null, null);
        save("schedule_cache", "{\"subscription_active\":false,\"account_status\":\"inactive\",\"plan_name\":\"Basic\"}");
        activity = open();
        assertEquals("Subscription: Inactive (Basic)", text(activity, R.id.tv_billing_status));
        // An inactive subscription uses the light default color, and without slot times the slot
        // reads All day.
        assertEquals(Color.parseColor("#f8fafc"), activity.findTextView(R.id.tv_billing_status).getCurrentTextColor());
        assertEquals("Active slot: All day", text(activity, R.id.tv_active_slot));
    }

    @Test
    public void buttonsCloseSyncClearAndReboot() throws Exception {
        OfflineManagerActivity activity = open();
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        // Force sync leaves a request flag in the settings and closes the screen.
        activity.findViewById(R.id.btn_force_sync).performClick();
        assertNotNull(db.readSetting("force_sync_requested"));
        assertTrue(activity.isFinishing());

        activity = open();
        File dir = new File(context.getFilesDir(), "media_cache");
        dir.mkdirs();
        File file = new File(dir, "a.mp4");
        file.createNewFile();
        PlayerTest.addMedia(db, "https://cdn.example/a.mp4", file, 1, 1);
        // Clearing asks first, so nothing is removed and the screen stays open until the positive
        // button is pressed.
        activity.findViewById(R.id.btn_clear_cache).performClick();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerTest.idle();
        assertFalse(file.exists());
        assertEquals(0, db.getCachedFileCount());
        // Clearing also drops the force sync flag left by the previous step.
        assertNull(db.readSetting("force_sync_requested"));
        assertTrue(activity.isFinishing());

        activity = open();
        ComponentName admin = new ComponentName(activity, SignageDeviceAdmin.class);
        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setDeviceOwner(admin);
        activity.findViewById(R.id.btn_reboot).performClick();
        // Nothing reboots until the dialog is confirmed.
        assertNull(RebootShadow.rebootedBy);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PlayerTest.idle();
        assertEquals(admin, RebootShadow.rebootedBy);
    }

    @Test
    public void emptyDatabaseShowsNothingSyncedAndTheConnectivityCheck() throws Exception {
        OfflineManagerActivity activity = open();
        assertEquals("Last synced: Not yet synced", text(activity, R.id.tv_playlist_sync));
        assertEquals("Subscription: —", text(activity, R.id.tv_billing_status));
        assertEquals("No files downloaded yet", text(activity, R.id.tv_media_list));
        // Shutting the executor down and waiting lets the background connectivity check finish;
        // idle then lets the main looper apply its result.
        activity.executor.shutdown();
        assertTrue(activity.executor.awaitTermination(20, TimeUnit.SECONDS));
        PlayerTest.idle();
        // With no server reachable, the check reports offline with a red dot.
        assertEquals("Offline — no server connection", text(activity, R.id.tv_connectivity));
        assertEquals(Color.parseColor("#ef4444"), ((ColorDrawable) activity.findViewById(R.id.connectivity_dot).getBackground()).getColor());
        assertTrue(text(activity, R.id.tv_last_heartbeat).endsWith("(OFFLINE)"));

        // A StatusUpdater run with true switches the same screen to online in green.
        new StatusUpdater(activity, true, 0).run();
        assertEquals("Online — server reachable", text(activity, R.id.tv_connectivity));
        assertEquals(Color.parseColor("#34d399"), ((TextView) activity.findViewById(R.id.tv_connectivity)).getCurrentTextColor());
    }
}
