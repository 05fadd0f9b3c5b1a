// Stand-in (stubs/) for the media engine's small helpers.
package common;

import android.content.Context;
import android.media.AudioManager;

import java.util.Locale;

public final class MathUtil {
    public static void checkArgument(boolean expression) {
        if (!expression) throw new IllegalArgumentException();
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }

    public static void verifyState(boolean expression) {
        checkState(expression);
    }

    public static String toUpperInvariant(String text) {
        return text.toUpperCase(Locale.US);
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /** A source id as an int; one that does not fit is an error. */
    public static int mapSourceId(long sourceId) {
        return Math.toIntExact(sourceId);
    }
}
