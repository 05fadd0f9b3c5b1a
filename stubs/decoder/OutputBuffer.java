// Stand-in (stubs/) for the media engine's decoder output buffer: flags, time and skipped state.
package decoder;

public abstract class OutputBuffer {
    public int flags;
    public long timeUs;
    public boolean shouldBeSkipped;

    public abstract void clear();

    public abstract void release();
}
