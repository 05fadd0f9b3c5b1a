/*
 * Hosts the signage player in a FrameLayout: a WebView shows currentUrl, and a PlayerView for
 * native video sits above it, hidden until used. The WebView exposes SignageJsBridge to page
 * scripts as "Android" and serves bundled assets and downloaded media under ASSET_DOMAIN through
 * WebAssetLoader. One background thread runs the APK check and the player-page check at startup,
 * then an hour after each run ends. Other classes reach the shared state through public fields,
 * and onDestroy stops the scheduler, the player, the downloads and the database.
 */
package com.norvaro.ugolivewall;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.media3.ui.PlayerView;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import apkupdate.ApkUpdater;
import app.bridge.SignageJsBridge;
import app.playback.RefreshTask;
import app.signage.SignageWebViewClient;
import assetloader.PathHandler;
import assetloader.WebAssetLoader;
import download.DownloadManager;
import playerupdate.PlayerUpdater;
import storage.CacheDatabase;
import player.VideoPlayer;

/**
 * The player: a full-screen WebView showing the remote player page, with the JS bridge, the
 * offline cache, native video over the page and hourly update checks.
 */
public final class MainActivity extends Activity {

    /** The settings the page may store, read and delete through the bridge. */
    public static final Set<String> ALLOWED_SETTING_KEYS = new LinkedHashSet<>(Arrays.asList(
            "lw_id", "lw_name", "lw_fp", "lw_hash", "lw_set3", "force_orientation", "rotation_deg", "video_fit"));
    /**
     * This is the same Set instance as ALLOWED_SETTING_KEYS, so any key the page can store it can
     * also delete.
     */
    public static final Set<String> DELETABLE_SETTING_KEYS = ALLOWED_SETTING_KEYS;

    /**
     * Host under which assetLoader serves /assets/ from the APK and /media/ from the download
     * folder; DownloadManager.isLocal treats https URLs on this host as local.
     */
    public static final String ASSET_DOMAIN = "appassets.androidplatform.net";
    public static final String VERSION_URL = "https://player.example/signage/version.json";

    public String playerUrl = "https://player.example/signage/tv.html";
    /**
     * Volatile because PlayerUpdater writes it on the update-check thread before posting a reload
     * to the UI thread.
     */
    public volatile String currentUrl;
    public CacheDatabase database;
    public DownloadManager downloadManager;
    public AudioManager audioManager;
    public Handler handler;
    public WebAssetLoader assetLoader;
    public WebView webView;
    public PlayerView playerView;
    public VideoPlayer player;
    public boolean pageLoading;
    public boolean reloadScheduled;
    public long lastPageFinished;
    public volatile long lastHubPingMs;
    public volatile boolean isHubAlive;
    private ScheduledExecutorService updateChecks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Schema version 3; a database stored under a lower version makes onUpgrade drop and
        // recreate every table.
        database = new CacheDatabase(this, "ugo_signage.db", null, 3);
        downloadManager = new DownloadManager(this, database);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        // Needs downloadManager built first, since the /media/ handler serves its directory.
        assetLoader = new WebAssetLoader(
                new PathHandler(ASSET_DOMAIN, "/assets/", new WebAssetLoader.AssetsHandler(this)),
                new PathHandler(ASSET_DOMAIN, "/media/", new WebAssetLoader.DirectoryHandler(downloadManager.directory)));

        FrameLayout root = new FrameLayout(this);
        webView = createWebView();
        root.addView(webView);
        // Added after the WebView, so it draws on top of the page when made visible.
        playerView = new PlayerView(this);
        playerView.setVisibility(View.GONE);
        root.addView(playerView);
        setContentView(root);

        // Starts on the remote page; PlayerUpdater does nothing while currentUrl equals playerUrl.
        currentUrl = playerUrl;
        loadCurrentUrl();

        // A single thread means the two checks never overlap, and a slow check delays the other.
        updateChecks = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 runs the check at once; with a fixed delay, the hour counts from
        // the end of each run.
        updateChecks.scheduleWithFixedDelay(new RefreshTask(8, new ApkUpdater(this, VERSION_URL)), 0, 1, TimeUnit.HOURS);
        updateChecks.scheduleWithFixedDelay(new RefreshTask(9, new PlayerUpdater(this)), 0, 1, TimeUnit.HOURS);
    }

    private WebView createWebView() {
        WebView view = new WebView(this);
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.addJavascriptInterface(new SignageJsBridge(this), "Android");
        view.setWebViewClient(new SignageWebViewClient(this));
        return view;
    }

    /** Loads currentUrl in the WebView. */
    public void loadCurrentUrl() {
        pageLoading = true;
        webView.loadUrl(currentUrl);
    }

    /** Replaces a WebView whose renderer is gone with a new one set up the same way. */
    public static void rebuild(MainActivity activity) {
        WebView old = activity.webView;
        // The parent is the root FrameLayout; adding the new view at index 0 puts it back beneath
        // the PlayerView.
        ViewGroup root = (ViewGroup) old.getParent();
        root.removeView(old);
        old.destroy();
        // createWebView attaches a new bridge and a new client, so the replacement behaves like
        // the first view.
        activity.webView = activity.createWebView();
        root.addView(activity.webView, 0);
        activity.loadCurrentUrl();
    }

    public CacheDatabase getDatabase() {
        return database;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    /** Stops native video: releases the player and hides its view. */
    public void stopNativeVideo() {
        // The null check lets this run when no video is playing, in which case only the view is
        // hidden.
        if (player != null) {
            player.release();
            player = null;
        }
        playerView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the scheduled checks and interrupts any check in progress before the objects it
        // uses are closed below.
        updateChecks.shutdownNow();
        if (player != null) player.release();
        downloadManager.shutdown();
        database.close();
    }
}
