// Stand-in (stubs/) for the media engine's decoder input buffer.
package decoder;

public class InputBuffer {
    public int flags;
    public long timeUs;
}
