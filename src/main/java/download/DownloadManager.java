/*
 * Downloads remote media into app-private files and records each in media_prefetch, so a URL
 * already listed there is not fetched again. enqueue copies the URL list and hands it to a
 * single-thread executor, which skips local and already-cached URLs and downloads the rest.
 * download streams through the static fetch, which ApkUpdater and PlayerUpdater also use, and adds
 * the row only after the file is written. evict removes files and rows per URL, clearCache removes
 * only files, and shutdown stops the executor.
 */
package download;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import storage.CacheDatabase;

/**
 * Keeps offline copies of the playlist's media in filesDir/media_cache, one file per URL, each
 * recorded in media_prefetch. Downloads run one at a time on a background thread.
 */
public final class DownloadManager {
    public final CacheDatabase database;
    public final File directory;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public DownloadManager(Context context, CacheDatabase database) {
        this.database = database;
        this.directory = new File(context.getFilesDir(), "media_cache");
    }

    /** True for what is not a remote http(s) URL, or is served by the app itself. */
    public static boolean isLocal(String url) {
        return url == null || !(url.startsWith("http://") || url.startsWith("https://"))
                || url.startsWith("https://appassets.androidplatform.net/");
    }

    /** Writes the body of a 2xx answer to url into out. */
    public static void fetch(String url, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 404, throws before the body is read,
            // so out receives nothing.
            if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[64 * 1024];
                // Copies in chunks of up to 64 KiB; out is neither flushed nor closed here, since
                // the caller owns it.
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
    }

    public void enqueue(List<String> urls) {
        // Copied now, so later changes to the caller's list do not reach the queued job.
        List<String> pending = new ArrayList<>(urls);
        executor.execute(() -> {
            for (String url : pending) {
                // The cache check runs on the worker at download time, so a URL listed twice is
                // fetched once if the first download succeeded and added its row.
                if (!isLocal(url) && database.getCachedPath(url) == null) download(url);
            }
        });
    }

    private void download(String url) {
        directory.mkdirs();
        File file = new File(directory, fileName(url));
        try {
            try (OutputStream out = new FileOutputStream(file)) {
                fetch(url, out);
            }
            ContentValues cv = new ContentValues();
            cv.put("remote_url", url);
            cv.put("local_path", file.getAbsolutePath());
            cv.put("file_size", file.length());
            cv.put("saved_at", System.currentTimeMillis());
            // The row goes in only after the body is fully written; a failure in the fetch or in
            // this insert falls to the catch, which deletes the file.
            database.getWritableDatabase().insertOrThrow("media_prefetch", null, cv);
        } catch (Exception e) {
            file.delete();
            Log.w("Signage", "Download failed: " + url + ": " + e.getMessage());
        }
    }

    /** A name unique to the URL, keeping the extension of its last path segment. */
    static String fileName(String url) {
        // The query and fragment are dropped only to find the extension: for ".../clip.mp4?v=2"
        // the segment is "clip.mp4", and the name is the 64 hex digits of the full URL's SHA-256
        // plus ".mp4"; "clip" or ".env" gets no extension, because dot must be above 0.
        String path = url.replaceFirst("[?#].*$", "");
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot > 0 ? last.substring(dot) : "";
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return name + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each URL costs one lookup; with no row, nothing is deleted from disk and the row delete
     * removes nothing.
     */
    public void evict(List<String> urls) {
        for (String url : urls) {
            String path = database.getCachedPath(url);
            if (path != null) new File(path).delete();
            database.getWritableDatabase().delete("media_prefetch", "remote_url = ?", new String[]{url});
        }
    }

    /** Deletes every file in the cache folder; the callers clear the rows. */
    public void clearCache() {
        // listFiles returns null when the folder does not exist yet, for example before the first
        // download.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) file.delete();
        }
    }

    public void shutdown() {
        executor.shutdownNow();
    }
}
