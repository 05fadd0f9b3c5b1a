// Stand-in (stubs/) for the media engine's player listener.
package player;

public interface PlaybackListener {
    void onPlayerError(PlaybackError error);

    void onPlaybackStateChanged(int playbackState);
}
