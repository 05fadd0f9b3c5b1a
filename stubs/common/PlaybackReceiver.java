// Stand-in (stubs/) for the media engine's becoming-noisy receiver: when enabled, pauses its player (task 12).
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.keys.IndexFlagKey;
import app.playback.RefreshTask;
import player.PlayerHost;

public class PlaybackReceiver extends BroadcastReceiver {
    public IndexFlagKey state;
    public PlayerHost listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        new RefreshTask(12, this).run();
    }
}
