/*
 * Runnable with two uses chosen by kind. Kind 0 paints the offline manager's connectivity dot,
 * label and check time for the given online state, and any other kind passes the flag to a held
 * player as its play-when-ready value.
 */
package app.signage;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.norvaro.ugolivewall.OfflineManagerActivity;
import com.norvaro.ugolivewall.R;

import player.PlayerHolder;

import player.PlayerCommand;
import player.PlayerWrapper;
import player.VideoPlayer;

public final class StatusUpdater implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Reused as the desired play-when-ready value when the target is a PlayerHolder.
     */
    public final boolean online;

    public StatusUpdater(Object target, boolean online, int kind) {
        this.kind = kind;
        this.target = target;
        this.online = online;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean online = this.online;
        Object target = this.target;
        switch (kind) {
            case 0:
                OfflineManagerActivity offlineManagerActivity = (OfflineManagerActivity) target;
                View dot = offlineManagerActivity.findViewById(R.id.connectivity_dot);
                TextView label = offlineManagerActivity.findTextView(R.id.tv_connectivity);
                if (online) {
                    dot.setBackgroundColor(Color.parseColor("#34d399"));
                    label.setText("Online — server reachable");
                    label.setTextColor(Color.parseColor("#34d399"));
                    // The check time is taken when this runnable runs, not when connectivity was
                    // tested.
                    offlineManagerActivity.findTextView(R.id.tv_last_heartbeat).setText("Checked: " + offlineManagerActivity.formatTimestamp(System.currentTimeMillis()));
                    return;
                }
                dot.setBackgroundColor(Color.parseColor("#ef4444"));
                label.setText("Offline — no server connection");
                label.setTextColor(Color.parseColor("#ef4444"));
                // Offline paints dot and label red and adds an (OFFLINE) suffix to the check time.
                offlineManagerActivity.findTextView(R.id.tv_last_heartbeat).setText("Checked: " + offlineManagerActivity.formatTimestamp(System.currentTimeMillis()) + " (OFFLINE)");
                return;
            default:
                PlayerWrapper playerWrapper = ((PlayerHolder) target).wrapper;
                VideoPlayer videoPlayer = playerWrapper.player;
                // The field and the listener message change only when the value differs, so
                // repeated runs with the same flag send nothing.
                if (videoPlayer.playWhenReady != online) {
                    videoPlayer.playWhenReady = online;
                    videoPlayer.listeners.sendMessage(23, new PlayerCommand(1, online));
                    return;
                }
                return;
        }
    }
}
