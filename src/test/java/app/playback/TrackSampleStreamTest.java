/*
 * Plain JUnit tests of TrackSampleStream over a SampleStreamWrapper wired by hand in setUp: three
 * track groups, video, audio and an optional text track, of which only video maps to sample queue
 * 0. They cover how binding a track yields a queue or a negative state, how readData gives a
 * format first and then samples while trimming old chunks and dispatching each format change, how
 * skipData stops at chunks that are not readable, the reset done by SampleQueueRunnable, and
 * IndexFlagKey equality.
 */
package app.playback;

import static org.junit.Assert.*;

import app.keys.IndexFlagKey;
import app.keys.SampleQueue.Sample;

import decoder.InputBuffer;

import events.FormatChangedEvent;

import format.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class TrackSampleStreamTest {
    private final SampleStreamWrapper wrapper = new SampleStreamWrapper();
    private final MediaFormat video = new MediaFormat("v1", "video/avc");
    private final WrapperSampleQueue queue = new WrapperSampleQueue();

    @Before
    public void setUp() {
        wrapper.prepared = true;
        TrackGroup subtitles = new TrackGroup(new MediaFormat("t", "text/vtt"));
        wrapper.trackGroups = List.of(new TrackGroup(video), new TrackGroup(new MediaFormat("a", "audio/mp4a")), subtitles);
        // Marking the text group optional is what gives its failed binding -3 rather than the -2
        // of the audio track.
        wrapper.optionalTrackGroups.add(subtitles);
        // Video maps to queue 0; audio and text map to -1, so binding either of them cannot obtain
        // a queue.
        wrapper.trackGroupToSampleQueueIndex = new int[]{0, -1, -1};
        wrapper.sampleQueues = new WrapperSampleQueue[]{queue};
        wrapper.sampleQueuesEnabledStates = new boolean[1];
        wrapper.primarySampleQueueIndex = 0;
    }

    private TrackSampleStream bound(int track) {
        TrackSampleStream stream = new TrackSampleStream(wrapper, track);
        stream.bindTrack();
        return stream;
    }

    /**
     * Every chunk starts at sample index 2 of queue 0 and is appended to the wrapper in call
     * order.
     */
    private MediaChunk chunk(int uid, MediaFormat format, boolean readable) {
        MediaChunk chunk = new MediaChunk();
        chunk.uid = uid;
        chunk.format = format;
        chunk.readable = readable;
        chunk.firstSampleIndices = new int[]{2};
        wrapper.mediaChunks.add(chunk);
        return chunk;
    }

    /**
     * The first bind of track 0 takes queue 0 (state 0); a second bind of the same track gets -2,
     * and its error names the MIME type; the unmapped audio track also gets -2, while the optional
     * text track gets -3, reports ready, and reads -4 with buffer flag 4.
     */
    @Test
    public void bindTrackGivesTheQueueOrAFailureOrEndOfStream() throws Exception {
        assertEquals(0, bound(0).state);
        TrackSampleStream second = bound(0);
        assertEquals(-2, second.state);
        try {
            second.maybeThrowError();
            fail();
        } catch (TrackBindingException e) {
            assertTrue(e.getMessage().contains("video/avc"));
        }
        assertEquals(-2, bound(1).state);
        TrackSampleStream optional = bound(2);
        assertEquals(-3, optional.state);
        assertTrue(optional.isReady());
        InputBuffer buffer = new InputBuffer(0);
        assertEquals(-4, optional.readData(new FormatHolder(), buffer, 0));
        assertEquals(4, buffer.flags);
    }

    @Test
    public void readDataGivesFormatThenSampleAndDispatchesEachNewFormatOnce() {
        TrackSampleStream stream = bound(0);
        queue.upstreamFormat = new MediaFormat(null, "video/avc");
        queue.samples.add(new Sample(0, 6));
        queue.samples.add(new Sample(10, 6));
        chunk(5, new MediaFormat("old", "video/avc"), true);
        MediaChunk current = chunk(6, video, true);
        chunk(7, video, false);
        FormatHolder holder = new FormatHolder();
        InputBuffer buffer = new InputBuffer(0);

        // The first read drops the old chunk 5, leaving chunks 6 and 7, and returns -5 with the
        // current chunk's format "v1".
        assertEquals(-5, stream.readData(holder, buffer, 0));
        assertEquals(2, wrapper.mediaChunks.size());
        assertSame(current, wrapper.mediaChunks.get(0));
        assertEquals("v1", holder.payload.id);
        // The second read returns -4 with the sample at time 0, and exactly one format-changed
        // event, carrying the video format, has been dispatched.
        assertEquals(-4, stream.readData(holder, buffer, 0));
        assertEquals(0, buffer.timeUs);
        assertEquals(1, wrapper.eventDispatcher.dispatched.size());
        assertSame(video, ((FormatChangedEvent) wrapper.eventDispatcher.dispatched.get(0)).mediaLoadData.trackFormat);

        // Once the current chunk is not readable, readData returns -3 and delivers nothing.
        current.readable = false;
        assertEquals(-3, stream.readData(holder, buffer, 0));
    }

    @Test
    public void skipDataStopsAtAChunkThatIsNotReadable() {
        TrackSampleStream stream = bound(0);
        // Five samples at times 0 to 40; the only chunk starts at index 2 and is not readable, so
        // successive skips to 100 cover 2 samples, then 2 more once it is readable, and the last 1
        // only after loadingFinished is set.
        for (int t = 0; t < 5; t++) queue.samples.add(new Sample(t * 10, 1));
        MediaChunk last = chunk(1, video, false);
        assertEquals(2, stream.skipData(100));
        last.readable = true;
        assertEquals(2, stream.skipData(100));
        wrapper.loadingFinished = true;
        assertEquals(1, stream.skipData(100));
    }

    @Test
    public void sampleQueueRunnableResetsQueuesOnlyOutsideMode0() {
        queue.samples.add(new Sample(0, 1));
        wrapper.pendingResetPositionUs = wrapper.resetPositionUs = 5_000;
        new SampleQueueRunnable(wrapper, 0).run();
        assertEquals(1, queue.samples.size());
        assertTrue(wrapper.isPendingReset());
        new SampleQueueRunnable(wrapper, 1).run();
        assertTrue(queue.samples.isEmpty());
        assertEquals(5_000, queue.startTimeUs);
        assertTrue(wrapper.hasResetQueues);
        assertFalse(wrapper.isPendingReset());
    }

    @Test
    public void indexFlagKeyIsEqualOnlyWhenIndexAndEnabledMatch() {
        Map<IndexFlagKey, String> map = new HashMap<>();
        map.put(new IndexFlagKey(3, true), "a");
        assertEquals("a", map.get(new IndexFlagKey(3, true)));
        assertNull(map.get(new IndexFlagKey(3, false)));
        assertNull(map.get(new IndexFlagKey(4, true)));
    }
}
