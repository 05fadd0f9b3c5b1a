// Stand-in (stubs/) for the media engine's utilities.
package util;

public final class MediaUtil {
    public static final String TAG = "MediaUtil";

    public static long usToMs(long timeUs) {
        return timeUs == -9223372036854775807L ? timeUs : timeUs / 1000;
    }
}
