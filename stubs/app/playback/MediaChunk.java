// Stand-in (stubs/) for the media engine's media chunk: uid, readable state and each queue's first sample index.
package app.playback;

import chunk.Chunk;

public class MediaChunk extends Chunk {
    public int uid;
    public boolean readable;
    public int[] firstSampleIndices;

    public boolean isReadable() {
        return readable;
    }

    public int getFirstSampleIndex(int sampleQueueIndex) {
        return firstSampleIndices[sampleQueueIndex];
    }
}
