/*
 * Starts native video playback for MainActivity, replacing any existing player. Kind 1, made from
 * SignageJsBridge, only re-posts a kind 0 starter onto the activity's UI thread. Kind 0 builds a
 * fresh player, attaches a PlaybackErrorListener, sizes and rotates the PlayerView, prefers a
 * cached local copy of the URL and plays it as HLS or a progressive stream. Any exception in that
 * setup is logged and handed to a MainActivityTask of kind 4.
 */
package app.signage;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.ui.PlayerView;

import com.norvaro.ugolivewall.MainActivity;

import session.DrmSupport;
import source.DefaultMediaSourceFactory;
import kotlin.jvm.internal.Intrinsics;
import source.LoadErrorPolicy;
import download.DownloadManager;
import source.ProgressiveExtractorFactory;
import app.keys.MediaSource;
import app.keys.ProgressiveSource;
import source.ExtractorFactory;
import app.bridge.SignageJsBridge;

import java.io.File;

import player.MediaItem;

import common.MathUtil;

import player.PlayerBuilder;
import player.VideoPlayer;

public final class VideoStarter implements Runnable {
    /**
     * Fixed by the constructor used: 0 sets up playback on the current thread, and any other value
     * forwards through the bridge's activity.
     */
    public final int kind;
    public final Object target;
    public final String url;
    /**
     * Selects an HLS media source when true and a progressive one otherwise.
     */
    public final boolean hls;
    /**
     * Degrees; only 90 and 270 get the swapped-size layout, and any other value, including 180,
     * shows the video unrotated.
     */
    public final int rotation;

    public VideoStarter(MainActivity target, String url, boolean hls, int rotation) {
        this.kind = 0;
        this.target = target;
        this.url = url;
        this.hls = hls;
        this.rotation = rotation;
    }

    @Override
    public final void run() {
        int resizeMode;
        String playUrl;
        DefaultMediaSourceFactory dataSourceFactory;
        MediaSource mediaSource;
        switch (this.kind) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                boolean isHls = this.hls;
                int rotation = this.rotation;
                try {
                    VideoPlayer videoPlayer = activity.player;
                    if (videoPlayer != null) {
                        // The previous player is released first; the field still refers to it
                        // until newPlayer replaces it below.
                        videoPlayer.release();
                    }
                    PlayerBuilder builder = new PlayerBuilder(activity);
                    // checkState rejects a builder that has already built a player, and marking it
                    // built right after makes this builder single-use.
                    MathUtil.checkState(!builder.built);
                    builder.built = true;
                    VideoPlayer newPlayer = new VideoPlayer(builder);
                    newPlayer.setRepeatMode(0);
                    newPlayer.prepare();
                    newPlayer.configure(1, true);
                    activity.player = newPlayer;
                    PlaybackErrorListener listener = new PlaybackErrorListener(activity);
                    // The listener is attached before any source is set, so errors from the first
                    // load already reach it and trigger the kind 5 task.
                    newPlayer.listeners.add(listener);
                    PlayerView playerView = activity.playerView;
                    if (playerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    playerView.setPlayer(activity.player);
                    PlayerView playerView2 = activity.playerView;
                    if (playerView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    playerView2.setVisibility(View.VISIBLE);
                    PlayerView playerView3 = activity.playerView;
                    if (playerView3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("playerView");
                        throw null;
                    }
                    // The video_fit setting maps "fit" to resize mode 0 and "fill" to 3; any other
                    // value, or no stored setting, gives 4.
                    String str = activity.getDatabase().readSetting("video_fit");
                    if (Intrinsics.areEqual(str, "fit")) {
                        resizeMode = 0;
                    } else if (Intrinsics.areEqual(str, "fill")) {
                        resizeMode = 3;
                    } else {
                        resizeMode = 4;
                    }
                    playerView3.setResizeMode(resizeMode);
                    if (rotation == 90 || rotation == 270) {
                        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                        int widthPixels = displayMetrics.widthPixels;
                        int heightPixels = displayMetrics.heightPixels;
                        PlayerView playerView4 = activity.playerView;
                        if (playerView4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerView");
                            throw null;
                        }
                        // Swap the dimensions and center the view so the rotated player fills the screen
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(heightPixels, widthPixels);
                        // On a 1920×1080 display at 90 degrees the view is 1080 wide and 1920
                        // tall, with left margin (1920−1080)/2 = 420 and top margin (1080−1920)/2
                        // = −420, so after turning about its center it covers exactly 1920×1080.
                        layoutParams.leftMargin = (widthPixels - heightPixels) / 2;
                        layoutParams.topMargin = (heightPixels - widthPixels) / 2;
                        playerView4.setLayoutParams(layoutParams);
                        PlayerView playerView5 = activity.playerView;
                        if (playerView5 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerView");
                            throw null;
                        }
                        playerView5.setRotation(rotation);
                    } else {
                        PlayerView playerView6 = activity.playerView;
                        if (playerView6 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerView");
                            throw null;
                        }
                        // MATCH_PARENT in both directions undoes any sizing left from an earlier
                        // rotated start.
                        playerView6.setLayoutParams(new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        PlayerView playerView7 = activity.playerView;
                        if (playerView7 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("playerView");
                            throw null;
                        }
                        playerView7.setRotation(0.0f);
                    }
                    DownloadManager downloadManager = activity.getDownloadManager();
                    String cachedUrl = null;
                    // Local URLs are played as given; for remote ones the download database is
                    // asked for a cached path.
                    if (!DownloadManager.isLocal(this.url)) {
                        String findPath = downloadManager.database.getCachedPath(this.url);
                        if (findPath != null) {
                            File file = new File(findPath);
                            // A missing or empty cached file is ignored, so the remote URL is
                            // streamed instead.
                            if (file.exists() && file.length() > 0) {
                                cachedUrl = "file://" + findPath;
                            }
                        }
                    }
                    playUrl = cachedUrl != null ? cachedUrl : this.url;
                    // Both the HLS and progressive branches read through this one factory, for
                    // cached file URLs and remote URLs alike.
                    dataSourceFactory = new DefaultMediaSourceFactory(activity, 17);
                    MediaItem fromUri = MediaItem.fromUri(playUrl);
                    if (isHls) {
                        mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(fromUri);
                    } else {
                        ExtractorFactory extractorFactory = new ExtractorFactory();
                        ProgressiveExtractorFactory progressiveExtractorFactory = new ProgressiveExtractorFactory(1, extractorFactory);
                        LoadErrorPolicy loadErrorPolicy = new LoadErrorPolicy(14);
                        mediaSource = new ProgressiveSource(fromUri, dataSourceFactory, progressiveExtractorFactory, DrmSupport.UNSUPPORTED, loadErrorPolicy);
                    }
                    VideoPlayer videoPlayer3 = activity.player;
                    if (videoPlayer3 != null) {
                        // Setting the source and playing go through activity.player rather than
                        // newPlayer, so they act on whatever player the field holds at this point.
                        videoPlayer3.setMediaSource(mediaSource);
                    }
                    VideoPlayer videoPlayer4 = activity.player;
                    if (videoPlayer4 != null) {
                        videoPlayer4.play();
                    }
                } catch (Exception e) {
                    // UninitializedPropertyAccessException from the view checks is a
                    // RuntimeException and also ends here; the kind 4 task is posted to the UI
                    // thread rather than run directly.
                    Log.e("ExoPlayer", "Error starting native video: " + e.getMessage());
                    activity.runOnUiThread(new MainActivityTask(4, activity));
                }
                return;
            default:
                SignageJsBridge signageJsBridge = (SignageJsBridge) this.target;
                String videoUrl = this.url;
                MainActivity mainActivity = signageJsBridge.activity;
                // The timestamp given to the bridge constructor is not stored, so the posted
                // starter receives only url, hls and rotation.
                mainActivity.runOnUiThread(new VideoStarter(mainActivity, videoUrl, this.hls, this.rotation));
                return;
        }
    }

    /**
     * Fixes kind at 1 and otherwise stores the same fields as the activity constructor.
     */
    public VideoStarter(SignageJsBridge target, String url, boolean hls, long timestamp, int rotation) {
        this.kind = 1;
        this.target = target;
        this.url = url;
        this.hls = hls;
        this.rotation = rotation;
    }
}
