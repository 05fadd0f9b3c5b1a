/*
 * Robolectric tests that pass various engine objects to RefreshTask along with an integer kind,
 * run the task, and check the object's state afterwards. They cover decoding an image into a
 * display-bounded bitmap, a flush countdown, resetting the bandwidth estimate on a network change,
 * moving an audio session id between threads, processing messages, releasing a surface, a session
 * restart timer and a table of one-step cases. Each test wires its objects by setting public
 * fields directly, so every precondition is visible in the test body.
 */
package app.playback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.Surface;

import bandwidth.BandwidthEstimator;
import bandwidth.NetworkListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;

import imagedecode.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import player.*;
import util.*;

/**
 * Robolectric provides Bitmap, Looper, Surface and the system services on the JVM, with shadows
 * that tests can inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTasksTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An 8000 x 10 PNG with two horizontal tiles must come back with a width no larger than the
     * bound, 2 x max(2 x display width, display height) - 1, and more than half of it; a 1080 x
     * 1920 display gives 2 x 2160 - 1 = 4319, so the width must fall between 2160 and 4319.
     */
    @Test
    public void bitmapDecoderDecodesWithinTheDisplayBoundOrReturnsTheFailure() throws Exception {
        BitmapDecoder decoder = new BitmapDecoder(app);
        decoder.InputBuffer input = decoder.inputBuffers[0];
        BitmapOutputBuffer output = (BitmapOutputBuffer) decoder.availableOutputBuffers.remove(0);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8000, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        input.data = ByteBuffer.wrap(png.toByteArray());
        input.timeUs = 42;
        input.format = new format.MediaFormat(null, null);
        input.format.tileCountHorizontal = 2;
        // On success, decode returns null and copies the input timestamp to the output.
        assertNull(decoder.decode(input, output, false));
        assertEquals(42, output.timeUs);
        android.graphics.Point display = MediaUtil.getCurrentDisplayModeSize(app);
        int bound = 2 * Math.max(2 * display.x, display.y) - 1;
        assertTrue(output.bitmap.getWidth() <= bound && output.bitmap.getWidth() * 2 > bound);

        // Stops Robolectric from accepting any bytes as an image, so the three-byte input really
        // fails.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        input.data = ByteBuffer.wrap(new byte[]{1, 2, 3});
        // On failure, decode returns the exception instead of throwing it, with the parser error
        // as its cause.
        DecodeException failure = (DecodeException) decoder.decode(input, output, false);
        assertTrue(failure.getCause() instanceof format.ParserException);
        // Releasing clears the bitmap and returns the buffer to the pool it was taken from at the
        // start.
        output.release();
        assertNull(output.bitmap);
        assertTrue(decoder.availableOutputBuffers.contains(output));
    }

    /**
     * Runs kind 1 four times on a count of 2: the second run reaches zero and flushes, the third
     * goes below zero and records an IllegalStateException, and the fourth, run with shutDown set,
     * leaves pendingCount at -1.
     */
    @Test
    public void flushCountdownCompletesAtZeroAndRecordsAnErrorBelow() {
        events.FlushCounter counter = new events.FlushCounter();
        counter.pendingCount = 2;
        RefreshTask task = new RefreshTask(1, counter);
        task.run();
        assertFalse(counter.flushed);
        task.run();
        assertTrue(counter.flushed);
        task.run();
        assertTrue(counter.error instanceof IllegalStateException);
        counter.shutDown = true;
        task.run();
        assertEquals(-1, counter.pendingCount);
    }

    @Test
    public void networkTypeChangeResetsTheEstimate() {
        // First phase: network type 5 has an initial bitrate of 7,000,000 and the SIM country "de"
        // becomes "DE"; the change resets the estimate to that bitrate, reports the 100 pending
        // bytes as the triple {0, 100, 7000000} and empties the samples.
        BandwidthEstimator estimator = new BandwidthEstimator();
        estimator.context = app;
        estimator.initialBitrates.put(5, 7_000_000L);
        estimator.sampleBytes = 100;
        estimator.samples.entries.add(new long[]{1});
        NetworkListener listener = new NetworkListener();
        listener.estimator = estimator;
        NetworkChangeTask change = new NetworkChangeTask();
        change.listenerRef = new WeakReference<>(listener);
        change.networkMonitor = new NetworkMonitor();
        change.networkMonitor.networkType = 5;
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("de");
        new RefreshTask(13, change).run();
        assertEquals("DE", estimator.countryCode);
        assertEquals(7_000_000L, estimator.bitrateEstimate);
        assertArrayEquals(new long[]{0, 100, 7_000_000L}, estimator.reportedSamples.get(0));
        assertEquals(0, estimator.sampleBytes);
        assertTrue(estimator.samples.entries.isEmpty());

        // Second phase, with no context: a change to type 1 records the type but sets no country,
        // while type 4 takes the default locale's country and an estimate of 1,000,000, which does
        // not come from initialBitrates.
        estimator.countryCode = null;
        estimator.context = null;
        estimator.resetOnNetworkChange = true;
        change.networkMonitor.networkType = 1;
        new RefreshTask(13, change).run();
        assertEquals(1, estimator.networkType);
        assertNull(estimator.countryCode);
        change.networkMonitor.networkType = 4;
        new RefreshTask(13, change).run();
        assertEquals(java.util.Locale.getDefault().getCountry().toUpperCase(), estimator.countryCode);
        assertEquals(1_000_000L, estimator.bitrateEstimate);
    }

    /**
     * Runs kind 14 on a worker thread for AudioManager counter values -1 and 9; both the worker
     * and app copies end at 9, and exactly two renderer messages are recorded, the second being
     * {2, 10, 9}.
     */
    @Test
    public void audioSessionIdIsSetOnTheWorkerThreadAndSentOnlyWhenChanged() throws Exception {
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        PlayerCore core = new PlayerCore();
        core.context = app;
        ThreadedValue value = core.audioSessionState = new ThreadedValue();
        value.appHandler = new HandlerWrapper(new Handler(Looper.getMainLooper()));
        value.workerHandler = new HandlerWrapper(new Handler(worker.getLooper()));
        value.appValue = value.workerValue = 0;
        Object audio = shadowOf(app.getSystemService(AudioManager.class));
        for (int id : new int[]{-1, 9}) {
            ReflectionHelpers.setField(audio, "audioSessionIdCounter", id);
            // runWithScissors blocks the test thread until the task has finished on the worker,
            // waiting up to 5 s.
            new Handler(worker.getLooper()).runWithScissors(new RefreshTask(14, core), 5000);
            // Drains whatever the worker posted to the main looper, so appValue is current before
            // the next id.
            shadowOf(Looper.getMainLooper()).idle();
        }
        worker.quit();
        assertEquals(9, value.workerValue);
        assertEquals(9, value.appValue);
        assertEquals(2, core.rendererMessages.size());
        assertArrayEquals(new Object[]{2, 10, 9}, core.rendererMessages.get(1));
    }

    /**
     * With a null kind, RefreshTask delivers the message; the handler's PlayerError comes back as
     * the cause of a RuntimeException, yet processed is still set.
     */
    @Test
    public void messagesAreMarkedProcessedEvenWhenTheirHandlerThrows() {
        PendingMessage message = new PendingMessage();
        message.target = (type, payload) -> { throw new PlayerError("type " + type); };
        message.messageType = 7;
        try {
            new RefreshTask(null, message).run();
            fail();
        } catch (RuntimeException e) {
            assertEquals("type 7", e.getCause().getMessage());
        }
        assertTrue(message.processed);
    }

    /**
     * Kind 7 must clear each listener's output surface while the Surface is still valid, which the
     * overridden setOutputSurface asserts; it then releases the Surface and texture and nulls both
     * fields.
     */
    @Test
    public void surfaceReleaseFirstTakesTheSurfaceFromItsListeners() {
        display.VideoSurface videoSurface = new display.VideoSurface();
        videoSurface.surfaceTexture = new SurfaceTexture(0);
        Surface surface = videoSurface.surface = new Surface(videoSurface.surfaceTexture);
        player.SurfaceListener listener = new player.SurfaceListener();
        listener.owner = new PlayerCore() {
            @Override
            public void setOutputSurface(Surface s) {
                assertTrue(surface.isValid());
                super.setOutputSurface(s);
            }
        };
        listener.owner.outputSurface = surface;
        videoSurface.listeners.add(listener);
        new RefreshTask(7, videoSurface).run();
        assertNull(listener.owner.outputSurface);
        assertFalse(surface.isValid());
        assertNull(videoSurface.surface);
        assertNull(videoSurface.surfaceTexture);
    }

    /**
     * Kind 20 requests a restart at 300,000 ms elapsed but not at 299,999, and it resets elapsedMs
     * to 0 when it does.
     */
    @Test
    public void sessionMonitorRequestsARestartAfterFiveMinutes() {
        engine.SessionMonitor monitor = new engine.SessionMonitor();
        monitor.host = new player.PlayerHost();
        monitor.host.controller = new engine.EngineController();
        monitor.elapsedMs = 299_999;
        new RefreshTask(20, monitor).run();
        assertFalse(monitor.host.controller.restartRequested);
        monitor.elapsedMs = 300_000;
        new RefreshTask(20, monitor).run();
        assertTrue(monitor.host.controller.restartRequested);
        assertEquals(0, monitor.elapsedMs);
    }

    /**
     * Each non-null entry of targets runs as the RefreshTask kind equal to its index, so an
     * object's position is its kind: index 11 is the registration, 12 the receiver, 15 the host,
     * 19 the listener set bound to another thread.
     */
    @Test
    public void oneLineCasesReachTheirTargets() {
        session.PlaybackSession session = new session.PlaybackSession();
        playlist.PlaylistRefresher refresher = new playlist.PlaylistRefresher();
        render.RenderController renderer = new render.RenderController();
        renderer.callback = new render.FrameTracker();
        engine.EngineController controller = new engine.EngineController();
        common.PlaybackReceiver receiver = new common.PlaybackReceiver();
        receiver.listener = new player.PlayerHost();
        receiver.listener.controller = controller;
        receiver.state = new app.keys.IndexFlagKey(0, false);
        receivers.ReceiverRegistration registration = new receivers.ReceiverRegistration();
        registration.context = app;
        registration.receiver = receiver;
        // Registered here so that the run of kind 11 has a receiver to unregister, which is
        // checked after the loop.
        app.registerReceiver(receiver, new android.content.IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY), Context.RECEIVER_EXPORTED);
        player.PlayerHost host = new player.PlayerHost();
        analytics.AnalyticsCollector collector = host.analyticsCollector = new analytics.AnalyticsCollector();
        util.ThreadListenerSet otherThread = new util.ThreadListenerSet();
        otherThread.thread = new Thread();
        widget.ControlsController controls = new widget.ControlsController();
        widget.ViewUpdater updater = new widget.ViewUpdater();
        androidx.media3.ui.PlayerView view = new androidx.media3.ui.PlayerView(app);
        // refresher is reached at index 2 and again through the EngineTask at index 18, and the
        // test expects refreshCount of 2 after both.
        Object[] targets = {session, null, refresher, null, renderer, renderer.callback, null, null, null, null, null,
                registration, receiver, null, null, host, null, collector, new engine.EngineTask(refresher::refresh),
                otherThread, null, controls, updater, view};
        for (int id = 0; id < targets.length; id++) {
            if (targets[id] != null) new RefreshTask(id, targets[id]).run();
        }
        assertTrue(session.released);
        assertEquals(2, refresher.refreshCount);
        assertEquals(0, renderer.callback.pendingFrames);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == receiver));
        assertEquals(-1, controller.playbackReason);
        // With the flag now true, kind 12 sets the controller's reason to 3 and playWhenReady to
        // false, whereas the earlier run with the flag false left the reason at -1.
        receiver.state = new app.keys.IndexFlagKey(0, true);
        new RefreshTask(12, receiver).run();
        assertEquals(3, controller.playbackReason);
        assertFalse(controller.playWhenReady);
        // Checks the first and third events recorded by the collector's listeners, 1034 and 1028,
        // and that the listeners end up released.
        assertEquals(List.of(1034, 1028), List.of(collector.listeners.events.get(0), collector.listeners.events.get(2)));
        assertTrue(collector.listeners.released);
        assertTrue(otherThread.events.isEmpty());
        // A ThreadListenerSet with no thread set records -1 from kind 19, while the one bound to a
        // new Thread recorded nothing.
        util.ThreadListenerSet sameThread = new util.ThreadListenerSet();
        new RefreshTask(19, sameThread).run();
        assertEquals(-1, sameThread.events.get(0));
        assertFalse(controls.visible);
        assertEquals(1, updater.refreshCount);
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
