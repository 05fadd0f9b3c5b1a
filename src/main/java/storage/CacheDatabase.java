/*
 * SQLite helper for four tables: timestamped JSON rows for the playlist and the schedule,
 * media_prefetch for downloaded files, and device_state for key/value settings. Reads go through
 * queryString, which returns the first column of the first row or null, and queryLong, which turns
 * that into a long and gives 0 for a missing or NULL value. Any version upgrade drops and
 * recreates every table, so cached data does not survive it.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The player's offline cache: the last playlist and schedule, the downloaded media files and the
 * device settings.
 */
public final class CacheDatabase extends SQLiteOpenHelper {
    /**
     * Used by onUpgrade and clearAll, so a table added in onCreate must also be listed here to be
     * dropped and cleared.
     */
    private static final String[] TABLES = {"playlist_cache", "schedule_cache", "media_prefetch", "device_state"};

    public CacheDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE playlist_cache (json_blob TEXT NOT NULL, saved_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE schedule_cache (json_blob TEXT NOT NULL, saved_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE media_prefetch (remote_url TEXT PRIMARY KEY, local_path TEXT NOT NULL,"
                + " file_size INTEGER NOT NULL, saved_at INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE device_state (key_name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every cached row rather than migrating it, then rebuilds the empty schema.
        for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    private String queryString(String sql, String... args) {
        try (Cursor c = getReadableDatabase().rawQuery(sql, args)) {
            // getString returns null for an SQL NULL, which MAX or SUM give over an empty table.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private long queryLong(String sql) {
        String value = queryString(sql);
        // Expects a whole-number string; with media_prefetch empty, SUM is NULL, so getCachedBytes
        // returns 0.
        return value != null ? Long.parseLong(value) : 0L;
    }

    public String loadPlaylistJson() {
        // rowid breaks ties, so of two rows saved in the same millisecond the later insert wins.
        return queryString("SELECT json_blob FROM playlist_cache ORDER BY saved_at DESC, rowid DESC LIMIT 1");
    }

    public String loadScheduleJson() {
        return queryString("SELECT json_blob FROM schedule_cache ORDER BY saved_at DESC, rowid DESC LIMIT 1");
    }

    public long getPlaylistSavedAt() {
        return queryLong("SELECT MAX(saved_at) FROM playlist_cache");
    }

    public long getScheduleSavedAt() {
        return queryLong("SELECT MAX(saved_at) FROM schedule_cache");
    }

    public String readSetting(String key) {
        return queryString("SELECT value FROM device_state WHERE key_name = ?", key);
    }

    public void saveSetting(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key_name", key);
        cv.put("value", value);
        // CONFLICT_REPLACE on the key_name primary key makes this an upsert: saving "video_fit"
        // twice leaves one row holding the second value.
        getWritableDatabase().insertWithOnConflict("device_state", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int getCachedFileCount() {
        return (int) queryLong("SELECT COUNT(*) FROM media_prefetch");
    }

    public long getCachedBytes() {
        return queryLong("SELECT SUM(file_size) FROM media_prefetch");
    }

    public String getCachedPath(String remoteUrl) {
        return queryString("SELECT local_path FROM media_prefetch WHERE remote_url = ?", remoteUrl);
    }

    public void clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) db.delete(table, null, null);
    }
}
