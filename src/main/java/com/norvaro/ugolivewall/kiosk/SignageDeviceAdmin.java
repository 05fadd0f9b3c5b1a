package com.norvaro.ugolivewall.kiosk;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Device admin receiver for kiosk mode; shows a toast when enabled.
 */
public final class SignageDeviceAdmin extends DeviceAdminReceiver {
    @Override
    public final void onEnabled(Context context, Intent intent) {
        // Toast confirms that the device admin is enabled, which kiosk mode needs.
        super.onEnabled(context, intent);
        Toast.makeText(context, "Signage Kiosk Mode Admin Enabled", Toast.LENGTH_LONG).show();
    }
}
