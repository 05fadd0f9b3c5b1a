// Stand-in (stubs/) for the media engine's playback error.
package player;

public class PlaybackError extends Exception {
    public PlaybackError(String message) {
        super(message);
    }
}
