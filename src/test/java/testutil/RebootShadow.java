/*
 * Replaces DevicePolicyManager.reboot so that a call records the admin component in a static field
 * instead of rebooting; PlayerTest clears that field before each test.
 */
package testutil;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** Robolectric's DevicePolicyManager shadow, recording reboot requests. */
@Implements(DevicePolicyManager.class)
public class RebootShadow extends ShadowDevicePolicyManager {
    public static ComponentName rebootedBy;

    @Implementation
    protected void reboot(ComponentName admin) {
        rebootedBy = admin;
    }
}
