/*
 * Checks a remote JSON version document and, when its version_code is above the installed app's
 * long version code, streams the named APK into a new full-install PackageInstaller session and
 * commits it. Both downloads go through DownloadManager.fetch: the version document is buffered in
 * memory and parsed, while the APK is written straight into the session. The install result comes
 * back as a broadcast to InstallResultReceiver.
 */
package apkupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;

import com.norvaro.ugolivewall.ota.InstallResultReceiver;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import download.DownloadManager;

import org.json.JSONObject;

/**
 * The app update check: reads the version document ({"version_code": N, "apk_url": "..."}) and,
 * when it names a newer version, installs that APK through a PackageInstaller session whose result
 * goes to InstallResultReceiver.
 */
public final class ApkUpdater {
    public final Context context;
    public final String versionUrl;

    public ApkUpdater(Context context, String versionUrl) {
        this.context = context;
        this.versionUrl = versionUrl;
    }

    public void checkForUpdate() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DownloadManager.fetch(versionUrl, body);
        JSONObject version = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
        long latest = version.getLong("version_code");
        long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        // An equal or lower code stops here, so latest 41 against installed 41 does nothing; a
        // missing version_code field throws JSONException before this point.
        if (latest <= installed) return;

        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        int sessionId = installer.createSession(
                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
        // If the APK fetch throws, the session is closed without a commit and the exception
        // reaches the caller.
        try (PackageInstaller.Session session = installer.openSession(sessionId)) {
            // The write stream is closed by its own try block before commit runs; the length of -1
            // leaves the APK size unspecified.
            try (OutputStream out = session.openWrite("update.apk", 0, -1)) {
                DownloadManager.fetch(version.getString("apk_url"), out);
            }
            Intent result = new Intent(context, InstallResultReceiver.class);
            // The session id is the request code, so each session gets its own PendingIntent;
            // FLAG_MUTABLE lets the installer add its status extras to the broadcast.
            PendingIntent pending = PendingIntent.getBroadcast(context, sessionId, result,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            session.commit(pending.getIntentSender());
        }
    }
}
