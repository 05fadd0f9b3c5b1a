package com.norvaro.ugolivewall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvaro.ugolivewall.MainActivity;

/**
 * Listens for device boot and launches the main activity.
 *
 * {@link android.content.Intent#ACTION_BOOT_COMPLETED} covers normal boots.
 * {@link android.content.Intent#ACTION_LOCKED_BOOT_COMPLETED} fires before
 * the user enters the PIN on encrypted devices.
 * {@code android.intent.action.QUICKBOOT_POWERON} covers some OEM fast-boot
 * paths.
 *
 * After a boot broadcast the receiver also schedules a delayed exact alarm
 * that launches the activity again.
 */
public final class BootReceiver extends BroadcastReceiver {

    /**
     * The delayed alarm sends this action back to this receiver.
     */
    private static final String ACTION_LAUNCH_AFTER_BOOT =
            "com.norvaro.ugolivewall.action.LAUNCH_AFTER_BOOT";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts without an action are ignored.
        if (action == null) return;

        switch (action) {
            case Intent.ACTION_BOOT_COMPLETED:
            case Intent.ACTION_LOCKED_BOOT_COMPLETED:
            case "android.intent.action.QUICKBOOT_POWERON":
                // Immediate attempt plus a delayed second attempt.
                launchMain(context);
                scheduleLaunchAfterDelay(context);
                break;
            // The delayed launch does not reschedule, so each boot broadcast leads to at most one
            // retry.
            case ACTION_LAUNCH_AFTER_BOOT:
                launchMain(context);
                break;
        }
    }

    private void launchMain(Context context) {
        Intent launch = new Intent(context, MainActivity.class);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
        } catch (Exception ignored) {
            // Launch failures are ignored.
        }
    }

    private void scheduleLaunchAfterDelay(Context context) {
        // Any failure here leaves only the immediate launch.
        try {
            android.app.AlarmManager alarmManager =
                    (android.app.AlarmManager) context
                            .getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) return;

            Intent wakeIntent = new Intent(context, BootReceiver.class)
                    .setAction(ACTION_LAUNCH_AFTER_BOOT);
            // Request code 0 and an identical intent give the same PendingIntent each time, so a
            // later boot broadcast replaces the pending alarm rather than adding one.
            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(
                    context,
                    0,
                    wakeIntent,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT
                            | android.app.PendingIntent.FLAG_IMMUTABLE);
            // Elapsed realtime is unaffected by wall-clock changes, so the alarm fires 1.5 s after
            // scheduling.
            long triggerAtMillis = android.os.SystemClock.elapsedRealtime() + 1500L;
            // On API 31+ without exact-alarm permission an exact alarm would throw, so an inexact
            // one is used and may fire later than 1.5 s.
            if (android.os.Build.VERSION.SDK_INT >= 31
                    && !alarmManager.canScheduleExactAlarms()) {
                alarmManager.setAndAllowWhileIdle(
                        android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        triggerAtMillis,
                        pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(
                        android.app.AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        triggerAtMillis,
                        pendingIntent);
            }
        } catch (Exception ignored) {
            // Best effort fallback.
        }
    }
}
