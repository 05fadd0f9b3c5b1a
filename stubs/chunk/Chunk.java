// Stand-in (stubs/) for the media engine's chunk.
package chunk;

import format.MediaFormat;

public class Chunk {
    public MediaFormat format;
    public int selectionReason;
    public Object selectionData;
    public long startTimeUs;
}
