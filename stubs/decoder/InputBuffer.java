// Stand-in (stubs/) for the media engine's decoder input buffer: flags, data, format and time.
package decoder;

import java.nio.ByteBuffer;

import format.MediaFormat;

public class InputBuffer {
    public final int bufferReplacementMode;
    public int flags;
    public ByteBuffer data;
    public MediaFormat format;
    public long timeUs;

    public InputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
