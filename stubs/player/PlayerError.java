// Stand-in (stubs/) for the media engine's playback failure.
package player;

public class PlayerError extends Exception {
    public PlayerError(String message) {
        super(message);
    }
}
