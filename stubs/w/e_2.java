// Stand-in (stubs/) for the media engine's decoder input buffer: data, format and time.
package w;

import java.nio.ByteBuffer;

import q.q_2;

public class e_2 {
    public final int bufferReplacementMode;
    public ByteBuffer i;
    public q_2 g;
    public long k;

    public e_2(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
