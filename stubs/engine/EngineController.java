// Stand-in (stubs/) for the media engine's controller: the playback and restart requests it receives.
package engine;

public class EngineController {
    public boolean restartRequested;
    public int playbackReason = -1;
    public boolean playWhenReady = true;

    public void updatePlayback(int reason, boolean playWhenReady) {
        playbackReason = reason;
        this.playWhenReady = playWhenReady;
    }
}
