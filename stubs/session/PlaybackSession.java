// Stand-in (stubs/) for the media engine's playback (DRM) session: its state, error and release.
package session;

public class PlaybackSession {
    public int state;
    public SessionError error;
    public boolean released;

    public int getState() {
        return state;
    }

    public SessionError getError() {
        return error;
    }

    public void handleRelease() {
        released = true;
    }
}
