/*
 * Carries out the confirmed choice from the offline manager's dialogs, which
 * OfflineMenuClickListener builds with action 0 for reboot and 1 for clearing. Reboot tries the
 * device policy API first and a root shell second, while clearing wipes the download cache and
 * then the cache database before closing the activity.
 */
package app.signage;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.norvaro.ugolivewall.OfflineManagerActivity;
import com.norvaro.ugolivewall.kiosk.SignageDeviceAdmin;

import kotlin.jvm.internal.Intrinsics;
import download.DownloadManager;
import storage.CacheDatabase;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects reboot; every other value selects clearing.
     */
    public final int action;
    public final OfflineManagerActivity activity;

    public ConfirmDialogListener(OfflineManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                try {
                    Object systemService = this.activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) systemService;
                    ComponentName componentName = new ComponentName(this.activity, SignageDeviceAdmin.class);
                    // Only a device-owner app may reboot this way; a non-owner app, or any
                    // exception from these calls, falls through to the root attempt below.
                    if (devicePolicyManager.isDeviceOwnerApp(this.activity.getPackageName())) {
                        devicePolicyManager.reboot(componentName);
                        return;
                    }
                } catch (Exception e) {
                    Log.w("OfflineMgr", "DPM reboot failed: " + e.getMessage());
                }
                try {
                    // exec only starts su and does not wait for it, so returning here does not
                    // prove a reboot happened; the toast appears only if starting the process
                    // throws, for example when no su binary exists.
                    Runtime.getRuntime().exec(new String[]{"su", "-c", "reboot"});
                    return;
                } catch (Exception e2) {
                    Log.w("OfflineMgr", "Reboot failed: " + e2.getMessage());
                    Toast.makeText(this.activity, "Reboot requires Device Owner provisioning or root", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                DownloadManager downloadManager = this.activity.downloadManager;
                if (downloadManager == null) {
                    // throwUninitializedPropertyAccessException always throws, so throw null is
                    // never reached; an unset manager also leaves the database untouched.
                    Intrinsics.throwUninitializedPropertyAccessException("downloadManager");
                    throw null;
                }
                downloadManager.clearCache();
                CacheDatabase cacheDatabase = this.activity.db;
                if (cacheDatabase == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("db");
                    throw null;
                }
                cacheDatabase.clearAll();
                Toast.makeText(this.activity, "Cache cleared", Toast.LENGTH_SHORT).show();
                this.activity.finish();
                return;
        }
    }
}
