package com.norvaro.ugolivewall.ota;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.util.Log;

/**
 * Receives the status of {@code PackageInstaller.Session#commit}.
 *
 * <p>If the app is a Device Owner the status is {@code STATUS_SUCCESS} and the
 * app restarts shortly after. Otherwise the user is shown a system
 * confirmation dialog via the intent delivered in {@code EXTRA_INTENT}.
 */
public final class InstallResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing EXTRA_STATUS defaults to STATUS_FAILURE, so that broadcast is logged as a
        // failed install.
        int status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
        String message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE);

        switch (status) {
            case PackageInstaller.STATUS_SUCCESS:
                Log.i("ApkOta", "Update installed successfully — app will restart");
                // No action needed: the app restarts after a silent install
                // performed by a Device Owner.
                break;

            case PackageInstaller.STATUS_PENDING_USER_ACTION:
                // The system delivered a confirmation intent (non-Device Owner path).
                Log.w("ApkOta", "Install needs user confirmation (device is not Device Owner)");
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // With no confirmation intent nothing is launched; only the warning above is
                // logged.
                if (confirm != null) {
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs NEW_TASK.
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirm);
                    } catch (Exception e) {
                        Log.w("ApkOta", "Could not launch install confirmation: " + e.getMessage());
                    }
                }
                break;

            default:
                // The status message may be absent, in which case "null" is logged.
                Log.w("ApkOta", "Install failed (status=" + status + "): " + message);
                break;
        }
    }
}
