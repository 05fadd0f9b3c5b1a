// Stand-in (stubs/) for the media engine's HLS sample queue: a sample queue with a format and a DRM session.
package app.playback;

import app.keys.SampleQueue;
import decoder.InputBuffer;
import format.FormatHolder;
import format.MediaFormat;
import session.PlaybackSession;

public class WrapperSampleQueue extends SampleQueue {
    public PlaybackSession drmSession;
    public MediaFormat upstreamFormat;
    public MediaFormat downstreamFormat;
    public long startTimeUs;

    public boolean isReady(boolean loadingFinished) {
        return readIndex < samples.size() || loadingFinished || upstreamFormat != downstreamFormat;
    }

    /** The source id of the next sample to read, or -1 when none is queued. */
    public long peekSourceId() {
        return readIndex < samples.size() ? samples.get(readIndex).sourceId : -1;
    }

    /** -5 with a new format in the holder, -4 with a sample (or end of stream) in the buffer, or -3. */
    public int read(FormatHolder holder, InputBuffer buffer, int readFlags, boolean loadingFinished) {
        if (upstreamFormat != null && upstreamFormat != downstreamFormat) {
            holder.payload = downstreamFormat = upstreamFormat;
            return -5;
        }
        if (readIndex < samples.size()) {
            buffer.timeUs = samples.get(readIndex++).timeUs;
            return -4;
        }
        if (loadingFinished) {
            buffer.flags |= 4;
            return -4;
        }
        return -3;
    }

    public void resetTo(long positionUs) {
        samples.clear();
        readIndex = 0;
        startTimeUs = positionUs;
    }
}
