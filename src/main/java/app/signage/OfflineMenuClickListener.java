/*
 * Handles the offline manager's menu buttons by action code: 0 closes the screen, 1 records a
 * force-sync request and closes, 2 asks before clearing all cache, and any other code asks before
 * rebooting. The two destructive choices act only after the user confirms in an AlertDialog, whose
 * positive button hands off to ConfirmDialogListener.
 */
package app.signage;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.norvaro.ugolivewall.OfflineManagerActivity;

import kotlin.jvm.internal.Intrinsics;
import storage.CacheDatabase;

public final class OfflineMenuClickListener implements View.OnClickListener {
    public final int action;
    public final OfflineManagerActivity activity;

    public OfflineMenuClickListener(OfflineManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        final int action = this.action;
        final OfflineManagerActivity offlineManagerActivity = this.activity;
        switch (action) {
            case 0:
                offlineManagerActivity.finish();
                return;
            case 1:
                Toast.makeText(offlineManagerActivity, "Force sync triggered — return to player", Toast.LENGTH_SHORT).show();
                CacheDatabase cacheDatabase = offlineManagerActivity.db;
                if (cacheDatabase != null) {
                    // The request is stored as the current time in milliseconds; the toast above
                    // has already been shown even when db is unset and this branch throws instead.
                    cacheDatabase.saveSetting("force_sync_requested", String.valueOf(System.currentTimeMillis()));
                    offlineManagerActivity.finish();
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("db");
                    throw null;
                }
            case 2:
                // Action 1 selects ConfirmDialogListener's clearing branch; a null negative
                // listener just dismisses the dialog.
                new AlertDialog.Builder(offlineManagerActivity).setTitle("Clear All Cache").setMessage("This will delete all downloaded media, playlist cache, and settings. The screen will reset. Continue?").setPositiveButton("Clear", new ConfirmDialogListener(offlineManagerActivity, 1)).setNegativeButton("Cancel", null).show();
                return;
            default:
                new AlertDialog.Builder(offlineManagerActivity).setTitle("Reboot Device").setMessage("Reboot the TV now?").setPositiveButton("Reboot", new ConfirmDialogListener(offlineManagerActivity, 0)).setNegativeButton("Cancel", null).show();
                return;
        }
    }
}
