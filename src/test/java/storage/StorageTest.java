/*
 * Tests the bridge's storage calls against the activity's CacheDatabase: playlist and schedule
 * caches, whitelisted settings, device specs and status reports. It also covers media downloads
 * from a TestServer and the two wipe commands. Calls go through page as the web page would make
 * them. Results are checked both through the bridge and directly in the database and the
 * media_cache folder. Downloads finish in the background, so the test waits with await until the
 * database count matches.
 */
package storage;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import testutil.PlayerTest;
import testutil.TestServer;

public class StorageTest extends PlayerTest {
    @Test
    public void playlistAndScheduleCachesKeepTheNewestSave() throws Exception {
        // An empty cache reads as an empty string, not null.
        assertEquals("", page(bridge::loadPlaylistCache));
        // Two saves in a row leave only the later one.
        page(() -> { bridge.savePlaylistCache("{\"v\":1}"); bridge.savePlaylistCache("{\"v\":2}"); return null; });
        page(() -> { bridge.saveScheduleCache("{\"s\":1}"); return null; });
        assertEquals("{\"v\":2}", page(bridge::loadPlaylistCache));
        assertEquals("{\"s\":1}", page(bridge::loadScheduleCache));
    }

    @Test
    public void settingsAreKeptOnlyForKnownKeys() throws Exception {
        // SAVE_SETTING takes a JSON object with key and value, and only known keys such as
        // video_fit are accepted.
        assertTrue(page(() -> bridge.executeSystemCommand("SAVE_SETTING", "{\"key\":\"video_fit\",\"value\":\"fill\"}")));
        assertEquals("fill", page(() -> bridge.getSetting("video_fit")));
        assertTrue(page(() -> bridge.executeSystemCommand("GET_SETTING", "video_fit")));
        // An unknown key, malformed JSON, and reading or deleting an unknown key all return false.
        assertFalse(page(() -> bridge.executeSystemCommand("SAVE_SETTING", "{\"key\":\"admin\",\"value\":\"1\"}")));
        assertFalse(page(() -> bridge.executeSystemCommand("SAVE_SETTING", "{not json")));
        assertFalse(page(() -> bridge.executeSystemCommand("GET_SETTING", "admin")));
        assertFalse(page(() -> bridge.executeSystemCommand("DELETE_SETTING", "admin")));
        assertTrue(page(() -> bridge.executeSystemCommand("DELETE_SETTING", "video_fit")));
        // A deleted setting reads back as an empty string.
        assertEquals("", page(() -> bridge.getSetting("video_fit")));
    }

    @Test
    public void specsStatusAndTelemetryReportTheStoredFigures() throws Exception {
        CacheDatabase db = activity.getDatabase();
        // A rotation that is not a number falls back to 270 degrees with portrait orientation.
        db.saveSetting("rotation_deg", "sideways");
        JSONObject specs = new JSONObject(page(bridge::getDeviceSpecs));
        assertEquals("portrait", specs.getString("force_orientation"));
        assertEquals(270, specs.getInt("rotation_deg"));
        db.saveSetting("lw_fp", "fp-1");
        db.saveSetting("rotation_deg", "90");
        specs = new JSONObject(page(bridge::getDeviceSpecs));
        // android_id reports the stored fingerprint.
        assertEquals("fp-1", specs.getString("android_id"));
        assertEquals(90, specs.getInt("rotation_deg"));

        addMedia(db, "https://cdn.example/a.mp4", new File("a"), 100, 1);
        addMedia(db, "https://cdn.example/b.mp4", new File("b"), 200, 2);
        page(() -> { bridge.savePlaylistCache("{}"); return null; });
        // Status sums the cached entries: files of 100 and 200 bytes give 2 files and 300 bytes.
        // The playlist time matches the save just above.
        JSONObject status = new JSONObject(page(bridge::getOfflineStatus));
        assertEquals(2, status.getInt("cached_files"));
        assertEquals(300, status.getLong("total_bytes"));
        assertEquals(db.getPlaylistSavedAt(), status.getLong("playlist_saved_at"));
        assertEquals(new File(activity.getFilesDir(), "media_cache").getPath(), status.getString("media_dir"));

        // Telemetry reads the crash time back as a number, along with the same 300 cached bytes.
        db.saveSetting("last_render_crash", "1234");
        JSONObject telemetry = new JSONObject(page(bridge::getTelemetry));
        assertEquals(1234, telemetry.getLong("last_render_crash"));
        assertEquals(300, telemetry.getLong("cached_bytes"));
    }

    @Test
    public void queuedMediaIsDownloadedServedAndEvicted() throws Exception {
        server = new TestServer();
        String video = server.serve("/v/clip.mp4", "video-bytes");
        String image = server.serve("/i/pic.jpg", "image-bytes");
        String missing = server.url("/gone.mp4");
        // The first URL is never served, so it fails while the other two finish. Waiting for a
        // count of 2 also shows that the failure does not stop the rest.
        page(() -> { bridge.queueMediaDownload(new JSONArray().put(missing).put(video).put(image).toString()); return null; });
        await(() -> activity.getDatabase().getCachedFileCount() == 2);
        File dir = new File(activity.getFilesDir(), "media_cache");
        assertEquals(2, dir.list().length);

        String local = page(() -> bridge.getLocalMediaPath(video));
        // Local paths are media URLs on the asset host that keep the extension, and their last
        // segment names the file in media_cache.
        assertTrue(local, local.startsWith("https://appassets.androidplatform.net/media/") && local.endsWith(".mp4"));
        File file = new File(dir, local.substring(local.lastIndexOf('/') + 1));
        assertEquals("video-bytes", new String(Files.readAllBytes(file.toPath())));
        // A URL that was never cached and a file URL both give an empty string.
        assertEquals("", page(() -> bridge.getLocalMediaPath(missing)));
        assertEquals("", page(() -> bridge.getLocalMediaPath("file:///sdcard/clip.mp4")));

        // Eviction removes the listed file and its row and keeps the others; a non-JSON argument
        // is ignored without an exception.
        page(() -> { bridge.evictMedia(new JSONArray().put(video).toString()); bridge.evictMedia("not a list"); return null; });
        assertFalse(file.exists());
        assertNull(activity.getDatabase().getCachedPath(video));
        assertNotNull(activity.getDatabase().getCachedPath(image));
        // A JSON object instead of an array must not throw either.
        page(() -> { bridge.queueMediaDownload("{}"); return null; });
    }

    @Test
    public void clearCacheKeepsSettingsAndFactoryResetDropsThem() throws Exception {
        CacheDatabase db = activity.getDatabase();
        File dir = new File(activity.getFilesDir(), "media_cache");
        dir.mkdirs();
        File file = new File(dir, "x.mp4");
        Files.write(file.toPath(), new byte[]{1});
        addMedia(db, "https://cdn.example/x.mp4", file, 1, 1);
        page(() -> { bridge.savePlaylistCache("{}"); bridge.saveScheduleCache("{}"); return null; });
        db.saveSetting("lw_id", "7");

        // CLEAR_CACHE drops both JSON caches and the media rows and files, but keeps settings such
        // as lw_id.
        assertTrue(page(() -> bridge.executeSystemCommand("CLEAR_CACHE", "")));
        assertNull(db.loadPlaylistJson());
        assertNull(db.loadScheduleJson());
        assertEquals(0, db.getCachedFileCount());
        assertFalse(file.exists());
        assertEquals("7", db.readSetting("lw_id"));

        // FACTORY_RESET removes the settings as well.
        assertTrue(page(() -> bridge.executeSystemCommand("FACTORY_RESET", "")));
        assertNull(db.readSetting("lw_id"));
    }
}
