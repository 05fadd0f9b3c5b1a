// Stand-in (stubs/) for the media engine's player listener.
package q;

public interface PlaybackListener {
    void onPlayerError(PlaybackError error);

    void onPlaybackStateChanged(int playbackState);
}
