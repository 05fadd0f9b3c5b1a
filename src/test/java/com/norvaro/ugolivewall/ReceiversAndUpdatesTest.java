/*
 * Drives the broadcast receivers, the device admin callback and the two update checks directly,
 * with intents and a local TestServer. Boot broadcasts must start MainActivity as a new task and,
 * for the system boot actions, set an alarm. Install results are logged or forwarded to the
 * confirm screen. The APK and player checks run through RefreshTask and are judged by installer
 * session callbacks, log lines and the WebView's loaded URL. logged searches a tag's captured log
 * lines for a fragment.
 */
package com.norvaro.ugolivewall;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.SystemClock;

import apkupdate.ApkUpdater;
import app.playback.RefreshTask;

import com.norvaro.ugolivewall.kiosk.SignageDeviceAdmin;
import com.norvaro.ugolivewall.ota.InstallResultReceiver;
import com.norvaro.ugolivewall.receiver.BootReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import playerupdate.PlayerUpdater;
import testutil.PlayerTest;
import testutil.TestServer;

public class ReceiversAndUpdatesTest extends PlayerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void bootActionsLaunchTheMainActivityAndSetTheAlarm() {
        ShadowApplication shadowApp = shadowOf(app);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCKED_BOOT_COMPLETED,
                "android.intent.action.QUICKBOOT_POWERON", "com.norvaro.ugolivewall.action.LAUNCH_AFTER_BOOT"}) {
            // Advancing the clock one second per action stops an alarm left by the previous action
            // from matching now plus 1500 ms. This way the custom launch action really shows that
            // no new alarm was set.
            SystemClock.sleep(1000);
            new BootReceiver().onReceive(app, new Intent(action));
            Intent started = shadowApp.getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // The system boot actions set an alarm 1500 ms ahead; the custom action does not.
            boolean alarmSet = alarms.peekNextScheduledAlarm().getTriggerAtMs() == SystemClock.elapsedRealtime() + 1500;
            assertEquals(!action.endsWith("LAUNCH_AFTER_BOOT"), alarmSet);
        }
        // An intent with no action starts nothing.
        new BootReceiver().onReceive(app, new Intent());
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void installResultsAreLoggedOrConfirmed() {
        new InstallResultReceiver().onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS));
        assertTrue(logged("ApkOta", "installed successfully"));
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Pending user action starts the confirm intent carried in the extras, flagged as a new
        // task since a receiver's context has no task of its own.
        new InstallResultReceiver().onReceive(app, new Intent()
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(confirm.getAction(), started.getAction());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // With no status extra, the failure is logged as status 1 together with the message.
        new InstallResultReceiver().onReceive(app, new Intent().putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "no space"));
        assertTrue(logged("ApkOta", "Install failed (status=1): no space"));
    }

    @Test
    public void enablingTheDeviceAdminShowsItsToast() {
        new SignageDeviceAdmin().onEnabled(app, new Intent());
        assertEquals("Signage Kiosk Mode Admin Enabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionIsInstalledThroughAPackageInstallerSession() throws Exception {
        PackageInstaller installer = app.getPackageManager().getPackageInstaller();
        List<String> sessions = new ArrayList<>();
        // The callback records session creation and its result, which show whether an install was
        // attempted.
        installer.registerSessionCallback(new PackageInstaller.SessionCallback() {
            public void onCreated(int id) { sessions.add("created"); }
            public void onBadgingChanged(int id) { }
            public void onActiveChanged(int id, boolean active) { }
            public void onProgressChanged(int id, float progress) { }
            public void onFinished(int id, boolean success) { sessions.add("finished " + success); }
        });
        server = new TestServer();
        String apk = server.serve("/app.apk", "apk-bytes");
        server.serve("/new.json", "{\"version_code\":2,\"apk_url\":\"" + apk + "\"}");
        server.serve("/same.json", "{\"version_code\":1,\"apk_url\":\"" + apk + "\"}");

        // A manifest with version_code 1 opens no session, while version_code 2 creates one that
        // finishes with success.
        new RefreshTask(8, new ApkUpdater(app, server.url("/same.json"))).run();
        assertTrue(sessions.isEmpty());
        new RefreshTask(8, new ApkUpdater(app, server.url("/new.json"))).run();
        idle();
        assertEquals(List.of("created", "finished true"), sessions);
        // After the server closes, the refused connection is logged and run returns without
        // throwing.
        server.close();
        new RefreshTask(8, new ApkUpdater(app, server.url("/new.json"))).run();
        assertTrue(logged("ApkOta", "Update check failed: Connection refused"));
        server = null;
    }

    @Test
    public void playerCheckGoesBackToTheRemotePlayerOnlyWhenItAnswers() throws Exception {
        server = new TestServer();
        String fallback = "https://appassets.androidplatform.net/assets/tv.html";
        // The activity is on the fallback page, and the player address points at a path the server
        // does not serve yet.
        activity.currentUrl = fallback;
        activity.playerUrl = server.url("/tv.html");
        new RefreshTask(9, new PlayerUpdater(activity)).run();
        // An unreachable player leaves the fallback page in place.
        assertEquals(fallback, activity.currentUrl);
        assertTrue(logged("PlayerOta", "Player check failed"));

        // Once the page answers, the check switches back and the WebView loads the player after
        // idle.
        server.serve("/tv.html", "<html></html>");
        new RefreshTask(9, new PlayerUpdater(activity)).run();
        idle();
        assertEquals(activity.playerUrl, activity.currentUrl);
        assertEquals(activity.playerUrl, shadowOf(activity.webView).getLastLoadedUrl());
    }
}
