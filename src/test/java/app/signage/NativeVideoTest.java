/*
 * Exercises the native video overlay that the page starts through the bridge: playNativeVideo
 * builds a VideoPlayer, attaches it to the activity's player view, and sizes, rotates and scales
 * that view from stored settings. The play helper runs the bridge call through page and returns
 * whatever player the activity then holds. assertStopped checks the three marks of a torn-down
 * overlay. The tests cover choosing between a cached file and the remote URL, and the end, error,
 * stop and failed-start paths that release the player. They also cover a status updater that sends
 * playWhenReady only when it changes.
 */
package app.signage;

import static org.junit.Assert.*;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource;

import app.keys.ProgressiveSource;

import java.io.File;
import java.nio.file.Files;

import player.PlayerHolder;

import org.junit.Test;

import player.PlaybackError;

import testutil.PlayerTest;

import player.PlayerBuilder;
import player.PlayerWrapper;
import player.VideoPlayer;

public class NativeVideoTest extends PlayerTest {
    /**
     * Returns null when no player was started, which the failed-start case relies on.
     */
    private VideoPlayer play(String url, boolean hls, int rotation) throws Exception {
        page(() -> { bridge.playNativeVideo(url, hls, 0L, rotation); return null; });
        return activity.player;
    }

    /**
     * A stopped overlay needs all three: the player released, the activity's reference cleared and
     * the view hidden. A stop path that skips any one of them fails here.
     */
    private void assertStopped(VideoPlayer player) {
        assertTrue(player.released);
        assertNull(activity.player);
        assertEquals(View.GONE, activity.playerView.getVisibility());
    }

    @Test
    public void playNativeVideoShowsAPlayingPlayerOnTheCachedFileOrTheUrl() throws Exception {
        File file = new File(activity.getFilesDir(), "clip.mp4");
        Files.write(file.toPath(), new byte[]{1});
        // The URL is registered as cached at this file, so playback must use the file rather than
        // the network.
        addMedia(activity.getDatabase(), "https://cdn.example/clip.mp4", file, 1, 1);
        activity.getDatabase().saveSetting("video_fit", "fill");
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();

        VideoPlayer player = play("https://cdn.example/clip.mp4", false, 270);
        assertTrue(player.prepared && player.playing);
        assertSame(player, activity.playerView.player);
        assertEquals(View.VISIBLE, activity.playerView.getVisibility());
        // The cached entry wins over the requested URL, so the source points at the local file.
        assertEquals("file://" + file.getPath(), ((ProgressiveSource) player.mediaSource).item.uri);
        // The fill setting maps to resize mode 3 on the player view.
        assertEquals(3, activity.playerView.resizeMode);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.playerView.getLayoutParams();
        // At 270 degrees the view's box is swapped: it is as wide as the screen is tall and as
        // tall as the screen is wide. The left margin shifts it back to centre. For a 1080 by 1920
        // screen the view is 1920 wide and 1080 tall, with a margin of (1080 - 1920) / 2 = -420,
        // so its centre stays at x = 540.
        assertEquals(screen.heightPixels, params.width);
        assertEquals(screen.widthPixels, params.height);
        assertEquals((screen.widthPixels - screen.heightPixels) / 2, params.leftMargin);
        assertEquals(270f, activity.playerView.getRotation(), 0f);

        activity.getDatabase().saveSetting("video_fit", "fit");
        VideoPlayer hls = play("https://cdn.example/live.m3u8", true, 180);
        // Starting a second video releases the first player before the new one takes over.
        assertTrue(player.released);
        // The HLS URL has no cache entry, so it plays from the network through an HLS source.
        assertEquals("https://cdn.example/live.m3u8", ((HlsMediaSource) hls.mediaSource).item.uri);
        // Under fit the mode is 0, and a 180 degree request leaves the view at full width with no
        // rotation.
        assertEquals(0, activity.playerView.resizeMode);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, activity.playerView.getLayoutParams().width);
        assertEquals(0f, activity.playerView.getRotation(), 0f);

        activity.getDatabase().saveSetting("video_fit", "stretch");
        play("https://cdn.example/other.mp4", false, 0);
        // Stretch maps to resize mode 4.
        assertEquals(4, activity.playerView.resizeMode);
    }

    @Test
    public void endErrorStopAndFailedStartReleaseThePlayerAndHideIt() throws Exception {
        VideoPlayer player = play("https://cdn.example/a.mp4", false, 0);
        // The first registered listener is the one that reacts to state changes and errors.
        PlaybackErrorListener listener = (PlaybackErrorListener) player.listeners.listeners.get(0);
        // State 3 keeps the player alive; only state 4 stops it. idle lets the main looper finish
        // before each check.
        listener.onPlaybackStateChanged(3);
        idle();
        assertFalse(player.released);
        listener.onPlaybackStateChanged(4);
        idle();
        assertStopped(player);

        player = play("https://cdn.example/a.mp4", false, 0);
        ((PlaybackErrorListener) player.listeners.listeners.get(0)).onPlayerError(new PlaybackError("decoder"));
        idle();
        assertStopped(player);

        player = play("https://cdn.example/a.mp4", false, 0);
        // Stopping from the page tears down the overlay before page returns, with no idle needed.
        page(() -> { bridge.stopNativeVideo(); return null; });
        assertStopped(player);

        // Without a download manager the start fails: no player is returned and the view stays
        // hidden. The manager is put back right after the call so later steps see the real one.
        download.DownloadManager downloads = activity.downloadManager;
        activity.downloadManager = null;
        player = play("https://cdn.example/a.mp4", false, 0);
        activity.downloadManager = downloads;
        assertNull(player);
        assertEquals(View.GONE, activity.playerView.getVisibility());
    }

    @Test
    public void statusUpdaterSendsPlayWhenReadyOnlyOnAChange() {
        PlayerHolder holder = new PlayerHolder();
        holder.wrapper = new PlayerWrapper();
        VideoPlayer player = holder.wrapper.player = new VideoPlayer(new PlayerBuilder(activity));
        // The same values are run twice. The first run records event 23 and then a PlayerCommand
        // carrying true; the second adds nothing, so exactly two events exist.
        new StatusUpdater(holder, true, 1).run();
        new StatusUpdater(holder, true, 1).run();
        assertTrue(player.playWhenReady);
        assertEquals(2, player.listeners.events.size());
        assertEquals(23, player.listeners.events.get(0));
        assertTrue(((player.PlayerCommand) player.listeners.events.get(1)).value);
    }
}
