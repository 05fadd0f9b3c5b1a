/*
 * Packs many small jobs into one Runnable: a constructor stores a task id and a target object, and
 * run() switches on the id, casts the target to the type that id expects and performs one action
 * on it. The jobs include flush counting, a network reachability probe, surface release, update
 * checks, receiver removal, bandwidth re-estimation after a network change, audio session id
 * refresh, message delivery and analytics events. The only instance state is the two final fields,
 * so no state is shared between cases. The caller must pair each id with a target of the matching
 * type, or the cast fails with ClassCastException, and ids outside 0 to 22 fall through to
 * invalidating a PlayerView.
 */
package app.playback;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.media3.ui.PlayerView;

import app.bridge.SignageJsBridge;
import app.signage.MainActivityTask;
import app.signage.StatusUpdater;

import com.norvaro.ugolivewall.MainActivity;
import com.norvaro.ugolivewall.OfflineManagerActivity;

import common.MathUtil;

import engine.SessionMonitor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import player.PendingMessage;
import player.PlayerCore;
import player.PlayerHost;

import render.VsyncHelper;

public final class RefreshTask implements Runnable {
    /**
     * Selects the branch of run(); the two specialised constructors force 15 or 16, and the
     * general constructor takes any id.
     */
    public final int taskId;
    public final Object target;

    /**
     * Builds task 15, which sends an analytics event through the host's analytics collector.
     */
    public RefreshTask(PlayerHost host, int mode) {
        this.taskId = 15;
        this.target = host;
    }

    public RefreshTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Builds task 16, which delivers the pending message; only the message is kept as target.
     */
    public RefreshTask(PlayerHost host, PendingMessage message) {
        this.taskId = 16;
        this.target = message;
    }

    /**
     * Task 1 counts one finished item down under the counter's lock and does nothing once the
     * counter is shut down. Reaching exactly zero completes the flush, while going below zero
     * records an IllegalStateException in the counter's error instead, for example when a second
     * call arrives after 1 has already become 0.
     */
    private void countDownFlush() {
        events.FlushCounter counter = (events.FlushCounter) this.target;
        synchronized (counter.lock) {
            if (!counter.shutDown) {
                long remaining = counter.pendingCount - 1;
                counter.pendingCount = remaining;
                if (remaining <= 0) {
                    if (remaining < 0) {
                        IllegalStateException illegalStateException = new IllegalStateException();
                        // Re-entering the same monitor is allowed in Java because this thread
                        // already holds it.
                        synchronized (counter.lock) {
                            counter.error = illegalStateException;
                        }
                    } else {
                        counter.completeFlush();
                    }
                }
            }
        }
    }

    /**
     * Task 3 helper: sends a HEAD request to a fixed status endpoint and blocks up to five seconds
     * to connect and another five to read.
     */
    private boolean checkReachability() {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL("https://status-host.example/api/ping.php").openConnection();
            httpURLConnection.getClass();
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("HEAD");
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Any 2xx or 3xx status counts as reachable, so 204 or 302 give true while 404 or 500
            // give false; any exception, such as a timeout, also gives false.
            return 200 <= responseCode && responseCode < 400;
        } catch (Exception unused) {
            return false;
        } finally {
            // Runs on every path, including both returns, so the connection is always
            // disconnected.
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target to the type its id expects; a mismatched pairing throws
        // ClassCastException.
        switch (this.taskId) {
            case 0:
                ((session.PlaybackSession) this.target).handleRelease();
                break;
            case 1:
                countDownFlush();
                break;
            case 2:
                ((playlist.PlaylistRefresher) this.target).refresh();
                break;
            case 3: {
                OfflineManagerActivity activity = (OfflineManagerActivity) this.target;
                // The blocking probe runs on whichever thread executes this task; only the boolean
                // result is posted to the activity's main handler for the status update.
                boolean reachable = checkReachability();
                activity.mainHandler.post(new StatusUpdater(activity, reachable, 0));
                break;
            }
            case 4:
                ((render.RenderController) this.target).callback.notifyUpdate();
                break;
            case 5: {
                render.FrameTracker tracker = (render.FrameTracker) this.target;
                tracker.pendingFrames--;
                break;
            }
            case 6: {
                VsyncHelper vsyncHelper = (VsyncHelper) this.target;
                // Registers the helper itself for the next vsync callback on its choreographer.
                vsyncHelper.choreographer.postVsyncCallback(vsyncHelper);
                break;
            }
            case 7: {
                display.VideoSurface videoSurface = (display.VideoSurface) this.target;
                Surface surface = videoSurface.surface;
                // Listeners first drop the output surface so no owner keeps rendering into it once
                // the texture and surface below are released; with no surface there is nothing to
                // detach.
                if (surface != null) {
                    for (player.SurfaceListener listener : videoSurface.listeners) {
                        listener.owner.setOutputSurface(null);
                    }
                }
                SurfaceTexture surfaceTexture = videoSurface.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Both fields are cleared even if already null, so a later run finds nothing and
                // releases nothing twice.
                videoSurface.surfaceTexture = null;
                videoSurface.surface = null;
                break;
            }
            case 8: {
                apkupdate.ApkUpdater updater = (apkupdate.ApkUpdater) this.target;
                Object checkResult;
                // Any throwable from the check is wrapped as a Kotlin Result failure instead of
                // escaping run(), so a failed check is only logged as a warning and the executing
                // thread carries on.
                try {
                    updater.checkForUpdate();
                    checkResult = kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    checkResult = new kotlin.Result.Failure(th);
                }
                Throwable failure = null;
                if (checkResult instanceof kotlin.Result.Failure) {
                    failure = ((kotlin.Result.Failure) checkResult).exception;
                }
                if (failure != null) {
                    Log.w("ApkOta", "Update check failed: " + failure.getMessage());
                }
                break;
            }
            case 9: {
                playerupdate.PlayerUpdater updater = (playerupdate.PlayerUpdater) this.target;
                Object checkResult;
                // Same wrap-and-log handling as task 8, for the player update check with its own
                // log tag.
                try {
                    updater.checkForUpdate();
                    checkResult = kotlin.Unit.INSTANCE;
                } catch (Throwable th) {
                    checkResult = new kotlin.Result.Failure(th);
                }
                Throwable failure = null;
                if (checkResult instanceof kotlin.Result.Failure) {
                    failure = ((kotlin.Result.Failure) checkResult).exception;
                }
                if (failure != null) {
                    Log.w("PlayerOta", "Player check failed: " + failure.getMessage());
                }
                break;
            }
            case 10: {
                MainActivity activity = ((SignageJsBridge) this.target).activity;
                // runOnUiThread runs the activity task at once when already on the UI thread and
                // otherwise posts it there.
                activity.runOnUiThread(new MainActivityTask(4, activity));
                break;
            }
            case 11: {
                receivers.ReceiverRegistration registration = (receivers.ReceiverRegistration) this.target;
                registration.context.unregisterReceiver(registration.receiver);
                break;
            }
            case 12: {
                common.PlaybackReceiver receiver = (common.PlaybackReceiver) this.target;
                // The playback update is sent only while the receiver's state is enabled.
                if (receiver.state.enabled) {
                    receiver.listener.controller.updatePlayback(3, false);
                }
                break;
            }
            case 13: {
                util.NetworkChangeTask task = (util.NetworkChangeTask) this.target;
                // If the listener reference yields null, the network change is ignored.
                bandwidth.NetworkListener listener = task.listenerRef.get();
                if (listener != null) {
                    int networkType = task.networkMonitor.getNetworkType();
                    bandwidth.BandwidthEstimator estimator = listener.estimator;
                    synchronized (estimator) {
                        int previousType = estimator.networkType;
                        // Re-estimates only when the estimator has no network type yet (0) or is
                        // set to reset on changes, and then only if the type actually changed or
                        // no country code is known yet.
                        if ((previousType == 0 || estimator.resetOnNetworkChange) && (previousType != networkType || estimator.countryCode == null)) {
                            estimator.networkType = networkType;
                            // Types 0, 1 and 8 store the new type but skip the country lookup and
                            // every estimate reset below.
                            if (networkType != 1 && networkType != 0 && networkType != 8) {
                                if (estimator.countryCode == null) {
                                    Context context = estimator.context;
                                    String countryCode;
                                    TelephonyManager telephonyManager;
                                    String networkCountryIso;
                                    // The country comes from the telephony network ISO code when a
                                    // context, a TelephonyManager and a non-empty code are all
                                    // present, otherwise from the default locale; either way it is
                                    // upper-cased and looked up only while none is stored.
                                    if (context != null
                                            && (telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)) != null
                                            && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                        countryCode = MathUtil.toUpperInvariant(networkCountryIso);
                                    } else {
                                        countryCode = MathUtil.toUpperInvariant(Locale.getDefault().getCountry());
                                    }
                                    estimator.countryCode = countryCode;
                                }
                                // The estimate restarts from the initial bitrate for the new type
                                // rather than from past samples.
                                estimator.bitrateEstimate = estimator.getInitialBitrate(networkType);
                                estimator.clock.getClass();
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                // The elapsed time reported is the span since the current sample
                                // started while streamCount is above 0, and 0 otherwise; that
                                // sample's bytes go along with the new estimate.
                                estimator.notifyBandwidthSample(estimator.streamCount > 0 ? (int) (elapsedRealtime - estimator.sampleStartTimeMs) : 0, estimator.sampleBytes, estimator.bitrateEstimate);
                                estimator.sampleStartTimeMs = elapsedRealtime;
                                // Clearing the counters and the sliding sample window keeps
                                // samples from the old network out of later estimates.
                                estimator.sampleBytes = 0L;
                                estimator.totalBytes = 0L;
                                estimator.totalElapsedTimeMs = 0L;
                                bandwidth.SlidingSamples samples = estimator.samples;
                                samples.entries.clear();
                                samples.sortOrder = -1;
                                samples.nextIndex = 0;
                                samples.totalWeight = 0;
                            }
                        }
                    }
                }
                break;
            }
            case 14: {
                PlayerCore playerCore = (PlayerCore) this.target;
                util.ThreadedValue sessionState = playerCore.audioSessionState;
                Context context = playerCore.context;
                int generatedSessionId = MathUtil.getAudioManager(context).generateAudioSessionId();
                // An id of -1 from generateAudioSessionId is stored as 0.
                if (generatedSessionId == -1) {
                    generatedSessionId = 0;
                }
                sessionState.getClass();
                // The current value is read from the copy owned by the calling thread's looper,
                // app or worker; when the thread is not on the app looper, verifyState is given
                // whether it is on the worker looper.
                Looper looperMyLooper = Looper.myLooper();
                Object currentValue;
                if (looperMyLooper == sessionState.appHandler.handler.getLooper()) {
                    currentValue = sessionState.appValue;
                } else {
                    MathUtil.verifyState(looperMyLooper == sessionState.workerHandler.handler.getLooper());
                    currentValue = sessionState.workerValue;
                }
                // Nothing changes unless the new id differs from the value this thread sees.
                if (((Integer) currentValue).intValue() != generatedSessionId) {
                    // The worker copy is written first, and the sync task carries the same id to
                    // the app-thread copy.
                    Integer sessionId = (Integer) (sessionState.workerValue = generatedSessionId);
                    util.ValueSyncRunnable syncTask = new util.ValueSyncRunnable(sessionState, sessionId, 0);
                    util.HandlerWrapper appHandler = sessionState.appHandler;
                    // The sync is posted only while the app looper's thread is alive; otherwise
                    // the app copy keeps its old value.
                    if (appHandler.handler.getLooper().getThread().isAlive()) {
                        appHandler.post(syncTask);
                    }
                    // Both renderer messages carry the new session id.
                    playerCore.sendRendererMessage(1, 10, generatedSessionId);
                    playerCore.sendRendererMessage(2, 10, generatedSessionId);
                }
                break;
            }
            case 15: {
                analytics.AnalyticsCollector collector = ((PlayerHost) this.target).analyticsCollector;
                collector.sendEvent(collector.createEventTime(), 1034, new player.PlayerEvent(21));
                break;
            }
            case 16: {
                PendingMessage message = (PendingMessage) this.target;
                try {
                    // waits until no other thread holds the message's lock
                    synchronized (message) {
                    }
                    // The message's lock is taken and released just above before delivery, so
                    // handleMessage itself runs outside that lock.
                    try {
                        message.target.handleMessage(message.messageType, message.payload);
                    } finally {
                        // Runs even when handleMessage throws, so the message is always marked
                        // processed.
                        message.markProcessed(true);
                    }
                } catch (player.PlayerError e) {
                    util.PlayerLog.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    // A PlayerError is logged, then rethrown wrapped in a RuntimeException so it
                    // leaves run().
                    throw new RuntimeException(e);
                }
                break;
            }
            case 17: {
                analytics.AnalyticsCollector collector = (analytics.AnalyticsCollector) this.target;
                // The event is sent before the listeners are released, so they still receive it.
                collector.sendEvent(collector.createEventTime(), 1028, new analytics.AnalyticsEvent(0));
                collector.listeners.release();
                break;
            }
            case 18:
                ((engine.EngineTask) this.target).execute();
                break;
            case 19: {
                util.ThreadListenerSet listenerSet = (util.ThreadListenerSet) this.target;
                listenerSet.getClass();
                // The event is sent only when this runs on the listener set's own thread; on any
                // other thread the task does nothing.
                if (Thread.currentThread() == listenerSet.thread) {
                    listenerSet.sendEvent(-1, new analytics.AnalyticsEvent(24));
                }
                break;
            }
            case 20: {
                SessionMonitor monitor = (SessionMonitor) this.target;
                // Requests a restart once at least 300000 ms, five minutes, have accumulated and
                // then counts again from zero; at 299999 ms nothing happens.
                if (monitor.elapsedMs >= 300000L) {
                    monitor.host.controller.restartRequested = true;
                    monitor.elapsedMs = 0L;
                }
                break;
            }
            case 21:
                ((widget.ControlsController) this.target).updateVisibility(false);
                break;
            case 22:
                ((widget.ViewUpdater) this.target).refresh();
                break;
            // Negative ids and ids from 23 upward land here and require a PlayerView target.
            default:
                ((PlayerView) this.target).invalidate();
                break;
        }
    }
}
