// Stand-in (stubs/) for the media engine's sample queue: samples in time order and a read position.
package app.keys;

import java.util.ArrayList;
import java.util.List;

public class SampleQueue {
    public static final class Sample {
        public final long timeUs;
        public final long sourceId;

        public Sample(long timeUs, long sourceId) {
            this.timeUs = timeUs;
            this.sourceId = sourceId;
        }
    }

    public final List<Sample> samples = new ArrayList<>();
    public int readIndex;

    public int getReadIndex() {
        return readIndex;
    }

    /** The unread samples before positionUs; all unread ones once loading has finished and they all are. */
    public int getSkipCount(long positionUs, boolean loadingFinished) {
        int count = 0;
        while (readIndex + count < samples.size() && samples.get(readIndex + count).timeUs < positionUs) count++;
        return readIndex + count < samples.size() || loadingFinished ? count : Math.max(0, count - 1);
    }

    public void skip(int count) {
        if (count < 0 || readIndex + count > samples.size()) throw new IllegalArgumentException();
        readIndex += count;
    }
}
