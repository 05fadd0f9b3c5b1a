/*
 * Logs player errors for MainActivity and posts a MainActivityTask of kind 5 to the UI thread,
 * both on an error and when the playback state becomes 4.
 */
package app.signage;

import android.util.Log;

import com.norvaro.ugolivewall.MainActivity;

import player.PlaybackError;
import player.PlaybackListener;

public final class PlaybackErrorListener implements PlaybackListener {
    public final MainActivity activity;

    public PlaybackErrorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
        StringBuilder sb = new StringBuilder("Playback error: ");
        sb.append(error.getMessage());
        Log.e("ExoPlayer", sb.toString());
        final MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(5, mainActivity));
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only state 4 posts the task; every other state is ignored.
        if (playbackState == 4) {
            final MainActivity mainActivity = this.activity;
            mainActivity.runOnUiThread(new MainActivityTask(5, mainActivity));
        }
    }
}
