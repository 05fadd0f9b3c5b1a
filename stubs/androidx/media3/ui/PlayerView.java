// Stand-in (stubs/) for androidx.media3's PlayerView: a plain FrameLayout that keeps its player and resize mode; renders nothing.
package androidx.media3.ui;

import android.content.Context;
import android.widget.FrameLayout;

import player.VideoPlayer;

public class PlayerView extends FrameLayout {
    public VideoPlayer player;
    public int resizeMode;

    public PlayerView(Context context) {
        super(context);
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
