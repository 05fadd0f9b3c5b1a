// Stand-in (stubs/) for the media engine's bandwidth estimator: its state, initial bitrates by network type and the samples it reports.
package bandwidth;

import android.content.Context;

import java.time.Clock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandwidthEstimator {
    public Context context;
    public final Clock clock = Clock.systemUTC();
    public final Map<Integer, Long> initialBitrates = new HashMap<>();
    public long defaultInitialBitrate = 1_000_000L;
    public String countryCode;
    public int networkType;
    public boolean resetOnNetworkChange;
    public long bitrateEstimate;
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytes;
    public long totalBytes;
    public long totalElapsedTimeMs;
    public final SlidingSamples samples = new SlidingSamples();
    /** Each reported sample as {elapsedMs, bytes, bitrate}. */
    public final List<long[]> reportedSamples = new ArrayList<>();

    public long getInitialBitrate(int networkType) {
        return initialBitrates.getOrDefault(networkType, defaultInitialBitrate);
    }

    public void notifyBandwidthSample(int elapsedMs, long bytes, long bitrate) {
        reportedSamples.add(new long[]{elapsedMs, bytes, bitrate});
    }
}
