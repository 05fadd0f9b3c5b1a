// Stand-in (stubs/) for the media engine's HLS sample stream wrapper: the state its streams and tasks read and write.
package app.playback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import format.MediaFormat;
import format.TrackGroup;
import session.EventDispatcher;

public class SampleStreamWrapper {
    public boolean prepared;
    public List<TrackGroup> trackGroups = new ArrayList<>();
    public final Set<TrackGroup> optionalTrackGroups = new HashSet<>();
    public int[] trackGroupToSampleQueueIndex;
    public WrapperSampleQueue[] sampleQueues = new WrapperSampleQueue[0];
    public boolean[] sampleQueuesEnabledStates = new boolean[0];
    public int primarySampleQueueIndex = -1;
    public int trackType;
    public final ArrayList<MediaChunk> mediaChunks = new ArrayList<>();
    public MediaFormat upstreamTrackFormat;
    public MediaFormat downstreamTrackFormat;
    public final EventDispatcher eventDispatcher = new EventDispatcher();
    public boolean loadingFinished;
    public IOException loadError;
    public long resetPositionUs;
    public long pendingResetPositionUs = -9223372036854775807L;
    public boolean hasResetQueues;

    public void assertPrepared() {
        if (!prepared) throw new IllegalStateException();
    }

    public boolean isPendingReset() {
        return pendingResetPositionUs != -9223372036854775807L;
    }

    /**
     * This throws only the stored loadError, whereas media3's HLS wrapper asks its loader and
     * chunk source.
     */
    public void maybeThrowLoadError() throws IOException {
        if (loadError != null) throw loadError;
    }

    /** A pending reset is over once the queues have been reset. */
    public void updateState() {
        if (hasResetQueues) pendingResetPositionUs = -9223372036854775807L;
    }
}
