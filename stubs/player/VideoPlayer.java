// Stand-in (stubs/) for the media engine's player: keeps its source, modes and state; decodes and renders nothing.
package player;

import app.keys.MediaSource;
import util.ThreadListenerSet;

public final class VideoPlayer {
    public final PlayerBuilder builder;
    public final ThreadListenerSet listeners = new ThreadListenerSet();
    public MediaSource mediaSource;
    public int repeatMode;
    public int configType;
    public boolean configValue;
    public boolean prepared;
    public boolean playing;
    public boolean released;
    public boolean playWhenReady;

    public VideoPlayer(PlayerBuilder builder) {
        this.builder = builder;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void prepare() {
        prepared = true;
    }

    public void configure(int type, boolean value) {
        configType = type;
        configValue = value;
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }

    public void play() {
        playWhenReady = true;
        playing = prepared && !released;
    }

    public void release() {
        released = true;
        playing = false;
    }
}
